/*
 * Public entry points for install tracking and event reporting. track and the event overloads
 * check their input, then build a request URL with AsatUrlCreator on a new worker thread and pass
 * it to Rest, whose callback parses the JSON response. A successful track response may store a
 * server device ID and, when the browser status is active, open the browser through Virgin,
 * guarded by the shared opened flag. The OnUiThread variants only re-post these calls onto the
 * activity's UI thread.
 */
package jp.priritor.asat.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import jp.priritor.asat.domain.Function;
import jp.priritor.asat.utils.AdStoreDeviceManager;
import jp.priritor.asat.utils.JavaScriptInterface;
import jp.priritor.asat.utils.MetaDataProxy;
import jp.priritor.asat.utils.__Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class AsatConnector {
    private final static String TAG = "ASAT";

    private AsatConnector() {
    }

    /**
     * Shared by every track call: reset to false at the start of track and set true just before
     * Virgin opens the browser, so later responses do not open it again until the next track.
     */
    private static boolean opened = false;
    /**
     * sdkデバッグ用
     */
    public static boolean ___sdebug = false;

    /**
     * トラッキング
     *
     * @param context
     */
    public static void track(Context context) {
        // Obtained on the calling thread before the worker starts; the returned instance is not
        // used here.
        AdStoreDeviceManager.getInstance(context);

        if(opened) {
            opened = false;
        }

        // Created on the caller's thread before the worker starts; the first construction binds
        // Rest's static handler to this thread's looper.
        final Rest rest = new Rest(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Null when neither an advertising ID nor a UUID is available; Rest.send then
                // sends nothing and this callback never runs.
                String url = AsatUrlCreator.track(context);
                rest.send(url, Function.track, new JavaScriptInterface.BrowserResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            // getString throws when errorCode is absent, landing in the
                            // JSONException branch, so a response must carry the key, empty on
                            // success, for the rest to run.
                            if (!TextUtils.isEmpty(json.getString("errorCode"))) {
                                __Log.e("ERROR_CODE: " + json.getString("errorCode"));
                            } else {

                                //　デバイスIDの登録
                                if (!json.isNull("deviceId")){
                                    // Saved under the key asat_device_id through MetaDataProxy.
                                    MetaDataProxy.getInstance(context).putString(context, "asat_device_id", json.getString("deviceId"));
                                }

                                 if (!json.isNull("browserStatus") && "active".equals(json.getString("browserStatus"))) {
                                     if(!opened) {
                                         opened = true;
                                         Virgin.openBrowserVirgin(context);
                                     }
                                 }
                            }
                        } catch (JSONException ex) {
                            __Log.e("JSONの形が変です。 : ", ex);
                        } catch (Exception ex) {
                            __Log.e("アプリ起動に失敗しました", ex);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * イベント送信
     *
     * @param context
     * @param eventKey       EventKey イベント名
     * @param numberOfTimes 送信回数
     */
    public static void event(Context context, String eventKey, int numberOfTimes) {
        if (TextUtils.isEmpty(eventKey)) {
            Log.e(TAG, "Event not send, because eventKey was null.");
            return;
        }

        // Zero and negative counts are rejected before any thread starts; numberOfTimes 0, for
        // example, only logs and returns.
        if (numberOfTimes <= 0) {
            Log.e(TAG, "Event not send, because numberOfTimes less than (equals) 0.");
            return;
        }

        // No currency and a price of 0: AsatUrlCreator.event leaves out both currency and price
        // when the currency is empty.
        _event(context, eventKey, null, 0, numberOfTimes);
    }

    /**
     * イベント送信（金額付き）
     *
     * @param context
     * @param eventKey         EventKey イベント名
     * @param currencyCode   通貨コード
     * @param eventPrice    個別価格
     * @param numberOfTimes 送信回数
     */
    public static void event(Context context, String eventKey, String currencyCode, double eventPrice, int numberOfTimes) {
        // Checked in the order key, count, currency, and only the first failure is logged. The
        // price is not checked, so 0 or a negative value is sent as given.
        if (TextUtils.isEmpty(eventKey)) {
            Log.e(TAG, "Event not send, because eventKey was null.");
            return;
        } else if (numberOfTimes <= 0) {
            Log.e(TAG, "Event not send, because numberOfTimes less than (equals) 0.");
            return;
        } else if (TextUtils.isEmpty(currencyCode)) {
            Log.e(TAG, "You MUST set CURRENCY CODE, if you call event(context,eventKey, currencyCode, eventPrice, numberOfTimes)");
            return;
        }

        _event(context, eventKey, currencyCode, eventPrice, numberOfTimes);
    }

    /**
     * イベント送信共通
     *
     * @param context
     * @param eventKey         EventKey イベント名
     * @param currencyCode   通貨コード
     * @param eventPrice    個別価格
     * @param numberOfTimes 送信回数
     */
    private static void _event(Context context, String eventKey, String currencyCode, double eventPrice, int numberOfTimes) {
        // The same device manager lookup as in track, done before the worker thread starts.
        AdStoreDeviceManager.getInstance(context);

        final Rest rest = new Rest(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = AsatUrlCreator.event(context, eventKey, currencyCode, eventPrice, numberOfTimes);
                rest.send(url, Function.event, new JavaScriptInterface.BrowserResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            // Errors are only logged; there is no success action and nothing is
                            // reported back to the caller.
                            if (!TextUtils.isEmpty(json.getString("errorCode"))) {
                                __Log.e("ERROR_CODE: " + json.getString("errorCode"));
                            }
                        } catch (JSONException ex) {
                            __Log.e("JSONの形が変です。 : ", ex);
                        } catch (Exception ex) {
                            __Log.e("Failure to send event.", ex);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * トラッキング UIスレッドから呼び出す
     *
     * @param activity
     */
    public static void trackOnUiThread(final Activity activity) {
        // Only moves the call onto the UI thread; track still does its network work on its own
        // worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                track(activity.getApplicationContext());
            }
        });
    }

    /**
     * イベント送信（金額付き）UIスレッドから呼び出す
     *
     * @param activity
     * @param eventKey         EventKey イベント名
     * @param currencyCode   通貨コード
     * @param eventPrice    個別価格
     * @param numberOfTimes 送信回数
     */
    public static void eventOnUiThread(final Activity activity, final String eventKey, final String currencyCode, final double eventPrice, final int numberOfTimes) {
        // Arguments are final so the posted Runnable can capture them; validation happens in event
        // once it runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                event(activity.getApplicationContext(), eventKey, currencyCode, eventPrice, numberOfTimes);
            }
        });
    }

    /**
     * イベント送信 UIスレッドから呼び出す
     *
     * @param activity
     * @param eventKey       EventKey イベント名
     * @param numberOfTimes 送信回数
     */
    public static void eventOnUiThread(final Activity activity, final String eventKey, final int numberOfTimes) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                event(activity.getApplicationContext(), eventKey, numberOfTimes);
            }
        });
    }

}
