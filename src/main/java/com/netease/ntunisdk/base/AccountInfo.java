package com.netease.ntunisdk.base;

/**
 * A player account as a friend, invitee or rank list reports it.
 */
public class AccountInfo {
}
