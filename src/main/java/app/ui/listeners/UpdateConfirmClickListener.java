/*
 * Click handler for the update dialog's confirm button; it holds the activity, the dialog, the
 * download URL and whether the update is forced.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.jtsq.home.MainActivity;

/** Opens the download URL; a normal update then closes the dialog, a forced one keeps it up. */
public final class UpdateConfirmClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Dialog dialog;
    public final String url;
    public final boolean force;

    public UpdateConfirmClickListener(MainActivity activity, Dialog dialog, String url, boolean force) {
        this.activity = activity;
        this.dialog = dialog;
        this.url = url;
        this.force = force;
    }

    @Override
    public final void onClick(View view) {
        // The URL goes to whatever app handles a VIEW intent. If none can start, a short toast is
        // shown instead, and the dismiss rule below still applies.
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(activity, "无法打开下载链接", Toast.LENGTH_SHORT).show();
        }
        if (!force) {
            dialog.dismiss();
        }
    }
}
