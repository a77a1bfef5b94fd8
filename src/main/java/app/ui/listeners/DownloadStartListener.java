package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

import cn.jtsq.home.MainActivity;

public final class DownloadStartListener implements DownloadListener {
    public final MainActivity activity;

    public DownloadStartListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The download is handed to whatever app handles VIEW for the URL. If no app can take it, a
     * toast says so.
     */
    @Override
    public final void onDownloadStart(
            String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Context context = this.activity;
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "无法打开下载链接", Toast.LENGTH_SHORT).show();
        }
    }
}
