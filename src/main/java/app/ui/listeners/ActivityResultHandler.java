/*
 * Receives activity results for the WebView host and turns them into answers for pending web
 * requests, and commits content an input method sends to the host view. Mode 0 takes a file
 * chooser result and hands the picked URIs to the callback that FileChooserChromeClient stored on
 * MainActivity. Any other mode takes a Boolean permission answer and grants or denies the pending
 * WebView permission request. In both modes the stored callback or request is cleared after its
 * one answer. commitContent packs the input method's URI, description and link URI into a content
 * payload and passes it to the host view.
 */
package app.ui.listeners;

import android.content.ClipData;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContentInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import androidx.activity.result.a_2;
import androidx.activity.result.b_2;

import cn.jtsq.home.MainActivity;

import app.content.ClipDataContentBuilderImpl;
import app.content.ContentInfoBuilder;
import app.content.ContentViewCompat;
import app.input.InputContentSource;
import app.input.InputContentWrapper;

public final class ActivityResultHandler implements b_2 {
    /**
     * Chooses how a() reads its argument: 0 for a file chooser result, any other value for a
     * Boolean permission answer.
     */
    public final int mode;
    /**
     * Cast to MainActivity in a() and to View in commitContent, so the object passed in must be
     * both.
     */
    public final KeyEvent.Callback host;
    public ActivityResultHandler(KeyEvent.Callback host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void a(Object obj) {

        switch (mode) {
        case 0:
            a_2 result = (a_2) obj;
            MainActivity activity = (MainActivity) this.host;
            // A null callback means no chooser is waiting, so the result is dropped. parseResult
            // returns null for a cancelled pick, which tells the page that nothing was chosen.
            if (activity.filePathCallback != null) {
                Uri[] uris = WebChromeClient.FileChooserParams.parseResult(result.a, result.b);
                activity.filePathCallback.onReceiveValue(uris);
                activity.filePathCallback = null;
            }
            break;
        default:
            Boolean granted = (Boolean) obj;
            MainActivity activity2 = (MainActivity) this.host;
            if (activity2.pendingPermissionRequest != null) {
                // A grant passes back every resource the page asked for. A denial also shows a
                // toast about the microphone permission.
                if (granted) {
                    PermissionRequest request = activity2.pendingPermissionRequest;
                    request.grant(request.getResources());
                } else {
                    activity2.pendingPermissionRequest.deny();
                    Toast.makeText(activity2, "需要麦克风权限才能发送语音", Toast.LENGTH_SHORT).show();
                }
                // Cleared in both branches, so one permission answer settles one request.
                activity2.pendingPermissionRequest = null;
            }
            break;
        }
    }

    public boolean commitContent(InputContentWrapper inputContent, int flags, Bundle bundle) {
        ContentInfoBuilder builder;
        int sdkInt = Build.VERSION.SDK_INT;
        boolean consumed = false;
        // The grant flag asks for read access to the content URI first; if that fails the insert is
        // abandoned.
        if (sdkInt >= Build.VERSION_CODES.N_MR1 && (flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                ((InputContentSource) inputContent.impl).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable parcelable = (Parcelable) ((InputContentSource) inputContent.impl).getInputContentInfo();
            // A null bundle is replaced by a new one. Otherwise the caller's bundle is copied
            // rather than changed before the input content info is added under the androidx extra
            // key.
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        InputContentSource source = (InputContentSource) inputContent.impl;
        ClipData clipData = new ClipData(source.getDescription(), new ClipData.Item(source.getContentUri()));
        // API 31 and later go through the platform ContentInfo path, older versions through the
        // ClipData builder. The source marks the content as coming from the input method.
        if (sdkInt >= Build.VERSION_CODES.S) {
            builder = new InputContentWrapper(clipData, ContentInfo.SOURCE_INPUT_METHOD);
        } else {
            ClipDataContentBuilderImpl impl = new ClipDataContentBuilderImpl();
            impl.clip = clipData;
            impl.sourceType = ContentInfo.SOURCE_INPUT_METHOD;
            builder = impl;
        }
        builder.setLinkUri(source.getLinkUri());
        builder.setExtras(bundle);

        // A null return is read as the view having taken all of the content, which is the only
        // case that yields true.
        if (ContentViewCompat.receiveContent((View) this.host, builder.build()) == null) {
            consumed = true;
        }
        return consumed;
    }
}
