package com.netease.mpay.oversea.image;

/**
 * Base of the picture stores: the directory they save into.
 */
public class ImageStoreBase {
    /**
     * Final, so a store never changes directory.
     */
    protected final String filePath;

    public ImageStoreBase(String filePath) {
        this.filePath = filePath;
    }
}
