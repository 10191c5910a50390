package jp.priritor.asat.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * After every finished page load, hands the page's visible body text to the bridge object exposed
 * as window.asat.
 */
public class Client extends WebViewClient {
    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String script = "javascript:window.asat.print(window.document.body.innerText);";
        if (null != view) {
            view.loadUrl(script);
        }
    }
}
