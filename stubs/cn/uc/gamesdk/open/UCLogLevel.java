// Stand-in for the UC game SDK (sign-in and billing): a plain stand-in with only what HTChannel calls, not the real SDK.
package cn.uc.gamesdk.open;

public enum UCLogLevel {
    DEBUG, ERROR
}
