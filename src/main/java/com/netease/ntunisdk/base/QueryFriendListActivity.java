/*
 * Reads the INVITE_QUERY_TYPE extra to pick one of three SdkBase calls, passing that call its
 * other extras as arguments. No view is set, and finish() ends every path, so the activity does
 * nothing visible.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;

/**
 * Started by ntInviteFriendList, ntQueryInviterList and ntDeleteInviters: hands the request to
 * the SDK's hook for its query type and finishes. The hooks answer through inviteFriendListFinished
 * and inviterListFinished.
 */
public class QueryFriendListActivity extends Activity {

    public static final String INVITE_QUERY_TYPE_FIELD = "INVITE_QUERY_TYPE";
    public static final String INVITE_TYPE_FIELD = "INVITE_TYPE";
    public static final String INVITE_INTRO_FIELD = "INVITE_INTRO";
    public static final String DEL_UIDS_FIELD = "DEL_UIDS";

    public static final int INVITE_SEND_LIST = 1;
    public static final int INVITE_RCV_LIST = 2;
    public static final int INVITE_DEL_RCV_LIST = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on SdkMgr.init having run first, so that getInst returns the login channel.
        SdkBase sdk = (SdkBase) SdkMgr.getInst();
        Intent intent = getIntent();
        // If the extra is missing, the value is 0. That matches no type and falls to the error
        // log.
        int queryType = intent.getIntExtra(INVITE_QUERY_TYPE_FIELD, 0);
        if (queryType == INVITE_SEND_LIST) {
            // If either string extra is absent, it is passed as null.
            sdk.inviteFriendList(intent.getStringExtra(INVITE_TYPE_FIELD), intent.getStringExtra(INVITE_INTRO_FIELD));
        } else if (queryType == INVITE_RCV_LIST) {
            sdk.queryInviterList();
        } else if (queryType == INVITE_DEL_RCV_LIST) {
            sdk.deleteInviters(Arrays.asList(intent.getStringArrayExtra(DEL_UIDS_FIELD)));
        } else {
            UniSdkUtils.e("UniSDK Base", "QueryFriendListActivity: unknown query type " + queryType);
        }
        finish();
    }
}
