package app.ui.listeners;

import androidx.activity.result.b_2;

public final class NotificationPermissionResultHandler implements b_2 {
    @Override
    public void a(Object obj) {
        // The answer is not used.
    }
}
