/*
 * Models a response holding a building navigation tree: the data block lists buildings, each
 * building lists units, and each unit lists floors, every level named by a string. Walking it
 * means three nested loops, from floor_nav to unit_list to floor_list, and any of those lists may
 * be null when the source leaves it out, so each level needs its own null check.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class FloorNav {

    private String result_message;
    private DataBean data;
    private String result_code;

    public String getResult_message() {
        return result_message;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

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

    public static class DataBean {
        /**
         * Top of the tree; order is kept as given, since nothing here sorts it.
         */
        private List<FloorNavBean> floor_nav;

        public List<FloorNavBean> getFloor_nav() {
            return floor_nav;
        }

        public void setFloor_nav(List<FloorNavBean> floor_nav) {
            this.floor_nav = floor_nav;
        }

        public static class FloorNavBean {

            private String build_name;
            /**
             * Units belong to the building that holds this list; a unit carries no building name
             * of its own, so keep the parent when flattening the tree.
             */
            private List<UnitListBean> unit_list;

            public String getBuild_name() {
                return build_name;
            }

            public void setBuild_name(String build_name) {
                this.build_name = build_name;
            }

            public List<UnitListBean> getUnit_list() {
                return unit_list;
            }

            public void setUnit_list(List<UnitListBean> unit_list) {
                this.unit_list = unit_list;
            }

            public static class UnitListBean {
                private String unit_name;
                private List<FloorListBean> floor_list;

                public String getUnit_name() {
                    return unit_name;
                }

                public void setUnit_name(String unit_name) {
                    this.unit_name = unit_name;
                }

                public List<FloorListBean> getFloor_list() {
                    return floor_list;
                }

                public void setFloor_list(List<FloorListBean> floor_list) {
                    this.floor_list = floor_list;
                }

                public static class FloorListBean {
                    /**
                     * The leaf level holds only a name, with no id.
                     */
                    private String floor_name;

                    public String getFloor_name() {
                        return floor_name;
                    }

                    public void setFloor_name(String floor_name) {
                        this.floor_name = floor_name;
                    }
                }
            }
        }
    }
}
