/*
 * Holds one string, ac_key, whose JSON key is fixed to the field's own name by a Gson annotation.
 */
package com.by.smart.appkit.bean;

import com.google.gson.annotations.SerializedName;

public class IRACBean {

    @SerializedName("ac_key")
    private String ac_key;

    public String getAc_key() {
        return ac_key;
    }

    public void setAc_key(String ac_key) {
        this.ac_key = ac_key;
    }
}
