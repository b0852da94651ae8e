/*
 * Bridges a push service to Unity. The receiver overrides callbacks to cache the newest device id
 * and to set a named drawable icon on incoming notifications. Static methods let the game read the
 * device id, subscribe a user and manage local alarms. Subscription results go back to the Unity
 * object "Main" as a JSON string through OnSdkMsgCallback. The alarm methods forward to
 * NativePushManager, log under a separate tag when it reports false, and return its result
 * unchanged; they refer to an alarm by the key string fk.
 */
package com.netease.cutoutlib;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.OnSubscriberListener;
import com.netease.pushclient.PushClientReceiver;
import com.netease.pushclient.PushManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class MpPushClientReceiver extends PushClientReceiver {
	
	public static final String TAG = "NgPush_" + MpPushClientReceiver.class.getSimpleName();
	public static final String NATIVE_PUSH_TAG = "NgPushNative";
	/**
	 * This field is static, so it is shared across receiver instances. It holds the last non-empty
	 * id from onGetNewDevId, serves as the fallback in GetDeviceID, and starts empty.
	 */
	public static String DeviceId = "";

    @Override
    public void onGetNewDevId(
            Context context,
            String Newdevid
    ) {
		Log.d(TAG,"onGetNewDevId");
        Log.d(TAG, "regid:" + Newdevid);
		// Empty ids are ignored so that an id stored earlier is not overwritten; a null id would
		// throw here.
		if(Newdevid.length()>0)
		{
			DeviceId = Newdevid;
		}
    }
	
	public static String GetDeviceID() {
    	String ngid = PushManager.getDevId();
    	// Prefers the push manager's own id; only when that is empty is the id cached by
    	// onGetNewDevId returned, and that may itself still be empty.
    	if(ngid.length() == 0)
    		ngid =DeviceId;
    	return ngid;
    }

	public static void UserSubscribe(String gameId, String channel, String appname, String uid, String signInfo) {
		// The listener is set before subscribe is called, so it is in place to receive the
		// subscription result.
		PushManager.setSubscriberListener(new OnSubscriberListener() {
			@Override
			public void SubscriberDone(int code ,String data ,String msg) {
				Log.i(TAG, "SubscriberDone");
				JSONObject json = new JSONObject();
				// If a put fails, the partial JSON is still sent to Unity; the msg argument is
				// never included.
				try {
					json.putOpt("callbackType", "requestNgPushSubscribe");
					json.putOpt("code", code);
					json.putOpt("data", data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				UnityPlayer.UnitySendMessage("Main", "OnSdkMsgCallback", json.toString());
			}
		});
		PushManager.subscribe(gameId, channel, appname, uid, signInfo);
	}

	@Override
	public void onReceiveNotifyMessage( Context context, NotifyMessage notifyMessage) {
		Log.i(TAG, "onReceiveNotifyMessage");
		Log.i(TAG, "notifyMessage:" + notifyMessage);
		// Looks up the icon by name at runtime; getIdentifier returns 0 when no such drawable
		// exists, and the notification then keeps its own icon before being handed to the base
		// implementation.
		int iconId = context.getResources().getIdentifier("icon_mp_pure_color_192", "drawable", context.getPackageName());
		if( iconId != 0) {
			notifyMessage.setIcon(iconId);
		}
		super.onReceiveNotifyMessage( context,  notifyMessage);
	}

	public static boolean CreateNewAlarm(String title, String pushcontent, String fk, String flk){
		boolean code = NativePushManager.newAlarm(title, pushcontent, fk, flk);
		if(!code) Log.e(NATIVE_PUSH_TAG, "CreateNewAlarm error");
		return code;

	}
	public static boolean SetAlarmTime(String fk, int hour, int minute, int second, String repeatType){
		boolean code= NativePushManager.setAlarmTime(fk, hour, minute, second, repeatType);
		if(!code) Log.e(NATIVE_PUSH_TAG, "SetAlarmTime error");
		return code;
	}
	public static boolean SetWeekRepeat(String fk, int day){
		boolean code = NativePushManager.setWeekRepeat(fk, day);
		if(!code) Log.e(NATIVE_PUSH_TAG, "SetWeekRepeat error");
		return code;
	}
	public static boolean SetMonthRepeat(String fk, int day){
		boolean code = NativePushManager.setMonthRepeat(fk, day);
		if(!code) Log.e(NATIVE_PUSH_TAG, "SetMonthRepeat error");
		return code;
	}
	public static boolean SetMonthRepeatBackwards(String fk, int day){
		boolean code = NativePushManager.setMonthRepeatBackwards(fk, day);
		if(!code) Log.e(NATIVE_PUSH_TAG, "SetMonthRepeatBackwards error");
		return code;
	}
	public static boolean SetOnce(String fk, int month, int day, int hour){
		boolean code = NativePushManager.setOnce(fk, month, day, hour);
		if(!code) Log.e(NATIVE_PUSH_TAG, "SetOnce error");
		return code;
	}
	public static boolean SetOnceUnixTime(String fk, long unixtime){
		boolean code = NativePushManager.setOnceUnixtime(fk, unixtime);
		if(!code) Log.e(NATIVE_PUSH_TAG, "SetOnceUnixTime error");
		return code;
	}
	public static boolean SetOnceLater(String fk, int minute){
		boolean code = NativePushManager.setOnceLater(fk, minute);
		if(!code) Log.e(NATIVE_PUSH_TAG, "SetOnceLater error");
		return code;
	}
	public static boolean StartAlarm(String fk){
		boolean code = NativePushManager.startAlarm(fk);
		if(!code) Log.e(NATIVE_PUSH_TAG, "StartAlarm error");
		return code;
	}
	public static boolean StopPush(String fk) {
		boolean code = NativePushManager.stopPush(fk);
		if(!code) Log.e(NATIVE_PUSH_TAG, "StopPush error");
		return  code;
	}

	public static boolean RemoveAlarm(String fk){
		boolean code = NativePushManager.removeAlarm(fk);
		if(!code) Log.e(NATIVE_PUSH_TAG, "removeAlarm error");
		return code;
	}
	public static boolean RemoveAllAlarms(){
		boolean code = NativePushManager.removeAllAlarms();
		if(!code) Log.e(NATIVE_PUSH_TAG, "RemoveAllAlarms error");
		return code;
	}
	/**
	 * Returns the manager's array directly, without the failure logging the other alarm methods
	 * do.
	 */
	public static String[] GetAllAlarms(){
		return NativePushManager.getAllAlarms();
	}

}
