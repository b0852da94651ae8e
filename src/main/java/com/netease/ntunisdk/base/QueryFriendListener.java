/*
 * Callbacks the game implements for friend, invitee, account and inviter queries. The SDK's
 * GL-thread and UI-thread tasks call them with each result.
 */
package com.netease.ntunisdk.base;

import java.util.List;

public interface QueryFriendListener {
    void applyFriendFinished(boolean isSuccess);
    void queryFriendListFinished(List<AccountInfo> friendList);
    void queryFriendListInGameFinished(List<AccountInfo> friendList);
    void queryAvailablesInviteesFinished(List<AccountInfo> inviteeList);
    void queryMyAccountFinished(AccountInfo myAccount);
    void isDarenUpdatedFinished(boolean isOk);
    void inviteFriendListFinished(List<String> result);
    void inviterListFinished(List<AccountInfo> result);
}
