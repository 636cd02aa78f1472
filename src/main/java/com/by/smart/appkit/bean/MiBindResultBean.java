/*
 * Carries a bind result as a success flag, an integer utc and two strings, cloudCert and
 * cloudSign, through plain getters and setters.
 */
package com.by.smart.appkit.bean;

public class MiBindResultBean {


    /**
     * Primitive fields default to 0 and false, so a result never filled reads as unsuccessful with
     * utc 0; as an int, utc holds at most 2147483647.
     */
    private int utc;
    private String cloudCert;
    private String cloudSign;
    private boolean success;

    public String getCloudCert() {
        return cloudCert;
    }

    public String getCloudSign() {
        return cloudSign;
    }

    public int getUtc() {
        return utc;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCloudCert(String cloudCert) {
        this.cloudCert = cloudCert;
    }

    public void setCloudSign(String cloudSign) {
        this.cloudSign = cloudSign;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUtc(int utc) {
        this.utc = utc;
    }
}
