// Stand-in for androidx.emoji2.text.FontRequestEmojiCompatConfig's FontRequestMetadataLoader
// (compiler name q_2): a context, the font file b it fetches, the lock d, the executor f and the
// callback h. p(callback) keeps the callback and runs the load (BackgroundTask 5) on f.
package androidx.emoji2.text;

import android.content.Context;
import android.net.Uri;

import app.ui.listeners.BackgroundTask;

import java.io.File;
import java.util.concurrent.Executor;

public class q_2 {
    public final Context a;
    public final File b;
    public final Object d = new Object();
    public Executor f;
    public l_2 h;

    public q_2(Context a, File b) {
        this.a = a;
        this.b = b;
    }

    /** The font info for b: result code 0 when the file exists, 1 (font not found) otherwise. */
    public v.h_2 c() {
        return new v.h_2(Uri.fromFile(b), b.isFile() ? 0 : 1);
    }

    /** Cleanup after a load: drops the callback and the executor. */
    public void a() {
        synchronized (d) {
            h = null;
            f = null;
        }
    }

    /** Without an executor the load runs on a new thread. */
    public void p(l_2 callback) {
        Executor executor;
        synchronized (d) {
            h = callback;
            executor = f;
        }
        Runnable task = new BackgroundTask(5, this);
        if (executor != null) {
            executor.execute(task);
        } else {
            new Thread(task, "EmojiCompatFontLoad").start();
        }
    }
}
