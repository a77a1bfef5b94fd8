/*
 * Runs UnreadCheckJobService as the job scheduler would, against the shared preferences it reads
 * and writes, and checks the notifications it posts. Messages are created by posting as other
 * users through TestSupport.post, then each job run is awaited until the service reports the job
 * finished. Tests cover scheduling, a first run that only records a baseline, muted and foreground
 * suppression, one summary for many chats, a failed poll and the case without a login.
 */
package cn.jtsq.home;

import static cn.jtsq.home.TestSupport.post;
import static cn.jtsq.home.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnreadCheckJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The job's login, baseline message id and muted chat keys are all read from this file, so
     * tests seed and inspect it directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("jintu_prefs", 0);

    @After
    public void leaveForeground() {
        MainActivity.isForeground = false;
    }

    /** One run as JobScheduler makes it; answers the notifications shown so far. */
    private List<String> runJob() throws Exception {
        UnreadCheckJobService job = Robolectric.buildService(UnreadCheckJobService.class).create().get();
        // A true return means work continues after onStartJob returns, so the test waits for the
        // finished flag instead of reading notifications at once.
        assertTrue(job.onStartJob(null));
        assertTrue(waitFor(() -> shadowOf(job).getIsJobFinished(), 15000));
        List<String> shown = new ArrayList<>();
        // The notification list is cumulative within a test, so a later run's result still
        // contains earlier notifications.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            shown.add(n.extras.getString(Notification.EXTRA_TITLE) + " | " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        return shown;
    }

    @Test
    public void scheduleAddsAPeriodicPersistedJobNeedingANetwork() {
        UnreadCheckJobService.schedule(app);
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(9001);
        assertEquals(UnreadCheckJobService.class.getName(), job.getService().getClassName());
        // The interval is 15 minutes, 15 × 60 × 1000 = 900000 ms; the job is also persisted and
        // needs any network.
        assertEquals(15 * 60 * 1000L, job.getIntervalMillis());
        assertTrue(job.isPersisted());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
    }

    @Test
    public void firstRunRecordsThenNewMessagesNotifyUnlessMutedOrInForeground() throws Exception {
        prefs.edit().putString("token", "tok-alice").putLong("uid", 1).apply();
        // The first run shows nothing but stores a baseline message id above 0 and the muted chat
        // keys, and starts the keep-alive service.
        assertTrue(runJob().isEmpty());
        assertTrue(prefs.getLong("last_notified_msg_id", 0) > 0);
        assertEquals(Set.of("g:43", "d:8"), prefs.getStringSet("muted_keys", null));
        assertEquals(JintuKeepAliveService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        post("tok-bob", "{\"group_id\":42,\"content\":\"周五团建\"}");
        post("tok-carol", "{\"group_id\":43,\"content\":\"闲聊\"}");
        long last = post("tok-bob", "{\"conv_id\":7,\"content\":\"到了吗\"}");
        // Group 43 is in the muted set, so of the three messages only two notify, one per chat;
        // the baseline then moves to the id of the last message posted.
        assertEquals(Set.of("示例应用 · 产品群 | 小北：周五团建", "示例应用 · 小北 | 小北：到了吗"), Set.copyOf(runJob()));
        assertEquals(last, prefs.getLong("last_notified_msg_id", 0));

        MainActivity.isForeground = true;
        post("tok-bob", "{\"group_id\":42,\"content\":\"看到了吗\"}");
        // In the foreground a new message adds no notification, so the cumulative count stays at
        // 2.
        assertEquals(2, runJob().size());
    }

    @Test
    public void moreThanThreeChatsNotifyAsOneSummary() throws Exception {
        prefs.edit().putString("token", "tok-bob").putLong("uid", 2).apply();
        runJob();
        for (String chat : new String[]{"\"group_id\":42", "\"group_id\":43", "\"group_id\":44", "\"conv_id\":7"}) {
            post("tok-alice", "{" + chat + ",\"content\":\"早\"}");
        }
        // Four chats with new messages is more than three, so one summary carrying the count, 4,
        // and a sample message is shown instead of four notifications.
        assertEquals(List.of("示例应用 · 离线新消息 | 您有 4 个会话收到新消息（阿青：早 等）"), runJob());
    }

    @Test
    public void aPollThatCannotReachTheBackendKeepsTheMutedChats() throws Exception {
        prefs.edit().putString("token", "tok-alice").putStringSet("muted_keys", Set.of("g:43", "d:8")).apply();
        // HTTPS is pointed at a local proxy the poll cannot reach; the properties are cleared in
        // finally so later tests connect normally.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            runJob();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // A failed poll leaves the stored muted set as it was.
        assertEquals(Set.of("g:43", "d:8"), prefs.getStringSet("muted_keys", null));
    }

    @Test
    public void withoutATokenTheJobOnlyFinishes() throws Exception {
        // Without a token nothing is shown, no service starts and nothing is written to the
        // preferences.
        assertTrue(runJob().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(prefs.getAll().isEmpty());
    }
}
