/*
 * Builds the request URLs for the track, event and virgin endpoints under BuildConfig.DOMAIN. Each
 * public method starts from createBaseParameters, which gathers the access code, device, locale,
 * app and SDK data plus device identifiers. It returns null instead of a URL unless
 * hasNeedParameter finds an advertising ID or UUID. Event and virgin add their own parameters, and
 * UrlBuilderCrypto turns the endpoint and parameters into the final string; Rest.send skips a null
 * URL.
 */
package jp.priritor.asat.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;
import java.util.Map;

import jp.priritor.asat.BuildConfig;
import jp.priritor.asat.utils.AdStoreDevice;
import jp.priritor.asat.utils.AdStoreDeviceManager;
import jp.priritor.asat.utils.MetaDataProxy;
import jp.priritor.asat.utils.QueryParameterBuilder;
import jp.priritor.asat.utils.UrlBuilderCrypto;
import jp.priritor.asat.utils.__Log;

/**
 * Asat追客用url生成class
 */
class AsatUrlCreator {
    public static final String PARAM_AES = "xa";

    private static final String PARAM_APP_VERSION = "appVersion";
    private static final String PARAM_OS_VERSION = "osVersion";
    private static final String PARAM_COUNTRY_CODE = "countryCode";
    private static final String PARAM_LANGUAGE_CODE = "languageCode";
    private static final String PARAM_SDK_VERSION = "sdkVersion";
    private static final String PARAM_DEVICE_NAME = "deviceName";
    private static final String PARAM_DEVICE_TYPE = "deviceType";
    /**
     * Sent as sdkVersion; with SDK_VERSION 1.0.0 the value is android_1.0.0.
     */
    private static final String PARAM_SDK_VERSION_VALUE = "android_" + BuildConfig.SDK_VERSION;
    private static final String PARAM_DEVICE_ID_MAC_ADDRESS = "macAddress";
    private static final String PARAM_DEVICE_ID_IMEI = "imei";
    private static final String PARAM_DEVICE_ID_ANDROID_ID = "androidId";
    private static final String PARAM_DEVICE_ID_UUID = "uuid";
    private static final String PARAM_ADVERTISING_ID = "advertisingId";
    private static final String PARAM_ADVERTISING_ID_ENABLED = "advertisingIdEnabled";
    private static final String PARAM_RANDOM_NUMBER = "rdm";
    private static final String PARAM_ID = "id";
    private static final String PARAM_EVENT_KEY = "eventKey";
    private static final String PARAM_EVENT_COUNT = "eventCount";
    private static final String PARAM_EVENT_CURRENCY = "eventCurrency";
    private static final String PARAM_EVENT_PRICE = "eventPrice";
    private static final String PARAM_REFERRER = "referrer";
    private static final String PARAM_URL_SCHEME = "urlScheme";
    private static final String PARAM_ACCESS_CODE = "accessCode";

    /**
     * トラッキング時のurl生成
     *
     * @param context
     * @return null or 成功時は返却する成功時追客用url
     */
    public static String track(Context context) {
        // Stays null when the identifier check fails, and that null is what the caller receives.
        String url = null;
        QueryParameterBuilder builder = createBaseParameters(context,null);

        if (!hasNeedParameter(builder)) {
            __Log.e("UUID,ADIDが取得できなかったため、送信しませんでした。");
        } else {
            // The endpoint is DOMAIN plus /app/track; UrlBuilderCrypto produces the final string
            // from it and the builder's parameters.
            UrlBuilderCrypto urlBuilder = new UrlBuilderCrypto(BuildConfig.DOMAIN+"/app/track", builder);
            url = urlBuilder.build();
        }

        return url;
    }

    /**
     * イベント送信
     *
     * @param context
     * @param eventKey         EventKey イベント名
     * @param currencyCode   通貨コード
     * @param eventPrice    個別価格
     * @param numberOfTimes 送信回数
     * @return null or 成功時は返却する成功時追客用url
     */
    public static String event(Context context, String eventKey, String currencyCode, double eventPrice, int numberOfTimes) {
        String url = null;
        QueryParameterBuilder builder = createBaseParameters(context,null);

        if (!hasNeedParameter(builder)) {
            __Log.e("UUID,ADIDが取得できなかったため、送信しませんでした。");
        }  else if (TextUtils.isEmpty(eventKey)) {
            Log.e("ASAT", "eventKey was null.");
        } else {
            // The count is sent as its decimal string, so 3 becomes "3".
            builder
                    .addQueryParameterWithEncode(PARAM_EVENT_KEY, eventKey)
                    .addQueryParameterWithEncode(PARAM_EVENT_COUNT, String.valueOf(numberOfTimes));

            // Currency and price travel together: without a currency neither is added.
            // String.valueOf on a double gives "120.0" for 120 and "0.99" for 0.99.
            if (!TextUtils.isEmpty(currencyCode)) {
                builder
                        .addQueryParameterWithEncode(PARAM_EVENT_CURRENCY, currencyCode)
                        .addQueryParameterWithEncode(PARAM_EVENT_PRICE, String.valueOf(eventPrice));
            }

            UrlBuilderCrypto urlBuilder = new UrlBuilderCrypto(BuildConfig.DOMAIN + "/app/event", builder);
            url = urlBuilder.build();
        }
        return url;
    }

