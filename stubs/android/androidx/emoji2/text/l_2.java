// Stand-in for the MetadataRepoLoaderCallback that androidx.emoji2.text.EmojiCompatInitializer's
// background loader hands its loader (compiler name l_2): passes J (loaded) and I (failed) on to
// the outer callback a, then shuts the executor b down.
package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

public class l_2 {
    public final D.g_2 a;
    public final ThreadPoolExecutor b;

    public l_2(D.g_2 a, ThreadPoolExecutor b) {
        this.a = a;
        this.b = b;
    }

    public void J(t_2 repo) {
        try {
            a.J(repo);
        } finally {
            b.shutdown();
        }
    }

    public void I(Throwable t) {
        try {
            a.I(t);
        } finally {
            b.shutdown();
        }
    }
}
