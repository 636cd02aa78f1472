package com.by.smart.appkit.bean;

import java.io.Serializable;

/**
 * One key of an IR TV / set-top box remote. It is stored as the key of a match node, which travels
 * as a Serializable, so it is Serializable too.
 */
public class IRTVBean implements Serializable {

    private int id;
    private String name;
    private String display_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }
}
