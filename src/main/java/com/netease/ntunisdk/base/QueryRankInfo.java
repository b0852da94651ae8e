package com.netease.ntunisdk.base;

/**
 * The game's rank query; channels read what they need from it.
 */
public class QueryRankInfo {
}
