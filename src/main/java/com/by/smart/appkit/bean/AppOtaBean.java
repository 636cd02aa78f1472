/*
 * Holds a reply about an app update: a result code and message wrapping data that says whether an
 * update is needed. That data also describes the latest version with its description, download
 * path, version text, size and MD5 text. Every class only stores and returns fields, so comparing
 * versions, checking the MD5 and acting on the update flags all happen in callers.
 */
package com.by.smart.appkit.bean;

public class AppOtaBean {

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

        private LastVersionInfoBean last_version_info;
        /**
         * An int flag as received; no value is interpreted here, and it reads 0 until set.
         */
        private int need_update;

        public LastVersionInfoBean getLast_version_info() {
            return last_version_info;
        }

        public void setLast_version_info(LastVersionInfoBean last_version_info) {
            this.last_version_info = last_version_info;
        }

        public int getNeed_update() {
            return need_update;
        }

        public void setNeed_update(int need_update) {
            this.need_update = need_update;
        }

        public static class LastVersionInfoBean {

            /**
             * Also an int left uninterpreted; like need_update it defaults to 0 when never set.
             */
            private int force_update;
            private String update_desc;
            private String file_path;
            private String version;
            /**
             * Stored as an int, so it holds sizes up to 2147483647 in whatever unit the reply
             * uses.
             */
            private int file_size;
            /**
             * Text only; nothing here computes or compares a digest.
             */
            private String md5_data;

            public int getForce_update() {
                return force_update;
            }

            public void setForce_update(int force_update) {
                this.force_update = force_update;
            }

            public String getUpdate_desc() {
                return update_desc;
            }

            public void setUpdate_desc(String update_desc) {
                this.update_desc = update_desc;
            }

            public String getFile_path() {
                return file_path;
            }

            public void setFile_path(String file_path) {
                this.file_path = file_path;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public int getFile_size() {
                return file_size;
            }

            public void setFile_size(int file_size) {
                this.file_size = file_size;
            }

            public String getMd5_data() {
                return md5_data;
            }

            public void setMd5_data(String md5_data) {
                this.md5_data = md5_data;
            }
        }
    }
}
