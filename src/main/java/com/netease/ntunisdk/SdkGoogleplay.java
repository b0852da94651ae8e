/*
 * Connects Play in-app billing, through IabHelper, to the SdkBase payment calls. init starts
 * billing setup, restores saved purchases and orders from two files in the app's files directory,
 * and listens for the purchases-updated broadcast. checkOrder stores the order and launches the
 * purchase flow with the order id as developer payload. PurchaseFinishedListener then reports the
 * outcome through checkOrderDone and consumes the purchase. Inventory queries come from the game,
 * the broadcast or a failed purchase; they add every owned purchase to purchaseList, consume them
 * and report each listed purchase as an order. Both lists are written to disk after each change,
 * and purchases leave purchaseList through consume, removeCheckedOrders or exit.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.netease.ntunisdk.base.JfGas;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.util.IabHelper;
import com.netease.ntunisdk.util.IabResult;
import com.netease.ntunisdk.util.Inventory;
import com.netease.ntunisdk.util.Purchase;
import com.netease.ntunisdk.util.SkuDetails;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkGoogleplay extends SdkBase {

	// Debug tag, for logging
	private static final String TAG = "UniSDK Googleplay";

	// Arbitrary request code for the purchase flow
	private static final int RC_REQUEST = 21123;
	// The helper object
	private IabHelper mHelper;

	/**
	 * Passed to IabHelper debug logging only in init, so changing it after init does not affect
	 * the existing helper.
	 */
	private boolean debugMode = false;

	/**
	 * Registered in init and unregistered in exit; each PURCHASES_UPDATED broadcast starts a new
	 * inventory query.
	 */
	private MyBroadcastReceiver myBroadcastReceiver;

	/**
	 * Purchases not yet confirmed through consume. When setup succeeds, the list is replaced with
	 * the contents of the SdkGoogleplayPurchaseOrder file, and writeObject rewrites that file
	 * after each change.
	 */
	private List<Purchase> purchaseList = new ArrayList<Purchase>();
	/**
	 * Orders started through checkOrder. Inventory results get their user data back by matching a
	 * purchase's developer payload against these order ids; the list is kept in the
	 * SdkGoogleplayOrderInfo file.
	 */
	private List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();

	/**
	 * True only after a setup callback has succeeded. checkOrder, consume, the sku and inventory
	 * queries and sdkOnActivityResult refuse to work while it is false.
	 */
	private boolean initRes = false;
	/**
	 * True while the setup started by init is still pending, so sdkOnResume does not start a
	 * second setup at the same time.
	 */
	private boolean isInit = false;

	public SdkGoogleplay(Context context) {
		super(context);
		setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
	}

	@Override
	public void setDebugMode(boolean _debugMode) {
		debugMode = _debugMode;
	}

	@Override
	public void init(OnFinishInitListener initListner) {

		UniSdkUtils.i(TAG, "init");
		setPropInt("FEATURE_HAS_QUERYSKUDETAILS", 1);
		
		// 购买记录更新时重新查询库存
		myBroadcastReceiver = new MyBroadcastReceiver();
		
		
		IntentFilter promoFilter= new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		// The receiver is registered before setup completes; a broadcast that arrives earlier
		// reaches queryInventory4PromoCodes, which only logs while initRes is false.
		myCtx.registerReceiver(myBroadcastReceiver, promoFilter);

		String base64EncodedPublicKey = "";
		mHelper = new IabHelper(myCtx, base64EncodedPublicKey);
		mHelper.enableDebugLogging(debugMode);

		UniSdkUtils.d(TAG, "Starting setup.");
		
		// Set before startSetup so that a resume during setup sees it; the callback clears it
		// whatever the result.
		isInit = true;
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				UniSdkUtils.d(TAG, "Setup finished.");
				isInit = false;

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					initRes = false;
				}else {
					// IAB is set up; restore the locally saved purchases and orders.
					if(mHelper != null){
		    	
						// The in-memory lists are replaced, not merged, with the saved ones; a
						// missing or unreadable file yields an empty list.
						purchaseList = readObject();
						orderInfoList = readObjectOrderInfo();

						initRes = true;
					}else{
						initRes = false;
					}
				}
			}
		});

		// Called right after startSetup returns, not from the setup callback, so the listener runs
		// while initRes may still be false.
		initListner.finishInit(2);
	}

	@Override
	public void sdkOnResume() {
		UniSdkUtils.d(TAG, "sdkOnResume");

		// Restarts setup only when the helper exists, its billing service reference is gone and
		// the init setup is not pending. initRes is cleared first, so billing calls are refused
		// until this setup succeeds. Unlike init, success here does not reload the saved lists.
		if(mHelper != null && mHelper.getIInAppBillingService() == null && !isInit){
			initRes = false;
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					UniSdkUtils.d(TAG, "sdkOnResume Setup ...");

					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						initRes = false;
					}else{
						if(mHelper != null){
							initRes = true;
						}else{
							initRes = false;
						}
					}
				}
			});
		}
	}

	@Override
	public void sdkOnPause() {
		UniSdkUtils.d(TAG, "sdkOnPause");
	}

	@Override
	public void login() {
		// Fixed placeholder identity; no account is looked up, and loginDone is reported with code
		// 0 at once.
		setPropStr("UIN", "GoogleplayUid");
		setPropStr("SESSION", "GoogleplaySession");
		setPropInt("LOGIN_STAT", 1);
		
		loginDone(0);
	}

	@Override
	public String getLoginSession() {
		return hasLogin() ? getPropStr("SESSION"):"not_login";
	}

	@Override
	public String getLoginUid() {
		return hasLogin() ? getPropStr("UIN"):"";
	}

	@Override
	public void checkOrder(OrderInfo order) {
		UniSdkUtils.i(TAG, "checkOrder");
		// Before setup succeeds the purchase is not started and no checkOrderDone follows; only
		// the not-supported toast appears.
		if(initRes){
			// The channel id from sdkPids wins over the game's product id. For example, sdkPids
			// {google_play: gem_100} gives payCode gem_100 whatever getProductId returns; with no
			// google_play entry the product id is used.
			String payCode = (String) order.getSdkPids().get(getChannel());
			if(TextUtils.isEmpty(payCode)){
				payCode = order.getProductId();
			}

			UniSdkUtils.d(TAG, "google paly checkorder, paycode:" + payCode);
			
			JSONObject extraJson = new JSONObject();
			try {
				extraJson.putOpt("step", "Check_start");
				extraJson.putOpt("payCode", payCode);
				extraJson.put("res_code", 200);
			} catch (JSONException e) {
				UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
			}
			saveClientLog(order, extraJson.toString());
			
			// The order is stored and persisted before the flow starts. If the app stops
			// mid-purchase, a later inventory query can still find its user data by order id.
			orderInfoList.add(order);
			writeObjectOrderInfo();
			
			// The order id is passed as the developer payload; both listeners read it back with
			// getDeveloperPayload to tie a purchase to its order. myCtx must be an Activity here.
			mHelper.launchPurchaseFlow((Activity) myCtx, payCode, RC_REQUEST, new PurchaseFinishedListener(order), order.getOrderId());
		}else{
			Toast.makeText(myCtx, getNotSupportTip(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Holds the order for one launched purchase flow and turns its outcome into client log steps,
	 * a checkOrderDone call and a consume request.
	 */
	class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener{
		private OrderInfo orderInfo;

		PurchaseFinishedListener(OrderInfo orderInfo)
		{
			this.orderInfo = orderInfo;
		}
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			UniSdkUtils.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			
			JSONObject extraJson = new JSONObject();
			try {
				extraJson.putOpt("step", "UpdateTransaction");
				extraJson.put("res_code", 100);
			} catch (JSONException e) {
				UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
			}	
			// res_code 100 is logged on every callback before any check; later steps reuse the
			// same JSON object and overwrite step and res_code.
			saveClientLog(this.orderInfo, extraJson.toString());
			
			// if we were disposed of in the meantime, drop the order and quit.
			if (mHelper == null){
				if(this.orderInfo != null){
					orderInfoList.remove(this.orderInfo); 
					writeObjectOrderInfo();
				}
				return;
			}

			// On failure the order gets status 3 and the result message, is dropped from the
			// stored orders, and is reported. An inventory query follows so that owned purchases
			// not yet recorded are still picked up.
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				this.orderInfo.setOrderStatus(3);
				this.orderInfo.setOrderErrReason(result.getMessage());
				
				try {
					extraJson.putOpt("step", "UpdateTransaction");
					extraJson.put("res_code", 400);
				} catch (JSONException e) {
					UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
				}	
				saveClientLog(this.orderInfo, extraJson.toString());
				
				UniSdkUtils.d(TAG, "orderInfoList.remove(orderInfo)");
				if(this.orderInfo != null){
					orderInfoList.remove(this.orderInfo); 
					writeObjectOrderInfo();
				}
				
				checkOrderDone(this.orderInfo);
				
				//异常也刷下本地
				UniSdkUtils.d(TAG, "PurchaseFinishedListener queryInventory4PromoCodes");
				queryInventory4PromoCodes();
				return;
			}

			// When the Play sku is not itself a registered product id, the registered products are
			// scanned for one whose sdkPids map google_play to this sku. For example, sku gem_100
			// with registered product gem whose sdkPids hold google_play -> gem_100 sets the
			// product id to gem. With no match the product id is left unchanged.
			Hashtable<String, OrderInfo.ProductInfo> pList = OrderInfo.getProductList();
			if (!OrderInfo.hasProduct(purchase.getSku()) && pList != null && !pList.isEmpty()) {
				UniSdkUtils.d(TAG, "check reg product id");
				boolean check = false;
				for (String regPid : pList.keySet()) {
					// 根据 sdkPids 填充 productId
					OrderInfo.ProductInfo pInfo = pList.get(regPid);

					Map<String, String> sdkPids = pInfo.sdkPids;
					if (sdkPids != null && !sdkPids.isEmpty()) {

						UniSdkUtils.d(TAG, "sdkPids length:" + sdkPids.size());

						for (String channel : sdkPids.keySet()) {
							if (channel.equals(getChannel()) && purchase.getSku().equals(sdkPids.get(channel))) {
								check = true;
								break;
							}
						}

						if (check) {
							UniSdkUtils.d(TAG, "check reg product id:" + regPid);
							orderInfo.setProductId(regPid);
							break;
						}
					}

				}
			}

			UniSdkUtils.d(TAG, "Purchase successful.");
            // The order id is read back from the payload, which checkOrder set to the same id; the
            // Play JSON and signature go into orderEtc and signature.
            orderInfo.setOrderId(purchase.getDeveloperPayload());
            orderInfo.setOrderEtc(purchase.getOriginalJson());
            orderInfo.setSignature(purchase.getSignature());
			// The purchase is recorded and written to disk before checkOrderDone, so
			// getCheckedOrders and later inventory reports keep listing it until consume removes
			// it.
			addPurchase(purchase);
			writeObject();

			try {
				extraJson.putOpt("step", "UpdateTransaction");
				extraJson.put("res_code", 200);
			} catch (JSONException e) {
				UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
			}	
			saveClientLog(this.orderInfo, extraJson.toString());
			
	        orderInfo.setOrderStatus(2);

			// After success the order stays in orderInfoList; it is removed only when consume is
			// called with its order id.
			checkOrderDone(this.orderInfo);

			try {
				extraJson.putOpt("step", "UpdateTransaction");
				extraJson.put("res_code", 300);
			} catch (JSONException e) {
				UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
			}	
			saveClientLog(this.orderInfo, extraJson.toString());
			
			if (purchase == null)
				return;

			UniSdkUtils.d(TAG, "mHelper.consumeAsync...");
			// Consumes on Play right away; mConsumeFinishedListener only logs, so the local record
			// in purchaseList is kept whatever the consume result.
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		// Runs when queryInventoryAsync finishes. It adds every owned purchase to purchaseList and
		// saves it, asks Play to consume them all, then reports each entry of purchaseList as an
		// order through checkOrderDone or the gift card order path.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			UniSdkUtils.d(TAG, "Query inventory finished.");
			
			JSONObject extraJson = new JSONObject();
			try {
				extraJson.putOpt("step", "QueryInventoryFinishedListener");
				extraJson.putOpt("channel", getChannel());
				extraJson.put("res_code", 100);
			} catch (JSONException e) {
				UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
			}
			// Logged with no order because the query is not tied to one.
			saveClientLog(null, extraJson.toString());
			
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) {
				return;
			}
			
			// Is it a failure?
			if (result.isFailure()) {
				
				try {
					extraJson.putOpt("step", "QueryInventoryFinishedListener");
					extraJson.put("res_code", 400);
				} catch (JSONException e) {
					UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
				}
				saveClientLog(null, extraJson.toString());
				
				complain("Failed to query inventory: " + result);
				return;
			}

			UniSdkUtils.d(TAG, "Query inventory was successful.");

			// Iterate over each thing we own, add them to our list
			List<Purchase> mPurchases = inventory.getAllPurchases();
			UniSdkUtils.d(TAG, "Query inventory count:" + mPurchases.size());

			// Added without checking for duplicates, so a purchase already in the list from disk
			// or an earlier query is listed again.
			for (Purchase p : mPurchases) {
				UniSdkUtils.d(TAG, "Query inventory:" + p.toString());
				addPurchase(p);
			}
			writeObject();

			try {
				extraJson.putOpt("step", "QueryInventoryFinishedListener");
				extraJson.put("res_code", 200);
			} catch (JSONException e) {
				UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
			}
			saveClientLog(null, extraJson.toString());
			
			UniSdkUtils.d(TAG, "mHelper.consumeAsync...");
			// All owned purchases are consumed in one call; mConsumeMultiFinishedListener only
			// logs, so a failed consume does not change the local list.
			mHelper.consumeAsync(mPurchases, mConsumeMultiFinishedListener);

			// Iterates purchaseList rather than only this query's results, so unconsumed purchases
			// from earlier sessions are reported again on every query.
			for (Purchase p : purchaseList) {
				UniSdkUtils.d(TAG, "checkOrderDone inventory:" + p.toString());

				// when not call getProductList, productInfo is empty
				OrderInfo orderInfo = new OrderInfo(p.getSku());

				//check sdkpids
				Hashtable<String, OrderInfo.ProductInfo> pList = OrderInfo.getProductList();
				// Same sdkPids lookup as in PurchaseFinishedListener, mapping the Play sku back to
				// a registered product id.
				if (!OrderInfo.hasProduct(p.getSku()) && pList != null && !pList.isEmpty()) {
					UniSdkUtils.d(TAG, "check reg product id");
					boolean check = false;
					for (String regPid : pList.keySet()) {
						// 根据 sdkPids 填充 productId
						OrderInfo.ProductInfo pInfo = pList.get(regPid);

						Map<String, String> sdkPids = pInfo.sdkPids;
						if (sdkPids != null && !sdkPids.isEmpty()) {

							UniSdkUtils.d(TAG, "sdkPids length:" + sdkPids.size());

							for (String channel : sdkPids.keySet()) {
								if (channel.equals(getChannel()) && p.getSku().equals(sdkPids.get(channel))) {
									check = true;
									break;
								}
							}

							if (check) {
								UniSdkUtils.d(TAG, "check reg product id:" + regPid);
								orderInfo.setProductId(regPid);
								break;
							}
						}

					}
				}

				// The first stored order whose id equals the payload supplies user data and any
				// non-empty uid, aid, server id and user name. A non-empty QR code parameter also
				// marks the order as a web payment, and with no matching order only the
				// sku-derived fields are set.
				for (OrderInfo oi : orderInfoList) {
					if (oi.getOrderId().equals(p.getDeveloperPayload())) {
						orderInfo.setUserData(oi.getUserData());
						if(!TextUtils.isEmpty(oi.getUid())){
                            orderInfo.setUid(oi.getUid());
						}
						if(!TextUtils.isEmpty(oi.getAid())){
                            orderInfo.setAid(oi.getAid());
						}
						if(!TextUtils.isEmpty(oi.getServerId())){
                            orderInfo.setServerId(oi.getServerId());
						}
						if(!TextUtils.isEmpty(oi.getUserName())){
                            orderInfo.setUserName(oi.getUserName());
						}
						if(!TextUtils.isEmpty(oi.getQrCodeParams())){
							orderInfo.setQrCodeParams(oi.getQrCodeParams());
							orderInfo.setIsWebPayment(true);
						}
						break;
					}
				}

				if (TextUtils.isEmpty(orderInfo.getUserData())) {
					UniSdkUtils.e(TAG, "orderInfo.getUserData() empty");
				} else {
					UniSdkUtils.d(TAG, "orderInfo.getUserData():" + orderInfo.getUserData());
				}

				orderInfo.setOrderId(p.getDeveloperPayload());
				orderInfo.setOrderEtc(p.getOriginalJson());
				orderInfo.setSignature(p.getSignature());
				// Status 10 on this path, unlike the 2 set by getCheckedOrders and the purchase
				// listener.
				orderInfo.setOrderStatus(10);
				orderInfo.setOrderChannel(getChannel());
				
				// Logged with the JSON left from the res_code 200 step, once per reported
				// purchase.
				saveClientLog(orderInfo, extraJson.toString());
				
				// An empty payload gives no order id, so one must be obtained before reporting.
				// With UNISDK_JF_GAS3, it comes from a JfGas order. When ENABLE_GET_GIFTCATD_ORDER
				// is 1, the order is first handed to the game through extendFuncCall with methodId
				// getGiftcardOrder, and a JSON error on that path falls back to a direct JfGas
				// order.
				if(SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3")){
					UniSdkUtils.d(TAG, "using gas3");
					if (TextUtils.isEmpty(orderInfo.getOrderId())) {
						int getGiftcardOrder = SdkMgr.getInst().getPropInt("ENABLE_GET_GIFTCATD_ORDER", 0);
						if(1 == getGiftcardOrder){
							JSONObject obj = new JSONObject();
							try {
								obj.putOpt("methodId", "getGiftcardOrder");
								obj.putOpt("orderInfo", OrderInfo.obj2Json(orderInfo));
								extendFuncCall(obj.toString());
							} catch (JSONException e) {
								UniSdkUtils.d(TAG, "extendFuncCall getGiftcardOrder exception");
								e.printStackTrace();
								giftcardGas3CreateOrder(orderInfo);
							}
						}else{
							giftcardGas3CreateOrder(orderInfo);
						}
					} else {
						checkOrderDone(orderInfo);
					}
				}else{
					UniSdkUtils.d(TAG, "using gas2");
					// Without that feature a local id is built: giftcard_ plus the Play order id
					// when present, otherwise giftcard_ plus a random UUID. For example, Play
					// order id abc gives giftcard_abc.
					if (TextUtils.isEmpty(orderInfo.getOrderId())) {
						UniSdkUtils.d(TAG, "gen unisdkOrderId");
						String unisdkOrderId = "giftcard_" + UUID.randomUUID().toString();
						if(!TextUtils.isEmpty(p.getOrderId())){
							UniSdkUtils.d(TAG, "unisdkOrderId = google play order id");
							unisdkOrderId = "giftcard_" + p.getOrderId();
						}
						orderInfo.setOrderId(unisdkOrderId);
					}
					
					checkOrderDone(orderInfo);
				}
			}

			try {
				extraJson.putOpt("step", "QueryInventoryFinishedListener");
				extraJson.put("res_code", 300);
			} catch (JSONException e) {
				UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
			}
			// res_code 300 marks the end of the loop, although order ids requested from JfGas may
			// still arrive later in their callbacks.
			saveClientLog(null, extraJson.toString());
			
			UniSdkUtils.d(TAG, "Initial inventory query finished; checkOrderDone");
		}
	};

	/**
	 * Reacts to the PURCHASES_UPDATED action registered in init; the action check ignores case,
	 * and other actions do nothing.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.android.vending.billing.PURCHASES_UPDATED".equalsIgnoreCase (intent.getAction())){
				UniSdkUtils.d(TAG, "MyBroadcastReceiver PURCHASES_UPDATED");
				queryInventory4PromoCodes();
			}
		}
	}

	@Override
	public void logout() {
	}

	@Override
	public void openManager() {

	}

	@Override
	public String getChannel() {
		// Delegates to the static form so code without an instance can get the same channel name.
		return getChannelSts();
	}

	public static String getChannelSts() {
		return "google_play";
	}

	@Override
	public void upLoadUserInfo() {
	}

	@Override
	public void exit() {
		UniSdkUtils.d(TAG, "exit...");
		// Any exception from unregistering is ignored so that exit continues with the helper and
		// lists.
		if (myBroadcastReceiver != null){
			try {
				UniSdkUtils.d(TAG, "myCtx.unregisterReceiver");
				myCtx.unregisterReceiver(myBroadcastReceiver);
			} catch (Exception e) {
			}
		}
		// The helper is disposed and cleared only when setup had succeeded; otherwise mHelper
		// stays set.
		if(mHelper != null && initRes){
			mHelper.dispose();
			mHelper = null;
		}
		
		// Only the in-memory purchases are cleared; the saved files and orderInfoList are left, so
		// the next successful setup restores the saved purchases.
		if(purchaseList != null){
			purchaseList.clear();
		}
		
		resetFields();
	}

	private void addPurchase(Purchase newP) {
		purchaseList.add(newP);
	}

	/**
	 * Serializes the whole purchaseList into the SdkGoogleplayPurchaseOrder file in the app's
	 * files directory, replacing its previous content on each call. Java serialization requires
	 * the stored Purchase objects to be Serializable, and an IOException is only printed.
	 */
	private void writeObject() {
		UniSdkUtils.d(TAG, "writeObject, purchase count:" + purchaseList.size());

		ObjectOutputStream objectOut = null;
		FileOutputStream fileOut = null;
		try {
			String filePath = myCtx.getApplicationContext().getFilesDir().getAbsolutePath();
			File f = new File(filePath);
			if(!f.exists()){
				
				UniSdkUtils.d(TAG, filePath + " not exists");

				f.mkdirs();
			}
	
			String fileName = filePath + File.separator + "SdkGoogleplayPurchaseOrder";
			
			fileOut = new FileOutputStream(fileName);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(purchaseList);
			// make sure the data reaches the disk
			fileOut.getFD().sync();
			
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// Closing the object stream also closes fileOut beneath it.
			if(objectOut != null){
				try {
					objectOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Same scheme as writeObject, writing orderInfoList to the SdkGoogleplayOrderInfo file.
	 */
	private void writeObjectOrderInfo() {
		UniSdkUtils.d(TAG, "writeObject, OrderInfo count:" + orderInfoList.size());

		ObjectOutputStream objectOut = null;
		FileOutputStream fileOut = null;
		try {
			String filePath = myCtx.getApplicationContext().getFilesDir().getAbsolutePath();
			File f = new File(filePath);
			if(!f.exists()){
				
				UniSdkUtils.d(TAG, filePath + " not exists");

				f.mkdirs();
			}
	
			String fileName = filePath + File.separator + "SdkGoogleplayOrderInfo";
			
			fileOut = new FileOutputStream(fileName);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(orderInfoList);
			// make sure the data reaches the disk
			fileOut.getFD().sync();
			
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(objectOut != null){
				try {
					objectOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Reads back the list written by writeObject. A missing file, a corrupt stream, an unknown
	 * class, any other IOException or a stored null all yield an empty list. The cast is
	 * unchecked, so the file is taken to hold a list of Purchase.
	 */
	private List<Purchase> readObject() {
		List<Purchase> tmp = new ArrayList<Purchase>();
		FileInputStream fis = null;

		try {
			String filePath = myCtx.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "SdkGoogleplayPurchaseOrder";
			File f = new File(filePath);
			if(f.exists()){
	
				fis = new FileInputStream(f);
	
				ObjectInputStream ois = new ObjectInputStream(fis);
	
				Object o = ois.readObject();
				if (o != null) {
					tmp = (ArrayList<Purchase>) o;
					UniSdkUtils.d(TAG, "Purchase read success");
				}
	
				ois.close();
			}else{
				
				UniSdkUtils.d(TAG, filePath + " not exists");
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		UniSdkUtils.d(TAG, "history purchase:");
		UniSdkUtils.d(TAG, "Purchase Count: " + tmp.size());
		for (Purchase p : tmp) {
			
			UniSdkUtils.d(TAG, "purchase:" + p.toString());
		}

		return tmp;
	}

	/**
	 * Counterpart of readObject for the SdkGoogleplayOrderInfo file, with the same empty-list
	 * result on any failure.
	 */
	private List<OrderInfo> readObjectOrderInfo() {
		List<OrderInfo> tmp = new ArrayList<OrderInfo>();
		FileInputStream fis = null;

		try {
			String filePath = myCtx.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "SdkGoogleplayOrderInfo";
			File f = new File(filePath);
			if(f.exists()){
	
				fis = new FileInputStream(f);
	
				ObjectInputStream ois = new ObjectInputStream(fis);
	
				Object o = ois.readObject();
				if (o != null) {
					tmp = (ArrayList<OrderInfo>) o;
					UniSdkUtils.d(TAG, "OrderInfo read success");
				}
	
				ois.close();
			}else{
				
				UniSdkUtils.d(TAG, filePath + " not exists");
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		UniSdkUtils.d(TAG, "history OrderInfo:");
		UniSdkUtils.d(TAG, "OrderInfo Count: " + tmp.size());
		for (OrderInfo p : tmp) {
			
			UniSdkUtils.d(TAG, "OrderInfo:" + p.toString());
		}

		return tmp;
	}

	@Override
	public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
		UniSdkUtils.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Results are ignored until setup has succeeded, and only RC_REQUEST results are passed to
		// the helper, where the purchase flow launched by checkOrder gets its result.
		if (mHelper == null || !initRes)
		{
			return;
		}
		// Pass on the activity result to the helper for handling
		if(RC_REQUEST != requestCode || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
        } else {
        	UniSdkUtils.d(TAG, "onActivityResult handled by IABUtil.");
        }		
	}

    /**
     * Runs the helper's sku query on a new thread and hands the built SkuDetailsInfo list to
     * querySkuDetailsDone on the UI thread through querySkuDetailsDoneOnUI; before setup succeeds
     * it only logs.
     */
    @Override
    public void querySkuDetails(final String itemType, final List<String> sku) {
    	UniSdkUtils.d(TAG, "call querySkuDetails");
        if(initRes)
		{
			final List<SkuDetailsInfo> skuDetailsInfoList = new ArrayList<SkuDetailsInfo>();

			(new Thread(new Runnable() {
			public void run() {
				StringBuilder sb = new StringBuilder();

				// Copies the caller's ids into a new list and builds a space-separated string of
				// them for the log.
				ArrayList<String> skuList = new ArrayList<String>();
				Iterator<String> ids = sku.iterator();
				while (ids.hasNext()) {
					String id = ids.next();
					skuList.add(id);
					sb.append(" ").append(id);
				}

				UniSdkUtils.d(TAG, "ids:" + sb.toString());

				List<SkuDetails> list = mHelper.querySkuDetails(itemType, skuList);

				for (SkuDetails skuDetails : list) {
					SkuDetailsInfo skuDetailsInfo = new SkuDetailsInfo(skuDetails.getSku(), skuDetails.getType(), skuDetails.getPrice(), skuDetails.getPrice_amount_micros(), skuDetails.getPrice_currency_code(), skuDetails.getTitle(),
							skuDetails.getDescription());
					UniSdkUtils.d(TAG, skuDetailsInfo.toString());
					skuDetailsInfoList.add(skuDetailsInfo);
				}

				querySkuDetailsDoneOnUI(skuDetailsInfoList);
			}
		})).start();
		}else{
			UniSdkUtils.e(TAG, getNotSupportTipStr());
		}
	}

    private void querySkuDetailsDoneOnUI(final List<SkuDetailsInfo> skuDetailsInfoList) {
	// myCtx must be an Activity to post to its UI thread; with a null context it only logs, and
	// querySkuDetailsDone is not called.
	if(myCtx != null)
	{
    	((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	querySkuDetailsDone(skuDetailsInfoList);
            }
        });
	}else{
		UniSdkUtils.e(TAG, "querySkuDetailsDoneOnUI, myCtx null");
	}
    }
    
	/**
	 * 未开启 ENABLE_GOOGE_PLAY_PROMO_CODES 时查询库存
	 */
	@Override
	public void queryInventory() {
        UniSdkUtils.d(TAG, "queryInventory...");
		// With ENABLE_GOOGE_PLAY_PROMO_CODES on, this does nothing, and inventory queries come
		// from other callers such as the broadcast receiver or a failed purchase.
		boolean enable = (boolean) SdkMgr.getInst().hasFeature("ENABLE_GOOGE_PLAY_PROMO_CODES");
		UniSdkUtils.d(TAG, "promo codes:" + enable);
	
		if(!enable){
			queryInventory4PromoCodes();
		}
	}
	
    // Starts an asynchronous inventory query, handled by mGotInventoryListener
    @Override
    protected void queryInventory4PromoCodes() {
		// Logs a restored-transactions step and starts the asynchronous query, whose result
		// mGotInventoryListener handles.
		if(initRes) {
            UniSdkUtils.d(TAG, "queryInventory4PromoCodes...");
			
			JSONObject extraJson = new JSONObject();
			try {
				extraJson.putOpt("step", "UpdateTransaction_restored");
				extraJson.putOpt("channel", getChannel());
				extraJson.put("res_code", 200);
			} catch (JSONException e) {
				UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
			}
			saveClientLog(null, extraJson.toString());
			mHelper.queryInventoryAsync(mGotInventoryListener);
		}else{
			UniSdkUtils.e(TAG, getNotSupportTipStr());
		}
    }

	private int getNotSupportTip() {
        // Looks up the not_support_google_iap string by name in the app package, so the text comes
        // from the app's resources; getIdentifier returns 0 when no such string exists.
        int stringId = myCtx.getResources().getIdentifier("not_support_google_iap", "string", myCtx.getPackageName());

        return stringId;
    }

    private String getNotSupportTipStr() {

    	return myCtx.getString(getNotSupportTip());
    }

    /**
     * Confirms one order by dropping every saved purchase that matches it and every stored order
     * with the same id, then persisting both lists. A purchase matches when its payload or Play
     * JSON equals the order id, when its Play JSON equals orderEtc, or when the Base64.DEFAULT
     * encoding of its Play JSON equals either value. For example, passing back an order from
     * getCheckedOrders matches through its orderEtc.
     */
    @Override
    public void consume(OrderInfo order) {
        String orderId = order.getOrderId();

		UniSdkUtils.d(TAG, "consume order:" + order.toString());
        if(initRes){
			UniSdkUtils.d(TAG, "removeCheckedOrders...");
			// Locks the list object current at call time. Matches are collected first and removed
			// afterwards, because removing inside the for-each loop would throw
			// ConcurrentModificationException.
			synchronized (purchaseList) {

				// Remove orders that have been successfully notified to the game
				List<Purchase> save = new ArrayList<Purchase>();
				for (Purchase p : purchaseList) {
                    if (p.getDeveloperPayload().equals(orderId) || p.getOriginalJson().equals(orderId) || p.getOriginalJson().equals(order.getOrderEtc()) ||
                            Base64.encodeToString(p.getOriginalJson().getBytes(), Base64.DEFAULT).equals(orderId) || Base64.encodeToString(p.getOriginalJson().getBytes(), Base64.DEFAULT).equals(order.getOrderEtc())) {
						save.add(p);

                        UniSdkUtils.d(TAG, "orderid:" + orderId + ",orderEtc:" + order.getOrderEtc() + ",consume purchase:" + p);
					}
				}

				UniSdkUtils.d(TAG, "consume size:" + save.size());
				purchaseList.removeAll(save);

				List<OrderInfo> list = new ArrayList<OrderInfo>();
				for (OrderInfo oi : orderInfoList) {
					if (oi.getOrderId().equals(orderId)) {
						list.add(oi);
						UniSdkUtils.d(TAG, "consume OrderInfo:" + oi);
					}
				}

				UniSdkUtils.d(TAG, "consume size:" + list.size());
				orderInfoList.removeAll(list);

				writeObject();
				writeObjectOrderInfo();
				
				JSONObject extraJson = new JSONObject();
				try {
					extraJson.putOpt("step", "Check_end");
					extraJson.put("res_code", 200);
				} catch (JSONException e) {
					UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
				}
				saveClientLog(order, extraJson.toString());
			}
		}else{
			String tip = getNotSupportTipStr();
            UniSdkUtils.e(TAG, tip);
		}
    	
    }

	@Override
	public void removeCheckedOrders(String orderId) {
		// Wraps a bare order id in a placeholder OrderInfo so consume can match it. With no
		// orderEtc, only the payload, the Play JSON or its Base64 form can equal the id.
		OrderInfo oi = new OrderInfo("undefine");
        oi.setOrderId(orderId);
		consume(oi);
	}

	/**
	 * Rebuilds an OrderInfo for each unconsumed purchase, with the product id resolved by
	 * resetPid, user data from the stored order with the same id, the Play JSON and signature, and
	 * status 2.
	 */
	@Override
	public List<OrderInfo> getCheckedOrders() {
        UniSdkUtils.d(TAG, "getCheckedOrders...");
		List<OrderInfo> resList = new ArrayList<OrderInfo>();
		for (Purchase p : purchaseList) {
			UniSdkUtils.d(TAG, "getCheckedOrders:" + p.toString());

			//when not call getProductList, productInfo is empty
			OrderInfo orderInfo = new OrderInfo(p.getSku());
			
			//check sdkpids
            resetPid(orderInfo, p);

			for (OrderInfo oi : orderInfoList) {
				if (oi.getOrderId().equals(p.getDeveloperPayload())) {
					orderInfo.setUserData(oi.getUserData());
					break;
				}
			}

			if (TextUtils.isEmpty(orderInfo.getUserData())) {
                UniSdkUtils.e(TAG, "orderInfo.getUserData() empty");
			} else {
                UniSdkUtils.d(TAG, "orderInfo.getUserData():" + orderInfo.getUserData());
			}

            orderInfo.setOrderId(p.getDeveloperPayload());
            orderInfo.setOrderEtc(p.getOriginalJson());
            orderInfo.setSignature(p.getSignature());
			orderInfo.setOrderStatus(2);
	        orderInfo.setOrderChannel(getChannel());
			
			resList.add(orderInfo);
		}
		return resList;
	}

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Only logs; neither outcome changes purchaseList, which only consume or exit clears.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			UniSdkUtils.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				UniSdkUtils.d(TAG, "Consumption successful. Provisioning.");
            } else {
                complain("Error while consuming: " + result);
            }
            UniSdkUtils.d(TAG, "End consumption flow.");
		}
	};

	// Called when consumption of several purchases is complete
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		// Pairs each result with the purchase at the same index for logging; the index check skips
		// the purchase details for results beyond the end of the purchases list.
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			UniSdkUtils.d(TAG, "Consumption finished");
			if (results != null && !results.isEmpty()) {
				for (int i = 0; i < results.size(); i++) {
					IabResult result = results.get(i);
					if (i < purchases.size()) {
						String info = String.format("query inventory consume, id:%s, sku:%s", purchases.get(i).getOrderId(), purchases.get(i).getSku());
						UniSdkUtils.d(TAG, info);
					}

					if (result.isSuccess()) {
						UniSdkUtils.d(TAG, "Consumption successful. Provisioning.");
                    } else {
                        complain("Error while consuming: " + result);
                    }
                }
			}

			UniSdkUtils.d(TAG, "End consumption flow.");
		}
	};

	/**
	 * Performs the same sdkPids lookup as the listeners and reports whether a product id was
	 * settled. It returns true when the sku is already registered or no products are registered.
	 * It returns false only when the scan found no registered product mapping google_play to this
	 * sku. getCheckedOrders ignores the result.
	 */
	private boolean resetPid(OrderInfo orderInfo, Purchase p) {
		boolean ret=true;
		Hashtable<String, OrderInfo.ProductInfo> pList = OrderInfo.getProductList();
		if (!OrderInfo.hasProduct(p.getSku()) && pList != null && !pList.isEmpty()) {
			UniSdkUtils.d(TAG, "check reg product id");
			ret=true;
			for (String regPid : pList.keySet()) {
				ret=false;
				// 根据 sdkPids 填充 productId
				OrderInfo.ProductInfo pInfo = pList.get(regPid);

				Map<String, String> sdkPids = pInfo.sdkPids;
				if (sdkPids != null && !sdkPids.isEmpty()) {

					UniSdkUtils.d(TAG, "sdkPids length:" + sdkPids.size());

					for (String channel : sdkPids.keySet()) {
						if (channel.equals(getChannel()) && p.getSku().equals(sdkPids.get(channel))) {
							ret=true;
							break;
						}
					}

					if (ret) {
						UniSdkUtils.d(TAG, "check reg product id:" + regPid);
						orderInfo.setProductId(regPid);
						break;
					}
				}
			}
		}
		return ret;
	}

	private void complain(String message) {
        UniSdkUtils.e(TAG, "**** Error: " + message);
	}

	/**
	 * Asks JfGas for an order for a purchase with no order id. Code 200 gives the order id from
	 * sn, while any other code or an unparsable reply sets status 3; checkOrderDone is called in
	 * each case.
	 */
	private void giftcardGas3CreateOrder(final OrderInfo orderInfo) {
		UniSdkUtils.d(TAG, "orderInfo pid:" + orderInfo.getProductId());
		// The SdkMgr instance is cast to SdkBase, so the installed manager must be one.
		JfGas gas3 = new JfGas((SdkBase) SdkMgr.getInst());
		gas3.createOrder(orderInfo, new JfGas.CreateOrderCallback() {

			@Override
			public void callbackResult(String res) {
				try {
					JSONObject json = new JSONObject(res);
					int code = json.optInt("code");
					if (200 == code) {
						String sn = json.optString("sn");
						orderInfo.setOrderId(sn);
					} else {
						orderInfo.setOrderStatus(3);
					}
				} catch (JSONException e) {
					UniSdkUtils.e(TAG, "promo codes createorder fail:" + e.getMessage());
					orderInfo.setOrderStatus(3);
				}

				checkOrderDone(orderInfo);
			}
		});
	}	

    @Override
    public String getSDKVersion() {
        return "3";
    }

    @Override
    protected String getUniSDKVersion() {
        return "3(15)";
    }
    
	/**
	 * Dispatches on methodId. getGiftcardOrder starts a JfGas order for the orderInfo object, and
	 * querySkuDetails reads itemType and a semicolon-separated skus string. Other ids are ignored,
	 * and malformed JSON is only logged.
	 */
	@Override
	public void extendFunc(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			String method = obj.optString("methodId");
			UniSdkUtils.d(TAG, "extendFunc:" + method);
			if("getGiftcardOrder".equals(method)){
				// optJSONObject gives null when orderInfo is absent, so this call needs the key to
				// be present.
				OrderInfo orderInfo = OrderInfo.jsonStr2Obj(obj.optJSONObject("orderInfo").toString());
				if(orderInfo != null){
					giftcardGas3CreateOrder(orderInfo);
				}else{
					UniSdkUtils.d(TAG, "extendFunc getGiftcardOrder orderInfo null");
				}
			}else if("querySkuDetails".equals(method)){
				if(initRes){
					String itemType = obj.optString("itemType");
					String skus = obj.optString("skus");
					querySkuDetails(itemType, skus);
				}else{
					UniSdkUtils.e(TAG, getNotSupportTipStr());
				}
			}
		} catch (JSONException e) {
			UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
		}
	}
	
    /**
     * Unlike the public overload, runs the helper's sku query on the calling thread, then returns
     * the result through extendFuncCall as methodId querySkuDetails with a JSON array string under
     * result. For example, skus a;b queries a and b, and each entry carries productId, a price
     * trimmed by formatPrice, micros, currency, title and description.
     */
    private void querySkuDetails(String itemType, String skus){
    	if(TextUtils.isEmpty(itemType)){
    		UniSdkUtils.d(TAG, "itemType is empty");
    		return;
    	}
    	
    	if(TextUtils.isEmpty(skus)){
    		UniSdkUtils.d(TAG, "skus is empty");
    		return;
    	}

		String[] skuArr = skus.split(";");
		UniSdkUtils.d(TAG, "skuArr:" + skuArr);
		
		ArrayList<String> skuList = new ArrayList<String>();
		for(String sku :skuArr){
			skuList.add(sku);
		}
		
		List<SkuDetails> list = mHelper.querySkuDetails(itemType, skuList);
		JSONObject callbackObj = new JSONObject();
		JSONArray result = new JSONArray();
		try {
			callbackObj.put("methodId", "querySkuDetails");
			for(SkuDetails sdkDetail : list){
				JSONObject listObj = new JSONObject();
				listObj.put("productId", sdkDetail.getSku());
				listObj.put("price", formatPrice(sdkDetail.getPrice()));
				listObj.put("priceAmountMicros", sdkDetail.getPrice_amount_micros());
				listObj.put("priceCurrencyCode",sdkDetail.getPrice_currency_code());
				listObj.put("title", sdkDetail.getTitle());
				listObj.put("description", sdkDetail.getDescription());
				
				result.put(listObj);
			}
			callbackObj.put("result", result.toString());
			extendFuncCall(callbackObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}         	
    }
	
	/**
	 * Cuts the price two digits after its last dot, without rounding. $1.2345 has its dot at index
	 * 2 and length 7, so it becomes $1.23; $0.99, a price with no dot, and a dot at index 0 are
	 * left unchanged.
	 */
	private String formatPrice(String price) {
		if(!TextUtils.isEmpty(price)) {
			int dotIndex = price.lastIndexOf(".");
			if(dotIndex > 0 && dotIndex < price.length() - 3) {
				price = price.substring(0, price.lastIndexOf(".") + 3);
			}
		}
		return price;
	}

}
