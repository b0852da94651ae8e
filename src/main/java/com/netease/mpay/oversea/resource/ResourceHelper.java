package com.netease.mpay.oversea.resource;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.netease.mpay.oversea.core.SdkManager;

/**
 * Where the SDK's resources come from: the app's own, and the game's skin path if it set one.
 */
public class ResourceHelper {
    public static class ResourceLoader {
        public final AssetManager assets;
        public final Resources resources;

        ResourceLoader(Context context) {
            assets = context.getAssets();
            resources = context.getResources();
        }
    }

    public static class Skin {
        /** The skin directory the SDK's web pages may read, or null without a skin. */
        public final String webConfig;

        Skin(String webConfig) {
            this.webConfig = webConfig;
        }
    }

    private static ResourceHelper instance;
    private Context context;
    private ResourceLoader loader;
    private Skin current = new Skin(null);

    public static synchronized ResourceHelper getInstance() {
        if (instance == null) {
            instance = new ResourceHelper();
        }
        return instance;
    }

    public void init(Activity activity, String skinPath) {
        context = activity.getApplicationContext();
        loader = new ResourceLoader(context);
        current = new Skin(skinPath);
    }

    public void reload() {
        if (context != null) {
            loader = new ResourceLoader(context);
            current = new Skin(SdkManager.getSettings().skinPath);
        }
    }

    public ResourceLoader getResourceLoader() {
        return loader;
    }

    public Skin getCurrent() {
        return current;
    }
}
