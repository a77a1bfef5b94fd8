package app.background;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class AssetFileLoader {
    public final byte[] signature;

    public final String fileName;

    public boolean loaded;

    public final File file;
    public final Executor executor;
    public final LoadCallback callback;
    public LoaderEntry[] entries;
    public byte[] buffer;

    public AssetFileLoader(AssetManager manager, Executor executor,
                           LoadCallback callback, String fileName, File file) {
        byte[] bArray;

        loaded = false;
        this.executor = executor;
        this.callback = callback;
        this.fileName = fileName;
        this.file = file;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            bArray = null;
        } else {
            switch (Build.VERSION.SDK_INT) {
                case 24:
                case 25:
                    bArray = ProfileSupport.BYTES_24;
                    break;
                case 26:
                    bArray = ProfileSupport.BYTES_26;
                    break;
                case 27:
                    bArray = ProfileSupport.BYTES_27;
                    break;
                case 28:
                case 29:
                case 30:
                    bArray = ProfileSupport.BYTES_28;
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                    bArray = ProfileSupport.BYTES_31;
                    break;
                default:
                    bArray = null;
                    break;
            }
        }
        signature = bArray;
    }

    public final FileInputStream openAssetStream(AssetManager assetManager, String fileName) throws IOException {
        FileInputStream inputStream;
        try {
            inputStream = assetManager.openFd(fileName).createInputStream();
        } catch (FileNotFoundException fe) {
            String thisMessage = fe.getMessage();
            if (thisMessage != null) {
                if (thisMessage.contains("compressed")) {
                    callback.onCompressedAsset();
                }
            }
            inputStream=null;
        }
        return inputStream;
    }

    public final void postResult(int code, Serializable payload) {
        executor.execute(new CallbackTask(this, code, payload));
    }
}
