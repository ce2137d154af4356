// Stand-in for the UC game SDK (sign-in and billing): a plain stand-in with only what HTChannel calls, not the real SDK.
package cn.uc.gamesdk.exception;

/**
 * Thrown when a call gets no activity.
 */
public class UCMissActivityException extends Exception {
}
