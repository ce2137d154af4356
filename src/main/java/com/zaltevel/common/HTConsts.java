package com.zaltevel.common;

/**
 * SDK-wide switches.
 */
public class HTConsts {

    /**
     * Debug mode: UC debug logging, and every pay is charged 1.
     */
    public static boolean HTSDK_DEBUG = false;
}
