package cn.jtsq.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.j_2;
import androidx.activity.l_2;
import androidx.activity.result.a_2;

import app.ui.listeners.ActivityResultHandler;
import app.ui.listeners.BackCallbackCompat;
import app.ui.listeners.BackPressHandler;
import app.ui.listeners.BackgroundTask;
import app.ui.listeners.DownloadStartListener;
import app.ui.listeners.ExternalLinkWebViewClient;
import app.ui.listeners.FileChooserChromeClient;
import app.ui.listeners.NotificationPermissionResultHandler;
import app.ui.listeners.RetryDismissClickListener;
import app.ui.listeners.SystemUiCompat;
import app.ui.listeners.WebBridge;

/**
 * The launcher screen: a WebView on the site with the Android bridge, an error view with a retry
 * button, back handling through the page, and the update check at start.
 */
public class MainActivity extends j_2 {
    public static volatile boolean isForeground;

    public WebView webView;
    public View errorView;
    public ValueCallback filePathCallback;
    public PermissionRequest pendingPermissionRequest;
    public long lastBackPressTime;
    public final Launcher fileChooserLauncher = new Launcher(this, 1);
    public final Launcher permissionLauncher = new Launcher(this, 2);
    public final Launcher notificationPermissionLauncher = new Launcher(this, 3);
    public BackPressHandler backPressHandler;

    /** Starts an Intent for a result, or asks for one permission, under its own request code. */
    public static final class Launcher {
        public final Activity activity;
        public final int requestCode;

        public Launcher(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        public void launch(Object input) {
            if (input instanceof Intent) {
                activity.startActivityForResult((Intent) input, requestCode);
            } else {
                activity.requestPermissions(new String[]{(String) input}, requestCode);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new ExternalLinkWebViewClient(this));
        webView.setWebChromeClient(new FileChooserChromeClient(this));
        webView.setDownloadListener(new DownloadStartListener(this));
        webView.addJavascriptInterface(new WebBridge(this), "Android");
        root.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout error = new LinearLayout(this);
        error.setOrientation(LinearLayout.VERTICAL);
        error.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        message.setText("网络连接失败，请检查网络后重试");
        message.setGravity(Gravity.CENTER);
        Button retry = new Button(this);
        retry.setText("重试");
        retry.setOnClickListener(new RetryDismissClickListener(0, this));
        error.addView(message);
        error.addView(retry);
        error.setVisibility(View.GONE);
        errorView = error;
        root.addView(error, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        webView.loadUrl("https://site.example/");

        backPressHandler = new BackPressHandler(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BackCallbackCompat.registerBackCallback(getOnBackInvokedDispatcher(), new l_2(backPressHandler));
        }
        new Thread(new BackgroundTask(1, this)).start();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        backPressHandler.handleBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == fileChooserLauncher.requestCode) {
            new ActivityResultHandler(this, 0).a(new a_2(resultCode, data));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == permissionLauncher.requestCode) {
            new ActivityResultHandler(this, 1).a(granted);
        } else if (requestCode == notificationPermissionLauncher.requestCode) {
            new NotificationPermissionResultHandler().a(granted);
        }
    }

    /** Light bars get dark icons; dark bars get light icons. */
    public void applyStatusBar(boolean light) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller == null) {
                return;
            }
            if (light) {
                SystemUiCompat.setLightStatusBars(controller);
                SystemUiCompat.setLightNavigationBars(controller);
            } else {
                SystemUiCompat.setDarkStatusBars(controller);
                SystemUiCompat.setDarkNavigationBars(controller);
            }
        } else {
            View decor = window.getDecorView();
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, plus SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR from API 26.
            int mask = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : 0);
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(light ? flags | mask : flags & ~mask);
        }
    }
}
