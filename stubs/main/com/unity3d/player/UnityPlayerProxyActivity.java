package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's own activity, which the Unity engine provides in a game. Compiled against,
 * left out of the jar.
 */
public class UnityPlayerProxyActivity extends Activity {
}
