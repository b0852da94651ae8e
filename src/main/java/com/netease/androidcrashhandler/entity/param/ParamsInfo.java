package com.netease.androidcrashhandler.entity.param;

import org.json.JSONObject;

/**
 * The report parameters, as one JSON object.
 */
public class ParamsInfo {
    private final JSONObject mParamsJson = new JSONObject();

    /**
     * Returns the live object, so a caller's changes go straight into the report parameters.
     */
    public JSONObject getmParamsJson() {
        return mParamsJson;
    }
}
