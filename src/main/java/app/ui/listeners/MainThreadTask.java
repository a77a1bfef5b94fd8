/*
 * Runnable that WebBridge posts to the UI thread, with its action chosen by mode: 0 applies the
 * status-bar flag to the activity, and any other value reports an image-save result.
 */
package app.ui.listeners;

import android.webkit.WebView;
import android.widget.Toast;

import cn.jtsq.home.MainActivity;

public final class MainThreadTask implements Runnable {
    public final int mode;
    public final WebBridge owner;
    public final boolean success;

    public MainThreadTask(WebBridge owner, boolean success, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.success = success;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                WebBridge webBridge = this.owner;
                webBridge.activity.applyStatusBar(this.success);
                return;
            default:
                WebBridge resultBridge = this.owner;
                boolean saved = this.success;
                // The success flag picks one of two fixed messages, shown as a short Toast and
                // also passed to the page.
                String message = saved ? "已保存到手机相册" : "保存失败，请稍后重试";
                MainActivity mainActivity = resultBridge.activity;
                Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();
                WebView webView = mainActivity.webView;
                if (webView != null) {
                    // The && guard makes the call do nothing when the page has not defined the
                    // callback; the message is wrapped in single quotes as a JavaScript string
                    // literal.
                    webView.evaluateJavascript("window.__onNativeSaveImage && window.__onNativeSaveImage(" + saved + ", '" + message + "')", null);
                }
                return;
        }
    }
}
