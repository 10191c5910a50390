/*
 * Checks under Robolectric that a browser intent with the game's URL scheme from the manifest
 * meta-data resolves to IntentReceiveActivity. Launching it must store 1 under the scheme name in
 * the package's preferences. It must then hand over to UnityPlayerProxyActivity and finish only
 * once 10 ms of main-looper time have passed, even after back is pressed.
 */
package com.meltario.unity.meltarioUnityPlugin2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityPlayerProxyActivity;

import java.time.Duration;

import jp.priritor.asat.utils.MetaDataProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentReceiveActivityTest {

    @Test
    public void schemeIsStoredAndUnityStartsAfter10ms() {
        Context context = RuntimeEnvironment.getApplication();
        String scheme = MetaDataProxy.getInstance(context).getStringValue("asat_url_scheme", null);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(IntentReceiveActivity.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        // Not setup(): drawing the window advances the clock past the 10 ms hand-off.
        IntentReceiveActivity activity = Robolectric.buildActivity(IntentReceiveActivity.class, intent).create().start().resume().get();
        // Read with getInt, so the activity must store an int whose key is the scheme itself.
        assertEquals(1, context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt(scheme, 0));

        // Pressed before the delay ends, to show back neither finishes the activity nor cuts the
        // hand-off short.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // 9 ms plus 1 ms: nothing has started at 9 ms, and at exactly 10 ms the Unity activity is
        // started and the receiver finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(UnityPlayerProxyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
