package com.netease.ntunisdk.base;

/**
 * A game controller event handed to the controller listener.
 */
public class PadEvent {
}
