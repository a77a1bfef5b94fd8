/*
 * Maps each result code from ProfileSupport.install to a fixed English message, adds the detail,
 * and writes the line under the ProfileInstaller tag with Log.println at the priority given to the
 * constructor.
 */
package app.callbacks;

import android.util.Log;

import app.background.LoadCallback;

/**
 * A LoadCallback that logs each profile-install result (codes as in ProfileSupport) and the
 * compressed-asset notice, at the android.util.Log priority it was made with.
 */
public final class MultiCallback implements LoadCallback {
    public static final String TAG = "ProfileInstaller";
    public final int priority;

    public MultiCallback(int priority) {
        this.priority = priority;
    }

    @Override
    public void onResult(int code, Object detail) {
        String message;
        // Code 5 has no case; like any other unknown code, it falls to the default, so 5 gives
        // "Profile install result 5".
        switch (code) {
            case 1: message = "Baseline profile installed"; break;
            case 2: message = "Baseline profile already installed"; break;
            case 3: message = "Unsupported API level for baseline profiles"; break;
            case 4: message = "Current profile file not writable"; break;
            case 6: message = "Baseline profile asset not found"; break;
            case 7: message = "I/O error installing the baseline profile"; break;
            default: message = "Profile install result " + code; break;
        }
        // A Throwable detail, as sent with codes 4 and 7, adds its full stack trace on new lines;
        // any other non-null detail, such as the SDK level sent with code 3, follows a colon, e.g.
        // "Unsupported API level for baseline profiles: 23".
        if (detail instanceof Throwable) {
            message += "\n" + Log.getStackTraceString((Throwable) detail);
        } else if (detail != null) {
            message += ": " + detail;
        }
        Log.println(priority, TAG, message);
    }

    @Override
    public void onCompressedAsset() {
        Log.println(priority, TAG, "Baseline profile asset is compressed; it must be stored uncompressed");
    }
}
