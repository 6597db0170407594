/*
 * Runs a background service that periodically posts a reminder notification built from the assets
 * file Config.properties. onCreate reads the interval in minutes from that file. It then starts a
 * network thread that may replace the interval with a server value keyed by the manifest channel
 * id. It also starts a ticker thread that counts seconds and, once the interval is reached, posts
 * message 10000 to a main-looper handler, which builds the notification. The two threads share
 * NoticeTime, and onDestroy stops the ticker by clearing bThreadRunning, then requests a new start
 * of this service.
 */
package com.BelvoTor;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayerProxyActivity;
import com.branovia.ch.MainActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Properties;

public class TetrisService extends Service
{
	/**
	 * Returned from onBind, so a bound client in this package reaches the running service through
	 * getService.
	 */
	public class MyBinder extends Binder
	{
		TetrisService getService()
		{
			return TetrisService.this;
		}
	}

	private static final String TAG = "MyService";
	/**
	 * Loop condition of the ticker thread. It is volatile so the thread sees the write from
	 * onDestroy, and it exits after at most one more one-second sleep.
	 */
	private volatile boolean bThreadRunning = true;
	private TetrisService instance;
	private Handler myhandler;
	private static final int ShowInit = 0;
	private static final int ShowGameExit = 1;
	private static final int ShowMoreGame = 2;
	/**
	 * Static, so the count carries over from one service instance to the next, and a new instance
	 * keeps counting toward the pending notification.
	 */
	public static long elapsedSeconds = 0;
	private final IBinder binder = new MyBinder();

	NotificationManager mNotificationManager;
	Notification.Builder mBuilder;//通知栏管理工具；

	int appIconId;// 程序图标ID
	CharSequence appName;// App名称
	/**
	 * Interval in minutes. It is volatile because the network thread writes it while the ticker
	 * reads it, and onCreate replaces this initial value with the NoticeTime property.
	 */
	volatile int NoticeTime = 60*12;

