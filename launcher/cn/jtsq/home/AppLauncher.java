/*
 * Drives MainActivity under Robolectric as if the app had been launched, then prints its visible
 * state to standard output. launch() takes the activity through create, start and resume. When a
 * token is given, it first hands that token to the page's "Android" JavaScript interface. It then
 * idles the main looper every 100 ms for launch.seconds seconds (default 10). Inside that loop it
 * builds the first requested keep-alive service by hand, and runs the unread job once after it is
 * pending and 3 s have passed. Afterwards it prints the page URL, the view tree through print, a
 * showing dialog, the latest toast, each notification and the service and job state, then destroys
 * the service it built.
 */
package cn.jtsq.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.ui.listeners.WebBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for `scripts/app.sh start` (on the test class path for Robolectric; surefire's
 * name patterns leave it out of the tests):
 * creates, starts and resumes MainActivity, keeps the main looper going while the update check,
 * the keep-alive service and the unread job run, then prints what the screen holds. With
 * -Dlaunch.token the page first signs in through the bridge, as it does after a login.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        // The default is an empty token, which skips the sign-in step entirely.
        String token = System.getProperty("launch.token", "");
        if (!token.isEmpty()) {
            WebBridge page = (WebBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
            // launch.uid defaults to "0"; a value that is not a number makes Long.parseLong throw,
            // which fails the whole launch.
            page.saveAuth(token, Long.parseLong(System.getProperty("launch.uid", "0")));
        }
        // service stays null until the activity asks for it; jobRan lets the unread job run at
        // most once.
        ServiceController<JintuKeepAliveService> service = null;
        boolean jobRan = false;
        long start = System.currentTimeMillis();
        // Long.getLong reads whole seconds, so the default of 10 gives a 10 000 ms window; the
        // loop ends by elapsed time, never by app state.
        while (System.currentTimeMillis() - start < Long.getLong("launch.seconds", 10) * 1000) {
            // idle() runs every task already due on the main looper; this is how posted work from
            // the activity advances while real time passes.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            // Robolectric only records startService calls, so the first recorded intent is used to
            // build and start JintuKeepAliveService; later intents are ignored once one exists.
            if (started != null && service == null) {
                service = Robolectric.buildService(JintuKeepAliveService.class, started).create().startCommand(0, 1);
            }
            JobScheduler scheduler = app.getSystemService(JobScheduler.class);
            // Robolectric's JobScheduler only records jobs, so the job is run directly; the 3 s
            // wait gives the activity time to schedule it first, and onStartJob gets null
            // parameters.
            if (!jobRan && scheduler.getPendingJob(UnreadCheckJobService.JOB_ID) != null
                    && System.currentTimeMillis() - start > 3000) {
                Robolectric.buildService(UnreadCheckJobService.class).create().get().onStartJob(null);
                jobRan = true;
            }
            Thread.sleep(100);
        }
        System.out.println("== cn.jtsq.home.MainActivity ==");
        System.out.println("page: " + shadowOf(activity.webView).getLastLoadedUrl());
        print(activity.findViewById(android.R.id.content), "  ");
        // Only the most recent dialog is checked, and it is printed only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification [" + n.getChannelId() + "]: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // serviceRunning is the static flag the service sets in onCreate and clears in onDestroy.
        System.out.println("keep-alive service running: " + JintuKeepAliveService.serviceRunning
                + ", unread job scheduled: " + (app.getSystemService(JobScheduler.class).getPendingJob(UnreadCheckJobService.JOB_ID) != null));
        // Destroying the service clears its active flag and closes its socket, so its background
        // thread can wind down.
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Prints one line per visible view, depth first, with each level indented two more spaces; a
     * hidden or gone view is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String what = view.getClass().getSimpleName();
        if (view instanceof WebView) {
            what += " " + ((WebView) view).getUrl();
        } else if (view instanceof TextView) {
            what += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(indent + what);
        // A WebView is a ViewGroup, but its children are internal, so recursion stops there and
        // only its URL is printed.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
