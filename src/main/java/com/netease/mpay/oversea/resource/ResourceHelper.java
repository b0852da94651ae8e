package com.netease.mpay.oversea.resource;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
        // One instance per process, created on first use.
        if (instance == null) {
            instance = new ResourceHelper();
        }
        return instance;
    }

    public void init(Activity activity, String skinPath) {
        // Keeps the application context rather than the activity, so the process-wide instance
        // does not hold on to a finished activity. A null skinPath means no skin.
        context = activity.getApplicationContext();
        loader = new ResourceLoader(context);
        current = new Skin(skinPath);
    }

    public void reload() {
        // Does nothing before init. Otherwise it takes the skin path from the current settings,
        // which may differ from the path given to init.
        if (context != null) {
            loader = new ResourceLoader(context);
            current = new Skin(SdkManager.getSettings().skinPath);
        }
    }

    /** The id a resource has in the current skin; the app's own without a skin. */
    public int getId(int id) {
        return id;
    }

    public View inflate(Context context, int layout, ViewGroup parent, boolean attach) {
        return LayoutInflater.from(context).inflate(getId(layout), parent, attach);
    }

    public int getInteger(int id) {
        // Uses the context from init. Before init, context is null and this throws.
        return context.getResources().getInteger(getId(id));
    }

    /** An integer looked up by name; 0 when the app has none of that name. */
    public int getInteger(String name) {
        // getIdentifier answers 0 for no match, so 0 doubles as "none". An existing integer whose
        // value is 0 looks the same.
        int id = context.getResources().getIdentifier(name, "integer", context.getPackageName());
        return id == 0 ? 0 : context.getResources().getInteger(id);
    }

    /** A resource id looked up by name; 0 when the app has none of that name. */
    public int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public Resources getResources() {
        return context.getResources();
    }

    /** Only the skin's own icons are shown (no icons from the server); without a skin, false. */
    public boolean isLocalOnly() {
        return false;
    }

    public boolean isSkinReady() {
        // True whenever init or reload was given a non-null skin path.
        return current.webConfig != null;
    }

    /** The skin's font; null keeps the layout's. */
    public Typeface getTypeface() {
        return null;
    }

    public ResourceLoader getResourceLoader() {
        return loader;
    }

    public Skin getCurrent() {
        return current;
    }
}
