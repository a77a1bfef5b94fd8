/*
 * Thin static wrappers for newer framework calls: building and filling WindowInsets.Builder, and
 * promoting the keep-alive service to the foreground with a remote-messaging service type.
 */
package compat;

import android.app.Notification;
import android.content.pm.ServiceInfo;
import android.graphics.Insets;
import android.view.WindowInsets;

import cn.jtsq.home.JintuKeepAliveService;

public abstract class CompatUtils {

    public static WindowInsets.Builder createInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder copyInsetsBuilder(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

    public static void applySystemInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void applyStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void startKeepAliveForeground(JintuKeepAliveService service, Notification notification) {
        // The notification ID must be nonzero; posting again with 1001 replaces this notification
        // rather than adding another.
        service.startForeground(1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING);
    }
}
