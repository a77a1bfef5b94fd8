/*
 * Saves an image picked by the web page and reports the outcome, or makes a notification call,
 * depending on mode. In mode 0 the src is a data URI or an http or https URL. Its bytes are read
 * into memory, a file name and MIME type are settled, and the bytes go into the shared Pictures
 * collection through MediaStore on Android 10 and later, or as a file on older versions. Every
 * failure becomes false, and the true or false result is posted to the UI thread in a
 * MainThreadTask. Because it reads from the network, mode 0 must not run on the main thread.
 */
package app.ui.listeners;

import cn.jtsq.home.JintuKeepAliveService;
import cn.jtsq.home.MainActivity;

public final class ImageSaveTask implements Runnable{
    /**
     * 0 saves an image. Any other value passes src and fileName on as the two text arguments of
     * showMessageNotification.
     */
    public final int mode;
    public final WebBridge request;
    public final String src;
    public final String fileName;

    public ImageSaveTask(WebBridge request, String src, String fileName, int mode) {
        this.mode = mode;
        this.request = request;
        this.src = src;
        this.fileName = fileName;
    }

    @Override
    public final void run() {

        switch (this.mode) {
        case 0:
            WebBridge bridge = this.request;
            MainActivity activity = bridge.activity;
            String str = this.src;
            boolean result = false;
            try {
                // A null or blank src throws and ends as false, like every other failure below.
                if (str == null || str.trim().isEmpty()) {
                    throw new IllegalArgumentException("empty src");
                } else {
                    String s = str.trim();
                    byte[] bytes;
                    String mime = "image/png";
                    String trim;
                    if (s.startsWith("data:")) {
                        int idx = s.indexOf(',');
                        if (idx < 0) {
                            throw new IllegalArgumentException("bad data uri");
                        }
                        // The text between "data:" and the comma gives the MIME type.
                        // "image/webp;base64" yields image/webp, "image/gif" with no semicolon
                        // yields image/gif, and an empty header keeps image/png.
                        String head = s.substring(5, idx);
                        int j = head.indexOf(';');
                        if (j > 0) {
                            mime = head.substring(0, j);
                        } else if (!head.isEmpty()) {
                            mime = head;
                        }
                        // The payload is decoded as base64 even without a ;base64 marker, and
                        // input that cannot be decoded throws and ends as false.
                        bytes = android.util.Base64.decode(s.substring(idx + 1), android.util.Base64.DEFAULT);
                    } else if (s.startsWith("http://") || s.startsWith("https://")) {
                        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(s).openConnection();
                        // Allows up to 15 s to connect and 25 s between reads. A stalled server
                        // ends in a timeout exception and false.
                        conn.setConnectTimeout(15000);
                        conn.setReadTimeout(25000);
                        conn.setInstanceFollowRedirects(true);
                        conn.connect();
                        String ct = conn.getContentType();
                        // A header of "image/png; charset=x" becomes image/png. A missing or
                        // non-image type is taken as image/jpeg.
                        if (ct != null && ct.startsWith("image/")) {
                            int j = ct.indexOf(';');
                            if (j > 0) {
                                ct = ct.substring(0, j);
                            }

                            trim = ct.trim();
                            mime = trim;
                        } else {
                            mime = "image/jpeg";
                        }

                        try {
                            java.io.InputStream in = conn.getInputStream();
                            try {
                                java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
                                try {
                                    byte[] buf = new byte[8192];
                                    int n;
                                    // The whole body is buffered in memory, 8 KB at a time, before
                                    // anything is written.
                                    while ((n = in.read(buf)) != -1) {
                                        bos.write(buf, 0, n);
                                    }
                                    bytes = bos.toByteArray();
                                } catch (Throwable readError) {
                                    try {
                                        bos.close();
                                    } catch (Throwable closeError) {
                                        readError.addSuppressed(closeError);
                                    }

                                    throw readError;
                                }

                                    bos.close();
                            } catch (Throwable streamError) {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (Throwable closeError) {
                                        streamError.addSuppressed(closeError);
                                    }
                                }

                                throw streamError;
                            }

                            if (in != null) {
                                in.close();
                            }

                        } finally {
                            // The connection is released whether the read succeeds or throws.
                            conn.disconnect();
                        }
                    } else {
                        throw new IllegalArgumentException("unsupported src");
                    }

                    // A response with no body bytes also ends as false.
                    if (bytes != null && bytes.length != 0) {
                        String name = this.fileName;
                        if (name == null) {
                            trim = "";
                        } else {
                            trim = name.trim();
                        }
                        // Each of \ / : * ? " < > | becomes an underscore, so "a/b:c" turns into
                        // "a_b_c".
                        String base = trim.replaceAll("[\\\\/:*?\"<>|]", "_");
                        if (base.isEmpty()) {
                            // A null or blank name falls back to a time-stamped name.
                            base = "sample-" + System.currentTimeMillis();
                        }

                        // A name with any dot is kept as it is. Otherwise png and webp types get
                        // their own extension, and every other type, image/gif included, gets
                        // .jpg.
                        if (!base.contains(".")) {
                            base = base + (mime.contains("png") ? ".png" : (mime.contains("webp") ? ".webp" : ".jpg"));
                        }

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            android.content.ContentResolver cr = activity.getContentResolver();
                            android.content.ContentValues cv = new android.content.ContentValues();
                            cv.put("_display_name", base);
                            cv.put("mime_type", mime);
                            cv.put("relative_path", android.os.Environment.DIRECTORY_PICTURES + "/示例应用");
                            // is_pending 1 keeps the new entry hidden from other apps until the
                            // bytes are written and the flag is set back to 0.
                            cv.put("is_pending", 1);
                            android.net.Uri uri = cr.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                            // A null insert result or output stream is turned into an exception,
                            // so it also ends as false.
                            if (uri == null) {
                                throw new IllegalStateException("MediaStore insert null");
                            }

                            java.io.OutputStream out = cr.openOutputStream(uri);

                            try {
                                if (out == null) {
                                    throw new IllegalStateException("openOutputStream null");
                                }

                                out.write(bytes);
                                out.flush();
                            } catch (Throwable writeError) {
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (Throwable closeError) {
                                        writeError.addSuppressed(closeError);
                                    }
                                }

                                throw writeError;
                            }

                            if (out != null) {
                                out.close();
                            }

                            // Publish the finished image
                            cv.clear();
                            cv.put("is_pending", 0);
                            cr.update(uri, cv, null, null);
                        } else {
                            // Before Android 10 the file goes into a folder under the public
                            // Pictures directory. If that folder cannot be made, the app's own
                            // external Pictures directory is used instead.
                            java.io.File dir = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "示例应用");
                            if (!dir.exists() && !dir.mkdirs()) {
                                dir = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
                            }

                            if (dir != null && !dir.exists()) {
                                dir.mkdirs();
                            }

                            java.io.File target = new java.io.File(dir, base);
                            java.io.FileOutputStream fos = new java.io.FileOutputStream(target);

                            try {
                                fos.write(bytes);
                                fos.flush();
                            } catch (Throwable writeError) {
                                try {
                                    fos.close();
                                } catch (Throwable closeError) {
                                    writeError.addSuppressed(closeError);
                                }

                                throw writeError;
                            }

                            fos.close();
                            // The scan adds the written file to the media index so gallery apps
                            // can list it.
                            android.media.MediaScannerConnection.scanFile(activity, new String[]{target.getAbsolutePath()}, new String[]{mime}, null);
                        }

                        result = true;
                    } else {
                        throw new IllegalStateException("empty bytes");
                    }
                }
            } catch (Exception e) {
                // Any exception, whether from decoding, the network or storage, turns into false,
                // and the result is still sent.
                result = false;
            }

            // Posted with the bridge and mode 1 so that the report runs on the UI thread.
            activity.runOnUiThread(new MainThreadTask(bridge, result, 1));
            break;
        default:
            JintuKeepAliveService.showMessageNotification(this.request.activity, this.src, this.fileName);
        }
    }
}
