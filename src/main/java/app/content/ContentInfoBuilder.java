package app.content;

import android.net.Uri;
import android.os.Bundle;

/**
 * Builds the content handed to ContentViewCompat.receiveContent.
 */
public interface ContentInfoBuilder {
    void setLinkUri(Uri linkUri);

    void setExtras(Bundle extras);

    Object build();
}
