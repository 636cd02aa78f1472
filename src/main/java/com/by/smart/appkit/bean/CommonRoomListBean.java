/*
 * Nests four levels of holders: the reply, its data, the floor groups beside a page bean, and each
 * room inside a group. A room is reached by going from data to a group in floornav_house_list and
 * then into that group's house_list. Each getter returns the stored reference, so lists are shared
 * with whoever set them. Only the paging count is numeric; every room value is a string that stays
 * null when absent.
 */
package com.by.smart.appkit.bean;

import java.util.List;

/**
 * Reply of the common (non-Qing) room page list: data.page holds the paging counters and
 * data.floornav_house_list the build / unit / floor groups with their rooms. Unlike
 * QingRoomListBean the room ids and flags here arrive as strings.
 */
public class CommonRoomListBean {

    private DataBean data;
    private String result_code;
    private String result_message;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public String getResult_message() {
        return result_message;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public static class DataBean {

        /**
         * Null when never set, so check it before calling getData_count().
         */
        private PageBean page;
        /**
         * Groups keep the order they were set in; nothing here sorts them or merges groups that
         * share a floor name.
         */
        private List<FloornavHouseListBean> floornav_house_list;

        public PageBean getPage() {
            return page;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }

        public List<FloornavHouseListBean> getFloornav_house_list() {
            return floornav_house_list;
        }

        public void setFloornav_house_list(List<FloornavHouseListBean> floornav_house_list) {
            this.floornav_house_list = floornav_house_list;
        }

        /**
         * One group per build, unit and floor; its rooms share those three names, which no room
         * repeats in its own fields.
         */
        public static class FloornavHouseListBean {

            private String build_name;
            private String unit_name;
            private String floor_name;
            /**
             * May be null or empty; handle both before looping over the rooms.
             */
            private List<HouseListBean> house_list;

            public String getBuild_name() {
                return build_name;
            }

            public void setBuild_name(String build_name) {
                this.build_name = build_name;
            }

            public String getUnit_name() {
                return unit_name;
            }

            public void setUnit_name(String unit_name) {
                this.unit_name = unit_name;
            }

            public String getFloor_name() {
                return floor_name;
            }

            public void setFloor_name(String floor_name) {
                this.floor_name = floor_name;
            }

            public List<HouseListBean> getHouse_list() {
                return house_list;
            }

            public void setHouse_list(List<HouseListBean> house_list) {
                this.house_list = house_list;
            }

            public static class HouseListBean {

                /**
                 * A string, so "12" and "012" count as different ids; parse it before any numeric
                 * use or compare.
                 */
                private String id;
                private String door_name;
                /**
                 * house_type_id and housetype_name differ by one underscore, so check which getter
                 * is meant.
                 */
                private String house_type_id;
                private String housetype_name;
                /**
                 * status, abnormal_flag and privated are free strings with no values fixed here,
                 * so a check must match the exact text of the reply.
                 */
                private String status;
                private String abnormal_flag;
                private String privated;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getDoor_name() {
                    return door_name;
                }

                public void setDoor_name(String door_name) {
                    this.door_name = door_name;
                }

                public String getHouse_type_id() {
                    return house_type_id;
                }

                public void setHouse_type_id(String house_type_id) {
                    this.house_type_id = house_type_id;
                }

                public String getHousetype_name() {
                    return housetype_name;
                }

                public void setHousetype_name(String housetype_name) {
                    this.housetype_name = housetype_name;
                }

                public String getStatus() {
                    return status;
                }

                public void setStatus(String status) {
                    this.status = status;
                }

                public String getAbnormal_flag() {
                    return abnormal_flag;
                }

                public void setAbnormal_flag(String abnormal_flag) {
                    this.abnormal_flag = abnormal_flag;
                }

                public String getPrivated() {
                    return privated;
                }

                public void setPrivated(String privated) {
                    this.privated = privated;
                }
            }
        }

        /**
         * Holds only a total count; page number and size are not part of it.
         */
        public static class PageBean {

            /**
             * An int, so it is 0 both for an empty result and when the count is missing.
             */
            private int data_count;

            public int getData_count() {
                return data_count;
            }

            public void setData_count(int data_count) {
                this.data_count = data_count;
            }
        }
    }
}
