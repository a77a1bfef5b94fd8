package app.background;

import java.io.Serializable;

public final class CallbackTask implements Runnable {
    public final AssetFileLoader owner;
    public final int code;
    public final Object payload;

    public CallbackTask(AssetFileLoader owner, int code, Serializable payload) {
        this.owner = owner;
        this.code = code;
        this.payload = payload;
    }

    @Override
    public final void run() {
        this.owner.callback.onResult(this.code, this.payload);
    }
}
