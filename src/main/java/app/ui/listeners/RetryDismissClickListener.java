/*
 * Handles two kinds of click, selected by action. 0 brings back the WebView in place of
 * MainActivity's error view and reloads the page. Any other value dismisses the Dialog held as
 * target.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import cn.jtsq.home.MainActivity;

public final class RetryDismissClickListener implements View.OnClickListener{
    public final int action;
    public final Object target;
    public RetryDismissClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
        case 0:
            // Hide the error view and reload the page
            MainActivity activity = (MainActivity) this.target;
            activity.errorView.setVisibility(View.GONE);
            activity.webView.setVisibility(View.VISIBLE);
            activity.webView.reload();
            break;
        // UpdateDialogRunnable uses this branch, with action 1, for its postpone button.
        default:
            ((Dialog) target).dismiss();
            break;
        }
    }
}
