package com.by.smart.appkit.bean;

/**
 * data of a failed IR code check (result_code 8104): the kfid the device should use.
 */
public class CheckIRBean {

    private String kfid;

    public String getKfid() {
        return kfid;
    }

    public void setKfid(String kfid) {
        this.kfid = kfid;
    }
}
