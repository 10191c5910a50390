package stubs;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the WebView's page loading and JavaScript, which Robolectric's WebView doesn't do.
 * An http(s) URL is fetched, its text kept, and the WebViewClient told the page finished; the one
 * script form that Client evaluates, window.NAME.METHOD(window.document.body.innerText), calls
 * METHOD of the object added under NAME with the kept text, and the callback is then posted to the
 * main looper, as a WebView does. Named in robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

    private static final Pattern BRIDGE_CALL =
            Pattern.compile("window\\.(\\w+)\\.(\\w+)\\(window\\.document\\.body\\.innerText\\);?");

    @RealObject
    private WebView realView;
    private String pageText = "";

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        try {
            if (url.startsWith("http")) {
                try (InputStream in = new URL(url).openStream()) {
                    pageText = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                getWebViewClient().onPageFinished(realView, url);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        Matcher bridgeCall = BRIDGE_CALL.matcher(script);
        try {
            if (bridgeCall.matches()) {
                Object bridge = getJavascriptInterface(bridgeCall.group(1));
                bridge.getClass().getMethod(bridgeCall.group(2), String.class).invoke(bridge, pageText);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue("null"));
    }
}
