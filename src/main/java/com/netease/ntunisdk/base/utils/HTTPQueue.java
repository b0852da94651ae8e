package com.netease.ntunisdk.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A named request queue ("UniSDK", "PAY"). Items are sent in order on one background worker
 * thread. When an item has keyRSA, the body that is sent is Crypto.rsaEncrypt(body, keyRSA), i.e.
 * the Base64 text of the RSA blocks of the UTF-8 body, with Content-Type text/plain; the plain
 * body is never sent. An I/O failure is retried (at most MAX_TRIES sends per pass, RETRY_DELAY_MS
 * apart, each retry taking one from leftRetry); the reply text, or "" after the last failure, goes
 * to item.callback, else the queue's default callback. An item whose callback returns true is
 * held, while leftRetry stays above 0, until checkResend() queues it again.
 */
public class HTTPQueue {
    private static final String TAG = "UniSDK HTTPQueue";
    private static final int MAX_TRIES = 3;
    private static final long RETRY_DELAY_MS = 300;
    /**
     * One queue per name for the life of the process, made on first getInstance.
     */
    private static final Map<String, HTTPQueue> queues = new HashMap<>();

    private final String name;
    private HTTPCallback defaultCallback;
    private ExecutorService worker;
    /**
     * Items a callback asked to resend; emptied only by checkResend and close.
     */
    private final List<QueueItem> held = new ArrayList<>();

    public static class QueueItem {
        /**
         * send uppercases the method; only POST writes a body, so with any other method the body
         * is not sent.
         */
        public String method = "GET";
        public String url;
        public String keyRSA;
        public String transParam;
        /** Every item is sent in order on the worker; the flag is kept as callers set it. */
        public boolean bSync;
        /**
         * One budget for both I/O retries and resends; an item at 0 is neither retried nor held.
         */
        public int leftRetry;
        public HTTPCallback callback;
        String body;
        String contentType;
        Map<String, String> headers;

        public void setBody(String body) {
            this.body = body;
            // Each setBody overload also sets the Content-Type, so the last call decides it.
            this.contentType = "application/json; charset=UTF-8";
        }

        /** Form-encodes the pairs (UTF-8) in the map's order. */
        public void setBody(Map<String, String> pairs) {
            StringBuilder sb = new StringBuilder();
            try {
                for (Map.Entry<String, String> e : pairs.entrySet()) {
                    if (sb.length() > 0) sb.append('&');
                    // A null value is sent as an empty value ("k="); a null key throws.
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException ignored) {
            }
            this.body = sb.toString();
            this.contentType = "application/x-www-form-urlencoded; charset=UTF-8";
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }

    private HTTPQueue(String name) {
        this.name = name;
    }

    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue q = queues.get(name);
        if (q == null) {
            q = new HTTPQueue(name);
            queues.put(name, q);
        }
        return q;
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    /**
     * ctx is not kept; only the default callback is set, and a later init replaces it.
     */
    public synchronized void init(Context ctx, HTTPCallback defaultCallback) {
        this.defaultCallback = defaultCallback;
    }

    public synchronized void addItem(final QueueItem item) {
        // Made on first use and again after close, so a closed queue accepts items anew.
        if (worker == null) worker = Executors.newSingleThreadExecutor();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                process(item);
            }
        });
    }

    /** Queues again every item held after a failed or refused reply. */
    public synchronized void checkResend() {
        // Copied and cleared first, so an item held again after this pass waits for the next
        // checkResend.
        List<QueueItem> again = new ArrayList<>(held);
        held.clear();
        for (QueueItem item : again) addItem(item);
    }

    /** Stops the worker; queued and held items are dropped. */
    public synchronized void close() {
        // shutdownNow interrupts a retry sleep, which ends that item without any callback.
        if (worker != null) worker.shutdownNow();
        worker = null;
        held.clear();
    }

    private void process(QueueItem item) {
        String result = null;
        // tries counts sends in this pass, at most MAX_TRIES, fewer when leftRetry runs out:
        // leftRetry 1 allows 2 sends.
        for (int tries = 1; ; tries++) {
            try {
                result = send(item);
                break;
            } catch (Exception e) {
                UniSdkUtils.w(TAG, name + " " + item.url + " failed: " + e + ", leftRetry=" + item.leftRetry);
                if (item.leftRetry <= 0 || tries >= MAX_TRIES) break;
                item.leftRetry--;
                try {
                    Thread.sleep(RETRY_DELAY_MS);
                } catch (InterruptedException ie) {
                    return; // closed
                }
            }
        }
        HTTPCallback cb;
        // Read under the lock because init may change the default callback from another thread.
        synchronized (this) {
            cb = item.callback != null ? item.callback : defaultCallback;
        }
        if (cb == null) {
            UniSdkUtils.d(TAG, name + " no callback, result=" + result);
            return;
        }
        // A failed send reaches the callback as ""; holding takes one more from leftRetry, on top
        // of what I/O retries used.
        if (cb.processResult(result == null ? "" : result, item.transParam) && item.leftRetry > 0) {
            item.leftRetry--;
            synchronized (this) {
                // A queue closed meanwhile does not hold the item, so close leaves nothing to
                // resend.
                if (worker != null) held.add(item);
            }
        }
    }

    private static String send(QueueItem item) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(item.url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(item.method == null ? "GET" : item.method.toUpperCase());
            String body = item.body;
            String type = item.contentType;
            // Only a non-null body with a key is encrypted, and its Content-Type becomes
            // text/plain.
            if (body != null && !TextUtils.isEmpty(item.keyRSA)) {
                body = Crypto.rsaEncrypt(body, item.keyRSA);
                type = "text/plain; charset=UTF-8";
            }
            // Caller headers are set after this, so a header named Content-Type replaces the one
            // set here.
            if (type != null) conn.setRequestProperty("Content-Type", type);
            if (item.headers != null) {
                for (Map.Entry<String, String> h : item.headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (body != null && "POST".equalsIgnoreCase(item.method)) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // A status of 400 or above makes getInputStream throw, which counts as an I/O failure
            // and is retried.
            return NetUtil.readBody(conn.getInputStream(), true);
        } finally {
            conn.disconnect();
        }
    }
}
