/*
 * Holds a paged listing result. Beside the result code and message, DataBean carries a PageBean
 * with paging counters and a list of FloornavHouseListBean groups, each naming a build, unit,
 * floor and door and holding HouseListBean entries. All classes are mutable holders that derive
 * and check nothing, so paging numbers and nested lists are exactly what was last set. Walking
 * data, then floornav_house_list, then house_list needs a null check at each level, because no
 * field has a default.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class QingRoomListBean {

    private DataBean data;
    private String result_code;
    private String result_message;

    public DataBean getData() {
        return data;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getResult_message() {
        return result_message;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public static class DataBean {

        /**
         * Stored beside the list rather than computed from it, so its counts are never checked
         * against the size of floornav_house_list.
         */
        private PageBean page;
        private List<FloornavHouseListBean> floornav_house_list;

        public List<FloornavHouseListBean> getFloornav_house_list() {
            return floornav_house_list;
        }

        public PageBean getPage() {
            return page;
        }

        public void setFloornav_house_list(List<FloornavHouseListBean> floornav_house_list) {
            this.floornav_house_list = floornav_house_list;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }

        /**
         * door_name and house_type_id appear both here and on each HouseListBean; the two copies
         * are independent and may differ.
         */
        public static class FloornavHouseListBean {

            private String build_name;
            private String door_name;
            private String floor_name;
            private int house_type_id;
            private String unit_name;
            private List<HouseListBean> house_list;

            public String getBuild_name() {
                return build_name;
            }

            public String getDoor_name() {
                return door_name;
            }

            public String getFloor_name() {
                return floor_name;
            }

            public List<HouseListBean> getHouse_list() {
                return house_list;
            }

            public int getHouse_type_id() {
                return house_type_id;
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

            public void setHouse_list(List<HouseListBean> house_list) {
                this.house_list = house_list;
            }

            public void setHouse_type_id(int house_type_id) {
                this.house_type_id = house_type_id;
            }

            public void setUnit_name(String unit_name) {
                this.unit_name = unit_name;
            }

            /**
             * Leaf entry for one house; house_scene_status is an unconstrained int, and any id
             * left unset reads as 0.
             */
            public static class HouseListBean {

                private String door_name;
                private int house_id;
                private int house_scene_status;
                private int house_type_id;
                private String housetype_name;
                private int project_id;

                public String getDoor_name() {
                    return door_name;
                }

                public int getHouse_id() {
                    return house_id;
                }

                public int getHouse_scene_status() {
                    return house_scene_status;
                }

                public int getHouse_type_id() {
                    return house_type_id;
                }

                public String getHousetype_name() {
                    return housetype_name;
                }

                public int getProject_id() {
                    return project_id;
                }

                public void setDoor_name(String door_name) {
                    this.door_name = door_name;
                }

                public void setHouse_id(int house_id) {
                    this.house_id = house_id;
                }

                public void setHouse_scene_status(int house_scene_status) {
                    this.house_scene_status = house_scene_status;
                }

                public void setHouse_type_id(int house_type_id) {
                    this.house_type_id = house_type_id;
                }

                public void setHousetype_name(String housetype_name) {
                    this.housetype_name = housetype_name;
                }

                public void setProject_id(int project_id) {
                    this.project_id = project_id;
                }
            }
        }

        /**
         * Stores four paging ints as given. Nothing here fixes whether page_index starts at 0 or
         * 1, or recomputes page_count from data_count and page_size, so code asking for a next
         * page has to compare page_index with page_count under whatever convention produced them.
         */
        public static class PageBean {

            /**
             * All four default to 0, so an unset PageBean reads as page 0 of 0 with page_size 0,
             * and dividing by page_size without a check would throw ArithmeticException.
             */
            private int data_count;
            private int page_count;
            private int page_index;
            private int page_size;

            public int getData_count() {
                return data_count;
            }

            public int getPage_count() {
                return page_count;
            }

            public int getPage_index() {
                return page_index;
            }

            public int getPage_size() {
                return page_size;
            }

            public void setData_count(int data_count) {
                this.data_count = data_count;
            }

            public void setPage_count(int page_count) {
                this.page_count = page_count;
            }

            public void setPage_index(int page_index) {
                this.page_index = page_index;
            }

            public void setPage_size(int page_size) {
                this.page_size = page_size;
            }
        }
    }
}
