/*
 * Receives the page body text pushed from script as JSON, and hands the parsed object to the
 * callback only when its errorCode field is empty. A non-empty code or unparsable text is only
 * logged through __Log.
 */
package jp.priritor.asat.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import jp.priritor.asat.domain.Function;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface {

    /**
     * Name the page uses to reach this object, as in the window.asat.print call made after each
     * load.
     */
    public static final String INTERFACE_NAME = "asat";
    private final BrowserResponseCallback mCallback;
    private final Context context;
    private final Function function;

    public JavaScriptInterface(final Context con, final Function func, final BrowserResponseCallback callback) {
        context = con;
        function = func;
        mCallback = callback;
    }

    /**
     * Called on a WebView background thread rather than the main thread, so the callback runs
     * there too.
     */
    @JavascriptInterface
    public final void print(final String html) {

        __Log.d("response:" + html);

        try {
            final JSONObject jsonObject = new JSONObject(html);
            // getString throws JSONException when errorCode is missing, so such a body lands in
            // the parse-failure log and the callback is skipped.
            if (TextUtils.isEmpty(jsonObject.getString("errorCode"))) {
                mCallback.onSuccess(jsonObject);

                if (Function.referrer.equals(function)) {

                    try {
                        final JSONObject json = new JSONObject(html);
                        if (!TextUtils.isEmpty(jsonObject.getString("errorCode"))) {
                            __Log.e("Referrerエラーコード: " + json.getString("errorCode"));
                        }
                    } catch (final Exception e) {
                        __Log.e("Referrerエラー: " + e.toString());
                    }

                }
            } else {
                __Log.e("ERROR CODE: " + jsonObject.getString("errorCode"));
            }
        } catch (final JSONException e) {
            __Log.e("response parse.", e);
        }
    }

    public interface BrowserResponseCallback {

        void onSuccess(JSONObject jsonObject);
    }

}
