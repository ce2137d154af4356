/*
 * Holds one purchase request and parses it from the JSON sent by native code. fromJson reads keys
 * in a fixed order, and the first missing or mistyped key stops parsing. When that happens, the
 * error text is shown to the user and fields read before the error keep their values. The
 * remaining fields stay at their defaults (null, 0 or false), and the partly filled object is
 * still returned.
 */
package com.garririx.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeInfo {
	public String productName;      // 商品名称
	public String productId;        // 商品ID
	public String orderId;          // 订单ID
	public int    curNum;           // 虚拟币
	public int    buyNum;           // 购买虚拟币
	public int    presentNum;       // 赠送虚拟币
	public int    price;            // 商品价格
	public int    serverId;             // 服务器ID
	public String serverName;       // 服务器名称
	public String playerId;         // 玩家ID
	public String playerName;       // 玩家名称
	public int    playerLevel;          // 玩家等级
	public String notifyUrl;		// 支付结果通知地址
	public String extData;          // CP自定义数据
	public int    vipLevel;         // VIP等级
	/**
	 * Defaults to false and changes only when the optional MothCard key is present.
	 */
	public boolean monthCard;       // 月卡

    public RechargeInfo() {
    	monthCard = false;
    }

	public static RechargeInfo fromJson( String jsonFormatData ) {
        RechargeInfo result = new RechargeInfo();

		try {
			JSONObject data = new JSONObject( jsonFormatData );
			result.productName   = data.getString ( "ProductName"  );
			result.productId     = data.getString ( "ProductID"    );
			result.orderId       = data.getString ( "OrderID"      );
			result.curNum        = data.getInt    ( "CurNum"       );
			result.buyNum        = data.getInt    ( "BuyNum"       );
			result.presentNum    = data.getInt    ( "PresentNum"   );
			result.price         = data.getInt    ( "Price"        );
			result.serverId      = data.getInt    ( "ServerID"     );
			result.serverName    = data.getString ( "ServerName"   );
			result.playerId      = data.getString ( "PlayerID"     );
			result.playerLevel   = data.getInt    ( "PlayerLevel"  );
			result.playerName    = data.getString ( "PlayerName"   );
			result.vipLevel      = data.getInt    ( "PlayerVipLevel" );
			result.notifyUrl     = data.getString ( "NotifyUrl"       );
			result.extData       = data.getString ( "ExtData"         );
			// MothCard counts as true only when its value is exactly 1; for example, 2 gives
			// false.
			if (data.has("MothCard")) {
				result.monthCard = data.getInt("MothCard") == 1;
			}
		} catch (JSONException e) {
			IBase.getInstance().getMQUtils().showMessage( e.toString() );
			e.printStackTrace();
		}

		return result;
	}
}
