/*
 * Error entity passed to the game's listener. It has fixed codes and messages for login failure or
 * cancel and pay failure or cancel, and code "-1" for messages taken from exceptions or network
 * failures.
 */
package com.zaltevel.model;

/**
 * An error with a code and a message for the player.
 */
public class HTError extends HTBaseEntity {

    public String code;
    public String message;

    public HTError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Used wherever an exception or network failure supplies only a message.
     */
    public static HTError getCustomError(String msg) {
        return new HTError("-1", msg);
    }

    public static HTError getLoginFailError() {
        return new HTError("1001", "登录失败");
    }

    public static HTError getLoginCancelError() {
        return new HTError("1002", "取消登录");
    }

    public static HTError getPayFailError() {
        return new HTError("2001", "支付失败");
    }

    public static HTError getPayCancelError() {
        return new HTError("2002", "取消支付");
    }

    @Override
    public String toString() {
        return "HTError{code=" + code + ", message=" + message + "}";
    }
}
