// Stand-in for the game's order server, served by LocalServer: creates orders (/createorder and GAS3
// /gas3/createorder), verifies a paid order's store receipt (/queryorder, /gas3/queryorder) and hands
// out the verified orders for delivery (/consumeorder). Requests to the non-GAS3 routes come
// RSA-encrypted with the public half of this server's key pair (the shipped UNISDK_SERVER_KEY
// setting); the /consumeorder reply is signed with the private half. Every answer is computed from
// the request and the orders this server created.
package com.netease.localserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderRoutes {
    /** An order created but not paid this long ago is reported expired. */
    private static final long UNPAID_EXPIRY_MS = 24L * 3600 * 1000;
    private static final String PRIVATE_KEY = ""
            + "MIIEvWUMRELWIibpurzE6f2DEJRNOAKWHIKhduSiTyZEMyBQFMWye9x3NmQNtFKINdi3FWotALkCVwXqJ+WhdAdeTdCT6Y6r8O8i"
            + "oif1B+Gu+Bs02igm4OblC82y9odWPkfaeDT+1bm+mPngK6epme4QN0qYLmuBplwkO5P2Hn1aFSvFVIIDGa5Z1JN9vl/3gII2d/br"
            + "id5anTKPyJPB/KwGeDU1U0kubOaJw1lI9JdTj33mRa45UyDhJ6jeZvD1V9SwP3KIGnRQuboOmybXjDhQOuFFQQeLmzQQGnosKg69"
            + "wB3jd/PT3VieAU193eQOQG2aRLmjvddsPnEkHrrJtIQOkxN/Yy2H30nNynpr48Ki2eUt4n1voAIzwte5r2UkBHsKA8+HHsQICQFF"
            + "ggEAL9CIrEXV4k/E7UUBnEBPP+dyzrHTkkI+EsPjWYXBvTr7ZP0+IZVGZM86sKWg3TJLCZGhU5KbkFKZoN1MM0TPOrozxHFuYOTd"
            + "wAhj5Kg4sCFVXlBnmm5C9En7ep33V6TJyKJatyqw6XJfF8hrmiU2osCN2iU0qTURgKhz8WvKG21oUy3FPeL3OYRVSn/VOjnJRWFh"
            + "CYKlFtd9+4OD6UdF03coRCywx/eeBfYT6mSMvuL5Vg9MdM6Is8mE/EPTqCCJHGGey1Me6Y8N7+eseGvBbKQYuyRn9z6F7CGzMwr3"
            + "QP1nhcaORFTRmue32pth5yJo2niUxa7VHwrt4wMd3FoH7XLQuNF469MlFMEKbQAyqFz6NDiY/NpsffxnCWtV1hasZaIwVUkBTyNN"
            + "Xd9n4GRs25U5T++daeD7Fj/wgmnqtvN38qUVR7DDFb9YLszG1xDrYgdGNC6L6nXvsEyaZsKkJdanzwumfONNj8jmA3AvTU0JUi6E"
            + "R5zwzIhdusmWd6VsfDdg0FKUzDU3LYgb0gySGZmCVCABTdUlaWFRwi98OK14XDEfOG3cuiRnIYS56s2yAJpFnjZidlMLFrcKGuX3"
            + "QMDk75mWSgyL4/gAmPGUKfwcL440JpbiicQ9yfqWQsV79M9MuOz9QTk2symI8fMHdn+TfugRumkYPMEPFiU+UkYKxrAnVQur9ITS"
            + "gH86Qpa/HG0firWNgiN9nKs710Gh8NYX6flHV5SX3fsWtgPR/NmXtckErSnskzpk1wp7rY7mTvOi2o6Ug5MrNhkM05P9j9pivu9F"
            + "eTMEWHbC2iJirX9gnI9AZhMhO4g3z58U8V+DtFjvwufScSPZtb/LX2hFYikR8744juwbQHxIRgHOzeWPPBZSYgtrOOgZz2dLMih0"
            + "cQRskBG6wp8TqdrQKmvIiifObqAILj81vfn0ybLJIW21qnIbU3WnsvaS9gzx6d3MYzwtiHaB5RETlMUF9W6PPE45+iRoDjMr1GD0"
            + "oaJ0U6uNDjD15i4jExqOutnlqp6+o3eBxlx5SkVnWk9VB5wQrQJb70uQyEaxdOWcXT+/Yt9Ob2StN5X6XsNnt7aWYAEwVgEu4AWf"
            + "CjCJs7MiGf0t+NrPrdS6A88QtekF0SZ+Zf1o63ivWdz9UX6KAU8jnfX2PJ60am10+YM1HjC6QQ24Ct1jORnga8c3Q5F8d+NyTz5O"
            + "GB4Yi1fafOzQeBemrGlKeq==";

    private static final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    private static PrivateKey privateKey;
    private static PublicKey publicKey;

    /** The reply to a request for one of the order paths. */
    static String answer(String path, String body) throws JSONException {
        try {
            switch (path) {
                case "/createorder": return createOrder(body);
                case "/queryorder": return queryOrder(body);
                case "/consumeorder": return consumeOrder(body);
                case "/gas3/createorder": return gas3CreateOrder(body);
                case "/gas3/queryorder": return gas3QueryOrder(body);
                default: return error(404, "no such path: " + path);
            }
        } catch (IllegalArgumentException e) {
            return error(400, e.getMessage());
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            return error(500, e.toString());
        }
    }

    private static class Order {
        final String bid;
        final String uid;
        final String roleid;
        final long created = System.currentTimeMillis();
        String state = "created";

        Order(String bid, String uid, String roleid) {
            this.bid = bid;
            this.uid = uid;
            this.roleid = roleid;
        }
    }

    /** /createorder: the encrypted order form of SdkBase.createOrder. */
    private static String createOrder(String body) throws JSONException {
        Map<String, String> form = form(decrypt(body));
        return create(form.get("uid"), form.get("roleid"), form.get("bid"));
    }

    /** /gas3/createorder: the plain order form of JfGas. */
    private static String gas3CreateOrder(String body) throws JSONException {
        Map<String, String> form = form(body);
        if (empty(form.get("gameid"))) {
            return error(400, "missing gameid");
        }
        return create(form.get("uid"), form.get("roleid"), form.get("product_id"));
    }

    /** /queryorder: the order's state as the client saw it, with the Base64 store receipt when paid. */
    private static String queryOrder(String body) throws JSONException {
        Map<String, String> form = form(decrypt(body));
        String sn = form.get("sn");
        Order order = orders.get(sn == null ? "" : sn);
        if (order == null) {
            return error(404, "no such order: " + sn);
        }
        int state = Integer.parseInt(empty(form.get("state")) ? "0" : form.get("state"));
        if (state != 2 && state != 10) {
            order.state = "created".equals(order.state) ? "failed" : order.state;
            return new JSONObject().put("code", 200).put("sn", sn).put("state", order.state).toString();
        }
        String receipt = empty(form.get("receipt")) ? ""
                : new String(Base64.getMimeDecoder().decode(form.get("receipt")), StandardCharsets.UTF_8);
        return verifyReceipt(order, sn, form.get("uid"), receipt, form.get("sign"));
    }

    /** /gas3/queryorder: the paid order with its store receipt and signature. */
    private static String gas3QueryOrder(String body) throws JSONException {
        Map<String, String> form = form(body);
        String sn = form.get("sn");
        Order order = orders.get(sn == null ? "" : sn);
        if (order == null) {
            return error(404, "no such order: " + sn);
        }
        String result = verifyReceipt(order, sn, form.get("uid"), form.get("receipt"), form.get("signature"));
        if ("paid".equals(order.state)) {
            order.state = "delivered";
        }
        return result;
    }

    /**
     * /consumeorder: the client's created orders of one role (orderinfo: "roleid,sn" to the order
     * record AES-encrypted under its own key) and its key record (encrypted: RSA text of the keys
     * per "roleid,sn", nesting the older record). Paid orders are handed out once.
     */
    private static String consumeOrder(String body) throws Exception {
        Map<String, String> form = form(decrypt(body));
        String roleid = form.get("roleid");
        Map<String, String> keys = new HashMap<String, String>();
        try {
            readKeys(form.get("encrypted"), keys);
        } catch (Exception e) {
            return new JSONObject().put("code", 430).put("roleid", roleid).put("status", "bad order record").toString();
        }
        JSONObject success = new JSONObject();
        JSONObject expired = new JSONObject();
        JSONObject invalid = new JSONObject();
        JSONObject pending = new JSONObject();
        JSONObject created = new JSONObject(form.get("orderinfo"));
        for (Iterator<String> it = created.keys(); it.hasNext(); ) {
            String key = it.next();
            String sn = key.substring(key.indexOf(',') + 1);
            Order order = orders.get(sn);
            JSONObject info = new JSONObject().put("sn", sn).put("bid", order == null ? "" : order.bid);
            if (order == null || !record(created.getString(key), keys.get(key)).equals(roleid + "," + sn)
                    || !order.roleid.equals(roleid)) {
                invalid.put(key, info);
            } else if ("paid".equals(order.state)) {
                order.state = "delivered";
                success.put(key, info);
            } else if (!"created".equals(order.state)) {
                invalid.put(key, info);
            } else if (System.currentTimeMillis() - order.created > UNPAID_EXPIRY_MS) {
                expired.put(key, info);
            } else {
                pending.put(key, keys.get(key));
            }
        }
        String encryptedold = form.get("encrypted");
        String encryptednew = encrypt(pending.toString());
        String s = b64(success.toString());
        String e = b64(expired.toString());
        String i = b64(invalid.toString());
        String privateparam = form.get("privateparam");
        String signed = "code=200&roleid=" + roleid + "&success=" + s + "&expired=" + e + "&invalid=" + i
                + "&encryptedold=" + encryptedold + "&encryptednew=" + encryptednew + "&privateparam=" + privateparam;
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(privateKey());
        signature.update(signed.getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("code", 200).put("roleid", roleid).put("privateparam", privateparam)
                .put("success", s).put("expired", e).put("invalid", i).put("encryptedold", encryptedold)
                .put("encryptednew", encryptednew)
                .put("sign", Base64.getEncoder().encodeToString(signature.sign())).toString();
    }

    private static String create(String uid, String roleid, String bid) throws JSONException {
        if (empty(uid)) {
            return error(401, "not logged in");
        }
        if (empty(bid)) {
            return error(400, "missing product");
        }
        String sn = UUID.randomUUID().toString().replace("-", "");
        orders.put(sn, new Order(bid, uid, roleid == null ? "" : roleid));
        return new JSONObject().put("code", 200).put("sn", sn)
                .put("data", new JSONObject().put("sdkOrderId", sn)).toString();
    }

    // A paid order's receipt must be the store's signed purchase data for this order
    private static String verifyReceipt(Order order, String sn, String uid, String receipt, String sign)
            throws JSONException {
        if (!order.uid.equals(uid)) {
            return error(403, "order of another account");
        }
        JSONObject purchase;
        try {
            purchase = new JSONObject(receipt == null ? "" : receipt);
        } catch (JSONException e) {
            return error(403, "receipt is no purchase data");
        }
        String payload = purchase.optString("developerPayload");
        if (!storeSignature(receipt).equals(sign)) {
            return error(403, "receipt signature does not match");
        } else if (purchase.optInt("purchaseState", -1) != 0) {
            return error(403, "receipt is not a completed purchase");
        } else if (!payload.isEmpty() && !payload.equals(sn)) {
            return error(403, "receipt belongs to order " + payload);
        }
        if ("created".equals(order.state) || "failed".equals(order.state)) {
            order.state = "paid";
        }
        return new JSONObject().put("code", 200).put("sn", sn).put("state", order.state)
                .put("product", purchase.optString("productId")).toString();
    }

    // The "roleid,sn" that an order record decrypts to under its key, "" when it does not
    private static String record(String blob, String aesKey) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getMimeDecoder().decode(aesKey), "AES"));
            JSONObject json = new JSONObject(new String(cipher.doFinal(Base64.getMimeDecoder().decode(blob)),
                    StandardCharsets.UTF_8));
            return json.optString("roleid") + "," + json.optString("sn");
        } catch (Exception e) {
            return "";
        }
    }

    // Keys from the newest record win over the older record it nests
    private static void readKeys(String encrypted, Map<String, String> keys) throws Exception {
        if (empty(encrypted)) {
            return;
        }
        JSONObject json = new JSONObject(decrypt(encrypted));
        readKeys(json.optString("encrypted"), keys);
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!"encrypted".equals(key)) {
                keys.put(key, json.getString(key));
            }
        }
    }

    /**
     * The expected store signature here is the Base64 SHA-256 digest of the receipt text, unlike
     * Google Play, which signs purchase data with RSA under the developer's key pair.
     */
    private static String storeSignature(String data) {
        try {
            return Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // RSA/ECB/PKCS1Padding block by block, as the client's Crypto.rsaEncrypt writes it
    private static String decrypt(String base64) {
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64.trim());
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int off = 0; off < data.length; off += 256) {
                out.write(cipher.doFinal(data, off, Math.min(256, data.length - off)));
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new IllegalArgumentException("not encrypted for this server", e);
        }
    }

    private static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey());
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < plain.length || off == 0; off += 245) {
            out.write(cipher.doFinal(plain, off, Math.min(245, plain.length - off)));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static synchronized PrivateKey privateKey() throws Exception {
        if (privateKey == null) {
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        }
        return privateKey;
    }

    private static synchronized PublicKey publicKey() throws Exception {
        if (publicKey == null) {
            RSAPrivateCrtKey key = (RSAPrivateCrtKey) privateKey();
            publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
        }
        return publicKey;
    }

    /** The fields of a form body or query string (pairs without a name are skipped; null gives none). */
    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body == null ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String error(int code, String status) throws JSONException {
        return new JSONObject().put("code", code).put("status", status).toString();
    }
}
