// Stand-in for AndroidX emoji/font helpers merged under compiler name D.g_2: static
// m = DefaultEmojiCompatConfig.create, G = TypefaceCompatUtil.mmap, O = the metadata read of
// MetadataRepo.create; an instance is the EmojiCompat.MetadataRepoLoaderCallback the load reports
// to, recording J (loaded) and I (failed) and counting done down.
package D;

import android.content.Context;
import android.net.Uri;

import androidx.emoji2.text.q_2;
import androidx.emoji2.text.r_2;
import androidx.emoji2.text.t_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.CountDownLatch;

public class g_2 {
    /** The font file the config of m offers (no provider query here): the system emoji font. */
    public static File fontFile = new File("/system/fonts/NotoColorEmoji.ttf");

    public volatile t_2 loaded;
    public volatile Throwable failure;
    public final CountDownLatch done = new CountDownLatch(1);

    public void J(t_2 repo) {
        loaded = repo;
        done.countDown();
    }

    public void I(Throwable t) {
        failure = t;
        done.countDown();
    }

    /** A config loading fontFile for this context; null (no provider) without a context. */
    public static r_2 m(Context context) {
        return context == null ? null : new r_2(new q_2(context, fontFile));
    }

    /** Maps the file behind a file Uri read-only; null when it is missing or unreadable. */
    public static MappedByteBuffer G(Context context, Uri uri) {
        String path = uri == null ? null : uri.getPath();
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(path); FileChannel channel = in.getChannel()) {
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (IOException e) {
            return null;
        }
    }

    /** The metadata buffer: a read-only view of the whole font. */
    public static ByteBuffer O(ByteBuffer buffer) {
        return buffer.asReadOnlyBuffer();
    }
}
