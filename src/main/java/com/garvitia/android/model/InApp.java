/*
 * Gson fills id, name and icon URL from the Id, Name and IconUrl keys. imgBitmap is transient, so
 * Gson skips it, and it stays null until setImgBitmap is called.
 */
package com.garvitia.android.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

/**
 * An in-app item of one vendor, with its icon once fetched.
 */
public class InApp {
    @SerializedName("Id") private String id;
    @SerializedName("Name") private String name;
    @SerializedName("IconUrl") private String iconUrl;
    private transient Bitmap imgBitmap;

    public String getName() { return name; }
    public String getIconUrl() { return iconUrl; }
    public Bitmap getImgBitmap() { return imgBitmap; }
    public void setImgBitmap(Bitmap imgBitmap) { this.imgBitmap = imgBitmap; }
}
