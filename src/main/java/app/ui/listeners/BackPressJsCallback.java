/*
 * Finishes a back press after the page's script has answered. If the page did not report handling
 * it, the WebView goes back in its history. With no history left, a second press within two
 * seconds closes the activity.
 */
package app.ui.listeners;

import android.webkit.ValueCallback;
import android.widget.Toast;

import cn.jtsq.home.MainActivity;

public final class BackPressJsCallback implements ValueCallback {
    public final BackPressHandler owner;

    public BackPressJsCallback(BackPressHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String str = (String) obj;
        BackPressHandler handler = this.owner;

        // "true" means the page handled the back press itself
        if (!"true".equals(str)) {
            MainActivity activity = (MainActivity) handler.host;
            if (activity.webView.canGoBack()) {
                activity.webView.goBack();
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // Example: a press at 10000 ms stores the time and shows the toast. Another at
                // 11500 ms is under 2000 ms later and finishes the activity, while one at 12500 ms
                // toasts again.
                if (currentTimeMillis - activity.lastBackPressTime < 2000) {
                    activity.finish();
                } else {
                    activity.lastBackPressTime = currentTimeMillis;
                    Toast.makeText(
                            activity, "再按一次退出示例应用", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
