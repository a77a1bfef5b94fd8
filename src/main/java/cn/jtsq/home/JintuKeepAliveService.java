/*
 * Runs a foreground service that holds a WebSocket to backend.example over TLS and posts a
 * notification for each pushed message. onCreate sets the static serviceRunning flag, shows an
 * ongoing notification, registers a network callback and starts a thread on BackgroundTask 0, the
 * connect loop. connectAndListen stores its socket in the shared field and performs the upgrade.
 * It then starts a SocketWorkerTask thread and a PushMessageTask thread and reads frames until
 * close: text frames go to PushMessageTask, and pings go to SocketWorkerTask. onDestroy clears
 * active, closes the socket and interrupts the thread; closing the socket makes a blocked read
 * throw.
 */
package cn.jtsq.home;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Base64;

import app.ui.listeners.NetworkChangeCallback;
import app.ui.listeners.NotificationUtils;
import app.ui.listeners.PushMessageTask;
import app.ui.listeners.SocketWorkerTask;

import compat.CompatUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Foreground service that keeps a WebSocket to the backend open and turns its pushes into
 * message notifications. app.ui.listeners.BackgroundTask 0 runs the connect loop.
 */
public class JintuKeepAliveService extends Service {
    public static final Object lock = new Object();
    /**
     * Static so other code can tell whether an instance exists; set in onCreate and cleared in
     * onDestroy.
     */
    public static volatile boolean serviceRunning;
    /**
     * Vibration timings in ms, alternating wait and buzz: wait 0, vibrate 120, pause 80, vibrate
     * 160.
     */
    public static final long[] vibratePattern = {0, 120, 80, 160};
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * incrementAndGet returns the new value, so message notification ids start at 2001 and never
     * reach the ongoing notification's 1001.
     */
    private static final AtomicInteger NEXT_NOTIFICATION_ID = new AtomicInteger(2000);

