// Stand-in for the UC game SDK (sign-in and billing): a plain stand-in with only what HTChannel calls, not the real SDK.
package cn.uc.gamesdk.open;

/**
 * Answer of an SDK call: a status code and its data.
 */
public interface UCCallbackListener<T> {

    void callback(int code, T data);
}
