/*
 * Runnable that opens one settings screen from the bridge's activity; the mode fixed at
 * construction picks the screen, and each intent names this app's package.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import cn.jtsq.home.MainActivity;

/**
 * Mode 0 opens this app's details settings, 1 its notification settings, and any other mode asks
 * to ignore battery optimisation unless that is already so. A failure to start is swallowed.
 */
public final class SettingsLauncher implements Runnable {
    public final WebBridge bridge;
    public final int mode;

    public SettingsLauncher(WebBridge bridge, int mode) {
        this.bridge = bridge;
        this.mode = mode;
    }

    @Override
    public final void run() {
        MainActivity activity = this.bridge.activity;
        String pkg = activity.getPackageName();
        // The details intent is built up front because both mode 0 and mode 1 below API 26 use it;
        // its data has the form package:<name>.
        Intent details = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + pkg));
        try {
            switch (this.mode) {
                case 0:
                    activity.startActivity(details);
                    break;
                case 1:
                    // The per-app notification settings action and its APP_PACKAGE extra exist
                    // from API 26; older releases fall back to the details screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        activity.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                                .putExtra("android.provider.extra.APP_PACKAGE", pkg));
                    } else {
                        activity.startActivity(details);
                    }
                    break;
                default:
                    PowerManager pm = (PowerManager) activity.getSystemService("power");
                    // A missing PowerManager counts as not exempt, so the request is still sent;
                    // an app that is already exempt gets no screen at all.
                    if (pm == null || !pm.isIgnoringBatteryOptimizations(pkg)) {
                        activity.startActivity(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                                Uri.parse("package:" + pkg)));
                    }
                    break;
            }
        } catch (Exception ignored) {
        }
    }
}
