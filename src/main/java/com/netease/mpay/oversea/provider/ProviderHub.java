/*
 * Hands out the SDK's cached stores, each bound to the context and game id given at construction.
 * Every public getter goes through createProvider, which maps a ProviderType to a store. LOGIN and
 * DEVICE come from getInstance factories, while HOST and SDK_CONFIG build a new object on every
 * call. Each getter casts the AuthProvider result back to its concrete store type, so the switch
 * case and the cast must name the same class.
 */
package com.netease.mpay.oversea.provider;

import android.content.Context;

import com.netease.mpay.oversea.cache.BindStateRepository;
import com.netease.mpay.oversea.cache.DeviceInfoCache;
import com.netease.mpay.oversea.cache.HostCache;
import com.netease.mpay.oversea.cache.LoginDataStore;
import com.netease.mpay.oversea.cache.LoginInfoStore;
import com.netease.mpay.oversea.image.AuthProvider;

public class ProviderHub {

    private Context context;
    private String gameId;

    public ProviderHub(Context ctx, String gid) {
        context = ctx;
        gameId = gid;
    }

    private enum ProviderType {
        DEVICE,
        LOGIN,
        ROLE,
        RECEIPT,
        HOST,
        SDK_CONFIG,
    }

    /**
     * RECEIPT has no case of its own, so it reaches default and yields null.
     */
    private AuthProvider createProvider(ProviderType type) {
        switch (type) {
            case LOGIN:
                return LoginInfoStore.getInstance(context, gameId);
            case ROLE:
                return new LoginDataStore(context, gameId);
            case DEVICE:
                return DeviceInfoCache.getInstance(context, gameId);
            case HOST:
                return new HostCache(context, gameId);
            case SDK_CONFIG:
                return new BindStateRepository(context, gameId);
            default:
                return null;
        }
    }

    public LoginInfoStore getLoginProvider() {
        return (LoginInfoStore) createProvider(ProviderType.LOGIN);
    }

    public DeviceInfoCache getDeviceProvider() {
        return (DeviceInfoCache) createProvider(ProviderType.DEVICE);
    }

    public HostCache getHostProvider() {
        return (HostCache) createProvider(ProviderType.HOST);
    }

    /**
     * The bind-state store is reached through the SDK_CONFIG type, not through a type of its own
     * name.
     */
    public BindStateRepository getBindStateProvider() {
        return (BindStateRepository) createProvider(ProviderType.SDK_CONFIG);
    }
}
