/*
 * Describes one property together with how it is displayed: identifying ints, a mark and a name,
 * an access string, an int UI type with a PageInfoBean configuration, and the value type and
 * allowed values held as strings. The nested CommonPropBean is a separate, lighter holder that
 * pairs a mark and a name with a value of any type. Nothing in the code links the two classes or
 * validates any field.
 */
package com.by.smart.appkit.bean;

public class QingPropUiBean {

    private String access;
    private int id;

    private int piid;
    private String prop_mark;
    private String prop_name;
    private int siid;
    /**
     * Typed as PageInfoBean and null until setUi_conf_data is called.
     */
    private PageInfoBean ui_conf_data;
    /**
     * A bare int with no constants or range check here, so any value is accepted.
     */
    private int ui_type;
    /**
     * A single String, not a collection; any splitting into separate values is left to the code
     * that reads it.
     */
    private String value_list;
    private String value_type;
    public String getAccess() {
        return access;
    }

    public int getId() {
        return id;
    }

    public int getPiid() {
        return piid;
    }

    public String getProp_mark() {
        return prop_mark;
    }

    public String getProp_name() {
        return prop_name;
    }

    public int getSiid() {
        return siid;
    }

    public PageInfoBean getUi_conf_data() {
        return ui_conf_data;
    }

    public int getUi_type() {
        return ui_type;
    }

    public String getValue_list() {
        return value_list;
    }

    public String getValue_type() {
        return value_type;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPiid(int piid) {
        this.piid = piid;
    }

    public void setProp_mark(String prop_mark) {
        this.prop_mark = prop_mark;
    }

    public void setProp_name(String prop_name) {
        this.prop_name = prop_name;
    }

    public void setSiid(int siid) {
        this.siid = siid;
    }

    public void setUi_conf_data(PageInfoBean ui_conf_data) {
        this.ui_conf_data = ui_conf_data;
    }

    public void setUi_type(int ui_type) {
        this.ui_type = ui_type;
    }

    public void setValue_list(String value_list) {
        this.value_list = value_list;
    }

    public void setValue_type(String value_type) {
        this.value_type = value_type;
    }

    public static class CommonPropBean{
        private String mark;
        private String name;
        /**
         * Object-typed, so readers must check the runtime type before casting.
         */
        private Object value;

        public String getMark() {
            return mark;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }

        public void setMark(String mark) {
            this.mark = mark;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }
}
