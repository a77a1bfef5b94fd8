package app.background;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.callbacks.MultiCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.Executor;

/**
 * Installs the baseline profile asset into the app's current ART profile.
 * Result codes given to the callback: 1 installed, 2 already installed (same bytes, not forced),
 * 3 unsupported API level (detail: SDK_INT), 4 profile file not writable, 6 asset not found,
 * 7 I/O error (detail: the exception).
 */
public abstract class ProfileSupport {
    public static final int RESULT_INSTALLED = 1;
    public static final int RESULT_ALREADY_INSTALLED = 2;
    public static final int RESULT_UNSUPPORTED_API = 3;
    public static final int RESULT_NOT_WRITABLE = 4;
    public static final int RESULT_NOT_FOUND = 6;
    public static final int RESULT_IO_ERROR = 7;

    // ART profile version signatures, each followed by a zero byte
    public static final byte[] BYTES_24 = {'0', '0', '1', 0};
    public static final byte[] BYTES_26 = {'0', '0', '5', 0};
    public static final byte[] BYTES_27 = {'0', '0', '9', 0};
    public static final byte[] BYTES_28 = {'0', '1', '0', 0};
    public static final byte[] BYTES_31 = {'0', '1', '5', 0};

    public static final MultiCallback DEFAULT_CALLBACK = new MultiCallback(Log.DEBUG);

    /**
     * Writes signature + dexopt/baseline.prof to /data/misc/profiles/cur/0/<package>/primary.prof.
     * Unless force is set, a file that already holds exactly those bytes is left alone.
     */
    public static void install(Context context, Executor executor, MultiCallback callback, boolean force) {
        File profile = new File(new File("/data/misc/profiles/cur/0", context.getPackageName()), "primary.prof");
        AssetFileLoader loader = new AssetFileLoader(context.getAssets(), executor, callback, "dexopt/baseline.prof", profile);
        if (loader.signature == null) {
            loader.postResult(RESULT_UNSUPPORTED_API, Build.VERSION.SDK_INT);
            return;
        }
        try (InputStream in = loader.openAssetStream(context.getAssets(), loader.fileName)) {
            if (in == null) {
                loader.postResult(RESULT_NOT_FOUND, null);
                return;
            }
            byte[] asset = readAll(in);
            byte[] out = Arrays.copyOf(loader.signature, loader.signature.length + asset.length);
            System.arraycopy(asset, 0, out, loader.signature.length, asset.length);
            loader.buffer = out;
            loader.loaded = true;
            if (!force && profile.isFile() && profile.length() == out.length) {
                try (InputStream current = new FileInputStream(profile)) {
                    if (Arrays.equals(readAll(current), out)) {
                        loader.postResult(RESULT_ALREADY_INSTALLED, null);
                        return;
                    }
                }
            }
            try (FileOutputStream os = new FileOutputStream(profile)) {
                os.write(out);
            } catch (FileNotFoundException e) {
                loader.postResult(RESULT_NOT_WRITABLE, e);
                return;
            }
        } catch (IOException e) {
            loader.postResult(RESULT_IO_ERROR, e);
            return;
        }
        loader.postResult(RESULT_INSTALLED, null);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            bytes.write(chunk, 0, n);
        }
        return bytes.toByteArray();
    }
}
