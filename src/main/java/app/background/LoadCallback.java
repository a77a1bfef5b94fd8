package app.background;

public interface LoadCallback {
    void onResult(int code, Object payload);

    void onCompressedAsset();
}
