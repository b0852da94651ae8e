package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import com.netease.ntunisdk.base.utils.StrUtil;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.json.JSONObject;

/**
 * Base for channel SDK adapters: it forwards listener registration to every instance in sdkInstMap
 * and loginSdkInstMap, and sends listener callbacks to the GL thread or the UI thread according to
 * a per-listener caller-thread property.
 */
public abstract class SdkBase implements
    SurfaceHolder.Callback,
        GamerInterface{

	String cmccChannel;

	protected Context myCtx = null;

	OnStartupListener startupListener = null;

	OnOrderCheckListener orderListener = null;

	OnLeaveSdkListener leaveSdkListener = null;

	OnContinueListener continueListener = null;

	QueryFriendListener queryFriendListener = null;
	OnControllerListener controllerListener = null;

	OnShowViewListener showViewListener = null;
	OnConnectListener connectListener = null;
	OnVerifyListener verifyListener = null;
	OnCodeScannerListener codeScannerListener = null;
	OnQRCodeListener qrCodeListener = null;

	OnExtendFuncListener extendFuncListener = null;

	private GLSurfaceView glSurfaceView = null;
	/**
	 * Holds work queued by runOnGLThread until it can run on the GL surface thread; it is a
	 * LinkedBlockingQueue so producers on other threads can add to it without extra locking.
	 */
	private BlockingQueue<Runnable> runnableQueue = new LinkedBlockingQueue<Runnable>();
	private boolean glTaskPending = false;

	Map<String, String> extraParams = new HashMap<String, String>();

	/**
	 * Child SDK instances keyed by channel; the listener setters walk both maps so each child
	 * receives the same callback object and caller-thread value as this instance.
	 */
	protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
	protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
	private Map<String, String> cachedPropMap = new HashMap<String, String>();

    @Override
    public void ntQuerySkuDetails(String skuType, List<String> skuList) {
        // Guest accounts are turned away before any UI work is posted, so a rejected call never
        // touches the Activity.
        if (this.rejectIfGuestLogined("ntQuerySkuDetails")){
            return;
        }

        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void setCodeScannerListener(OnCodeScannerListener cb, int callerThread) {
        // Children are updated before this instance's own field and property, so every registered
        // SDK shares one listener and one thread choice.
        for (String channel : this.sdkInstMap.keySet()) {
            this.sdkInstMap.get(channel).setCodeScannerListener(cb, callerThread);
        }
        for (String channel : this.loginSdkInstMap.keySet()) {
            this.loginSdkInstMap.get(channel).setCodeScannerListener(cb, callerThread);
        }
        this.codeScannerListener = cb;
        // Stored as a property rather than a field, so codeScannerDone reads the caller thread
        // back from the property map; 2 means the GL thread.
        this.setPropInt("CODESCANNER_CALLER_THREAD", callerThread);
    }

    @Override
    public void setQRCodeListener(OnQRCodeListener cb, int callerThread) {
        for (String channel : this.sdkInstMap.keySet()) {
            this.sdkInstMap.get(channel).setQRCodeListener(cb, callerThread);
        }
        for (String channel : this.loginSdkInstMap.keySet()) {
            this.loginSdkInstMap.get(channel).setQRCodeListener(cb, callerThread);
        }
        this.qrCodeListener = cb;
        this.setPropInt("QRCODE_CALLER_THREAD", callerThread);
    }	
    
	public void consumeOrderDone(final OrderInfo orderInfo){
		// With no listener the result is only logged and then dropped; nothing queues it for a
		// listener set later.
		if(this.orderListener == null){
            UniSdkUtils.e("UniSDK Base", "OnOrderCheckListener not set");
            return;
		}
		// A caller-thread value of 2 selects the GL thread and any other value, including the
		// default 1, calls directly. Unlike the other callbacks, the non-GL path does not switch
		// to the UI thread, so the listener runs on whatever thread called consumeOrderDone.
		boolean isOnGlThread = this.getPropInt("ORDER_CALLER_THREAD", 1) == 2;
		if (isOnGlThread){
			this.runOnGLThread(new Runnable(){
				@Override
				public void run() {
                    orderListener.orderConsumeDone(orderInfo);
				}
			});
		}else{
            this.orderListener.orderConsumeDone(orderInfo);
		}
	}

	// 通用外接游戏手柄接口
    @Override
    public void setControllerListener(final OnControllerListener cb, int callerThread) {
        for (String channel : this.sdkInstMap.keySet()) {
            this.sdkInstMap.get(channel).setControllerListener(cb, callerThread);
        }
        for (String channel : this.loginSdkInstMap.keySet()) {
            this.loginSdkInstMap.get(channel).setControllerListener(cb, callerThread);
        }
        this.controllerListener = cb;
        this.setPropInt("CONTROLLER_CALLER_THREAD", callerThread);
    }

    public void onKeyDown(final int keyCode, final PadEvent event) {
        if (this.controllerListener == null){
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
            return;
        }
        // CONTROLLER_CALLER_THREAD == 2 sends pad events to the GL thread, and anything else posts
        // them to the UI thread. Each event is posted as its own Runnable, so the order events
        // arrive in is kept within the thread that was chosen.
        boolean isOnGlThread = this.getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onKeyDown(keyCode, event);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onKeyDown(keyCode, event);
                }
            });
        }
    }

    public void onKeyUp(final int keyCode, final PadEvent event) {
        if (this.controllerListener == null){
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onKeyUp(keyCode, event);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onKeyUp(keyCode, event);
                }
            });
        }
    }

    public void onKeyPressure(final int keyCode, final float pressure, final PadEvent event) {
        if (this.controllerListener == null){
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onKeyPressure(keyCode, pressure, event);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onKeyPressure(keyCode, pressure, event);
                }
            });
        }
    }

    public void onLeftStick(final float x, final float y, final PadEvent event) {
        if (this.controllerListener == null){
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onLeftStick(x, y, event);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onLeftStick(x, y, event);
                }
            });
        }
    }

    public void onRightStick(final float x, final float y, final PadEvent event) {
        if (this.controllerListener == null){
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onRightStick(x, y, event);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onRightStick(x, y, event);
                }
            });
        }
    }

    public void onStateEvent(final PadEvent event) {
        if (this.controllerListener == null){
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onStateEvent(event);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onStateEvent(event);
                }
            });
        }
    }


    @Override
    public void ntCCStartService() {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    @Override
    public void ntCCStopService() {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    @Override
    public int getCCPerformance() {
        // -1 is returned when CC_PERFORMANCE was never set.
        return this.getPropInt("CC_PERFORMANCE", -1);
    }

    @Override
    public int getCCWindowState() {
        // 0 is returned when CC_WINDOW_STATE was never set.
        return this.getPropInt("CC_WINDOW_STATE", 0);
    }

	@Override
	public void ntShowWeb(final String url) {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override public void run() {
				// Uri.parse does not check the URL; if no activity handles the intent,
				// startActivity throws on the UI thread.
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				myCtx.startActivity(intent);
			}
		});
	}

    @Override
    public void ntCollectEvent(final String dataJson) {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
  }

	@Override
	public void ntShowBoard(final String boardId, final String quest, final String rewardJson) {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override public void run() {
			}
		});
	}

    /**
     * Return codes: 0 ok, 1 "project" missing or empty, 2 "source" missing or empty, 3 "type"
     * missing or empty, 5 input that is not a JSON object. Fields are checked in that order, so
     * the first missing one decides the code. For example, {"project":"p"} returns 2.
     */
    @Override
    public int DRPF(String userConfigure)
    {
        String token;
        JSONObject jsonData;
        String platform;
        String channel;

        UniSdkUtils.i("UniSDK Base","DRPF");
        UniSdkUtils.i("UniSDK Base","strJson=" + userConfigure);

        try
        {
            // A null or malformed string makes the JSONObject constructor throw; that is caught
            // here and turned into code 5.
            jsonData = new JSONObject(userConfigure);
        }catch (Exception e){
            e.printStackTrace();
            jsonData = null;
        }

        if(jsonData == null) {
            return 5;
        }

        try
        {
            // getString throws when the key is absent, so the catch gives the same code as an
            // empty value.
            platform = jsonData.getString("project");
            if(TextUtils.isEmpty(platform)) {
                return 1;
            }
        }catch (Exception e){
            return 1;
        }

        try
        {
            channel = jsonData.getString("source");
            if(TextUtils.isEmpty(channel)) {
                return 2;
            }
        }catch (Exception e){
            return 2;
        }

        try
        {
            token = jsonData.getString("type");
            if(TextUtils.isEmpty(token)) {
                return 3;
            }
        }catch (Exception e){
            return 3;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();

        return 0;
    }

    @Override
    public void ntShowRewardView(List<String> args) {
      if (this.rejectIfGuestLogined("ntShowRewardView")){
        return;
      }

      ((Activity)myCtx).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Intent intent = new Intent(myCtx, RewardVideoActivity.class);
          myCtx.startActivity(intent);
        }
      });
    }

    @Override
    public void ntInviteFriendList(String strInviteType, String strInviteIntro) {
        if (this.rejectIfGuestLogined("ntInviteFriendList")){
            return;
        }

        // Copied into final locals so the Runnable can capture them.
        final String tmpStrInviteType = strInviteType;
        final String tmpStrInviteIntro = strInviteIntro;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                Intent intentFriendList = new Intent(((Activity)myCtx), QueryFriendListActivity.class);
                intentFriendList.putExtra(QueryFriendListActivity.INVITE_QUERY_TYPE_FIELD, QueryFriendListActivity.INVITE_SEND_LIST);
                intentFriendList.putExtra(QueryFriendListActivity.INVITE_TYPE_FIELD, tmpStrInviteType);
                intentFriendList.putExtra(QueryFriendListActivity.INVITE_INTRO_FIELD, tmpStrInviteIntro);
                ((Activity)myCtx).startActivity(intentFriendList);
            }
        });
    }

    public void inviteFriendListFinished(final List<String> result) {
        if(this.queryFriendListener == null){
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }
        // FRIEND_CALLER_THREAD == 2 selects the GL thread; any other value delivers the result on
        // the UI thread.
        boolean isOnGlThread = this.getPropInt("FRIEND_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable(){
                @Override public void run() {
                    queryFriendListener.inviteFriendListFinished(result);
                }
            });
        }else{
            ((Activity)myCtx).runOnUiThread(new Runnable(){
                @Override public void run() {
                    queryFriendListener.inviteFriendListFinished(result);
                }
            });
        }
    }

    @Override
    public void ntQueryInviterList() {
        if (this.rejectIfGuestLogined("ntQueryInviterList")){
            return;
        }

        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                Intent intentFriendList = new Intent(((Activity)myCtx), QueryFriendListActivity.class);
                intentFriendList.putExtra(QueryFriendListActivity.INVITE_QUERY_TYPE_FIELD, QueryFriendListActivity.INVITE_RCV_LIST);
                ((Activity)myCtx).startActivity(intentFriendList);
            }
        });
    }

    public void inviterListFinished(final List<AccountInfo> result) {
        if(this.queryFriendListener == null){
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("FRIEND_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable(){
                @Override
                public void run() {
                    queryFriendListener.inviterListFinished(result);
                }
            });
        }else{
            ((Activity)myCtx).runOnUiThread(new Runnable(){
                @Override public void run() {
                    queryFriendListener.inviterListFinished(result);
                }
            });
        }
    }

    @Override
    public void ntDeleteInviters(List<String> ids) {
        if (this.rejectIfGuestLogined("ntDeleteInviters")){
            return;
        }

        final List<String> tmpIds = ids;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                Intent intentFriendList = new Intent(((Activity)myCtx), QueryFriendListActivity.class);
                intentFriendList.putExtra(QueryFriendListActivity.INVITE_QUERY_TYPE_FIELD, QueryFriendListActivity.INVITE_DEL_RCV_LIST);
                // The list is turned into a String[] for the intent extra. A null ids list throws
                // inside the Runnable on the UI thread, not in the caller.
                intentFriendList.putExtra(QueryFriendListActivity.DEL_UIDS_FIELD, tmpIds.toArray(new String[tmpIds.size()]));
                ((Activity)myCtx).startActivity(intentFriendList);
            }
        });
    }

    @Override
    public void ntSendPushNotification(String msg, List<String> tags) {
        final String tmpMsg = msg;
        final List<String> tmpTags = tags;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                PushHandler.getInstance().sendPushNotice(myCtx, tmpMsg, tmpTags);
            }
        });
    }

    @Override
    public void ntSendLocalNotification(String strJson) {
        final String strLocalJson = strJson;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                PushHandler.getInstance().sendLocalNotification(myCtx, strLocalJson);
            }
        });
    }

    @Override
    public void ntCancelLocalNotification(final int notifyID) {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                PushHandler.getInstance().cancelLocalNotification(myCtx, notifyID);
            }
        });
    }
    
    @Override
    public void ntGetUsePushNotification() {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                PushHandler.getInstance().getUsePushNotification(myCtx);
            }
        });
    }

    @Override
    public void ntSetUsePushNotification(final boolean isUse) {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                PushHandler.getInstance().setUsePushNotification(myCtx, isUse);
            }
        });
    }

    @Override
    public void ntConnectToChannel() {
    	this.connectToChannel();
    }

    @Override
    public void ntDisConnectFromChannel() {
    	this.disConnectFromChannel();
    }

    @Override
    public boolean ntHasChannelConnected() {
        return this.hasChannelConnected();
    }

    @Override
    public String ntGetChannelID() {
    	return this.getChannelID();
    }

    @Override
    public void ntSelectChannelOption(int opt ) {
    	this.selectChannelOption(opt);
    }

    @Override
    public void ntSetZone(String strZone ) {
    	this.setZone(strZone);
    }

    @Override
    public void ntShowConversation() {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
            }
        });
    }

    @Override
    public void ntShowFAQs() {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
            }
        });
    }

    @Override
    public void ntSetUserIdentifier(final String identifier) {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
            	Person.setUserIdentifier(identifier);
            }
        });
    }

    @Override
    public void ntDisplayLeaderboard(String identifier) {
        if (this.rejectIfGuestLogined("ntDisplayLeaderboard")){
            return;
        }

        final String aId = identifier;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                Person.displayLeaderboard(aId);
            }
        });
    }

    @Override
    public void ntDisplayAchievement() {
        if (this.rejectIfGuestLogined("ntDisplayAchievement")){
            return;
        }
        
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                Person.displayAchievement();
            }
        });
    }

    @Override
    public void ntUpdateAchievement(String identifier, int progress) {
        if (this.rejectIfGuestLogined("ntUpdateAchievement")){
            return;
        }
        
        final String aId = identifier;
        final int aProgress = progress;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
            	Person.updateAchievement(aId, aProgress);
            }
        });
    }

    @Override
    public void ntUpdateEvent(String event, int count) {
        if (this.rejectIfGuestLogined("ntUpdateEvent")){
            return;
        }
        
        final String aEvent = event;
        final int aCount = count;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
            	Person.updateEvent(aEvent, aCount);
            }
        });
    }

    @Override
    public void ntDisplayQuests(int[] questIds) {
        if (this.rejectIfGuestLogined("ntDisplayQuests")){
            return;
        }
        
        final int[] aOids = questIds;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
            	Person.displayQuests(aOids);
            }
        });
    }

    @Override
    public void ntPresentQRCodeScanner() {
        if (this.rejectIfGuestLogined("ntPresentQRCodeScanner")){
            return;
        }

        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(myCtx, AppActivity.class);
                myCtx.startActivity(intent);
            }
        });
    }

    @Override
    public void ntPresentQRCodeScanner(String param, int cameraMode) {
    	if (this.rejectIfGuestLogined("ntPresentQRCodeScanner")){
            return;
        }

        final String aParam = param;
        final int aCameraMode =cameraMode;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
					// The QZone module is looked up by reflection so this class still works
					// without it; if the class is missing, lacks the constructor or method, or the
					// call fails, the exception is only logged.
					Class<?> theClass = null;
					try {
						theClass = Class.forName("com.netease.ntunisdk.modules.qzone.QZoneShare");

						if (theClass != null) {
						    Class[] cons = new Class[2];
						    cons[0] = Context.class;
						    cons[1] = String.class;
						    Constructor<?> func = theClass.getConstructor(cons);
						    Object shareInst = func.newInstance(myCtx, aParam);
						    // The method is looked up with the boxed Integer parameter type. The
						    // int cameraMode is autoboxed when invoke is called, so the signature
						    // must take Integer and not int.
						    Method qr = theClass.getMethod("presentQRCodeScanner", Integer.class);
						    if(qr != null) {
						        qr.invoke(shareInst, aCameraMode);
						    }
						}
					} catch (Exception e) {
					    UniSdkUtils.e("UniSDK Base", "error occured = " + e);
					}  
            }
        });
    }
    
	protected void codeScannerDone(final int resultCode, final String content) {
        if (this.codeScannerListener == null){
            UniSdkUtils.e("UniSDK Base", "OnCodeScannerListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("CODESCANNER_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    codeScannerListener.codeScannerDone(resultCode, content);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    codeScannerListener.codeScannerDone(resultCode, content);
                }
            });
        }
    }
	
	protected void createQRCodeDone(final String qRcodeData) {
        if (this.qrCodeListener == null){
            UniSdkUtils.e("UniSDK Base", "OnQRCodeListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("QRCODE_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    qrCodeListener.createQRCodeDone(qRcodeData);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    qrCodeListener.createQRCodeDone(qRcodeData);
                }
            });
        }
    }
 	
    @Override
    public void ntGetNotice(boolean bIsForce) {
  	  final boolean isForce = bIsForce;
  	  ((Activity)myCtx).runOnUiThread(new Runnable() {
          @Override public void run() {
        	  AnnouncementHandler.getAnnouncementInfo(myCtx, isForce);
          }
      });
    }
  
	public void getNoticeMsgDone(final String msg) {
        if(this.startupListener == null){
            UniSdkUtils.e("UniSDK Base", "startupListener not set");
            return;
        }
        // Notice messages follow CONTINUE_CALLER_THREAD, not a notice-specific key. As in
        // consumeOrderDone, the non-GL path calls the listener directly on the current thread.
        boolean isOnGlThread = getPropInt("CONTINUE_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable() {
				@Override
				public void run() {
				    startupListener.getNoticeMsgDone(msg);
				}
            	});
        }else{
            this.startupListener.getNoticeMsgDone(msg);
		}
}

    @Override
    public void ntTrackCustomEvent(final String eventName, final String eventData){
         ((Activity)myCtx).runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 TrackCustomEventHandler.trackCustomEvent(myCtx, eventName, eventData);
             }
         });

    }

    @Override
    public void ntFlushCustomEvents(){
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	TrackCustomEventHandler.flushCustomEvents(myCtx);
            }
        });
    }

    @Override
    public void ntSendProfile(final String userProfile,final boolean override) {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SendProfileHandler.sendProfile(myCtx, userProfile, override);
            }
        });
    }

  	@Override
  	public void ntGetAnnouncementInfo() {
  		// This is the only UI-posting method here that checks for a null context first; without a
  		// context it does nothing.
  		if (this.myCtx == null){
  			return;
  		}
  		((Activity)myCtx).runOnUiThread(new Runnable() {
  			@Override public void run() {
  				AnnouncementHandler.getAnnouncementInfo(myCtx);
  			}
  		});
  	}

    @Override
    public void ntUpdateApi(String apiName, String apiParam) {
        final String aApiName = apiName;
        final String aApiParam = apiParam;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateApiHandler.updateApi(myCtx, aApiParam, aApiName);
            }
        });
    }

    @Override
    public boolean ntHasPlatform(String platform) {
        // Returns true as soon as any child in sdkInstMap reports the platform; this instance is
        // asked only after all children say no. loginSdkInstMap is not consulted.
        for (String channel : this.sdkInstMap.keySet()) {
            if (this.sdkInstMap.get(channel).hasPlatform(platform)) {
                return true;
            }
        }
        return this.hasPlatform(platform);
    }

	@Override
	public void ntCallbackSuccess(final String cbName) {
		((Activity)myCtx).runOnUiThread(new Runnable() {

            @Override public void run() {
            	GuestInfo.getInstance().callbackSuccess(myCtx, cbName);
            }
        });
	}

	@Override
	public void ntCallbackFail(final String cbName) {
		((Activity)myCtx).runOnUiThread(new Runnable() {

            @Override public void run() {
            	GuestInfo.getInstance().callbackFailed(myCtx, cbName);
            }
        });
	}

    @Override
    public void ntOpenWebView(String name) {
        UniSdkUtils.d("UniSDK Base", "ntOpenWebView:" + name);
      	ConfigurationDispatcher.getInstance().openWebView(myCtx, name);
    }

    @Override
    public void ntCloseWebView() {
        UniSdkUtils.d("UniSDK Base", "ntCloseWebView");
      	ConfigurationDispatcher.getInstance().closeWebView();  	
    }


	@Override
	public void setWebViewListener(OnWebViewListener cb, int callerThread) {
		// The listener is handed to ConfigurationDispatcher rather than kept here or forwarded to
		// children; only the caller-thread choice is stored locally.
		ConfigurationDispatcher.getInstance().setWebViewListener(cb);
		this.setPropInt("WEBVIEW_CALLER_THREAD", callerThread);
	}
	
	@Override
    public void ntVerifyMobile(final int jumpType) {
		if (this.rejectIfGuestLogined("ntVerifyMobile")){
			return;
		}

    	((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
            	Intent intent = new Intent(myCtx, VerifyRealNameActivity.class);
            	intent.putExtra("jump", jumpType);
            	myCtx.startActivity(intent);
            }
        });	
    }
    
	@Override
    public void setVerifyListener(OnVerifyListener cb, int callerThread) {
        for (String channel : this.sdkInstMap.keySet()) {
            this.sdkInstMap.get(channel).setVerifyListener(cb, callerThread);
        }
        for (String channel : this.loginSdkInstMap.keySet()) {
            this.loginSdkInstMap.get(channel).setVerifyListener(cb, callerThread);
        }
        this.verifyListener = cb;
        this.setPropInt("VERIFY_CALLER_THREAD", callerThread);
    }
    
	public void verifyDone(final boolean success, final int retcode, final String message){
        if(this.verifyListener == null){
            UniSdkUtils.e("UniSDK Base", "OnVerifyListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("VERIFY_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable(){
                @Override public void run() {
                    verifyListener.verifyDone(success, retcode, message);
                }
            });
        }else{
            ((Activity)myCtx).runOnUiThread(new Runnable(){
                @Override public void run() {
                    verifyListener.verifyDone(success, retcode, message);
                }
            });
        }
    }
	
	@Override
	public void ntCloseFlash(){
		((Activity)myCtx).runOnUiThread(new Runnable(){
            @Override public void run() {
            	ActionCloseFlash.closeFlashAction(myCtx);
            }
        });
	}
	
    public void queryCmccPaytype() {
        new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
    }
    
    /**
     * Builds the open-log record in a TreeMap, so keys are kept in sorted order before it is sent.
     * Money and currency fields are JSONObject.NULL so the keys are still present when there is no
     * order.
     */
    public void saveLogToJFOnOpen() {
        GamerInterface inst = SdkMgr.getInst();
        Map<String, Object> map = new TreeMap<String, Object>();
        map.put("gameid", inst.getPropStr("JF_GAMEID"));
        String payChannel = inst.getPayChannel();
        // Falls back to the general channel when no pay channel is set; this value is also used to
        // pick the SDK version.
        if (TextUtils.isEmpty(payChannel)) {
            payChannel = inst.getChannel();
        }
        map.put("pay_channel", payChannel);

        String appChannel = inst.getPropStr("APP_CHANNEL");
        // Without APP_CHANNEL the log is not sent at all; an alert is shown instead.
        if (TextUtils.isEmpty(appChannel)) {
            StrUtil.showAlertDialog((Activity) myCtx, "", "请设置APP_CHANNEL");
            return;
        }
        map.put("app_channel", appChannel);

        map.put("udid", inst.getUdid());
        map.put("platform",inst.getPlatform());

        map.put("ordermoney",JSONObject.NULL);
        map.put("currency",JSONObject.NULL);

        map.put("paymoney",JSONObject.NULL);
        map.put("paycurrency",JSONObject.NULL);
        // A new SimpleDateFormat is created on each call because that class is not thread-safe.
        // The time is local device time and has no zone offset.
        map.put("logtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        map.put("sdkversion", getSDKVersion(payChannel));

		String openLogUrl = "";
		// EB == 1 selects the global endpoint and any other value, including unset (-1), selects
		// the main one. After that, JF_OPEN_LOG_URL overrides the choice, and
		// JF_OVERSEA_OPEN_LOG_URL wins over both when it is set.
		if (SdkMgr.getInst().getPropInt("EB", -1) == 1) {
			openLogUrl = "https://applog.matrix.sdk-global.example/client/sdk/open_log";
		}else {
			openLogUrl = "https://applog.matrix.sdk-main.example/client/sdk/open_log";
		  }
        
        if(!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_OPEN_LOG_URL"))) {
			openLogUrl = SdkMgr.getInst().getPropStr("JF_OPEN_LOG_URL");
		}
		
        if(!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_OVERSEA_OPEN_LOG_URL"))) {
			openLogUrl = SdkMgr.getInst().getPropStr("JF_OVERSEA_OPEN_LOG_URL");
		}
        
        saveLogToJF(map, openLogUrl);
    }

    public void saveLogToJFOnPay(OrderInfo orderInfo) {
        GamerInterface inst = SdkMgr.getInst();

        Map<String, Object> map = new TreeMap<String, Object>();
        map.put("gameid", inst.getPropStr("JF_GAMEID"));
        String orderChannel = orderInfo.getOrderChannel();
        map.put("pay_channel", orderChannel);

        String appChannel = inst.getPropStr("APP_CHANNEL");
        if (TextUtils.isEmpty(appChannel)) {
            StrUtil.showAlertDialog((Activity) myCtx, "", "请设置APP_CHANNEL");
            return;
        }
        map.put("app_channel", appChannel);
        map.put("udid", inst.getUdid());
        map.put("platform",inst.getPlatform());

        // HAS_PAY_CB defaults to 1, so an unset property reports the order as online.
        if (1 == getPropInt("HAS_PAY_CB", 1)) {
            map.put("isonline", "true");
        } else {
            map.put("isonline", "false");
        }

        map.put("goodsid", orderInfo.getProductId());
        map.put("goodsname", orderInfo.getProductName());
        map.put("sn", orderInfo.getOrderId());
        map.put("consumesn", orderInfo.getSdkOrderId());

        // The amount is unit price times count turned into a string. For example, 6.0 × 2 gives
        // "12.0". ordermoney and paymoney always hold the same value.
        map.put("ordermoney", "" + orderInfo.getProductCurrentPrice() * orderInfo.getCount());
        map.put("currency",orderInfo.getOrderCurrency());

        map.put("paymoney", "" + orderInfo.getProductCurrentPrice() * orderInfo.getCount());
        map.put("paycurrency", orderInfo.getOrderCurrency());
        map.put("logtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        map.put("sdkversion", getSDKVersion(orderChannel));

		String jLogUrl = "";
		// Endpoint priority matches saveLogToJFOnOpen: the EB choice first, then JF_PAY_LOG_URL,
		// then JF_OVERSEA_PAY_LOG_URL, with the last non-empty one winning.
		if (SdkMgr.getInst().getPropInt("EB", -1) == 1) {
			jLogUrl = "https://applog.matrix.sdk-global.example/client/sdk/pay_log";
		}else {
			jLogUrl = "https://applog.matrix.sdk-main.example/client/sdk/pay_log";
		  }
        
        if(!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_PAY_LOG_URL"))) {
			jLogUrl = SdkMgr.getInst().getPropStr("JF_PAY_LOG_URL");
		}

        if(!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_OVERSEA_PAY_LOG_URL"))) {
			jLogUrl = SdkMgr.getInst().getPropStr("JF_OVERSEA_PAY_LOG_URL");
		}
        
        saveLogToJF(map, jLogUrl);
    }
}
