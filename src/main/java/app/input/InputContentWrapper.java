package app.input;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

import app.content.ContentInfoBuilder;
import app.ui.listeners.ContentInfoBuilderCompat;

/**
 * Two uses: made from an InputContentSource, impl is that source (content an input method
 * commits); made from (ClipData, source), impl is a platform ContentInfo.Builder (API 31+) and this
 * is the ContentInfoBuilder over it.
 */
public final class InputContentWrapper implements ContentInfoBuilder {
    public final Object impl;

    public InputContentWrapper(InputContentSource source) {
        this.impl = source;
    }

    public InputContentWrapper(ClipData clip, int source) {
        this.impl = ContentInfoBuilderCompat.createBuilder(clip, source);
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        ContentInfoBuilderCompat.setLinkUri((ContentInfo.Builder) impl, linkUri);
    }

    @Override
    public void setExtras(Bundle extras) {
        ContentInfoBuilderCompat.setExtras((ContentInfo.Builder) impl, extras);
    }

    @Override
    public Object build() {
        return ((ContentInfo.Builder) impl).build();
    }
}
