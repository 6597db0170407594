/*
 * Tests the reminder service against the local config server, which serves values from a
 * properties file and records each ConfigName once it has answered. Each test starts the service
 * through a Robolectric controller, polls the server's asked list until the service's config
 * request has been answered, and then checks the service's fields, its notifications or its
 * restart. The static elapsedSeconds counter and the controller are reset around each test so that
 * one test's timer does not leak into the next.
 */
package com.BelvoTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.branovia.ch.MainActivity;

import configserver.ConfigServer;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TetrisServiceTest {
	private final Application application = RuntimeEnvironment.getApplication();
	private ServiceController<TetrisService> controller;

	@Before
	public void startServer() throws Exception {
		// start() reloads the properties and clears asked on every call, but binds the HTTP server
		// only the first time.
		ConfigServer.start();
		// elapsedSeconds is static, so it keeps its value between tests unless it is reset here.
		TetrisService.elapsedSeconds = 0;
	}

	@After
	public void stopTicking() {
		if (controller != null) {
			// Destroys the service so that it does not keep running into the next test.
			controller.destroy();
		}
	}

	private TetrisService create() throws InterruptedException {
		controller = Robolectric.buildService(TetrisService.class).create();
		// Polls for up to 250 × 20 ms = 5 s; the server adds the name to asked only after it has
		// written its reply.
		for (int i = 0; i < 250 && !ConfigServer.asked.contains("ServiceTime_default_channel"); i++) {
			Thread.sleep(20);
		}
		return controller.get();
	}

	@Test
	public void remindsWithAConfigTextAfterTheServerInterval() throws Exception {
		TetrisService service = create();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		for (int i = 0; i < 250 && service.NoticeTime != 360; i++) {
			Thread.sleep(20);
		}
		assertEquals(360, service.NoticeTime);

		// With NoticeTime 360 this sets the counter to 360 × 60 − 1 = 21599, one short of the
		// limit; within the next 1.5 s the test expects a notification and a counter reset to at
		// most 1.
		TetrisService.elapsedSeconds = service.NoticeTime * 60 - 1;
		Thread.sleep(1500);
		// Runs whatever the service posted to the main looper, so its notification is in place
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("Tetris", shadowOf(notification).getContentTitle());
		List<String> texts = Arrays.asList(service.getString(service, "NoticeText0"),
				service.getString(service, "NoticeText1"), service.getString(service, "NoticeText2"));
		assertTrue(texts.contains(shadowOf(notification).getContentText().toString()));
		assertEquals(application.getResources().getIdentifier("app_icon", "drawable", application.getPackageName()),
				notification.getSmallIcon().getResId());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(TetrisService.elapsedSeconds <= 1);
	}

	@Test
	public void emptyReplyKeepsConfigTimeAndDestroyAsksForARestart() throws Exception {
		// Without the key the server answers with an empty body, which it sends with response
		// length −1.
		ConfigServer.values.remove("ServiceTime_default_channel");
		TetrisService service = create();
		Thread.sleep(200);
		assertEquals(720, service.NoticeTime);

		controller.destroy();
		// Cleared so that the @After method does not destroy the service a second time.
		controller = null;
		assertEquals(TetrisService.class.getName(),
				shadowOf(application).getNextStartedService().getComponent().getClassName());
	}
}
