package com.netease.ntunisdk.base;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Started by ntShowRewardView: hands the request to the SDK's showRewardView hook and finishes.
 * The intent carries no reward types, so the hook gets an empty list; it answers through
 * showViewFinished.
 */
public class RewardVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((SdkBase) SdkMgr.getInst()).showRewardView(new ArrayList<String>());
        // Finishes at once, so the hook must not depend on this activity staying alive.
        finish();
    }
}
