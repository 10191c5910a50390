/*
 * Holds a device's advertising ID with whether it may be used for ad tracking;
 * AdStoreDeviceManager builds it from Google Play services.
 */
package jp.priritor.asat.utils;

/**
 * Identifiers of the device that the store gives.
 */
public class AdStoreDevice {

    public static class AdvertisingId {
        private final String mAdvertisingId;
        /**
         * True when the user has not limited ad tracking.
         */
        private final boolean mEnable;

        public AdvertisingId(String advertisingId, boolean enable) {
            mAdvertisingId = advertisingId;
            mEnable = enable;
        }

        public String getAdvertisingId() {
            return mAdvertisingId;
        }

        public boolean isEnable() {
            return mEnable;
        }
    }
}
