/*
 * Sends a request by loading the URL in a WebView with JavaScript enabled, posted to the handler's
 * looper. The callback goes into a JavaScriptInterface registered under INTERFACE_NAME, which the
 * loaded page can call.
 */
package jp.priritor.asat.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import jp.priritor.asat.domain.Function;
import jp.priritor.asat.utils.Client;
import jp.priritor.asat.utils.JavaScriptInterface;

/**
 * Webview版
 */
class Rest {
    /**
     * Bound to the looper of the thread that first initializes Rest; every send posts there, so
     * WebViews are built on that thread even when send is called from a worker.
     */
    private static final Handler mHandler = new Handler(Looper.myLooper());
    private Context mContext = null;

    public Rest(Context context) {
        mContext = context;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void send(String url, final Function func, final JavaScriptInterface.BrowserResponseCallback callback) {
        // An empty or null URL, which AsatUrlCreator returns when identifiers are missing, posts
        // nothing and the callback never runs.
        if (!TextUtils.isEmpty(url)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        WebView webView = new WebView(mContext);
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.setWebViewClient(new Client());
                        webView.addJavascriptInterface(new JavaScriptInterface(mContext, func, callback), JavaScriptInterface.INTERFACE_NAME);
                        webView.loadUrl(url);
                    } catch (Exception e) {
                        Log.e("Send-Error", e.toString());
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    }
}
