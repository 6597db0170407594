/*
 * Singleton bridge between the Unity game and the GameInterface billing library. init stores the
 * activity, starts the library with a login callback and asks a server whether to start
 * TetrisService for this channel. pay maps a game pay code to a billing code. It reports each
 * outcome to Unity as a finishPayProcessCode message followed by payResult, with "1" for success
 * and "2" for failure. Product and exit requests reply to the AdsManager object through
 * UnitySendMessage.
 */
package com.branovia.ch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.BelvoTor.TetrisService;
import com.cong.PPT;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ydSDK {
	private static final String TAG_String = "BelvoTor"; 
	HashMap<String, String> map = new HashMap<String, String>();
	public static final String payCode1 = "BP00000001";
	public static final String payCode2 = "BP00000002";
	public static final String payCode3 = "BP00000003";
	public static final String payCode4 = "BP00000004";
	public static final String payCode5 = "BP00000005";
	public static final String payCode6 = "BP00000006";
	public static final String payCode7 = "BP00000007";
	public static final String payCode8 = "BP00000008";
	public static final String payCode9 = "BP00000009";
	public static final String payCode10 = "BP00000010";
	public static final String payCode11 = "BP00000011";
	public static final String payCode12 = "BP00000012";
	public static final String payCode13 = "BP00000013";
	public static final String payCode14 = "BP00000014";
	public static final String payCode15 = "BP00000015";
	public static final String payCode16 = "BP00000016";
	public static final String payCode17 = "BP00000017";
	public static final String payCode18 = "BP00000018";
	public static final String payCode19 = "BP00000019";
	public static final String payCode20 = "BP00000020";
	public static final String payCode21 = "BP00000021";
	public static final String payCode22 = "BP00000022";
	public static final String payCode23 = "BP00000023";
	public static final String payCode24 = "BP00000024";
	public static final String payCode25 = "BP00000025";
	public static final String payCode26 = "BP00000026";
	public static final String payCode27 = "BP00000027";
	public static final String payCode28= "BP00000028";
	public static final String payCode29= "BP00000029";
	
	/**
	 * Set on each pay call and only logged in this file.
	 */
	String payorderId = "";
	String payUseID = "";
	
	/**
	 * Only codes 6, 11, 12, 14, 15, 17, 18, 19, 20 and 21 map to a value, e.g. BP00000006 gives
	 * 005 and BP00000019 gives 001. Every other code, including an unknown string, gives "", which
	 * pay treats as failure. A null index throws NullPointerException.
	 */
	private String getBillingIndex(String index) {
		String result = "";

		if (index.equals(payCode1)) {
			result = "";
		} else if (index.equals(payCode2)) {
			result = "";
		} else if (index.equals(payCode3)) {
			result = "";
		} else if (index.equals(payCode4)) {
			result = "";
		} else if (index.equals(payCode5)) {
			result = "";
		}
		else if (index.equals(payCode6)) {
			result = "005";
		} else if (index.equals(payCode7)) {
			result = "";
		} else if (index.equals(payCode8)) {
			result = "";
		} else if (index.equals(payCode9)) {
			result = "";
		} else if (index.equals(payCode10)) {
			result = "";
		} else if (index.equals(payCode11)) {
			result = "006";
		} else if (index.equals(payCode12)) {
			result = "008";
		}
		else if (index.equals(payCode13)) {
			result = "";
		} else if (index.equals(payCode14)) {
			result = "007";
		} else if (index.equals(payCode15)) {
			result = "009";
		} else if (index.equals(payCode16)) {
			result = "";
		} else if (index.equals(payCode17)) {
			result = "010";
		} else if (index.equals(payCode18)) {
			result = "002";
		}
		else if (index.equals(payCode19)) {
			result = "001";
		} else if (index.equals(payCode20)) {
			result = "003";
		} else if (index.equals(payCode21)) {
			result = "004";
		}
		else if (index.equals(payCode22)) {
			result = "";
		} else if (index.equals(payCode23)) {
			result = "";
		}
		else if (index.equals(payCode24)) {
			result = "";
		} else if (index.equals(payCode25)) {
			result = "";
		}else if (index.equals(payCode26)) {
			result = "";
		}else if (index.equals(payCode27)) {
			result = "";
		}else if (index.equals(payCode28)) {
			result = "";
		}else if (index.equals(payCode29)) {
			result = "";
		}

		return result;
	}

	private static ydSDK instance = null;

	/**
	 * Creates the instance on the first call. All callers share it, so m_activity and the
	 * month-card fields are global.
	 */
	public static ydSDK getInstance() {
		if (instance == null) {
			instance = new ydSDK();
		}
		return instance;
	}
	
	public Activity m_activity;

	/**
	 * Must run before the other calls. Until then m_activity is null, so pay reports failure,
	 * exitGame does nothing and getApplicationMetaData returns "".
	 */
	public void init(Activity activity) {
		m_activity = activity;
		initSdk();
	}

	public void initSdk() {
		if (m_activity != null) {
			GameInterface.initializeApp(m_activity, "", new GameInterface.ILoginCallback() {

				@Override
				public void onResult(int resultCode, String userId, Object obj) {
					// 获得返回的结果 
					switch (resultCode) {
					case 1:
						Toast.makeText(m_activity, "登陆成功!", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(m_activity, "登陆成功!", Toast.LENGTH_SHORT).show();
						break;
					case 11:
						Toast.makeText(m_activity, "登陆失败!", Toast.LENGTH_SHORT).show();
						break;
					case 22:
						Toast.makeText(m_activity, "登陆失败!", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			});
			InitPayInfo();
			InitService();
			Log.e("initSdk", "initSdk Start");
		}    
	}

	void InitService()
	{
		// Runs on a new thread. The service starts only when the trimmed reply is exactly "1",
		// e.g. " 1" starts it and "01" does not. Any other body, or any exception, leaves it
		// unstarted, and the request is not retried.
		new Thread(new Runnable() { 
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL url = new URL("http://203.0.113.10:8012/MyTetris/getConfigText.jsp?ConfigName=ServiceID_"+getApplicationMetaData("TD_CHANNELID"));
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
					while ((line = reader.readLine()) != null) { 
						response.append(line);
					}
					if (response.toString().trim().equals("1")) {
						Log.e("MyService", "onstart ");
						Intent startIntent = new Intent(m_activity, TetrisService.class);
						m_activity.startService(startIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally { 
					if (conn != null) { 
						conn.disconnect(); 
					}
				}
			}
		}).start(); 
	}
	
	private void paysure(String code,String temppaycode)
	{
		Toast.makeText(m_activity, "购买成功", Toast.LENGTH_SHORT).show();
		UnityPlayer.UnitySendMessage("AdsManager", "finishPayProcessCode", temppaycode);
		UnityPlayer.UnitySendMessage("GameGUI", "payResult", "1");
		Log.e("tag", "pay ok");
		Toast.makeText(m_activity, "购买失败", Toast.LENGTH_SHORT).show();
		UnityPlayer.UnitySendMessage("AdsManager", "finishPayProcessCode", temppaycode);
		UnityPlayer.UnitySendMessage("GameGUI", "payResult", "2");
		Log.e("tag", "pay Fail");
	}
	private void InitPayInfo()
	{  
	}
	
	public void pay(String index,String orderId,String UseID)
	{
		payorderId = orderId;
		payUseID = UseID;
		Log.e("tag", "pay Start:"+index);
		Log.e("tag", "pay payorderId:"+payorderId);
		Log.e("tag", "pay payUseID:"+payUseID);
		
		// Unity gets back the original index in finishPayProcessCode, not the mapped code.
		String code = getBillingIndex(index);
		final String temppaycode = index;
		if (m_activity != null) {
			Log.e("tag", "pay code:"+code);
			// An unmapped code fails at once without calling the billing library.
			if (code.equals("")) {
				if (m_activity != null) {
					Toast.makeText(m_activity, "购买失败,没有对应到计费点代码",
							Toast.LENGTH_SHORT).show();
				}
				UnityPlayer.UnitySendMessage("AdsManager", "finishPayProcessCode", temppaycode);
				UnityPlayer.UnitySendMessage("GameGUI", "payResult", "2");
				Log.e("tag", "pay Fail");
			} else {
				Log.e("tag", "getPayMail code:"+code);
				PPT.doBilling(m_activity, 2, code, null, new GameInterface.IPayCallback() {

					@Override
					public void onResult(int resultCode, String billingIndex, Object obj) {
						String result;
						switch (resultCode) {
						case 1:
							// A success code whose extra value reads "10" is still reported to
							// Unity as a failure.
							if ("10".equals(obj.toString())) {
								result = "短信计费超时";
								UnityPlayer.UnitySendMessage("AdsManager", "finishPayProcessCode", temppaycode);
								UnityPlayer.UnitySendMessage("GameGUI", "payResult", "2");
								break;
							}
							result = "购买道具成功！";
							UnityPlayer.UnitySendMessage("AdsManager", "finishPayProcessCode", temppaycode);
							UnityPlayer.UnitySendMessage("GameGUI", "payResult", "1");
							break;
						case 2:
							result = "购买道具失败！";
							UnityPlayer.UnitySendMessage("AdsManager", "finishPayProcessCode", temppaycode);
							UnityPlayer.UnitySendMessage("GameGUI", "payResult", "2");
							break;
						// Any result code other than 1 or 2 is also a failure, so Unity sees "1"
						// only for a plain success.
						default:
							result = "购买道具取消！";
							UnityPlayer.UnitySendMessage("AdsManager", "finishPayProcessCode", temppaycode);
							UnityPlayer.UnitySendMessage("GameGUI", "payResult", "2");
							break;
						}
						// Runs after the switch, so each callback shows exactly one toast.
						Toast.makeText(m_activity, result, Toast.LENGTH_SHORT).show();
					}
				});
				
			}
		}
		else {
			// With no activity there is no toast, but Unity still receives the same failure pair.
			UnityPlayer.UnitySendMessage("AdsManager", "finishPayProcessCode", temppaycode);
			UnityPlayer.UnitySendMessage("GameGUI", "payResult", "2");
		}
	}
	
	private String getPayCodeFromProductid(String Productid)
	{ 
		return null;
	}
	
	public String GameMonthCardID =  "";
	public String GameMonthCardDays =  "";
	
	public void getSpecialProductInfo()
	{ 
	}
	public void getProductInfo(String paycode)
	{
		// Replies at once with "1," followed by the code, e.g. BP00000006 gives "1,BP00000006".
		UnityPlayer.UnitySendMessage("AdsManager", "GetProductInfoResult", "1,"+paycode);   
	}
	public void InitPayInfo_BuyTypeID(String metaName)
	{ 
		// Always replies "2", whatever metaName is.
		UnityPlayer.UnitySendMessage("AdsManager", "PayInfo_BuyTypeIDResult", "2");  
	}
	public void exitGame(){
		if (m_activity != null) {
			// The two callbacks call different Unity methods: cancel sends GameExit with "0" and
			// confirm sends GameExitOK with "1".
			GameInterface.exit(m_activity, new GameInterface.GameExitCallback() {
				public void onCancelExit() {
					UnityPlayer.UnitySendMessage("AdsManager", "GameExit", "0");
				}
				public void onConfirmExit() {
					
					UnityPlayer.UnitySendMessage("AdsManager", "GameExitOK", "1");
				}
			});
		}
		
	}
	
	/**
	 * Returns "" without an activity and null when the manifest has no such key. MainActivity and
	 * InitService read TD_CHANNELID through it.
	 */
	public String getApplicationMetaData(String metaName)
	{ 
		String msg = "";
		if (m_activity != null) {
		ApplicationInfo ai = null;
		try {
			ai = m_activity.getPackageManager().getApplicationInfo(m_activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) { 
			e.printStackTrace();
		} 
		msg = ai.metaData.getString(metaName);
		Log.d(TAG_String, " msg == " + msg); 
		}
		return msg;
	}
}
