/*
 * Unity activity that initializes the ydSDK singleton with itself and forwards exit, payment and
 * product requests to it, posting most of them to the UI thread with runOnUiThread. The doAndroid
 * overloads log their arguments. The no-argument one messages Unity at once, and the others show a
 * two-button dialog whose positive button sends that same message.
 */
package com.branovia.ch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class MainActivity extends UnityPlayerNativeActivity {
	Activity mActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// ydSDK needs the activity before its payment, exit or meta-data calls can act, so init
		// runs right after the parent onCreate.
		ydSDK.getInstance().init(this); 
		Log.e("tag", "init");
	}
	
	public void doAndroid(){
		String  str = "\u65e0\u53c2\u6570";
		Log.e("doAndroid", str);
		toUnity();
	}
	
	public void doAndroid(String name){
		String  str = "\u4e00\u4e2a\u53c2\u6570 1=String="+name;
		Log.e("doAndroid", str);
		dialog(str);
	}
	
	public void doAndroid(String name1,String name2){
		String  str = "\u4e24\u4e2a\u53c2\u6570 1=String="+name1+"2=String="+name2;
		Log.e("doAndroid", str);
		dialog(str);
		
	}

	public void doAndroid(int count,String name2){
		String  str = "\u4e24\u4e2a\u53c2\u6570 1=int="+count+"2=String="+name2;
		Log.e("doAndroid", str);
		dialog(str);
		
	}
	
	@SuppressLint("NewApi")
	public void dialog(final String str){
		// The dialog is built inside runOnUiThread, so this method can be called from any thread.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);  
	            builder.setMessage(str);   
	            builder.setTitle("\u63d0\u793a");  
	            builder.setPositiveButton("\u786e\u8ba4",  
	                    new DialogInterface.OnClickListener() {  
	                        @Override  
	                        public void onClick(DialogInterface dialog, int which) {   
	                            dialog.dismiss();  
	                            // Dismisses the dialog, then replies to Unity. The negative button
	                            // only dismisses.
	                            toUnity();
	                        }  
	                    });   
	            builder.setNegativeButton("\u53d6\u6d88",  
	                    new DialogInterface.OnClickListener() {  
	                        public void onClick(DialogInterface dialog, int which) {  
	                            dialog.dismiss();  
	                        }  
	                    });   
	            builder.create().show();  
			}
		});
		
	}
	/**
	 * unity 回调
	 */
	public void toUnity(){
		// Calls method messgae on the GameObject named Main Camera with the argument hello. Both
		// names must match the Unity scene exactly.
		UnityPlayer.UnitySendMessage("Main Camera", "messgae", "hello");
	}
	@SuppressLint("NewApi")
    public void exitGame(){
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ydSDK.getInstance().exitGame();
				Log.e("tag", "exitGame");
			}
		});
		
    }
	@SuppressLint("NewApi")
    public void pay(final String code,final String orderId,final String UseID){
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() { 
				ydSDK.getInstance().pay(code,orderId,UseID); 
			}
		});
    }
	
	/**
	 * Runs on the calling thread, unlike the posted methods, and returns "" until init has run.
	 */
	public String getApplicationMetaData(final String metaName)
	{
		return ydSDK.getInstance().getApplicationMetaData(metaName);
	}
	
	@SuppressLint("NewApi")
    public void getSpecialProductInfo(){
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() { 
				ydSDK.getInstance().getSpecialProductInfo(); 
			}
		});
    }
	@SuppressLint("NewApi")
	public void getProductInfo(final String paycode)
	{
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() { 
				ydSDK.getInstance().getProductInfo(paycode); 
			}
		});
	}
	@SuppressLint("NewApi")
	public void InitPayInfo_BuyTypeID(final String metaName)
	{
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() { 
				ydSDK.getInstance().InitPayInfo_BuyTypeID(metaName); 
			}
		});
	}
	
	public String getMonthCardID()
	{
		// Returns the singleton's field directly. It starts as "" and is not assigned anywhere
		// else in these files.
		return ydSDK.getInstance().GameMonthCardID;
	}
	
	public String getMonthCardDays()
	{
		return ydSDK.getInstance().GameMonthCardDays;
	}
}
