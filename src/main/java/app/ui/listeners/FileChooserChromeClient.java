/*
 * Connects WebView file chooser and permission prompts to MainActivity. The file chooser callback
 * is stored on the activity and the picker is launched through the activity's launcher. Permission
 * requests are handed to a BackgroundTask run on the UI thread.
 */
package app.ui.listeners;

import android.content.Intent;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import app.background.BackgroundTask;

import cn.jtsq.home.MainActivity;

public final class FileChooserChromeClient extends WebChromeClient {
    public final MainActivity activity;
    public FileChooserChromeClient(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView,
            ValueCallback valueCallback, FileChooserParams fileChooserParams) {
        MainActivity activity = this.activity;
        ValueCallback previousCallback = activity.filePathCallback;
        // An unanswered earlier callback gets null, the WebView's cancel value, before it is
        // replaced.
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        activity.filePathCallback = valueCallback;
        try {
            Intent intent = fileChooserParams.createIntent();
            activity.fileChooserLauncher.launch(intent);
            return true;
        } catch (Exception e) {
            // If no intent could be created or launched, the callback is cleared and false tells
            // the WebView that the chooser did not open.
            activity.filePathCallback = null;
            Toast.makeText(activity, "无法打开文件选择器", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        activity.runOnUiThread(new BackgroundTask(this, 3, permissionRequest));
    }
}
