// Stand-in for androidx.activity.OnBackPressedDispatcher's API 33 back callback (compiler name l_2):
// an OnBackInvokedCallback that hands each back event to a BackPressHandler.
package androidx.activity;

import android.window.OnBackInvokedCallback;

import app.ui.listeners.BackPressHandler;

public final class l_2 implements OnBackInvokedCallback {
    public final BackPressHandler a;

    public l_2(BackPressHandler handler) {
        this.a = handler;
    }

    @Override
    public void onBackInvoked() {
        a.handleBackPressed();
    }
}
