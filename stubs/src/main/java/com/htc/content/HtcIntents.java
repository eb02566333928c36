/*
 * Stand-in for the vendor's intent name constants, which this host lacks: the five fields that
 * the library's HtcIntents reads by reflection.
 */
package com.htc.content;

public class HtcIntents {
    public static final String ACTION_QUICKBOOT_POWEROFF = "com.htc.intent.action.QUICKBOOT_POWEROFF";
    public static final String ACTION_QUICKBOOT_POWERON = "com.htc.intent.action.QUICKBOOT_POWERON";
    public static final String ACTION_COVER_CLOSED = "com.htc.intent.action.COVER_CLOSED";
    public static final String EXTRA_COVER_NORTH = "com.htc.intent.extra.COVER_NORTH";
    public static final String EXTRA_COVER_STATE = "com.htc.intent.extra.COVER_STATE";
}
