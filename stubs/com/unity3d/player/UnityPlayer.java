/*
 * Stand-in for the Unity engine's player, which is not here: a plain view, and UnitySendMessage,
 * which prints each message on one line and keeps it in a list for the tests and the start example.
 */
package com.unity3d.player;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends View {
	/** Every message sent, as "gameObject|method|message". */
	public static final List<String> messages = new ArrayList<String>();

	public UnityPlayer(Context context) {
		super(context);
	}

	/**
	 * Unity passes the message to the engine and keeps no list.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "|" + method + "|" + message;
		System.out.println("UnitySendMessage " + line);
		messages.add(line);
	}
}
