/*
 * Builds and shows an update prompt entirely in code: a rounded white card with a title naming the
 * version, the release notes and a button row. Sizes are given in dp and converted with the screen
 * density. A forced update makes the dialog non-cancelable and leaves out the postpone button. The
 * confirm button hands the activity, dialog, download URL and forced flag to
 * UpdateConfirmClickListener. Because it creates and shows a Dialog, this Runnable has to run on
 * the UI thread.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jtsq.home.MainActivity;

public final class UpdateDialogRunnable implements Runnable{
    public final MainActivity activity;
    public final String version;
    public final String notes;
    public final String downloadUrl;
    /**
     * When true, back and outside taps don't cancel the dialog, and no postpone button is shown.
     */
    public final boolean forced;

    public UpdateDialogRunnable(MainActivity activity, String version, String notes, String downloadUrl, boolean forced) {
        this.activity = activity;
        this.version = version;
        this.notes = notes;
        this.downloadUrl = downloadUrl;
        this.forced = forced;
    }

    @Override
    public final void run() {
            MainActivity activity = this.activity;
            // Any exception while building or showing is caught and dropped, so a failure just
            // leaves no dialog.
            try {
                Dialog d = new Dialog(activity);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setCancelable(!forced);
                if (d.getWindow() != null) {
                    // A transparent window background lets the card's rounded corners show instead
                    // of the default dialog frame.
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                // dp-to-pixel factor: at density 3.0 the 22 dp padding is 66 px and the 20 dp
                // corner radius is 60 px.
                float f = activity.getResources().getDisplayMetrics().density;
                LinearLayout card = new LinearLayout(activity);
                card.setOrientation(LinearLayout.VERTICAL);
                int pad = (int) (22 * f);
                card.setPadding(pad, pad, pad, (int) (16 * f));
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Color.WHITE);
                gd.setCornerRadius(20 * f);
                card.setBackground(gd);
                TextView title = new TextView(activity);
                title.setText("发现新版本 v" + version);
                title.setTextSize(17.0f);
                title.setTypeface(null, Typeface.BOLD);
                title.setTextColor(Color.parseColor("#111114"));
                title.setGravity(Gravity.CENTER);
                TextView body = new TextView(activity);
                body.setText(notes);
                body.setTextSize(13.5f);
                body.setTextColor(Color.parseColor("#6E6E73"));
                body.setGravity(Gravity.CENTER);
                // Adds 4 dp between lines on top of the normal spacing.
                body.setLineSpacing(4 * f, 1.0f);
                body.setPadding(0, (int) (10 * f), 0, (int) (18 * f));
                LinearLayout btnRow = new LinearLayout(activity);
                // The buttons share the row by weight.
                btnRow.setOrientation(LinearLayout.HORIZONTAL);

                // A forced update offers no way to postpone
                if (!forced) {
                    Button btnNo = new Button(activity);
                    btnNo.setText("稍后再说");
                    btnNo.setTextSize(14.0f);
                    btnNo.setTextColor(Color.parseColor("#111114"));
                    btnNo.setAllCaps(false);
                    GradientDrawable gd2 = new GradientDrawable();
                    gd2.setColor(Color.parseColor("#EFEFF4"));
                    gd2.setCornerRadius(12 * f);
                    btnNo.setBackground(gd2);
                    // With width 0 and weight 1, each button takes half the row, less the 10 dp
                    // margin. When forced, the confirm button alone fills the row.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (42 * f), 1.0f);
                    lp.rightMargin = (int) (10 * f);
                    btnNo.setLayoutParams(lp);
                    btnNo.setOnClickListener(new RetryDismissClickListener(1, d));
                    btnRow.addView(btnNo);
                }

                Button btnYes = new Button(activity);
                btnYes.setText("立即更新");
                btnYes.setTextSize(14.0f);
                btnYes.setTypeface(null, Typeface.BOLD);
                btnYes.setTextColor(Color.WHITE);
                btnYes.setAllCaps(false);
                // The confirm button is filled with a two-color gradient running from top left to
                // bottom right.
                GradientDrawable gd3 = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                        new int[]{Color.parseColor("#CFA75B"), Color.parseColor("#A87E33")});
                gd3.setCornerRadius(12 * f);
                btnYes.setBackground(gd3);
                btnYes.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (42 * f), 1.0f));
                btnYes.setOnClickListener(new UpdateConfirmClickListener(activity, d, downloadUrl, forced));
                btnRow.addView(btnYes);
                // The order of addView sets the vertical layout: title, then notes, then buttons.
                card.addView(title);
                card.addView(body);
                card.addView(btnRow);
                d.setContentView(card);

                // At density 2.75 the 300 dp width comes to 825 px.
                if (d.getWindow() != null) {
                    // The width is fixed at 300dp and the height wraps the card.
                    d.getWindow().setLayout((int) (300 * f), ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                d.show();
            } catch (Exception e) {
            }
        }
}
