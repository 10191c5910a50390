package jp.priritor.asat.utils;

import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * After every finished page load, hands the page's visible body text to the bridge object exposed
 * as window.asat, then destroys the WebView, which is used for that one request.
 */
public class Client extends WebViewClient {
    @Override
    public final void onPageFinished(final WebView view, String url) {
        super.onPageFinished(view, url);
        String script = "window.asat.print(window.document.body.innerText);";
        if (null != view) {
            view.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    view.destroy();
                }
            });
        }
    }
}
