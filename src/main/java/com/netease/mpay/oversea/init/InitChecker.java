/*
 * Gets the SDK ready before login calls. check runs prepare on a new thread and posts onReady or
 * onFailure to the main looper. prepare first fetches the game's server config into ChannelData
 * unless it is already loaded. It then reads the device record and registers the device with the
 * server only when no usable record exists. The server's device id is saved as the record name and
 * the game id as its value.
 */
package com.netease.mpay.oversea.init;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mpay.oversea.base.request.DeviceInfo;
import com.netease.mpay.oversea.cache.DeviceInfoCache;
import com.netease.mpay.oversea.common.ApiException;
import com.netease.mpay.oversea.common.RequestExecutor;
import com.netease.mpay.oversea.config.DeviceInitRequest;
import com.netease.mpay.oversea.config.GameConfig2;
import com.netease.mpay.oversea.config.GameConfigRequest;
import com.netease.mpay.oversea.core.ChannelData;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.KeyValueRecord;

/**
 * Makes the SDK ready to talk to the server: loads the game's server config once and registers
 * the device once (its record keeps the server's device id).
 */
public class InitChecker {
    public void check(final Activity activity, final SdkManager.ResultCallback onFailure, final Runnable onReady) {
        // The game id is read on the caller's thread before the worker starts.
        final String gameId = SdkManager.getInstance().getGameId();
        // Posting through the main looper means both callbacks run on the main thread whatever
        // thread called check.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    prepare(activity, gameId);
                    main.post(onReady);
                } catch (final ApiException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onFailure.onResult(e.code, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /** On a background thread; returns the device record. */
    public static synchronized KeyValueRecord prepare(Activity activity, String gameId) throws ApiException {
        // prepare is static synchronized, so concurrent calls run one after another and a later
        // call finds the config loaded and the record saved.
        ChannelData channelData = SdkManager.getChannelData();
        if (!channelData.isConfigLoaded()) {
            // If this fetch throws, the device step is skipped and the config stays unloaded, so
            // the next call tries again.
            channelData.setConfig(new RequestExecutor<GameConfig2>(activity, gameId).fetch(new GameConfigRequest(activity)));
        }
        DeviceInfoCache cache = new ProviderHub(activity, gameId).getDeviceProvider();
        KeyValueRecord record = cache.getRecord();
        // A record with an empty name counts as missing and triggers a new registration.
        if (record == null || TextUtils.isEmpty(record.name)) {
            DeviceInfo device = new RequestExecutor<DeviceInfo>(activity, gameId).fetch(new DeviceInitRequest());
            record = new KeyValueRecord();
            record.name = device.deviceId;
            record.value = gameId;
            cache.saveDeviceInfo(record);
        }
        // An existing record is returned as stored, with no server call.
        return record;
    }
}
