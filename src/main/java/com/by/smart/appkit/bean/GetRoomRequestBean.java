/*
 * Holds request parameters: a project id, four location name strings from building down to door, a
 * house type id, and a nested PageBean for paging. Nothing here validates the values or supplies
 * defaults beyond Java's 0 and null. A caller filling only some fields leaves the rest at those
 * defaults.
 */
package com.by.smart.appkit.bean;

public class GetRoomRequestBean {

    private int project_id;
    private String build_name;
    private String unit_name;
    private String floor_name;
    private String door_name;
    private int house_type_id;
    /**
     * Stays null until a PageBean is set, so paging values exist only if the caller creates and
     * attaches one.
     */
    private PageBean page;

    public String getBuild_name() {
        return build_name;
    }

    public String getDoor_name() {
        return door_name;
    }

    public String getFloor_name() {
        return floor_name;
    }

    public int getHouse_type_id() {
        return house_type_id;
    }

    public PageBean getPage() {
        return page;
    }

    public int getProject_id() {
        return project_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setBuild_name(String build_name) {
        this.build_name = build_name;
    }

    public void setDoor_name(String door_name) {
        this.door_name = door_name;
    }

    public void setFloor_name(String floor_name) {
        this.floor_name = floor_name;
    }

    public void setHouse_type_id(int house_type_id) {
        this.house_type_id = house_type_id;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    /**
     * Both values start at 0 if not set. Nothing here says whether page_index counts from 0 or 1,
     * so callers should set both explicitly.
     */
    public static class PageBean {
        private int page_index;
        private int page_size;

        public int getPage_index() {
            return page_index;
        }

        public int getPage_size() {
            return page_size;
        }

        public void setPage_index(int page_index) {
            this.page_index = page_index;
        }

        public void setPage_size(int page_size) {
            this.page_size = page_size;
        }
    }
}
