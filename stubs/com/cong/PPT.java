/*
 * Stand-in for the billing SDK's purchase call, which is not here. It answers unpaid (2) at once;
 * only a test's own call to answer() makes it give another result.
 */
package com.cong;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

public class PPT {
	private static int resultCode = 2;
	private static Object resultObject = null;

	/** For tests only: the result code and object that the next purchases answer with. */
	public static void answer(int code, Object obj) {
		resultCode = code;
		resultObject = obj;
	}

	public static void doBilling(Activity activity, int type, String billingIndex, String extra,
			GameInterface.IPayCallback callback) {
		callback.onResult(resultCode, billingIndex, resultObject);
	}
}
