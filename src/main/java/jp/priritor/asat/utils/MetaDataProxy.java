package jp.priritor.asat.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's manifest meta-data, and stores values where the game reads them.
 */
public class MetaDataProxy {

    private static MetaDataProxy sInstance = null;
    private final Bundle mMetaData;

    private MetaDataProxy(Context context) {
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException ex) {
            __Log.e("meta-data not found.", ex);
        }
        mMetaData = metaData != null ? metaData : new Bundle();
    }

    public static synchronized MetaDataProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MetaDataProxy(context);
        }
        return sInstance;
    }

    public String getStringValue(String key, String defValue) {
        return mMetaData.getString(key, defValue);
    }

    /**
     * Stores into the preferences named by the package, where the game keeps its own.
     */
    public void putString(Context context, String key, String value) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
