package com.netease.unisdk.gmbridge5.imgupload;

/**
 * uploadImg calls this on the UI thread, once per upload.
 */
public interface IUploadFinishListener {
    /**
     * @param fid      the server's id of the uploaded image, empty when the upload failed
     * @param callback the page's js function that waits for it
     */
    void onFinish(String fid, String callback);
}
