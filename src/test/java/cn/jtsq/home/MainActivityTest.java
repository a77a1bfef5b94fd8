/*
 * Drives MainActivity under Robolectric and checks what the user and the page see: the first load
 * and the objects wired into the WebView, error and retry, back handling, which links leave the
 * app, file picking, microphone permission, light system bars and the update dialog. Each test
 * first calls start, which writes the installed version code and builds a visible activity. The
 * test then takes the WebView's clients and listeners from its shadow and calls them as the
 * WebView would. The static foreground flag is reset after every test.
 */
package cn.jtsq.home;

import static cn.jtsq.home.TestSupport.findText;
import static cn.jtsq.home.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.window.OnBackInvokedCallback;

import androidx.activity.l_2;

import app.ui.listeners.BackgroundTask;
import app.ui.listeners.DownloadStartListener;
import app.ui.listeners.ExternalLinkWebViewClient;
import app.ui.listeners.FileChooserChromeClient;
import app.ui.listeners.WebBridge;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both are replaced by each call to start, so after a second start in one test they point at
     * the new activity and its WebView.
     */
    private MainActivity activity;
    private ShadowWebView web;

    /**
     * MainActivity.isForeground is static and outlives the activity, so it is cleared after each
     * test; otherwise a later test, such as an unread-job test that skips notifying in the
     * foreground, could begin with it set.
     */
    @After
    public void leaveForeground() {
        MainActivity.isForeground = false;
    }

    /**
     * Sets both the int and the long version code of the installed package before the activity is
     * built, so either one the update check reads holds the same value; in these tests 130 shows
     * no dialog, 129 shows the normal update dialog and 100 the forced one.
     */
    private void start(int versionCode) {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("cn.jtsq.home");
        info.versionCode = versionCode;
        info.setLongVersionCode(versionCode);
        // Runs create, start, resume and visible, so by the time start returns the page has been
        // loaded and the foreground flag is set.
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        web = shadowOf(activity.webView);
    }

    /**
     * Only the URL and the main-frame flag vary between requests; the other answers are fixed.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void startOpensTheSiteWithTheBridgeAndAsksForNotifications() {
        start(130);
        assertEquals("https://site.example/", web.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());
        assertTrue(web.getJavascriptInterface("Android") instanceof WebBridge);
        assertTrue(web.getWebViewClient() instanceof ExternalLinkWebViewClient);
        assertTrue(web.getWebChromeClient() instanceof FileChooserChromeClient);
        assertTrue(web.getDownloadListener() instanceof DownloadStartListener);
        assertEquals(View.GONE, activity.errorView.getVisibility());
        assertTrue(MainActivity.isForeground);
        // A fresh environment does not hold the notification permission, so starting asks for
        // exactly that one permission.
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void notificationPermissionIsNotAskedWhenHeld() {
        // Granting before start means the activity finds the permission held and makes no request
        // at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        start(130);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void mainFrameErrorShowsErrorViewAndRetryReloads() {
        start(130);
        WebViewClient client = web.getWebViewClient();
        // A failed sub-resource such as an image leaves the page showing; only a main-frame
        // failure swaps in the error view.
        client.onReceivedError(activity.webView, request("https://site.example/a.png", false), null);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.GONE, activity.errorView.getVisibility());
        client.onReceivedError(activity.webView, request("https://site.example/", true), null);
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals(View.VISIBLE, activity.errorView.getVisibility());
        // Clicking the retry label restores the WebView, hides the error view and reloads exactly
        // once.
        findText(activity.errorView, "重试").performClick();
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.GONE, activity.errorView.getVisibility());
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void backAsksThePageThenHistoryThenExitsOnSecondPress() {
        // The manifest's enableOnBackInvokedCallback, which Robolectric does not read.
        RuntimeEnvironment.getApplication().getApplicationInfo().setEnableOnBackInvokedCallback(true);
        start(130);
        // On API 33+ the platform delivers back to the registered callback; below, to onBackPressed.
        OnBackInvokedCallback top = activity.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback();
        // Checks the class of the dispatcher's top callback before invoking it.
        assertTrue(top instanceof l_2);
        top.onBackInvoked();
        // Back first asks the page: the script calls window.handleAndroidBack when the page
        // defines it and otherwise yields false.
        assertEquals("(window.handleAndroidBack ? window.handleAndroidBack() : false)", web.getLastEvaluatedJavascript());
        // The older entry point evaluates the same script; the callback from this last evaluation
        // is then used to feed the page's answers below.
        activity.onBackPressed();
        ValueCallback<String> page = web.getLastEvaluatedJavascriptCallback();
        web.setCanGoBack(true);
        // Each onReceiveValue call acts as one more back press answered by the page; "true" means
        // the page handled it, so no history step is taken.
        page.onReceiveValue("true");
        assertEquals(0, web.getGoBackInvocations());
        // With the page declining and history available, back steps back once in the WebView.
        page.onReceiveValue("false");
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        // With no history, the first decline only shows the press-again toast, and a second
        // decline right after it finishes the activity.
        page.onReceiveValue("false");
        assertEquals("再按一次退出示例应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        page.onReceiveValue("false");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ownHttpsLinksStayAndEverythingElseGoesToView() {
        start(130);
        WebViewClient client = web.getWebViewClient();
        // Drops activities started during startup, so each getNextStartedActivity below sees only
        // what link handling started.
        shadowOf(activity).clearNextStartedActivities();
        // Returning false keeps the link in the WebView: https on the site's own host and on a
        // subdomain of it.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://site.example/a", true)));
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://m.site.example/b", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Plain http on the same host, a host that only shares a suffix with the site's name, and
        // a non-web scheme are each handed to the system as ACTION_VIEW with the URL unchanged.
        for (String url : new String[]{"http://site.example/a", "https://xsite.example/", "tel:10086"}) {
            assertTrue(client.shouldOverrideUrlLoading(activity.webView, request(url, true)));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        // A download is also opened with a view intent for its URL.
        web.getDownloadListener().onDownloadStart("https://site.example/f.apk", "ua", "", "application/octet-stream", 10);
        assertEquals("https://site.example/f.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Open mode for images; createIntent returns the given intent, so the test can match the
     * activity the chooser starts and route results back by that intent.
     */
    private static WebChromeClient.FileChooserParams chooser(Intent intent) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return intent; }
        };
    }

    /** The WebView provider's part of FileChooserParams.parseResult, which Robolectric lacks. */
    private static void installFileChooserResultParser() {
        // Answers parseFileChooserResult for the test: with RESULT_OK and a non-null intent it
        // yields a one-element array holding the intent's data, otherwise null.
        Object statics = Proxy.newProxyInstance(WebViewFactoryProvider.class.getClassLoader(),
                new Class<?>[]{WebViewFactoryProvider.Statics.class}, (proxy, method, args) ->
                        (int) args[0] == Activity.RESULT_OK && args[1] != null ? new Uri[]{((Intent) args[1]).getData()} : null);
        // Every method of the provider proxy returns statics, so a getStatics call on it reaches
        // the parser above; the proxy is written into WebViewFactory's static provider field,
        // which this test does before start.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(
                WebViewFactoryProvider.class.getClassLoader(), new Class<?>[]{WebViewFactoryProvider.class},
                (proxy, method, args) -> statics));
    }

    @Test
    public void fileChooserAnswersThePageOnce() {
        installFileChooserResultParser();
        start(130);
        WebChromeClient chrome = web.getWebChromeClient();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();
        // A second chooser while the first is pending cancels the first, whose callback gets null
        // exactly once; the picker result then belongs to the second.
        assertTrue(chrome.onShowFileChooser(activity.webView, first::add, chooser(pick)));
        assertTrue(chrome.onShowFileChooser(activity.webView, second::add, chooser(pick)));
        assertEquals(1, first.size());
        assertNull(first.get(0));
        // The started request is the page's own intent from createIntent.
        assertEquals(pick, shadowOf(activity).getNextStartedActivityForResult().intent);
        // The OK result reaches the second callback; the cancelled result sent after it must not
        // answer that callback again, so it still holds one entry.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(1, second.size());
        assertEquals("content://media/1", second.get(0)[0].toString());

        // A chooser that is cancelled outright answers its page with null, once.
        List<Uri[]> cancelled = new ArrayList<>();
        chrome.onShowFileChooser(activity.webView, cancelled::add, chooser(pick));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(1, cancelled.size());
        assertNull(cancelled.get(0));
    }

    /** A page's getUserMedia request, recording how it was answered. */
    static final class AudioRequest extends PermissionRequest {
        /**
         * Stays null until the request is granted or denied, which is how the test tells an
         * immediate answer from a pending one.
         */
        String answer;
        public Uri getOrigin() { return Uri.parse("https://site.example/"); }
        public String[] getResources() { return new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE}; }
        public void grant(String[] resources) { answer = "granted"; }
        public void deny() { answer = "denied"; }
    }

    @Test
    public void microphoneIsGrantedWhenHeldElseAskedFor() {
        // No notification request in flight: the platform answers a second request at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        start(130);
        // With the permission already held, the request is granted on the spot.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        AudioRequest held = new AudioRequest();
        web.getWebChromeClient().onPermissionRequest(held);
        assertEquals("granted", held.answer);

        shadowOf(activity.getApplication()).denyPermissions("android.permission.RECORD_AUDIO");
        // Each pass starts a fresh activity whose request stays unanswered until the result
        // arrives; 0 and -1 are the platform's granted and denied codes, passed under the request
        // code of the activity's permissionLauncher.
        for (boolean allow : new boolean[]{true, false}) {
            start(130);
            AudioRequest asked = new AudioRequest();
            web.getWebChromeClient().onPermissionRequest(asked);
            assertNull(asked.answer);
            assertEquals("android.permission.RECORD_AUDIO", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            activity.onRequestPermissionsResult(activity.permissionLauncher.requestCode,
                    new String[]{"android.permission.RECORD_AUDIO"}, new int[]{allow ? 0 : -1});
            assertEquals(allow ? "granted" : "denied", asked.answer);
        }
        // The last pass was the refusal, so its toast is the latest one.
        assertEquals("需要麦克风权限才能发送语音", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyStatusBarSetsAndClearsTheLightBars() {
        start(130);
        WindowInsetsController bars = activity.getWindow().getInsetsController();
        activity.applyStatusBar(true);
        // Masking with 8 | 16 compares only those two appearance bits, so other appearance flags
        // on the window cannot affect the check; true sets both and false clears both.
        assertEquals(8 | 16, bars.getSystemBarsAppearance() & (8 | 16));
        activity.applyStatusBar(false);
        assertEquals(0, bars.getSystemBarsAppearance() & (8 | 16));
    }

    @Test
    public void newerVersionShowsTheDialogAndUpdateOpensTheDownload() throws Exception {
        start(129);
        // The dialog appears only after the update check completes, so the test polls with the
        // main looper running for up to 15 seconds instead of idling once.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null, 15000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View card = dialog.getWindow().getDecorView();
        assertTrue(findText(card, "发现新版本 v1.3.0") != null && findText(card, "修复若干问题") != null);
        // The update button opens the newer version's download URL and closes the dialog.
        findText(card, "立即更新").performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://site.example/download/app-1.3.0.apk", view.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void laterDismissesAndAForcedUpdateStaysUp() throws Exception {
        start(129);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null, 15000));
        Dialog normal = ShadowDialog.getLatestDialog();
        // The normal dialog has a later button that only dismisses it.
        findText(normal.getWindow().getDecorView(), "稍后再说").performClick();
        assertFalse(normal.isShowing());

        start(100);
        // The dismissed dialog is still the latest one, so the wait is for a different dialog, not
        // for any dialog.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != normal, 15000));
        Dialog forced = ShadowDialog.getLatestDialog();
        // At version 100 the dialog has no later button, and clicking update leaves it showing.
        assertNull(findText(forced.getWindow().getDecorView(), "稍后再说"));
        findText(forced.getWindow().getDecorView(), "立即更新").performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(forced.isShowing());
    }

    @Test
    public void noNewerVersionShowsNothing() {
        start(130);
        // Runs the task on the test thread and then drains the main looper, so any UI work it
        // posts has run before the check; at 130 no dialog follows.
        new BackgroundTask(1, activity).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