    /**
     * Only onDestroy clears this; the frame loop checks it before reading each frame.
     */
    public volatile boolean active;
    /**
     * Volatile because onDestroy and onConnectionLost may close the socket from a thread other
     * than the one that opened it.
     */
    public volatile SSLSocket socket;
    public Thread thread;
    /**
     * Set when the upgrade completes and again on every frame received.
     */
    public volatile long lastActivityTime;
    public volatile long lastPingTime;
    private NetworkChangeCallback networkCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        serviceRunning = true;
        Notification.Builder builder;
        // Channels exist from API 26; the keep-alive channel gets no sound and no badge before the
        // builder is bound to its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationUtils.createKeepAliveChannel();
            NotificationUtils.setKeepAliveChannelDescription(channel);
            NotificationUtils.disableSound(channel);
            NotificationUtils.disableBadge(channel);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, channel.getId());
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("示例应用")
                .setContentText("正在后台接收消息")
                .setOngoing(true)
                .setContentIntent(openAppIntent(this, 1001))
                .build();
        // From API 29 the foreground start goes through CompatUtils; older levels call
        // startForeground with id 1001, the same number the tap intent uses as its request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CompatUtils.startKeepAliveForeground(this, notification);
        } else {
            startForeground(1001, notification);
        }
        networkCallback = new NetworkChangeCallback(this);
        // If registering fails, for example with a SecurityException, the service keeps running
        // without network change callbacks.
        try {
            ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(networkCallback);
        } catch (Exception ignored) {
        }
        // active is set before the thread starts, so the connect loop sees true from its first
        // check.
        active = true;
        thread = new Thread(new app.ui.listeners.BackgroundTask(0, this));
        thread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is never read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clearing active before closing the socket lets the frame loop stop, rather than go on,
        // once the read fails.
        active = false;
        serviceRunning = false;
        // This is wrapped because registration may have failed, and unregistering a callback that
        // was never registered throws.
        try {
            ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        } catch (Exception ignored) {
        }
        closeSocket();
        if (thread != null) {
            // interrupt() reaches the connect thread when it is blocked in a sleep or wait rather
            // than on the socket.
            thread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** One WebSocket session: upgrade, heartbeat and catch-up threads, then frames until close. */
    public void connectAndListen(String token) throws IOException {
        // HTTPS endpoint identification makes the TLS handshake check the certificate against the
        // host name, which a plain SSLSocket does not do by default.
        SSLSocket s = (SSLSocket) SSLSocketFactory.getDefault().createSocket("backend.example", 443);
        // The socket is published before any I/O, so closeSocket on another thread can cut the
        // session at any later point.
        socket = s;
        SSLParameters params = s.getSSLParameters();
        params.setEndpointIdentificationAlgorithm("HTTPS");
        s.setSSLParameters(params);
        OutputStream out = new BufferedOutputStream(s.getOutputStream());
        // The 16 random bytes, Base64-encoded, form the Sec-WebSocket-Key that RFC 6455 requires
        // for the upgrade.
        byte[] nonce = new byte[16];
        RANDOM.nextBytes(nonce);
        // The token is URL-encoded into the query, so characters such as + or & reach the server
        // intact; it travels only inside the TLS stream.
        String request = "GET /ws?token=" + URLEncoder.encode(token, "UTF-8") + " HTTP/1.1\r\n"
                + "Host: backend.example\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Key: " + Base64.encodeToString(nonce, Base64.NO_WRAP) + "\r\n"
                + "Sec-WebSocket-Version: 13\r\n\r\n";
        // The request is written under out's monitor; the same stream is later handed to
        // SocketWorkerTask on another thread.
        synchronized (out) {
            out.write(request.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
        DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        String status = readLine(in);
        // Any status other than 101 Switching Protocols is thrown to the caller as an IOException,
        // and so is a connection that closes before a status line.
        if (status == null || !status.startsWith("HTTP/1.1 101")) {
            throw new IOException("WebSocket upgrade refused: " + status);
        }
        String header;
        // Header lines are read up to the blank line that ends them, so the next byte in the
        // stream is the first frame.
        while ((header = readLine(in)) != null && !header.isEmpty()) {
            // Response headers are not needed.
        }
        lastActivityTime = System.currentTimeMillis();
        // Both helper threads start only after the upgrade succeeds. SocketWorkerTask type 0 gets
        // the socket and stream, and PushMessageTask type 0 gets the token.
        new Thread(new SocketWorkerTask(this, s, out, 0)).start();
        new Thread(new PushMessageTask(this, token, 0)).start();
        while (active) {
            // read() returns -1 at end of stream, which ends the session normally; any other
            // failure throws IOException to the caller.
            int first = in.read();
            if (first < 0) {
                return;
            }
            int second = in.readUnsignedByte();
            // The low 7 bits give the payload length; 126 means a 16-bit length follows and 127 a
            // 64-bit one. Second byte 0x7E then 0x01 0x00 gives 256.
            long length = second & 0x7F;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            byte[] mask = null;
            // Bit 7 of the second byte means a 4-byte mask follows the length.
            if ((second & 0x80) != 0) {
                mask = new byte[4];
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            // Unmasking XORs byte i with mask[i & 3], cycling through the four mask bytes.
            for (int i = 0; mask != null && i < payload.length; i++) {
                payload[i] ^= mask[i & 3];
            }
            lastActivityTime = System.currentTimeMillis();
            // The opcode is the low nibble of the first byte, and each frame is handled on its
            // own. 1 is text, 9 is ping and 8 is close; any other opcode is read and dropped.
            int opcode = first & 0x0F;
            if (opcode == 1) {
                // Text frames are handled on this reader thread, so the next frame waits until the
                // handler returns.
                new PushMessageTask(this, new String(payload, StandardCharsets.UTF_8), 1).run();
            } else if (opcode == 9) {
                // A ping's payload goes with out to SocketWorkerTask, which runs on this thread.
                new SocketWorkerTask(this, out, payload).run();
            } else if (opcode == 8) {
                return;
            }
        }
    }

    /**
     * Reads one line byte by byte and drops every CR, so both CRLF and LF endings work. It returns
     * null only at end of stream with nothing read; otherwise it returns the partial line. It
     * reads from the same stream the frame loop uses, so no frame bytes are consumed.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                return line.size() == 0 ? null : line.toString("UTF-8");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    public void closeSocket() {
        // The current socket is taken and the field cleared before closing, so a later call finds
        // null and does nothing; close errors are ignored.
        SSLSocket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A failed heartbeat write: drop the connection so the loop reconnects. */
    public void onConnectionLost() {
        closeSocket();
    }

    /** Writes one masked client frame (RFC 6455) with FIN set, and flushes it. */
    public static void writeFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
        // Lengths under 126 fit in the second byte; under 65536 use 126 plus two big-endian bytes;
        // anything larger uses 127 plus eight. So 300 bytes gives 0xFE, 0x01, 0x2C.
        int length = payload.length;
        // 14 is the largest header: 2 fixed bytes, 8 bytes of length and 4 of mask.
        ByteArrayOutputStream frame = new ByteArrayOutputStream(length + 14);
        // 0x80 sets FIN, so every frame sent is complete in itself.
        frame.write(0x80 | opcode);
        if (length < 126) {
            // 0x80 on the length byte is the mask bit that every client frame must set.
            frame.write(0x80 | length);
        } else if (length < 65536) {
            frame.write(0x80 | 126);
            frame.write(length >>> 8);
            frame.write(length);
        } else {
            frame.write(0x80 | 127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                // The length goes out big-endian, high byte first; ByteArrayOutputStream.write
                // keeps only the low 8 bits of each int.
                frame.write((int) ((long) length >>> shift));
            }
        }
        byte[] mask = new byte[4];
        RANDOM.nextBytes(mask);
        frame.write(mask, 0, 4);
        for (int i = 0; i < length; i++) {
            frame.write(payload[i] ^ mask[i & 3]);
        }
        out.write(frame.toByteArray());
        out.flush();
    }

    /** GET with the bearer token: the JSON body on 200, null on any other answer or error. */
    public static JSONObject fetchJson(String url, String token) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The 10 s connect and read timeouts make a stalled request throw, and so return null,
            // instead of hanging.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Authorization", "Bearer " + token);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
            }
            // The body must be a JSON object; an array or malformed text throws and also yields
            // null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            // The connection is disconnected on every path, including the early non-200 return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Runs r on this thread under a partial wake lock held for at most ms. */
    public static void runWithWakeLock(Context context, long ms, Runnable r) {
        PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
        // Without a PowerManager, r still runs, just without a lock.
        PowerManager.WakeLock wakeLock = pm == null ? null : pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "jintu:keepalive");
        if (wakeLock != null) {
            // acquire(ms) frees the lock by itself after ms, even while r is still running.
            wakeLock.acquire(ms);
        }
        try {
            r.run();
        } finally {
            // isHeld guards against releasing a lock the timeout already freed, since releasing an
            // unheld lock throws.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /** Posts a new message notification on the channel that the vibration setting picks. */
    public static void showMessageNotification(Context context, String title, String body) {
        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        // Vibration defaults to on when the vibrate_enabled key in jintu_prefs has never been
        // written.
        boolean vibrate = context.getSharedPreferences("jintu_prefs", Context.MODE_PRIVATE).getBoolean("vibrate_enabled", true);
        Notification.Builder builder;
        // On API 26+ the vibration setting picks between two NotificationUtils channels, because a
        // channel's vibration cannot be changed after creation; the pattern is set on the channel,
        // not the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
            if (vibrate) {
                channel = NotificationUtils.createMessageAlertChannel();
                NotificationUtils.setVibrateAlertDescription(channel);
                NotificationUtils.enableVibration(channel);
                channel.setVibrationPattern(vibratePattern);
                NotificationUtils.enableLights(channel);
            } else {
                channel = NotificationUtils.createSilentMessageAlertChannel();
                NotificationUtils.setMessageAlertDescription(channel);
                NotificationUtils.disableVibration(channel);
                NotificationUtils.clearVibrationPattern(channel);
            }
            // Creating a channel that already exists is allowed; the platform keeps the user's
            // settings for it.
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channel.getId());
        } else {
            // Before channels existed, priority and vibration are set on each notification.
            builder = new Notification.Builder(context).setPriority(Notification.PRIORITY_HIGH);
            if (vibrate) {
                builder.setVibrate(vibratePattern);
            }
        }
        // A fresh id per message makes notifications stack instead of replacing each other; the id
        // is also the request code, which keeps each tap PendingIntent distinct.
        int id = NEXT_NOTIFICATION_ID.incrementAndGet();
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(openAppIntent(context, id));
        nm.notify(id, builder.build());
    }

    /**
     * NEW_TASK is required to start an activity from a non-activity context, and SINGLE_TOP reuses
     * an instance already on top. IMMUTABLE is required for PendingIntents from API 31.
     */
    private static PendingIntent openAppIntent(Context context, int requestCode) {
        Intent open = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, requestCode, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
