/*
 * Thin wrapper that forwards the content URI, description, link URI and permission request to the
 * held InputContentInfo; getInputContentInfo returns that same object untyped.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/**
 * Content an input method commits, over the platform InputContentInfo (API 25+).
 */
public final class InputContentSource {
    public final InputContentInfo info;

    public InputContentSource(InputContentInfo info) {
        this.info = info;
    }

    public Uri getContentUri() {
        return info.getContentUri();
    }

    public ClipDescription getDescription() {
        return info.getDescription();
    }

    public Uri getLinkUri() {
        return info.getLinkUri();
    }

    public Object getInputContentInfo() {
        return info;
    }

    /**
     * This asks the platform for temporary read access to the content URI, as granted by the
     * committing input method.
     */
    public void requestPermission() {
        info.requestPermission();
    }
}
