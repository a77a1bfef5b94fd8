package app.background;

import android.os.Handler;
import android.os.Looper;

public abstract class AsyncHandlers {
    /**
     * A Handler whose messages are asynchronous (not held back by sync barriers). API 28+.
     */
    public static Handler create(Looper looper) {
        return Handler.createAsync(looper);
    }
}
