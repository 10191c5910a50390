/*
 * Supplies the identifiers the SDK can send for a device: a generated UUID kept in the package's
 * preferences, the Wi-Fi MAC address, the IMEI, the Android ID and the Google advertising ID. One
 * shared instance serves all callers, and each lookup takes the context it needs. The MAC, IMEI
 * and advertising ID lookups catch any exception and return null instead of throwing.
 */
package jp.priritor.asat.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

/**
 * Device identifiers. Each lookup gives null where the device refuses it.
 */
public class AdStoreDeviceManager {

    private static final String KEY_UUID = "asat_uuid";
    /**
     * Created lazily under the class lock by getInstance and never reset; the context passed there
     * is not used.
     */
    private static AdStoreDeviceManager sInstance = null;

    private AdStoreDeviceManager() {
    }

    public static synchronized AdStoreDeviceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdStoreDeviceManager();
        }
        return sInstance;
    }

    /**
     * Made once and kept in preferences, so every launch sends the same.
     */
    public synchronized String getUuid(Context context) {
        // Same preferences file that MetaDataProxy.putString writes to, so the UUID sits beside
        // the other values kept there.
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the value is stored before the method returns;
            // synchronized keeps two first calls from each making a different UUID.
            preferences.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null WifiManager or a null connection info ends in the catch and gives null.
            return wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception ex) {
            return null;
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without phone-state permission this throws SecurityException on recent Android
            // versions; the catch turns that into null.
            return telephonyManager.getDeviceId();
        } catch (Exception ex) {
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId(Context context) {
        // Not wrapped in a try, unlike the lookups above, so any failure here reaches the caller.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return null when Google Play services gives no advertising ID
     */
    public AdStoreDevice.AdvertisingId getGoogleAdvertisingId(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // enable is the inverse of limit-ad-tracking: a user who limited tracking gives false.
            return new AdStoreDevice.AdvertisingId(info.getId(), !info.isLimitAdTrackingEnabled());
        } catch (Exception ex) {
            // Any failure, such as Play services missing or the call being made on the main
            // thread, is logged and gives null.
            __Log.e("advertising ID not available.", ex);
            return null;
        }
    }
}
