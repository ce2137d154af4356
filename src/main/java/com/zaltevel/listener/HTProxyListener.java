package com.zaltevel.listener;

import com.zaltevel.model.HTBaseEntity;

/**
 * The game's listener for channel results. Codes: 10 login ok (HTUser), 11 login failed
 * (HTError), 20 logout, 30 pay ok (HTPayResult), 31 pay failed or cancelled (HTError), 40 channel
 * exit confirmed.
 */
public interface HTProxyListener {

    /**
     * obj is null for 20 and 40, so check optCode before using it.
     */
    void onCallBack(int optCode, HTBaseEntity obj);
}
