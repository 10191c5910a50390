/*
 * Drives AsatConnector end to end against the local TrackerServer on the port of
 * BuildConfig.DOMAIN. Each test starts a UnityPlayerProxyActivity, clears the server's request
 * record, and uses await to let background work post its results to the main looper. The track
 * test follows the first-launch flow: the device ID is stored, the browser is sent to the virgin
 * URL, the visit is recorded, and no browser opens on the next track. The other tests check event
 * parameters, that rejected events send nothing, and how JavaScriptInterface treats error and
 * non-JSON answers and the debug log switch.
 */
package jp.priritor.asat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityPlayerProxyActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jp.priritor.asat.BuildConfig;
import jp.priritor.asat.domain.Function;
import jp.priritor.asat.utils.JavaScriptInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.TrackerServer;

@RunWith(RobolectricTestRunner.class)
public class AsatConnectorTest {

    private Activity activity;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        // start creates the server only once per JVM, so later tests reuse it; seen is shared
        // static state and is cleared so each test's size and lastSeen checks count only its own
        // requests.
        TrackerServer.start(Uri.parse(BuildConfig.DOMAIN).getPort());
        TrackerServer.seen.clear();
        activity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
        preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Waits for the worker thread to post, then runs the main looper, until done or 5 s pass. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 100 rounds of 50 ms give the 5 s cap; when it runs out the method returns quietly and
        // the assertions that follow report the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Map<String, String> lastSeen() {
        // Most recent request; this throws when none has been seen, so callers await first.
        return TrackerServer.seen.get(TrackerServer.seen.size() - 1);
    }

    @Test
    public void trackStoresDeviceIdAndOpensVirginUrlUntilVisited() throws Exception {
        AsatConnector.trackOnUiThread(activity);
        // Waiting on the stored device ID rather than on seen ensures the answer was handled, not
        // just sent.
        await(() -> preferences.contains("asat_device_id"));

        Map<String, String> track = lastSeen();
        assertEquals("/app/track", track.get("path"));
        assertEquals("sample-access-code", track.get("accessCode"));
        String uuid = track.get("uuid");
        assertEquals(preferences.getString("asat_uuid", null), uuid);
        // The track URL carries no advertisingId here, so the server keys the device by uuid and
        // the stored ID must match its entry.
        assertEquals(TrackerServer.deviceIds.get(uuid), preferences.getString("asat_device_id", null));

        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("/app/virgin", browser.getData().getPath());
        assertEquals("asatsample", browser.getData().getQueryParameter("urlScheme"));

        // The browser visits the page, which sends it back to the game's scheme.
        HttpURLConnection visit = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are not followed so the 302's Location can be read; reading the header sends
        // the request, which marks the device as visited.
        visit.setInstanceFollowRedirects(false);
        assertEquals("asatsample://", visit.getHeaderField("Location"));

        AsatConnector.trackOnUiThread(activity);
        // Three requests: the first track, the virgin visit and the second track.
        await(() -> TrackerServer.seen.size() == 3);
        assertEquals("/app/track", lastSeen().get("path"));
        // The second answer reports the browser as inactive, so no browser is opened.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void eventSendsKeyAndCountWithoutAmount() throws Exception {
        AsatConnector.eventOnUiThread(activity, "level_up", 2);
        await(() -> !TrackerServer.seen.isEmpty());

        Map<String, String> event = lastSeen();
        assertEquals("/app/event", event.get("path"));
        assertEquals("level_up", event.get("eventKey"));
        assertEquals("2", event.get("eventCount"));
        assertFalse(event.containsKey("eventCurrency"));
        assertFalse(event.containsKey("eventPrice"));
    }

    @Test
    public void eventWithAmountSendsCurrencyAndPrice() throws Exception {
        AsatConnector.eventOnUiThread(activity, "buy", "JPY", 120, 1);
        await(() -> !TrackerServer.seen.isEmpty());

        Map<String, String> event = lastSeen();
        assertEquals("buy", event.get("eventKey"));
        assertEquals("1", event.get("eventCount"));
        assertEquals("JPY", event.get("eventCurrency"));
        // The price 120 arrives as 120.0, so it is sent in double form.
        assertEquals("120.0", event.get("eventPrice"));
    }

    @Test
    public void rejectedEventsSendNothing() throws Exception {
        // An empty key, a zero count and an empty currency must each be rejected before any
        // request; event is called directly here, not the OnUiThread form.
        AsatConnector.event(activity, "", 1);
        AsatConnector.event(activity, "level_up", 0);
        AsatConnector.event(activity, "buy", "", 120, 1);
        // Nothing can be awaited for a request that should never come, so the test sleeps a fixed
        // 300 ms and runs the looper once before checking.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TrackerServer.seen.isEmpty());
    }

    @Test
    public void answersWithErrorCodeOrNotJsonCallBackNothing() {
        // The callback fails the test if it runs, so print must swallow all three answers below: a
        // non-empty errorCode, a body with no errorCode, and an HTML page.
        JavaScriptInterface bridge = new JavaScriptInterface(activity, Function.track, json -> fail("called back " + json));
        bridge.print("{\"errorCode\":\"no_device\"}");
        bridge.print("{\"deviceId\":\"1\"}");
        bridge.print("<html><body>Not Found</body></html>");
    }

    @Test
    public void debugSwitchLogsResponsesUnderAsat() {
        JavaScriptInterface bridge = new JavaScriptInterface(activity, Function.event, json -> { });
        bridge.print("{\"errorCode\":\"\"}");
        // With the debug flag off, print logs nothing under the ASAT tag.
        assertTrue(ShadowLog.getLogsForTag("ASAT").isEmpty());

        // ___sdebug is a static switch shared by all tests, so it is reset in finally even if
        // print throws.
        AsatConnector.___sdebug = true;
        try {
            bridge.print("{\"errorCode\":\"\"}");
        } finally {
            AsatConnector.___sdebug = false;
        }
        assertEquals("response:{\"errorCode\":\"\"}", ShadowLog.getLogsForTag("ASAT").get(0).msg);
    }
}
