// Stand-in for the LINE Game SDK (LGCoreLiteSocialGraphListener) in this project.
package com.linecorp.lgcorelite.listener;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

public interface LGCoreLiteSocialGraphListener {
    void onGetMyFriendsAsyncComplete(int status, String statusMsg, Users users);

    void onGetMyGameFriendsAsyncComplete(int status, String statusMsg, Users users);

    void onGetMyNonGameFriendsAsyncComplete(int status, String statusMsg, Users users);

    void onGetMyProfileAsyncComplete(int status, String statusMsg, Profile profile);

    void onGetProfilesAsyncComplete(int status, String statusMsg, Users users);

    void onIsAuthValidAsyncComplete(int status, String statusMsg, boolean isValid);

    void onSendMessageAsyncComplete(int status, String statusMsg);
}
