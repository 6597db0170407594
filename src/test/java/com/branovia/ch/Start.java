/*
 * Runs MainActivity as a real launch would, then calls the activity's public methods named in the
 * calls system property, one by one, by reflection. After the launch and after each call, report
 * runs the main looper and then prints the return value, plus the Unity messages, toast and dialog
 * that the step produced. The three fields remember how far the earlier reports got, so each
 * report prints only what is new.
 */
package com.branovia.ch;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import configserver.ConfigServer;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches MainActivity as Android does, then does Unity's part, calling the public
 * methods listed in -Dcalls ("name arg ...;name arg ..."), matched by name and argument count.
 * Run with: mvn -B test -Dtest=Start -Dcalls="doAndroid;pay BP00000006 order1 user1"
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Index into UnityPlayer.messages up to which messages have already been printed.
	 */
	private int messages;
	/**
	 * Toast count already reported; only the latest toast is printed, even if a call showed
	 * several.
	 */
	private int toasts;
	private AlertDialog dialog;

	@Test
	public void start() throws Exception {
		ConfigServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		report("launch", null);
		// With no property set, the string splits to one empty entry, which the isEmpty check
		// skips, so only the launch is reported.
		for (String call : System.getProperty("calls", "").split(";")) {
			// Splits on runs of spaces, so "pay  A B" gives the name followed by two arguments.
			String[] words = call.trim().split(" +");
			if (!words[0].isEmpty()) {
				report(call.trim(), call(activity, words));
			}
		}
	}

	private void report(String call, Object result) {
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("> " + call + " returned " + result);
		// Prints only the messages added since the last report.
		for (String message : UnityPlayer.messages.subList(messages, UnityPlayer.messages.size())) {
			System.out.println("  Unity: " + message);
		}
		messages = UnityPlayer.messages.size();
		if (ShadowToast.shownToastCount() > toasts) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			toasts = ShadowToast.shownToastCount();
		}
		// Compared by identity, so a dialog is printed once, when it first becomes the latest one.
		if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("  dialog: " + shadowOf(dialog).getMessage());
		}
	}

	/** Calls the method of that name and argument count, a whole number going to an int where it can. */
	private static Object call(Object target, String[] words) throws Exception {
		Method found = null;
		Object[] foundArgs = null;
		for (Method method : target.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(words[0]) || types.length != words.length - 1) {
				continue;
			}
			Object[] args = new Object[types.length];
			// The loop stops early once a word cannot fill an int parameter.
			for (int i = 0; i < types.length && args != null; i++) {
				String word = words[i + 1];
				if (types[i] != int.class) {
					args[i] = word;
				} else if (word.matches("-?\\d+")) {
					args[i] = Integer.valueOf(word);
				} else {
					args = null;
				}
			}
			// Among the overloads that fit, the one with the most int parameters wins; for "f 5"
			// against f(String) and f(int), f(int) is chosen (1 > 0). On a tie the first one found
			// stays, in the order that getMethods returns.
			if (args != null && (found == null || countInts(method) > countInts(found))) {
				found = method;
				foundArgs = args;
			}
		}
		if (found == null) {
			// No public method has that name and argument count, or none whose int parameters fit
			// the words.
			throw new NoSuchMethodException(words[0] + " with " + (words.length - 1) + " arguments");
		}
		return found.invoke(target, foundArgs);
	}

	/**
	 * Used only to rank overloads.
	 */
	private static int countInts(Method method) {
		int ints = 0;
		for (Class<?> type : method.getParameterTypes()) {
			if (type == int.class) {
				ints++;
			}
		}
		return ints;
	}
}
