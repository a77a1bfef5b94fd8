/*
 * Static wrappers around notification-channel, vibration, foreground-service and configuration
 * calls that exist only from Android O onwards. They set up three channels: a low-importance one
 * for the keep-alive notification and two high-importance message alert channels. A caller creates
 * a channel and then applies the setters here before registering it.
 */
package app.ui.listeners;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.VibrationEffect;

import cn.jtsq.home.MainActivity;
import cn.jtsq.home.UnreadCheckJobService;

public abstract class NotificationUtils {

    public static NotificationChannel createKeepAliveChannel() {
        // The system keys a channel's user settings by its ID, so the ID strings here must stay
        // stable for those settings to carry over.
        return new NotificationChannel(
                "jintu_keepalive_fg_v2",
                "后台消息守护",
                NotificationManager.IMPORTANCE_LOW
        );
    }

    public static VibrationEffect createOneShotVibration(long durationMs) {
        // The default amplitude lets the device choose its own vibration strength.
        return VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static VibrationEffect createWaveformVibration(long[] pattern) {
        // A repeat index of -1 plays the pattern once without looping.
        return VibrationEffect.createWaveform(pattern, -1);
    }

    public static void setKeepAliveChannelDescription(NotificationChannel nc) {
        nc.setDescription("保持示例应用后台接收消息通知");
    }

    public static void startForegroundService(Context c, Intent intent) {
        c.startForegroundService(intent);
    }

    public static void setColorMode(Configuration config, int mode) {
        config.colorMode = mode;
    }

    public static void startForegroundServiceFromActivity(MainActivity a, Intent i) {
        a.startForegroundService(i);
    }

    public static void startForegroundServiceFromJob(UnreadCheckJobService j, Intent i) {
        j.startForegroundService(i);
    }

    public static NotificationChannel createMessageAlertChannel() {
        // The high importance gives this channel heads-up banners.
        return new NotificationChannel(
                "jintu_msg_alert_v3",
                "示例应用新消息横幅（震动）",
                NotificationManager.IMPORTANCE_HIGH
        );
    }

    public static void setMessageAlertDescription(NotificationChannel nc) {
        nc.setDescription("群聊与私聊新消息弹窗提醒（关闭震动）");
    }

    public static NotificationChannel createSilentMessageAlertChannel() {
        return new NotificationChannel(
                "jintu_msg_alert_novib_v3",
                "示例应用新消息横幅（静音震）",
                NotificationManager.IMPORTANCE_HIGH
        );
    }

    public static void disableVibration(NotificationChannel nc) {
        nc.enableVibration(false);
    }

    public static void clearVibrationPattern(NotificationChannel nc) {
        nc.setVibrationPattern(null);
    }

    public static void enableLights(NotificationChannel nc) {
        nc.enableLights(true);
    }

    public static void disableSound(NotificationChannel nc) {
        // A null sound URI and attributes make the channel silent.
        nc.setSound(null, null);
    }

    public static void disableBadge(NotificationChannel nc) {
        nc.setShowBadge(false);
    }

    public static void setVibrateAlertDescription(NotificationChannel nc) {
        nc.setDescription("群聊与私聊新消息弹窗及震动提醒");
    }

    public static void enableVibration(NotificationChannel nc) {
        nc.enableVibration(true);
    }
}
