package app.content;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

/**
 * The content builder below API 31: it holds the clip, its source and the extras, and build()
 * hands itself over as the content.
 */
public final class ClipDataContentBuilderImpl implements ContentInfoBuilder {
    public ClipData clip;
    public int sourceType;
    public Uri linkUri;
    public Bundle extras;

    @Override
    public void setLinkUri(Uri linkUri) {
        this.linkUri = linkUri;
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public Object build() {
        return this;
    }
}
