package com.branovia.ch;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Activity that creates the Unity player and shows it as its content.
 */
public class UnityPlayerNativeActivity extends Activity {
	/**
	 * Protected so that subclasses can reach the player view that onCreate creates.
	 */
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
	}
}
