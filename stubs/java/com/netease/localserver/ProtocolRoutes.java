// Stand-in for the user agreement server: GET /protocol/<name>.json?version=N describes the
// agreement (its own id and the version, the dialog's texts, where its full text is and the text's md5) and
// GET /protocol/<name>.b64?version=N serves that text in Base64. Both are made from the agreement
// this route holds under <name> and the version the request asks for ("blank" holds an empty text).
package com.netease.localserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

final class ProtocolRoutes {
    static final String PREFIX = "/protocol/";
    private static final int TERMS_ID = 7;
    private static final int BLANK_ID = 8;

    private ProtocolRoutes() {
    }

    static String answer(String path, String query) throws JSONException {
        String file = path.substring(PREFIX.length());
        int dot = file.lastIndexOf('.');
        String name = dot < 0 ? file : file.substring(0, dot);
        int version = 1;
        if (query != null && query.startsWith("version=")) {
            version = Integer.parseInt(query.substring("version=".length()));
        }
        String text = text(name, version);
        if (text == null) {
            return new JSONObject().put("code", 404).put("status", "no agreement " + name).toString();
        }
        if (file.endsWith(".b64")) {
            return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        }
        JSONObject i18n = new JSONObject().put("unisdk_protocol_title", "Terms of Service")
                .put("unisdk_protocol_confirm", "OK").put("unisdk_protocol_accept", "I agree")
                .put("unisdk_protocol_reject", "I refuse");
        return new JSONObject().put("Id", version).put("VersionId", new JSONObject().put("Id", "blank".equals(name) ? BLANK_ID : TERMS_ID))
                .put("i18n", i18n)
                .put("FullTextBase64HttpsUrl", "http://127.0.0.1:" + LocalServer.PORT + PREFIX + name + ".b64?version=" + version)
                .put("Hash", md5(text)).toString();
    }

    private static String text(String name, int version) {
        if ("blank".equals(name)) {
            return "";
        }
        if (!"terms".equals(name)) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<h3>Terms of Service, version ").append(version).append("</h3>");
        String[] rules = {"Your account is yours alone: keep its sign-in details to yourself.",
                "The game keeps the data it needs to run your account, as the privacy policy tells.",
                "Purchases are final once the items have reached your account.",
                "Cheating, selling accounts and harming other players end your use of the game."};
        for (int i = 0; i < rules.length; i++) {
            sb.append("<p>").append(i + 1).append(". ").append(rules[i]).append("</p>");
        }
        return sb.append("<p>Questions: <a href=\"http://127.0.0.1:").append(LocalServer.PORT)
                .append("/web/support\">support</a></p>").toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
