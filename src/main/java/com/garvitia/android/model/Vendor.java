package com.garvitia.android.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

/**
 * A payment channel offered for one goods item. The icon bitmap is filled in by the SDK after the
 * icon at IconUrl is fetched or read from storage.
 */
public class Vendor {
    @SerializedName("Id") private String id;
    @SerializedName("Name") private String name;
    @SerializedName("Code") private String code;
    @SerializedName("GoodsCode") private String goodsCode;
    @SerializedName("IconUrl") private String iconUrl;
    private transient Bitmap imgBitmap;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getCode() { return code; }
    public String getGoodsCode() { return goodsCode; }
    public String getIconUrl() { return iconUrl; }
    public Bitmap getImgBitmap() { return imgBitmap; }
    public void setImgBitmap(Bitmap imgBitmap) { this.imgBitmap = imgBitmap; }
}