	/**
	 * Created once and bound to the main looper, so the notification work runs on the main thread
	 * although the ticker thread sends the messages.
	 */
	private void newHandler()
	{
		if (null == myhandler)
		{
			myhandler = new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case 10000:
							showNotification();
							break;
						case 20000:
							CancelNotification();
							break;
					}
				};
			};
		}
	}

	@SuppressLint("NewApi")
	private void showNotification()
	{

		// 定义NotificationManager 
		loadAppNameAndIcon(this);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder = new Notification.Builder(TetrisService.this);
		// getString returns null for a missing key and parseInt then throws, so NoticeCount and
		// every matching NoticeText key must exist in Config.properties.
		String countText = getString(this, "NoticeCount");
		int count = Integer.parseInt(countText);
		// Picks an index from 0 to count-1. With count = 3, the key is NoticeText0, NoticeText1 or
		// NoticeText2, so the keys must be numbered from 0.
		int index = (int) (Math.random() * count);
		String str = getString(this, "NoticeText" + index);

		PendingIntent mPendingIntent;

		// 定义通知栏展现的内容信息
		mBuilder.setContentTitle(appName);
		mBuilder.setContentText(str);
		mBuilder.setTicker(str);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setPriority(Notification.PRIORITY_DEFAULT);

		mBuilder.setOngoing(false);
		Intent intent = new Intent(this, MainActivity.class);// 自定义跳转
		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 for this
		// intent and creates a new one.
		mPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.setContentIntent(mPendingIntent);

		mBuilder.setVibrate(new long[]
		{ 0, 100 });
		mBuilder.setDefaults(Notification.DEFAULT_SOUND);

		mBuilder.setSmallIcon(appIconId);
		// 通过通知管理器来发起通知。如果id不同，则每click，在statu那里增加一个提示
		mNotificationManager.notify(0, mBuilder.build());
	}

	private void CancelNotification()
	{
		// Clearing the fields makes a second cancel do nothing until showNotification runs again.
		if (mNotificationManager != null)
		{
			mNotificationManager.cancel(0);
			mNotificationManager = null;
			mBuilder = null;
		}
	}

	/**
	 * A failure is only logged, leaving appName and appIconId at their earlier values, which are
	 * null and 0 on the first call.
	 */
	private void loadAppNameAndIcon(Context context)
	{
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			appName = pi.applicationInfo.loadLabel(pm);
			Resources res = getResources();
			appIconId = res.getIdentifier("app_icon", "drawable", context.getPackageName());

		}
		catch (Exception e)
		{
			Log.e("VersionInfo", "Exception", e);
		}

	}

	public PendingIntent getDefaultIntent(int flags)
	{
		Intent intent = new Intent(this, UnityPlayerProxyActivity.class);
		return PendingIntent.getActivity(this, 1, intent, flags);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	public String getApplicationMetaData(String metaName)
	{
		ApplicationInfo ai = null;
		try
		{
			ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		String msg = ai.metaData.getString(metaName);
		Log.d(TAG, " msg == " + msg);
		return msg;
	}

	void getServiceTime()
	{
		// Runs on a new thread, because Android rejects network calls on the main thread. The
		// reply lines are joined without separators and trimmed, and a non-blank body is parsed as
		// minutes, e.g. "30" gives 1800 ticks. An empty body, an exception or a non-numeric body
		// keeps the current value.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpURLConnection conn = null;
				try
				{
					URL url = new URL("http://203.0.113.10:8012/MyTetris/getConfigText.jsp?ConfigName=ServiceTime_" + getApplicationMetaData("TD_CHANNELID"));
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					InputStream is = conn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					String line;
					StringBuilder response = new StringBuilder();
					while ((line = reader.readLine()) != null)
					{
						response.append(line);
					}

					if (!response.toString().trim().equals(""))
					{
						NoticeTime = Integer.parseInt(response.toString().trim());
						Log.e(TAG, "Server NoticeTime " + NoticeTime);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (conn != null)
					{
						conn.disconnect();
					}
				}
			};
		}).start();
	}

	// 第一次被创建时的操作
	@Override
	public void onCreate()
	{
		instance = this;
		bThreadRunning = true;
		Log.e(TAG, "onCreate() ");
		Notification notification = new Notification();

		// 设置service为前台服务，提高优先级
		startForeground(1, notification);
		// The value from the properties file is set before the server request, so the ticker has
		// an interval even when the request fails. A later reply changes the interval partway
		// through a count.
		NoticeTime = Integer.parseInt(getString(this, "NoticeTime"));
		getServiceTime();
		Log.e(TAG, "NoticeTime " + NoticeTime);
		// The handler must exist before the ticker starts, because the ticker calls myhandler once
		// the interval is reached.
		newHandler();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (bThreadRunning)
				{
					try
					{
						Thread.sleep(1000); // 1秒
					}
					catch (InterruptedException e)
					{
					}
					elapsedSeconds = elapsedSeconds + 1;
					// elapsedSeconds counts seconds, so NoticeTime is converted to seconds. 720 minutes
					// gives 43200 ticks. The reset to 0 starts the next interval.
					if (elapsedSeconds >= NoticeTime * 60)
					{
						myhandler.sendEmptyMessage(10000);
						elapsedSeconds = 0;
					}
				}
			}
		}).start();
	}

	// 获取配置文件
	public String getString(Context context, String key)
	{
		// Reloads Config.properties on every call. It returns null when the key is missing and ""
		// when the file cannot be opened or read.
		String result = "";
		Properties property = new Properties();
		try
		{
			InputStream inputStream = context.getAssets().open("Config.properties");
			property.load(inputStream);
			inputStream.close();
			result = property.getProperty(key);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public boolean isServiceRunning(Context context, String className)
	{
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 services reported by ActivityManager are checked, and className must
		// be fully qualified.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		if (!(serviceList.size() > 0))
		{
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++)
		{
			if (serviceList.get(i).service.getClassName().equals(className))
			{
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	// 服务每次启动都调用
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		flags = Service.START_FLAG_REDELIVERY;
		return super.onStartCommand(intent, flags, startId);
	}

	// 停止Service时调用onDestory()方法
	@Override
	public void onDestroy()
	{
		// Stops the ticker loop, then requests a fresh start so that a new instance rebuilds its
		// threads through onCreate.
		bThreadRunning = false;
		Intent restartIntent = new Intent(this, TetrisService.class);
		startService(restartIntent);
		super.onDestroy();
	}
}
