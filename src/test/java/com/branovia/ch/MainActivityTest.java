/*
 * Tests MainActivity's calls from the game side under Robolectric: sign-in, the reminder service
 * start, the dialogs, payment, product info and manifest meta-data. Each test starts the config
 * server, launches the activity and then compares the messages sent through UnityPlayer's static
 * list, the toasts and the started services. Static state is shared between tests, so the message
 * list is cleared after launch and the purchase answer is set back to unpaid after each test.
 */
package com.branovia.ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.BelvoTor.TetrisService;
import com.cong.PPT;
import com.unity3d.player.UnityPlayer;

import configserver.ConfigServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void launch() throws Exception {
		ConfigServer.start();
		// setup() takes the activity through create, start and resume, as a real launch does.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drops the messages sent during launch, so that each test sees only the messages from its
		// own calls.
		UnityPlayer.messages.clear();
	}

	@After
	public void unpaid() {
		// PPT keeps its answer in static fields, so a test that changed it would otherwise change
		// the result for the tests that follow.
		PPT.answer(2, null);
	}

	private void assertMessages(String... expected) {
		// Runs the work queued on the main looper before comparing, so that posted messages are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(expected), UnityPlayer.messages);
	}

	private Intent startedService(long millis) throws InterruptedException {
		// Checks every 20 ms until the deadline and returns the first intent for a started
		// service, or null if none appears.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (intent != null) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void launchShowsUnityPlayerAndSignsIn() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		// The sign-in call answers code 1 at once, and the test expects this toast text in
		// response.
		assertEquals("登陆成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void launchStartsReminderServiceOnlyWhenServerSaysOne() throws Exception {
		// Waits for up to 5 s, because the service is started only after the config server has
		// answered.
		Intent intent = startedService(5000);
		assertEquals(TetrisService.class.getName(), intent.getComponent().getClassName());
		assertTrue(ConfigServer.asked.contains("ServiceID_default_channel"));

		// With the value "0" the second launch is expected to start no service at all.
		ConfigServer.values.setProperty("ServiceID_default_channel", "0");
		ConfigServer.asked.clear();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits until the second activity's query has been answered; only then does an empty 300
		// ms window show that no service was started.
		for (int i = 0; i < 250 && !ConfigServer.asked.contains("ServiceID_default_channel"); i++) {
			Thread.sleep(20);
		}
		assertNull(startedService(300));
	}

	@Test
	public void doAndroidSendsHello() {
		activity.doAndroid();
		// Each message is recorded as gameObject|method|message.
		assertMessages("Main Camera|messgae|hello");
	}

	@Test
	public void doAndroidWithArgumentAsksBeforeSendingHello() {
		activity.doAndroid("abc");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("=abc"));
		// The negative button is expected to send nothing; the positive button sends hello.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertMessages();

		activity.doAndroid("abc");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertMessages("Main Camera|messgae|hello");
	}

	@Test
	public void exitGameAsksTheBillingSdk() {
		activity.exitGame();
		// The exit dialog's positive button leads to onConfirmExit and the message GameExitOK|1;
		// the negative button leads to onCancelExit and GameExit|0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertMessages("AdsManager|GameExitOK|1");

		UnityPlayer.messages.clear();
		activity.exitGame();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertMessages("AdsManager|GameExit|0");
	}

	@Test
	public void payReportsOneResult() {
		activity.pay("BP00000001", "order1", "user1");
		// BP00000001 gets an error toast and result 2, and the purchase call is not needed for
		// that.
		assertEquals("购买失败,没有对应到计费点代码", ShadowToast.getTextOfLatestToast());
		assertMessages("AdsManager|finishPayProcessCode|BP00000001", "GameGUI|payResult|2");

		UnityPlayer.messages.clear();
		activity.pay("BP00000006", "order1", "user1");
		// Under the default answer (code 2) the result is 2.
		assertMessages("AdsManager|finishPayProcessCode|BP00000006", "GameGUI|payResult|2");

		UnityPlayer.messages.clear();
		PPT.answer(1, "0");
		activity.pay("BP00000006", "order1", "user1");
		assertMessages("AdsManager|finishPayProcessCode|BP00000006", "GameGUI|payResult|1");

		UnityPlayer.messages.clear();
		PPT.answer(1, "10");
		activity.pay("BP00000006", "order1", "user1");
		// Code 1 alone is not enough: with the object "10" the result is 2, while with "0" it is
		// 1.
		assertMessages("AdsManager|finishPayProcessCode|BP00000006", "GameGUI|payResult|2");
	}

	@Test
	public void productInfoAndBuyTypeAnswerAtOnce() {
		activity.getProductInfo("BP00000011");
		activity.InitPayInfo_BuyTypeID("x");
		// Both answers are already in the list after one idle, so neither call waits for anything.
		assertMessages("AdsManager|GetProductInfoResult|1,BP00000011", "AdsManager|PayInfo_BuyTypeIDResult|2");
	}

	@Test
	public void applicationMetaDataReadsTheManifest() {
		assertEquals("default_channel", activity.getApplicationMetaData("TD_CHANNELID"));
		// A key that is absent from the manifest gives null instead of throwing.
		assertNull(activity.getApplicationMetaData("NoSuchKey"));
	}
}
