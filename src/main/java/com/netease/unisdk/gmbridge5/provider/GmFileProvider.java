package com.netease.unisdk.gmbridge5.provider;

import android.support.v4.content.FileProvider;

/**
 * The bridge's own FileProvider (authority "<package>.gmbridge.fileprovider", paths in
 * xml/gm_provider_paths), so it does not clash with an app's FileProvider entry.
 */
public class GmFileProvider extends FileProvider {
}
