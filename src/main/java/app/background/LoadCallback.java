package app.background;

public interface LoadCallback {
    void onResult(int i, Object object);

    void onCompressedAsset();
}
