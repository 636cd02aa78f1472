/*
 * Holds four page-routing settings: an int page number, a server URL string and two flags. Values
 * are stored and returned unchanged, and unset fields read as 0, null and false.
 */
package com.by.smart.appkit.bean;

public class PageInfoBean {

    private int app_page;
    private boolean need_new_page;
    private String serv_url;
    private boolean show_value;

    public int getApp_page() {
        return app_page;
    }

    public String getServ_url() {
        return serv_url;
    }

    /**
     * Boolean getters use the is prefix, so need_new_page is read through isNeed_new_page.
     */
    public boolean isNeed_new_page() {
        return need_new_page;
    }

    public boolean isShow_value() {
        return show_value;
    }

    public void setApp_page(int app_page) {
        this.app_page = app_page;
    }

    public void setNeed_new_page(boolean need_new_page) {
        this.need_new_page = need_new_page;
    }

    public void setServ_url(String serv_url) {
        this.serv_url = serv_url;
    }

    public void setShow_value(boolean show_value) {
        this.show_value = show_value;
    }
}
