/*
 * Exposes native functions to JavaScript in the activity's WebView through @JavascriptInterface
 * methods, keeping settings, token and uid in the private "jintu_prefs" preferences. saveAuth
 * stores the credentials and starts the unread-check job and the keep-alive service; clearToken
 * erases them and stops both. Interface methods are called off the UI thread, so UI work is
 * wrapped in mode-selected Runnables posted with runOnUiThread, and image saving gets its own
 * thread.
 */
package app.ui.listeners;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.VibrationAttributes;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.webkit.JavascriptInterface;

import cn.jtsq.home.JintuKeepAliveService;
import cn.jtsq.home.MainActivity;
import cn.jtsq.home.UnreadCheckJobService;

public final class WebBridge {
    public final MainActivity activity;

    public WebBridge(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * On API 31 and later the default vibrator comes from VibratorManager; older releases, or a
     * null manager, fall back to the legacy vibrator service.
     */
    public final Vibrator getVibrator() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager) this.activity.getSystemService("vibrator_manager");
            if (vibratorManager != null) {
                return vibratorManager.getDefaultVibrator();
            }
        }
        return (Vibrator) this.activity.getSystemService("vibrator");
    }

    @JavascriptInterface
    public void clearToken() {
        SharedPreferences.Editor editor = this.activity.getSharedPreferences("jintu_prefs", Context.MODE_PRIVATE).edit();
        // Clears the credentials and also the stored notification state: the last notified message
        // id and the muted keys.
        editor.remove("token").remove("uid").remove("last_notified_msg_id").remove("muted_keys");
        editor.apply();
        if (this.activity != null) {
            try {
                // Failures while cancelling the unread-check job are swallowed, so the keep-alive
                // service below is still stopped.
                JobScheduler jobScheduler = (JobScheduler) this.activity.getSystemService("jobscheduler");
                if (jobScheduler != null) {
                    jobScheduler.cancel(UnreadCheckJobService.JOB_ID);
                }
            } catch (Exception ignored) {
            }
        }
        this.activity.stopService(new Intent(this.activity, JintuKeepAliveService.class));
    }

    @JavascriptInterface
    public String getVersionName() {
        try {
            String versionName = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
            if (versionName != null) {
                return versionName;
            }
        } catch (Exception ignored) {
        }
        // Fallback used when the package lookup throws or the version name is null.
        return "1.2.9";
    }

    @JavascriptInterface
    public boolean isVibrateEnabled() {
        // Message vibration counts as on until the page calls setVibrateEnabled(false).
        return this.activity.getSharedPreferences("jintu_prefs", Context.MODE_PRIVATE).getBoolean("vibrate_enabled", true);
    }

    @JavascriptInterface
    public void notify(String title, String body) {
        this.activity.runOnUiThread(new ImageSaveTask(this, title, body, 1));
    }

    @JavascriptInterface
    public void openAppDetailsSettings() {
        // The three settings entry points share SettingsLauncher and differ only in its mode, 0 to
        // 2.
        this.activity.runOnUiThread(new SettingsLauncher(this, 0));
    }

    @JavascriptInterface
    public void openNotifySettings() {
        this.activity.runOnUiThread(new SettingsLauncher(this, 1));
    }

    @JavascriptInterface
    public void requestBatteryIgnore() {
        this.activity.runOnUiThread(new SettingsLauncher(this, 2));
    }

    @JavascriptInterface
    public void saveAuth(String token, long uid) {
        // A null or empty token is ignored: nothing is stored, and neither the job nor the service
        // is started.
        if (token == null || token.isEmpty()) {
            return;
        }
        MainActivity mainActivity = this.activity;
        mainActivity.getSharedPreferences("jintu_prefs", Context.MODE_PRIVATE).edit().putString("token", token).putLong("uid", uid).apply();
        UnreadCheckJobService.schedule(mainActivity);
        Intent intent = new Intent(mainActivity, JintuKeepAliveService.class);
        // API 26 and later start the service through the NotificationUtils foreground-service
        // helper; earlier releases use plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.startForegroundServiceFromActivity(mainActivity, intent);
        } else {
            mainActivity.startService(intent);
        }
    }

    @JavascriptInterface
    public void saveImage(String source, String name) {
        // Runs ImageSaveTask in mode 0 on a new thread, so the JavaScript call returns at once.
        new Thread(new ImageSaveTask(this, source, name, 0)).start();
    }

    @JavascriptInterface
    public void saveToken(String token) {
        // Token-only login: the uid is stored as 0.
        saveAuth(token, 0L);
    }

    @JavascriptInterface
    public void setStatusBar(boolean enabled) {
        // Mode 0 of MainThreadTask calls the activity's applyStatusBar with this flag.
        this.activity.runOnUiThread(new MainThreadTask(this, enabled, 0));
    }

    @JavascriptInterface
    public void setVibrateEnabled(boolean enabled) {
        this.activity.getSharedPreferences("jintu_prefs", Context.MODE_PRIVATE).edit().putBoolean("vibrate_enabled", enabled).apply();
    }

    @JavascriptInterface
    public void vibrate(int durationMs) {
        try {
            Vibrator vibrator = getVibrator();
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }
            // Clamp the duration to 10..200 ms
            long duration = Math.max(10, Math.min(durationMs, 200));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(NotificationUtils.createOneShotVibration(duration));
            } else {
                vibrator.vibrate(duration);
            }
        } catch (Exception ignored) {
        }
    }

    @JavascriptInterface
    public void vibrateMsg() {
        try {
            // Skipped when the user turned message vibration off or the ringer is silent; vibrate
            // ringer mode still vibrates.
            if (!isVibrateEnabled()) {
                return;
            }
            AudioManager audioManager = (AudioManager) this.activity.getSystemService("audio");
            if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                return;
            }
            Vibrator vibrator = getVibrator();
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }
            // Timings in ms alternate off and on, starting with off: no delay, buzz 120, pause 80,
            // buzz 160.
            long[] pattern = {0, 120, 80, 160};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                SystemUiCompat.noOp();
                // API 33 and later pass VibrationAttributes built through SystemUiCompat; API 26
                // to 32 tag the waveform with notification-usage AudioAttributes instead.
                VibrationAttributes attributes = SystemUiCompat.setNotificationUsage(SystemUiCompat.createVibrationBuilder()).build();
                vibrator.vibrate(NotificationUtils.createWaveformVibration(pattern), attributes);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(NotificationUtils.createWaveformVibration(pattern), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            } else {
                // Repeat index -1 plays the pattern once.
                vibrator.vibrate(pattern, -1);
            }
        } catch (Exception ignored) {
        }
    }
}