    /**
     * Same flow as track, with the urlScheme parameter added and the /app/virgin endpoint; returns
     * null when no advertising ID or UUID is present.
     */
    public static String virgin(Context context, String urlScheme) {
        String url = null;
        QueryParameterBuilder builder = createBaseParameters(context, null);

        if (!hasNeedParameter(builder)) {
            __Log.e("UUID,ADIDが取得できなかったため、送信しませんでした。");
        } else {
            builder.addQueryParameterWithEncode(PARAM_URL_SCHEME, urlScheme);
            UrlBuilderCrypto urlBuilder = new UrlBuilderCrypto(BuildConfig.DOMAIN+"/app/virgin", builder);
            url = urlBuilder.build();
        }

        return url;
    }

    /**
     * 各リクエストの元になるパラメータを追加する
     *
     * @param context
     * @param defParams デフォルトで追加パラメータ
     * @return ベースとなるパラメータ
     */
    private static QueryParameterBuilder createBaseParameters(Context context, Map<String, String> defParams) {
        // The access code comes from the asat_access_code entry through MetaDataProxy, with null
        // passed as the default.
        String accessCode = MetaDataProxy.getInstance(context).getStringValue("asat_access_code", null);
        AdStoreDeviceManager deviceManager = AdStoreDeviceManager.getInstance(context);
        // May be null; then neither advertising parameter is added below, and hasNeedParameter
        // must rely on the UUID.
        AdStoreDevice.AdvertisingId adId = deviceManager.getGoogleAdvertisingId(context);

        // Every caller in this class passes null for defParams.
        QueryParameterBuilder builder = new QueryParameterBuilder(defParams);

        // Base parameters common to all three requests, added in this fixed order, each through
        // addQueryParameterWithEncode.
        builder
                .addQueryParameterWithEncode(PARAM_ID,null)
                .addQueryParameterWithEncode(PARAM_ACCESS_CODE,accessCode)
                .addQueryParameterWithEncode(PARAM_DEVICE_NAME, Build.MODEL)
                .addQueryParameterWithEncode(PARAM_DEVICE_TYPE, "android")
                .addQueryParameterWithEncode(PARAM_OS_VERSION, Build.VERSION.RELEASE)
                .addQueryParameterWithEncode(PARAM_COUNTRY_CODE, Locale.getDefault().getCountry())
                .addQueryParameterWithEncode(PARAM_LANGUAGE_CODE, Locale.getDefault().getLanguage())
                .addQueryParameterWithEncode(PARAM_APP_VERSION, getAppVersion(context))
                .addQueryParameterWithEncode(PARAM_SDK_VERSION, PARAM_SDK_VERSION_VALUE)
                .addQueryParameterWithEncode(PARAM_DEVICE_ID_UUID, deviceManager.getUuid(context))
                .addQueryParameterWithEncode(PARAM_DEVICE_ID_MAC_ADDRESS, deviceManager.getMacAddress(context))
                .addQueryParameterWithEncode(PARAM_DEVICE_ID_IMEI, deviceManager.getImei(context))
                .addQueryParameterWithEncode(PARAM_DEVICE_ID_ANDROID_ID, deviceManager.getAndroidId(context));


        if (adId != null) {
            builder
                    .addQueryParameterWithEncode(PARAM_ADVERTISING_ID, adId.getAdvertisingId())
                    .addQueryParameterWithEncode(PARAM_ADVERTISING_ID_ENABLED, adId.isEnable());
        }

        return builder;
    }

    /**
     * UUIDやADIDなど取得できているかの判定
     *
     * @param builder
     * @return UUIDやADIDなど取得できていればtrue、できていなければfalse
     */
    private static boolean hasNeedParameter(QueryParameterBuilder builder) {
        // True when the builder holds an advertisingId or uuid entry; a device with neither gets
        // no URL, so nothing is sent.
        return builder.contains(PARAM_ADVERTISING_ID) || builder.contains(PARAM_DEVICE_ID_UUID);
    }

    /**
     * アプリのバージョンを取得
     *
     * @return アプリのバージョン
     */
    private static String getAppVersion(Context context) {
        // Fallback for when the package lookup fails; otherwise versionName replaces it, even when
        // that is null.
        String version = "1.0.0";
        try {
            PackageManager pManager = context.getPackageManager();
            PackageInfo packageInfo = pManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // do-nothing.
        }
        return version;
    }

}
