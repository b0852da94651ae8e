package com.netease.mpay.oversea.common.model;

/**
 * Base of the models the server's answers are parsed into.
 */
public class BaseModel {
    /**
     * The base accepts every answer. Subclasses override this to reject one.
     */
    public boolean isValid() {
        return true;
    }
}
