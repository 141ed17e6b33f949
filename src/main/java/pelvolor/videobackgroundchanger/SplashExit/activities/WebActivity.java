/*
 * Builds a WebView in code as the whole content view and loads whatever ApiConfig.privacyLink
 * holds at creation.
 */
package pelvolor.videobackgroundchanger.SplashExit.activities;

import android.os.Bundle;
import android.support.v7.app.c;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pelvolor.videobackgroundchanger.SplashExit.parser.ApiConfig;

/**
 * Shows the privacy policy page that the app-list server names.
 */
public class WebActivity extends c {
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WebView webView = new WebView(this);
        // Setting any WebViewClient keeps followed links inside this view instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(ApiConfig.privacyLink);
    }
}
