package app.content;

import android.content.ClipData;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.view.ContentInfo;
import android.view.View;
import android.widget.TextView;

public abstract class ContentViewCompat {
    /**
     * Offers content to a view and returns what it did not take, null when it took it all. API 31+
     * content (a platform ContentInfo) goes to View.performReceiveContent. Below, an editable
     * TextView replaces its selection with the clip's items as text, one per line, and takes it all;
     * any other view takes nothing.
     */
    public static Object receiveContent(View view, Object content) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && content instanceof ContentInfo) {
            return view.performReceiveContent((ContentInfo) content);
        }
        ClipDataContentBuilderImpl payload = (ClipDataContentBuilderImpl) content;
        if (!(view instanceof TextView) || !(((TextView) view).getText() instanceof Editable)) {
            return payload;
        }
        Editable editable = (Editable) ((TextView) view).getText();
        StringBuilder text = new StringBuilder();
        ClipData clip = payload.clip;
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            CharSequence item = clip.getItemAt(i).coerceToText(view.getContext());
            if (item != null && item.length() > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(item);
            }
        }
        int a = Selection.getSelectionStart(editable);
        int b = Selection.getSelectionEnd(editable);
        int start = a < 0 || b < 0 ? editable.length() : Math.min(a, b);
        int end = a < 0 || b < 0 ? editable.length() : Math.max(a, b);
        editable.replace(start, end, text);
        Selection.setSelection(editable, start + text.length());
        return null;
    }
}
