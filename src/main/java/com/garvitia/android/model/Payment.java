/*
 * A plain mutable holder with no parsing or checks. Every field starts null and changes only
 * through its setter, except BoilerplateMain_, which is assigned directly.
 */
package com.garvitia.android.model;

import custom.BoilerplateMain;

/**
 * One top-up: the game's order and character, the goods, and the store's purchase once made.
 * BoilerplateMain_ carries the payment reference the vendor load returned.
 */
public class Payment {
    /**
     * Public and without accessors, unlike every other field, so callers read and assign it
     * directly.
     */
    public BoilerplateMain BoilerplateMain_;

    /**
     * vendorId and userId are plain strings; this class does not check that they are set before
     * use.
     */
    private String vendorId;
    private String userId;
    private String gameOrderId;
    private String serverId;
    private String serverName;
    /**
     * The character level is held as a string, so any numeric level is converted by the caller.
     */
    private String characterLevel;
    private String characterId;
    private String inGameName;
    private String goodsId;
    private String goodsName;
    /**
     * customParameters is an opaque string that this class passes through unchanged.
     */
    private String customParameters;
    private String sku;
    /**
     * orderId and gameOrderId are distinct fields; nothing here links or compares them.
     */
    private String orderId;
    private String purchaseToken;
    /**
     * purchaseDate is held as a string; nothing here parses or formats it.
     */
    private String purchaseDate;

    public String getVendorId() { return vendorId; }
    public void setVendorId(String vendorId) { this.vendorId = vendorId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getGameOrderId() { return gameOrderId; }
    public void setGameOrderId(String gameOrderId) { this.gameOrderId = gameOrderId; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getCharacterLevel() { return characterLevel; }
    public void setCharacterLevel(String characterLevel) { this.characterLevel = characterLevel; }
    public String getCharacterId() { return characterId; }
    public void setCharacterId(String characterId) { this.characterId = characterId; }
    public String getInGameName() { return inGameName; }
    public void setInGameName(String inGameName) { this.inGameName = inGameName; }
    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public String getGoodsName() { return goodsName; }
    public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
    public String getCustomParameters() { return customParameters; }
    public void setCustomParameters(String customParameters) { this.customParameters = customParameters; }
    public String getSku() { return sku; }
    public void setSku(String sku) { this.sku = sku; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getPurchaseToken() { return purchaseToken; }
    public void setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; }
    public String getPurchaseDate() { return purchaseDate; }
    public void setPurchaseDate(String purchaseDate) { this.purchaseDate = purchaseDate; }
}
