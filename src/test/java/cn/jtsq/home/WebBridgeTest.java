/*
 * Calls the WebBridge object that MainActivity registers on its WebView, as page script would, and
 * checks the effects on the platform. These are the stored login with the scheduled unread job and
 * keep-alive service, vibration, notifications on two channels, settings screens, image saving
 * into the shared pictures collection, the version name and the status bar. Each test starts from
 * a created, resumed then paused activity with notification permission granted, and reads the same
 * preference file the bridge writes.
 */
package cn.jtsq.home;

import static cn.jtsq.home.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.MediaStore;
import android.util.Base64;

import app.ui.listeners.WebBridge;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/** Each call as the page makes it, on the object the WebView holds as "Android". */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private MainActivity activity;
    private WebBridge page;
    private SharedPreferences prefs;

    @Before
    public void startScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // Resumed then paused, so the activity has run its foreground start and is no longer
        // resumed when the bridge is called.
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().get();
        // The same object the page reaches as window.Android.
        page = (WebBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
        prefs = activity.getSharedPreferences("jintu_prefs", 0);
    }

    @After
    public void leaveForeground() {
        MainActivity.isForeground = false;
    }

    private JobScheduler jobs() {
        return activity.getSystemService(JobScheduler.class);
    }

    @Test
    public void saveAuthStoresTheLoginSchedulesTheJobAndStartsTheService() {
        // An empty token and a null token are both ignored: nothing is stored, scheduled or
        // started.
        page.saveAuth("", 5);
        page.saveToken(null);
        assertFalse(prefs.contains("token"));
        assertNull(jobs().getPendingJob(9001));
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        page.saveAuth("tok-alice", 1);
        assertEquals("tok-alice", prefs.getString("token", null));
        assertEquals(1, prefs.getLong("uid", -1));
        // A real login schedules the periodic job and starts the keep-alive service.
        assertTrue(jobs().getPendingJob(9001).isPeriodic());
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(JintuKeepAliveService.class.getName(), started.getComponent().getClassName());

        page.saveToken("tok-bob");
        assertEquals("tok-bob", prefs.getString("token", null));
        // saveToken replaces the token, and uid then reads 0 rather than the -1 default, so it is
        // stored as 0, not removed.
        assertEquals(0, prefs.getLong("uid", -1));
    }

    @Test
    public void clearTokenForgetsTheLoginCancelsTheJobAndStopsTheService() {
        page.saveAuth("tok-alice", 1);
        // Seeds the baseline id and muted set that the unread job keeps, to check that logout
        // removes them too.
        prefs.edit().putLong("last_notified_msg_id", 9).putStringSet("muted_keys", Set.of("g:43")).apply();
        page.clearToken();
        for (String key : new String[]{"token", "uid", "last_notified_msg_id", "muted_keys"}) {
            assertFalse(key, prefs.contains(key));
        }
        // Logout also cancels the job and stops the keep-alive service.
        assertNull(jobs().getPendingJob(9001));
        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        assertEquals(JintuKeepAliveService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void vibrateIsClampedAndVibrateMsgFollowsSettingAndRinger() {
        Vibrator vibrator = activity.getSystemService(VibratorManager.class).getDefaultVibrator();
        ShadowVibrator shadow = shadowOf(vibrator);
        // The shadow is made to report a vibrator before any bridge call.
        shadow.setHasVibrator(true);
        // Vibration is on by default; turning it off, or a silent ringer, each keep vibrateMsg
        // from vibrating, as the still-null pattern shows.
        assertTrue(page.isVibrateEnabled());
        page.setVibrateEnabled(false);
        assertFalse(page.isVibrateEnabled());
        page.vibrateMsg();
        assertNull(shadow.getPattern());
        page.setVibrateEnabled(true);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        page.vibrateMsg();
        assertNull(shadow.getPattern());
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        page.vibrateMsg();
        // With both allowing it, vibrateMsg plays the fixed pattern 0, 120, 80, 160 ms.
        assertArrayEquals(new long[]{0, 120, 80, 160}, shadow.getPattern());
        // vibrate clamps its length: 500 becomes 200 and 3 becomes 10.
        page.vibrate(500);
        assertEquals(200, shadow.getMilliseconds());
        page.vibrate(3);
        assertEquals(10, shadow.getMilliseconds());

    }

    @Test
    public void notifyPostsOnTheChannelTheVibrationSettingPicks() {
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        page.notify("示例应用 · 产品群", "小北：开会");
        page.setVibrateEnabled(false);
        page.notify("示例应用", "静音");
        // The two notifications are told apart by their text, so the test does not depend on their
        // order in the list.
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(2, posted.size());
        Notification loud = posted.get(0).extras.getString(Notification.EXTRA_TEXT).equals("静音") ? posted.get(1) : posted.get(0);
        Notification quiet = loud == posted.get(0) ? posted.get(1) : posted.get(0);
        assertEquals("示例应用 · 产品群", loud.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("小北：开会", loud.extras.getString(Notification.EXTRA_TEXT));
        // The vibration setting at notify time picks the channel: on gives the vibrating channel,
        // whose pattern is the keep-alive service's, and off gives the channel that does not
        // vibrate.
        assertEquals("jintu_msg_alert_v3", loud.getChannelId());
        assertEquals("jintu_msg_alert_novib_v3", quiet.getChannelId());
        assertArrayEquals(JintuKeepAliveService.vibratePattern, nm.getNotificationChannel("jintu_msg_alert_v3").getVibrationPattern());
        assertFalse(nm.getNotificationChannel("jintu_msg_alert_novib_v3").shouldVibrate());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(loud.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void settingsCallsOpenTheMatchingScreens() {
        // Each settings call starts one activity, read back in call order.
        page.openAppDetailsSettings();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:cn.jtsq.home", details.getDataString());
        page.openNotifySettings();
        Intent notify = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", notify.getAction());
        assertEquals("cn.jtsq.home", notify.getStringExtra("android.provider.extra.APP_PACKAGE"));
        page.requestBatteryIgnore();
        Intent battery = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", battery.getAction());
        assertEquals("package:cn.jtsq.home", battery.getDataString());
        // Once the app is exempt from battery optimisation, the request starts nothing.
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations("cn.jtsq.home", true);
        page.requestBatteryIgnore();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * toasts is the running toast count expected after this save, one more per call, so waiting on
     * it detects this save's toast; the page then learns the outcome through
     * window.__onNativeSaveImage with the boolean and the same message.
     */
    private void save(String src, String name, int toasts, boolean ok) throws Exception {
        page.saveImage(src, name);
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == toasts, 15000));
        String message = ok ? "已保存到手机相册" : "保存失败，请稍后重试";
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals("window.__onNativeSaveImage && window.__onNativeSaveImage(" + ok + ", '" + message + "')",
                shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    /** The published image row named name: its mime type and relative path, then its bytes. */
    private String saved(String name) throws Exception {
        ContentResolver resolver = activity.getContentResolver();
        // Only published rows (is_pending 0) with this display name match, and the first is read.
        try (Cursor row = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                "_display_name = ? AND is_pending = 0", new String[]{name}, null)) {
            assertTrue(name, row.moveToFirst());
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(row.getColumnIndex("_id")));
            try (InputStream in = resolver.openInputStream(uri)) {
                return row.getString(row.getColumnIndex("mime_type")) + " " + row.getString(row.getColumnIndex("relative_path"))
                        + " " + Arrays.toString(in.readAllBytes());
            }
        }
    }

    @Test
    public void saveImageStoresDataAndHttpImagesInPicturesAndReportsFailures() throws Exception {
        byte[] webp = {1, 2, 3, 4};
        // The name a/b:c is saved as a_b_c.webp in Pictures/示例应用: the slash and colon become
        // underscores and the extension follows the data URL's image/webp type.
        save("data:image/webp;base64," + Base64.encodeToString(webp, Base64.NO_WRAP), "a/b:c", 1, true);
        assertEquals("image/webp Pictures/示例应用 " + Arrays.toString(webp), saved("a_b_c.webp"));
        // An https image is stored byte for byte, and its png type makes the name photo.png.
        save("https://backend.example/media/sample.png", "photo", 2, true);
        assertEquals("image/png Pictures/示例应用 " + Arrays.toString(Files.readAllBytes(Paths.get("stubs/backend/media/sample.png"))),
                saved("photo.png"));

        // A blank source, a data URL with no comma or payload, and an https image that cannot be
        // fetched each fail with the failure toast and a false callback.
        save("  ", "x", 3, false);
        save("data:image/png;base64", "x", 4, false);
        save("https://backend.example/media/missing.png", "x", 5, false);
    }

    @Test
    public void versionNameAndStatusBarReachTheApp() {
        // Answers the installed version name.
        assertEquals("1.2.9", page.getVersionName());
        page.setStatusBar(true);
        // setStatusBar(true) sets bit 8 of the window's system bar appearance, the same bit
        // applyStatusBar sets.
        assertEquals(8, activity.getWindow().getInsetsController().getSystemBarsAppearance() & 8);
    }
}
