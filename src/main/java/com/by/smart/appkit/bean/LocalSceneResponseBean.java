/*
 * Holds a response listing local scenes: a result code and message, and a data part with a done
 * flag and a list of scene entries. Each entry gives a scene's gateway did, id, name, status,
 * linkage sync status, project and scene type. It mirrors LocalLinkageModel in shape, but its
 * entry class implements no serialization interface.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class LocalSceneResponseBean {

    private String result_code;
    private String result_message;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private boolean done;
        /**
         * Null until set. The getter returns the stored list itself, so changes made through it
         * show up in this bean.
         */
        private List<HouseLocalSceneListBean> house_local_scene_list;

        public boolean isDone() {
            return done;
        }

        public void setDone(boolean done) {
            this.done = done;
        }

        public List<HouseLocalSceneListBean> getHouse_local_scene_list() {
            return house_local_scene_list;
        }

        public void setHouse_local_scene_list(List<HouseLocalSceneListBean> house_local_scene_list) {
            this.house_local_scene_list = house_local_scene_list;
        }

        /**
         * Implements neither Serializable nor Parcelable, unlike the linkage entries. Primitive
         * fields read as 0 or false when unset, and gateway_did, local_us_id and localscene_name
         * read as null.
         */
        public static class HouseLocalSceneListBean {

            private boolean changed;
            private String gateway_did;
            private int houselocalscene_id;
            /**
             * Named linkage_sync_status here, while the linkage entries use
             * locallinkage_sync_status, so code handling both kinds has to call the matching
             * getter.
             */
            private int linkage_sync_status;
            private String local_us_id;
            private String localscene_name;
            private int localscene_status;
            private int project_id;
            private int scene_type;

            public boolean isChanged() {
                return changed;
            }

            public void setChanged(boolean changed) {
                this.changed = changed;
            }

            public String getGateway_did() {
                return gateway_did;
            }

            public void setGateway_did(String gateway_did) {
                this.gateway_did = gateway_did;
            }

            public int getHouselocalscene_id() {
                return houselocalscene_id;
            }

            public void setHouselocalscene_id(int houselocalscene_id) {
                this.houselocalscene_id = houselocalscene_id;
            }

            public int getLinkage_sync_status() {
                return linkage_sync_status;
            }

            public void setLinkage_sync_status(int linkage_sync_status) {
                this.linkage_sync_status = linkage_sync_status;
            }

            public String getLocal_us_id() {
                return local_us_id;
            }

            public void setLocal_us_id(String local_us_id) {
                this.local_us_id = local_us_id;
            }

            public String getLocalscene_name() {
                return localscene_name;
            }

            public void setLocalscene_name(String localscene_name) {
                this.localscene_name = localscene_name;
            }

            public int getLocalscene_status() {
                return localscene_status;
            }

            public void setLocalscene_status(int localscene_status) {
                this.localscene_status = localscene_status;
            }

            public int getProject_id() {
                return project_id;
            }

            public void setProject_id(int project_id) {
                this.project_id = project_id;
            }

            public int getScene_type() {
                return scene_type;
            }

            public void setScene_type(int scene_type) {
                this.scene_type = scene_type;
            }
        }
    }
}
