package app.background;

import java.io.Serializable;

public final class CallbackTask implements Runnable {
    public final AssetFileLoader owner;
    public final int code;
    public final Object payload;

    public CallbackTask(AssetFileLoader assetFileLoader, int i, Serializable serializable) {
        this.owner = assetFileLoader;
        this.code = i;
        this.payload = serializable;
    }

    @Override
    public final void run() {
        this.owner.callback.onResult(this.code, this.payload);
    }
}
