/*
 * Keeps HTTPS navigation to site.example and its subdomains inside the WebView and sends every
 * other link to an external app through a VIEW intent. When the main page fails to load, it swaps
 * the WebView for MainActivity's error view, which RetryDismissClickListener can undo.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jtsq.home.MainActivity;

public final class ExternalLinkWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public ExternalLinkWebViewClient(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Only main-frame errors count, so a failed image or script leaves the page shown.
        if (webResourceRequest != null && webResourceRequest.isForMainFrame()) {
            MainActivity activity = this.activity;
            activity.webView.setVisibility(View.GONE);
            activity.errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(
            WebView webView, WebResourceRequest request) {
        Uri uri = request.getUrl();

        String host;

        if (uri.getHost() != null) {
            host = uri.getHost();
        } else {
            // A URL without a host, such as a mailto link, gets an empty host and so goes to an
            // external app.
            host = "";
        }

        // Own HTTPS pages stay in the WebView; everything else goes to an external app
        if ("https".equalsIgnoreCase(uri.getScheme())) {
            if (host.equals("site.example") || host.endsWith(".site.example")) {
                return false;
            }
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            // True is returned even when no app can open the link, so the WebView never loads it
            // itself.
            return true;
        }
    }
}
