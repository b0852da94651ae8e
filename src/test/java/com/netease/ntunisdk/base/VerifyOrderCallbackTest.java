/*
 * Checks that VerifyOrderCallback hands a consumed order to the game's order listener only when
 * the /consumeorder reply carries a valid SHA256withRSA signature from the key set as
 * UNISDK_SERVER_KEY. The test makes a 2048-bit RSA key pair, sets its public half as that key, and
 * builds replies with reply(). A reply whose success field differs from what was signed is
 * refused, and so is a reply signed by another key. Each shipped order is recorded in the shipped
 * list as productId/orderId, and a correctly signed reply adds exactly one entry.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerifyOrderCallbackTest {

    /**
     * The reply's success, expired and invalid fields are Base64 of UTF-8 JSON objects, so every
     * payload goes through this helper.
     */
    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** A /consumeorder reply shipping one order, signed over signedSuccess with the key. */
    private static String reply(KeyPair key, String success, String signedSuccess) throws Exception {
        String empty = b64("{}");
        // The signature covers this key=value string in this field order. The JSON below carries
        // the same values, except that success may differ from signedSuccess, which lets a caller
        // build a reply whose content no longer matches its signature.
        String signed = "code=200&roleid=role-1&success=" + signedSuccess + "&expired=" + empty + "&invalid=" + empty
                + "&encryptedold=old&encryptednew=new&privateparam=p-1";
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key.getPrivate());
        signature.update(signed.getBytes(StandardCharsets.UTF_8));
        // The sign field is the Base64 of the raw signature bytes.
        return new JSONObject().put("code", 200).put("roleid", "role-1").put("privateparam", "p-1")
                .put("success", success).put("expired", empty).put("invalid", empty).put("encryptedold", "old")
                .put("encryptednew", "new").put("sign", Base64.getEncoder().encodeToString(signature.sign())).toString();
    }

    @Test
    public void consumedOrdersReachTheGameOnlyWhenTheServerSignatureHolds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        SdkBase sdk = (SdkBase) SdkMgr.getInst();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair server = generator.generateKeyPair();
        // getEncoded gives the X.509 form of the RSA public key, stored here as Base64.
        sdk.setPropStr("UNISDK_SERVER_KEY", Base64.getEncoder().encodeToString(server.getPublic().getEncoded()));
        // This matches the roleid in every reply and the "role-1," prefix of the order keys.
        sdk.setPropStr("USERINFO_UID", "role-1");
        final List<String> shipped = new ArrayList<String>();
        sdk.setOrderListener(new OnOrderCheckListener() {
            public void orderCheckDone(OrderInfo order) {
            }

            public void orderConsumeDone(OrderInfo order) {
                shipped.add(order.getProductId() + "/" + order.getOrderId());
            }

            public void resetPayState(String productId) {
            }
        }, 1);
        // The one variable holds a single order keyed "role-1,sn-1"; two adds a second order,
        // sn-2.
        String one = b64("{\"role-1,sn-1\":{\"bid\":\"gem60\",\"sn\":\"sn-1\"}}");
        String two = b64("{\"role-1,sn-1\":{\"bid\":\"gem60\",\"sn\":\"sn-1\"},\"role-1,sn-2\":{\"bid\":\"gem60\",\"sn\":\"sn-2\"}}");

        // The first reply ships two orders but is signed over one. The second is signed by a
        // freshly generated key pair, not the server's.
        new VerifyOrderCallback(sdk).processResult(reply(server, two, one), "p-1");
        new VerifyOrderCallback(sdk).processResult(reply(generator.generateKeyPair(), one, one), "p-1");
        assertTrue("a changed reply or another signer is refused", shipped.isEmpty());

        // Content and signer both match here: bid gem60 arrives as the product id and sn-1 as the
        // order id.
        new VerifyOrderCallback(sdk).processResult(reply(server, one, one), "p-1");
        assertEquals(1, shipped.size());
        assertEquals("gem60/sn-1", shipped.get(0));
    }
}
