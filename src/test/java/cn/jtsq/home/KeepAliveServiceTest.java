package cn.jtsq.home;

import static cn.jtsq.home.TestSupport.post;
import static cn.jtsq.home.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import app.ui.listeners.PushMessageTask;
import app.ui.listeners.SocketWorkerTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {
    private ServiceController<JintuKeepAliveService> controller;
    private JintuKeepAliveService service;
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("jintu_prefs", 0);

    private void start(String token, long uid) {
        if (token != null) {
            prefs.edit().putString("token", token).putLong("uid", uid).apply();
        }
        controller = Robolectric.buildService(JintuKeepAliveService.class).create().startCommand(0, 1);
        service = controller.get();
    }

    @After
    public void stop() {
        if (service.active) {
            controller.destroy();
        }
        MainActivity.isForeground = false;
    }

    private Set<String> notifications() {
        Set<String> shown = new TreeSet<>();
        for (Notification n : shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (n.getChannelId().equals("jintu_keepalive_fg_v2")) {
                continue;
            }
            shown.add(n.extras.getString(Notification.EXTRA_TITLE) + " | " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        return shown;
    }

    @Test
    public void runsInTheForegroundAndStopsCleanly() throws Exception {
        start(null, 0);
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("jintu_keepalive_fg_v2", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertTrue(JintuKeepAliveService.serviceRunning);
        ConnectivityManager cm = service.getSystemService(ConnectivityManager.class);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        Thread loop = service.thread;
        assertTrue(loop.isAlive());
        controller.destroy();
        assertFalse(JintuKeepAliveService.serviceRunning);
        assertNull(service.socket);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        loop.join(2000);
        assertFalse(loop.isAlive());
    }

    @Test
    public void catchesUpThenTurnsPushesIntoNotifications() throws Exception {
        start("tok-alice", 1);
        // The catch-up poll records the newest id and the muted chats, under a wake lock.
        assertTrue(waitFor(() -> prefs.contains("muted_keys") && service.lastActivityTime > 0, 15000));
        assertEquals(Set.of("g:43", "d:8"), prefs.getStringSet("muted_keys", null));
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertTrue(notifications().isEmpty());
        SSLSocket socket = service.socket;
        long connectedAt = service.lastActivityTime;

        post("tok-carol", "{\"conv_id\":8,\"content\":\"在吗\"}");
        post("tok-carol", "{\"group_id\":43,\"content\":\"@所有人 明天放假\"}");
        post("tok-bob", "{\"conv_id\":7,\"content\":\"x\",\"msg_type\":1}");
        long last = post("tok-bob", "{\"group_id\":42,\"content\":\"下午三点开会\"}");
        assertTrue(waitFor(() -> notifications().size() == 3, 10000));
        assertEquals(Set.of("示例应用 · 闲聊群 | 老陈：@所有人 明天放假", "示例应用 · 私聊 | 小北：[图片]",
                "示例应用 · 产品群 | 小北：下午三点开会"), notifications());
        assertEquals(last, prefs.getLong("last_notified_msg_id", 0));
        // The stand-in pings every 2 s; each pong must be a frame it accepts, or it drops the socket.
        assertTrue(waitFor(() -> service.lastActivityTime > connectedAt + 2500, 8000));
        assertTrue(socket == service.socket && !socket.isClosed());
    }

    @Test
    public void pushRulesSkipOwnAndForegroundMessagesAndKeepTheHighestId() {
        start(null, 0);
        prefs.edit().putLong("uid", 1).putLong("last_notified_msg_id", 100).apply();
        new PushMessageTask(service, "{\"type\":\"message\",\"data\":{\"id\":90,\"sender_id\":1,\"content\":\"我自己\"}}", 1).run();
        assertTrue(notifications().isEmpty());
        assertEquals(100, prefs.getLong("last_notified_msg_id", 0));
        MainActivity.isForeground = true;
        new PushMessageTask(service, "{\"type\":\"dm\",\"data\":{\"id\":120,\"sender_id\":2,\"content\":\"hi\"}}", 1).run();
        assertTrue(notifications().isEmpty());
        assertEquals(120, prefs.getLong("last_notified_msg_id", 0));
        MainActivity.isForeground = false;
        new PushMessageTask(service, "{\"type\":\"message\",\"data\":{\"id\":110,\"sender_id\":2,\"msg_type\":2}}", 1).run();
        new PushMessageTask(service, "{\"type\":\"pong\"}", 1).run();
        assertEquals(Set.of("示例应用 · 群消息 | 示例应用：[语音]"), notifications());
        assertEquals(120, prefs.getLong("last_notified_msg_id", 0));
    }

    private static final OutputStream BROKEN = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            throw new IOException("gone");
        }
    };

    @Test
    public void heartbeatAndPongAreMaskedFramesAndAFailedWriteDropsTheSocket() throws Exception {
        start("tok-alice", 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new app.background.BackgroundTask(service, 2, out).run();
        byte[] frame = out.toByteArray();
        assertEquals(0x81, frame[0] & 0xFF);
        assertEquals(0x80 | 15, frame[1] & 0xFF);
        byte[] text = new byte[15];
        for (int i = 0; i < 15; i++) {
            text[i] = (byte) (frame[6 + i] ^ frame[2 + (i & 3)]);
        }
        assertEquals("{\"type\":\"ping\"}", new String(text, "UTF-8"));
        assertTrue(service.lastPingTime > 0);
        out.reset();
        JintuKeepAliveService.writeFrame(out, 0x0A, new byte[300]);
        assertArrayEquals(new byte[]{(byte) 0x8A, (byte) 0xFE, 1, 44}, Arrays.copyOf(out.toByteArray(), 4));
        out.reset();
        JintuKeepAliveService.writeFrame(out, 2, new byte[70000]);
        assertArrayEquals(new byte[]{(byte) 0x82, (byte) 0xFF, 0, 0, 0, 0, 0, 1, 0x11, 0x70}, Arrays.copyOf(out.toByteArray(), 10));

        assertTrue(waitFor(() -> service.lastActivityTime > 0, 15000));
        SSLSocket first = service.socket;
        long dropped = System.currentTimeMillis();
        new app.background.BackgroundTask(service, 2, BROKEN).run();
        assertTrue(first.isClosed());
        // Reconnects after the backoff, not at once.
        assertFalse(waitFor(() -> service.lastActivityTime > dropped, 2000));
        assertTrue(waitFor(() -> service.lastActivityTime > dropped, 8000));
        SSLSocket second = service.socket;
        new SocketWorkerTask(service, BROKEN, new byte[0]).run();
        assertTrue(second.isClosed());
    }

    @Test
    public void networkCallbackWakesTheLoopAndDropsIdleConnections() throws Exception {
        start(null, 0);
        ConnectivityManager.NetworkCallback callback = shadowOf(service.getSystemService(ConnectivityManager.class))
                .getNetworkCallbacks().iterator().next();
        Thread.sleep(300);
        // Logged in while the loop waits 5 s for a token: the callback starts the attempt now.
        prefs.edit().putString("token", "tok-alice").apply();
        callback.onAvailable(null);
        assertTrue(waitFor(() -> service.lastActivityTime > 0, 3000));
        SSLSocket fresh = service.socket;
        callback.onAvailable(null);
        assertFalse(fresh.isClosed());
        long idleSince = System.currentTimeMillis();
        service.lastActivityTime = idleSince - 40000;
        callback.onAvailable(null);
        assertTrue(fresh.isClosed());
        assertTrue(waitFor(() -> service.lastActivityTime >= idleSince, 3000));
    }
}
