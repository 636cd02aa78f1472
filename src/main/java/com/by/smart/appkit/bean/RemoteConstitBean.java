/*
 * Serializable holder for seven values: brand and category as int codes, each with its display
 * name, plus city_id, iptv_brand and sp_id. It has no logic, and nothing keeps the names
 * consistent with their codes.
 */
package com.by.smart.appkit.bean;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java derives one from the class structure. Adding, removing or
 * retyping a field changes that value, and instances serialized before the change then fail to
 * deserialize.
 */
public class RemoteConstitBean implements Serializable {

    private int brand;
    private String brandName;
    private int category;
    private String categoryName;
    private int city_id;
    private int iptv_brand;
    private int sp_id;

    public int getBrand() {
        return brand;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getCategory() {
        return category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCity_id() {
        return city_id;
    }

    public int getIptv_brand() {
        return iptv_brand;
    }

    public int getSp_id() {
        return sp_id;
    }

    public void setBrand(int brand) {
        this.brand = brand;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setIptv_brand(int iptv_brand) {
        this.iptv_brand = iptv_brand;
    }

    public void setSp_id(int sp_id) {
        this.sp_id = sp_id;
    }
}
