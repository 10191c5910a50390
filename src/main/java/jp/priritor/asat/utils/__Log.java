/*
 * Wraps android.util.Log under the fixed tag ASAT, forwarding each message only while the static
 * flag AsatConnector.___sdebug is true; otherwise every call does nothing.
 */
package jp.priritor.asat.utils;

import android.util.Log;

import jp.priritor.asat.sdk.AsatConnector;

public class __Log {

    public static final String TAG = "ASAT";

    public static void v(final String msg) {
        // The flag is read on each call, so changing it affects later messages at once.
        if (AsatConnector.___sdebug) {
            Log.v(TAG, msg);
        }
    }

    public static void d(final String msg) {
        if (AsatConnector.___sdebug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(final String msg) {
        if (AsatConnector.___sdebug) {
            Log.i(TAG, msg);
        }
    }

    public static void e(final String msg) {
        if (AsatConnector.___sdebug) {
            Log.e(TAG, msg);
        }
    }

    public static void e(final String msg, final Exception e) {
        if (AsatConnector.___sdebug) {
            Log.e(TAG, msg, e);
        }
    }
}
