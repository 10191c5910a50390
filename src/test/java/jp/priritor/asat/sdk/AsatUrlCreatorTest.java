/*
 * Parses the URLs AsatUrlCreator builds for track, event and virgin, and checks their paths and
 * query parameters against the sample app's manifest values under Robolectric. Parameters with no
 * value, such as id and advertisingId here, must be absent rather than empty. getQueryParameter
 * decodes values, so the space in "level up" coming back intact shows the key was encoded and
 * decoded consistently.
 */
package jp.priritor.asat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import jp.priritor.asat.utils.AdStoreDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsatUrlCreatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void trackUrlCarriesTheBaseParametersAndLeavesOutNullOnes() {
        Uri track = Uri.parse(AsatUrlCreator.track(context));

        assertEquals("/app/track", track.getPath());
        assertEquals("sample-access-code", track.getQueryParameter("accessCode"));
        assertEquals("android", track.getQueryParameter("deviceType"));
        assertEquals("android_1.0.0", track.getQueryParameter("sdkVersion"));
        assertEquals("1.0.0", track.getQueryParameter("appVersion"));
        // getUuid stores its UUID on the first call, so the value read back after the URL was
        // built is the one the URL carried.
        assertEquals(AdStoreDeviceManager.getInstance(context).getUuid(context), track.getQueryParameter("uuid"));
        assertNull(track.getQueryParameter("id"));
        assertNull(track.getQueryParameter("advertisingId"));
    }

    @Test
    public void eventUrlCarriesCurrencyAndPriceOnlyTogether() {
        // A null currency with a price of 0 must give neither currency nor price.
        Uri event = Uri.parse(AsatUrlCreator.event(context, "level up", null, 0, 3));
        assertEquals("level up", event.getQueryParameter("eventKey"));
        assertEquals("3", event.getQueryParameter("eventCount"));
        assertNull(event.getQueryParameter("eventCurrency"));
        assertNull(event.getQueryParameter("eventPrice"));

        Uri amount = Uri.parse(AsatUrlCreator.event(context, "buy", "JPY", 1.5, 1));
        assertEquals("JPY", amount.getQueryParameter("eventCurrency"));
        // The double 1.5 appears as the text "1.5".
        assertEquals("1.5", amount.getQueryParameter("eventPrice"));
    }

    @Test
    public void virginUrlCarriesUrlScheme() {
        Uri virgin = Uri.parse(AsatUrlCreator.virgin(context, "asatsample"));
        assertEquals("/app/virgin", virgin.getPath());
        assertEquals("asatsample", virgin.getQueryParameter("urlScheme"));
    }
}
