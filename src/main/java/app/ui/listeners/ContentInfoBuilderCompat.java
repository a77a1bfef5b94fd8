/*
 * Static forwarders to ContentInfo.Builder, an API 31 class: one creates a builder from a clip and
 * a source, and the others set flags, a link URI or extras on a given builder.
 */
package app.ui.listeners;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

public abstract class ContentInfoBuilderCompat {
   public static ContentInfo.Builder createBuilder(ClipData clip, int source) {
      return new ContentInfo.Builder(clip, source);
   }

   public static void setFlags(ContentInfo.Builder builder, int flags) {
      builder.setFlags(flags);
   }

   public static void setLinkUri(ContentInfo.Builder builder, Uri linkUri) {
      builder.setLinkUri(linkUri);
   }

   public static void setExtras(ContentInfo.Builder builder, Bundle extras) {
      builder.setExtras(extras);
   }
}
