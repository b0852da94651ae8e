/*
 * Handles the server reply to a consume-order request. Before acting, it checks that the reply's
 * roleid matches the USERINFO_UID property, that privateparam matches the callback's transParam,
 * and that an RSA signature verifies under UNISDK_SERVER_KEY. Orders listed as successful go to
 * SdkBase's order listener, and successful, expired and invalid order IDs are all collected as
 * settled. Two per-role SharedPreferences entries then change: OrdersEncrypted_<roleid> holds an
 * encrypted snapshot that moves forward using encryptedold and encryptednew, and
 * OrdersCreated_<roleid> holds a Base64 JSON map of created orders from which settled IDs are
 * removed. A 430 reply instead clears both entries for the role it names.
 */
package com.netease.ntunisdk.base;

import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.StrUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;

final class VerifyOrderCallback implements HTTPCallback {
    final SdkBase sdkBase;

    public VerifyOrderCallback(SdkBase base) {
        this.sdkBase = base;
    }

    /**
     * Every exit returns false, whether a check fails, an error is caught, or all orders are
     * processed. The work is done through the order listener and the preference writes.
     */
    @Override
    public final boolean processResult(String result, String transParam) {
        UniSdkUtils.d("UniSDK Base", "VerifyOrderCallback result=" + result + ", transParam=" + transParam);
        // An empty or null body ends handling before any parsing.
        if (TextUtils.isEmpty(result)) {
            return false;
        } else {
            try {
                TreeMap<String, Object> resultMapSet = new TreeMap<>();
                Map<String, Object> resultMapSet2 = StrUtil.jsonToMapSet(result);
                
                // code is unboxed from the parsed map. A missing or non-Integer value throws, and
                // the outer catch logs it. Codes other than 200 and 430 change nothing.
                int code = (int) resultMapSet2.get("code");
                if (200 == code) {
                   
                    String roleid = (String) resultMapSet2.get("roleid");
                    String rolid = SdkMgr.getInst().getPropStr("USERINFO_UID");
                    // A null roleid throws NullPointerException here, which the outer catch
                    // handles.
                    if (!roleid.equals(rolid)) {
                        UniSdkUtils.e("UniSDK Base", String.format("roleid mismatch %s<>%s", roleid, rolid));
                        return false;
                    } else {
                        
                        String privateparam = (String) resultMapSet2.get("privateparam");
                        // The reply must echo the transParam given to this callback; a null
                        // transParam also throws into the outer catch.
                        if (!transParam.equals(privateparam)) {
                            UniSdkUtils.e("UniSDK Base", String.format("VerifyOrderCallback verify privateparam failed: %s<>%s", transParam, privateparam));
                            return false;
                        } else {
                           
                            String success = (String) resultMapSet2.get("success");
                            String expired = (String) resultMapSet2.get("expired");
                            String invalid = (String) resultMapSet2.get("invalid");
                            String encryptedold = (String) resultMapSet2.get("encryptedold");
                            String encryptednew = (String) resultMapSet2.get("encryptednew");
                            String sign = (String) resultMapSet2.get("sign");
                            
                            // The signed text joins the fields in this fixed order. For example,
                            // code 200, roleid r1 and privateparam p give text starting
                            // code=200&roleid=r1 and ending &privateparam=p. A null field is
                            // written as the text null.
                            String signContext = "code=" + code + "&roleid=" + roleid + "&success=" + success + "&expired=" + expired + "&invalid=" + invalid + "&encryptedold=" + encryptedold + "&encryptednew=" + encryptednew + "&privateparam=" + privateparam;
                            String uniSdkServerKey = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
                            // The signature covers the UTF-8 bytes of signContext. The same server
                            // key property is used below to encrypt the snapshot.
                            if (!Crypto.rsaVerify(signContext.getBytes("UTF-8"), sign, uniSdkServerKey)) {
                                UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback rsaVerify failed");
                                return false;
                            } else {
                                
                                Map<String, Object> mapSuccess = new TreeMap<>();
                                // success, expired and invalid each hold Base64 text of a JSON
                                // object keyed by order ID; flag 0 is Base64.DEFAULT. All three
                                // are parsed before any order is consumed, so a parse failure
                                // returns with nothing shipped.
                                String strSuccess = new String(Base64.decode(success, 0), "UTF-8");
                                try {
                                    mapSuccess = StrUtil.jsonToMapSet(strSuccess);
                                } catch (JSONException e) {
                                    UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback, jsonToMapSet error:" + e + ", strSuccess=" + strSuccess);
                                    e.printStackTrace();
                                    return false;
                                }

                                
                                Map<String, Object> mapExpired = new TreeMap<>();
                                String strExpired = new String(Base64.decode(expired, 0), "UTF-8");
                                try {
                                    mapExpired = StrUtil.jsonToMapSet(strExpired);
                                } catch (JSONException e) {
                                    UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback, jsonToMapSet error:" + e + ", strExpired=" + strExpired);
                                    e.printStackTrace();
                                    return false;
                                }

                               
                                Map<String, Object> mapInvalid = new TreeMap<>();
                                String strInvalid = new String(Base64.decode(invalid, 0), "UTF-8");
                                try {
                                    mapInvalid = StrUtil.jsonToMapSet(strInvalid);
                                } catch (JSONException e) {
                                    UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback, jsonToMapSet error:" + e + ", strInvalid=" + strInvalid);
                                    e.printStackTrace();
                                    return false;
                                }

                               
                                // Collects every order ID the reply settles, whether shipped,
                                // expired or invalid. The TreeSet keeps them sorted and merges
                                // duplicates across the three maps.
                                Set<String> orders_Active = new TreeSet<>();

                               
                                for (Entry<String, Object> entry : mapSuccess.entrySet()) {
                                    String orderID = (String) entry.getKey();
                                    // Each value is cast to TreeMap, and its bid and sn to String.
                                    // A value of another type throws into the outer catch, and
                                    // orders handled earlier in this loop stay consumed.
                                    TreeMap<String, String> orderInfo = (TreeMap<String, String>) entry.getValue();
                                    orders_Active.add(orderID);
                                   
                                    String bid = (String) orderInfo.get("bid");
                                    String sn = (String) orderInfo.get("sn");
                                    UniSdkUtils.d("UniSDK Base", String.format("VerifyOrderCallback, order to ship, id:%s, info:%s", orderID, orderInfo));
                                    
                                    // The OrderInfo is built from bid, with sn set as its order
                                    // id.
                                    OrderInfo orderInfo1 = new OrderInfo(bid);
                                    orderInfo1.setOrderId(sn);

                                    // ORDER_CALLER_THREAD defaults to 1. Only the value 2 posts
                                    // delivery to the GL thread; any other value calls the
                                    // listener on the current thread.
                                    if (this.sdkBase.getPropInt("ORDER_CALLER_THREAD", 1) == 2) {
                                        this.sdkBase.runOnGLThread(new OrderConsumeRunnable(this, orderInfo1));
                                    } else {
                                        this.sdkBase.orderListener.orderConsumeDone(orderInfo1);
                                    }
                                }

                                Entry<String, Object> entry;
                               
                                // The update clause adds the key after the body logs the entry, so
                                // each expired ID joins orders_Active once its line is logged.
                                for (Iterator<Entry<String, Object>> expiredIterator = mapExpired.entrySet().iterator(); expiredIterator.hasNext(); orders_Active.add(entry.getKey())) {
                                    entry = expiredIterator.next();
                                    UniSdkUtils.d("UniSDK Base", String.format("VerifyOrderCallback, order expired, id:%s, info:%s", entry.getKey(), (TreeMap<String, String>) entry.getValue()));
                                }

                                Entry<String, Object> entry1;
                                
                                // Invalid IDs join the same set in the same way, so later steps
                                // treat them like shipped and expired orders.
                                for (Iterator<Entry<String, Object>> invalidIterator = mapInvalid.entrySet().iterator(); invalidIterator.hasNext(); orders_Active.add(entry1.getKey())) {
                                    entry1 = invalidIterator.next();
                                    UniSdkUtils.d("UniSDK Base", String.format("VerifyOrderCallback, order invalid, id:%s, info:%s", entry1.getKey(), (TreeMap<String, String>) entry1.getValue()));
                                }

                                
                                // The stored snapshot for this role defaults to empty. Comparing
                                // it with encryptedold shows whether the local record matches the
                                // server's state before this call.
                                String ORDERS_ENCRYPTED = sdkBase.getSharedPrefUniSDKServer().getString("OrdersEncrypted_" + roleid, "");
                               
                                // On a match, the server's encryptednew replaces the stored
                                // snapshot as it is.
                                if (ORDERS_ENCRYPTED.equals(encryptedold)) {
                                    UniSdkUtils.i("UniSDK Base", "no order created when calling /consumeorder");
                                  
                                    sdkBase.getSharedPrefUniSDKServer().edit().putString("OrdersEncrypted_" + roleid, encryptednew).commit();
                                } else {
                                    UniSdkUtils.w("UniSDK Base", "order created when calling /consumeorder");
                                    
                                    // Otherwise the snapshot is rebuilt locally. It holds the
                                    // previous stored value under key encrypted when that value is
                                    // non-empty, plus each settled ID with an empty value, for
                                    // example {"encrypted":old,"id1":"","id2":""}. This map is
                                    // then RSA-encrypted.
                                    Map<String, Object> ordersEncryptedInfo = new TreeMap<>();
                                    if (!TextUtils.isEmpty(ORDERS_ENCRYPTED)) {
                                        ordersEncryptedInfo.put("encrypted", ORDERS_ENCRYPTED);
                                    }

                                    for (String orderId : orders_Active) {
                                        ordersEncryptedInfo.put(orderId, "");
                                    }

                                    String ordersEncryptedInfo2 = StrUtil.mapToJson(ordersEncryptedInfo).toString();

                                    try {
                                       
                                        // The encrypted text reuses the encryptedold variable and
                                        // is then saved. An encryption failure returns before the
                                        // OrdersCreated cleanup runs.
                                        encryptedold = Crypto.rsaEncrypt(ordersEncryptedInfo2, uniSdkServerKey);
                                    } catch (Exception e) {
                                        UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback rsaEncrypt error:" + e);
                                        e.printStackTrace();
                                        return false;
                                    }
                                    this.sdkBase.getSharedPrefUniSDKServer().edit().putString("OrdersEncrypted_" + roleid, encryptedold).commit();
                                }

                                
                                String ORDERS_CREATED = sdkBase.getSharedPrefUniSDKServer().getString("OrdersCreated_" + roleid, "");
                               
                                Map<String, Object> ordersMap = new TreeMap<>();

                                try {
                                    // If parsing throws JSONException, ordersMap stays empty and
                                    // the stored entry is rewritten from that empty map below. Bad
                                    // Base64 throws into the outer catch instead.
                                    ordersMap = StrUtil.jsonToMapSet(new String(Base64.decode(ORDERS_CREATED, 0), "UTF-8"));
                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }

                                
                                // Settled IDs are removed both from the map and as top-level
                                // preference keys. This editor is committed before the trimmed map
                                // is stored with a separate editor.
                                Editor sharedPreferencesEditor = sdkBase.getSharedPrefUniSDKServer().edit();

                                Collection<String> removeKeys = orders_Active;
                                Iterator<String> keyIterator = removeKeys.iterator();

                                while(keyIterator.hasNext()) {
                                    String key = (String) keyIterator.next();
                                    ordersMap.remove(key);
                                    sharedPreferencesEditor.remove(key);
                                }

                                sharedPreferencesEditor.commit();
                                // The trimmed map is written back as Base64 of its JSON, replacing
                                // the entry even when nothing was removed.
                                String encoded = Base64.encodeToString(StrUtil.mapToJson(ordersMap).toString().getBytes(), 0);
                                this.sdkBase.getSharedPrefUniSDKServer().edit().putString("OrdersCreated_" + roleid, encoded).commit();
                            }
                        }
                    }
                } else if (430 == code) {
                    
                    // This branch reads only roleid from the reply and resets that role's local
                    // order records.
                    String roleid = (String) resultMapSet2.get("roleid");
                    
                    String createdOrderList = sdkBase.getSharedPrefUniSDKServer().getString("OrdersCreated_" + roleid, "");
                  
                    Map<String, Object> ordersMap = new TreeMap<>();

                    try {
                        ordersMap = StrUtil.jsonToMapSet(new String(Base64.decode(createdOrderList, 0), "UTF-8"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    Editor sharedPreferencesEditor = sdkBase.getSharedPrefUniSDKServer().edit();
                    Iterator<Entry<String, Object>> mapIterator = ordersMap.entrySet().iterator();
                   
                    // Each order ID key in the created map is removed from preferences, and both
                    // per-role entries are set to empty, all in one commit.
                    while (mapIterator.hasNext()) {
                        Entry<String, Object> entry = mapIterator.next();
                        sharedPreferencesEditor.remove(entry.getKey());
                    }
                    sharedPreferencesEditor.putString("OrdersCreated_" + roleid, "");
                    sharedPreferencesEditor.putString("OrdersEncrypted_" + roleid, "");
                    sharedPreferencesEditor.commit();
                }
            } catch (Exception e) {
                // Any runtime failure, such as a missing field, a bad cast or invalid Base64, is
                // logged here. Preference writes committed before the failure stay in place.
                UniSdkUtils.e("UniSDK Base", "/consumeorder processResult error:" + e);
                e.printStackTrace();
            }

            return false;
        }
    }
}
