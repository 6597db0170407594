/*
 * Stand-in for the Unity engine's proxy activity, which is not here: a plain Activity.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here; Unity's proxy activity starts the player activity and finishes.
 */
public class UnityPlayerProxyActivity extends Activity {
}
