package com.zaltevel.model;

/**
 * One pay as the game asks for it. The amount charged is price x count.
 */
public class HTPayInfo {

    /**
     * Example: price 6, count 2 charges 12; with rate 10, 6 gives 60 coins.
     */
    public int price;
    /** Coins per unit of price. */
    public int rate;
    public int count;
    public int fixedCount;
    public String productName;
    public String productId;
    public String serverId;
    public String coinName;
    /** The pay notification address handed to the channel, may be null. */
    public String callbackUrl;
    public String productDesc;
    public String cpOrderId;
    /** The game's extra data (JSON), sent to the HT server as extinfo. */
    public String cpExtendInfo;

    /**
     * Twelve positional arguments with long runs of Strings, so swapped arguments still compile.
     * Keep the order exactly as declared.
     */
    public HTPayInfo(int price, int rate, int count, int fixedCount, String productName,
            String productId, String serverId, String coinName, String callbackUrl,
            String productDesc, String cpOrderId, String cpExtendInfo) {
        this.price = price;
        this.rate = rate;
        this.count = count;
        this.fixedCount = fixedCount;
        this.productName = productName;
        this.productId = productId;
        this.serverId = serverId;
        this.coinName = coinName;
        this.callbackUrl = callbackUrl;
        this.productDesc = productDesc;
        this.cpOrderId = cpOrderId;
        this.cpExtendInfo = cpExtendInfo;
    }
}
