/*
 * Holds a result envelope whose DataBean carries two file descriptors, conf_info and
 * device_conf_info, plus an is_latest_conf flag. Each descriptor bundles a file id, an md5 string,
 * a prop id and a url, all stored as given, with no hashing or checking done here. The flag is a
 * primitive boolean, so an unset value reads false.
 */
package com.by.smart.appkit.bean;

public class SevenInchVersionBean {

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
        private ConfInfoBean conf_info;
        private DeviceConfInfoBean device_conf_info;
        private boolean is_latest_conf;

        public ConfInfoBean getConf_info() {
            return conf_info;
        }

        public DeviceConfInfoBean getDevice_conf_info() {
            return device_conf_info;
        }

        /**
         * The name isIs_latest_conf comes from putting the boolean getter prefix is in front of
         * the field name is_latest_conf, and it pairs with setIs_latest_conf.
         */
        public boolean isIs_latest_conf() {
            return is_latest_conf;
        }

        public void setConf_info(ConfInfoBean conf_info) {
            this.conf_info = conf_info;
        }

        public void setDevice_conf_info(DeviceConfInfoBean device_conf_info) {
            this.device_conf_info = device_conf_info;
        }

        public void setIs_latest_conf(boolean is_latest_conf) {
            this.is_latest_conf = is_latest_conf;
        }

        /**
         * ConfInfoBean and DeviceConfInfoBean declare the same four fields but are distinct types,
         * so one cannot be assigned to the other's field; moving data between them means copying
         * each value across.
         */
        public static class ConfInfoBean {
            private int file_id;
            /**
             * Until set, md5 and url read null and file_id and prop_id read 0, so a descriptor
             * that was never filled looks like file 0 with no url.
             */
            private String md5;
            private int prop_id;
            private String url;

            public int getFile_id() {
                return file_id;
            }

            public String getMd5() {
                return md5;
            }

            public int getProp_id() {
                return prop_id;
            }

            public String getUrl() {
                return url;
            }

            public void setFile_id(int file_id) {
                this.file_id = file_id;
            }

            public void setMd5(String md5) {
                this.md5 = md5;
            }

            public void setProp_id(int prop_id) {
                this.prop_id = prop_id;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * As a separate type, a field added here does not appear in ConfInfoBean, and the reverse
         * holds too.
         */
        public static class DeviceConfInfoBean {
            private int file_id;
            private String md5;
            private int prop_id;
            private String url;

            public int getFile_id() {
                return file_id;
            }

            public String getMd5() {
                return md5;
            }

            public int getProp_id() {
                return prop_id;
            }

            public String getUrl() {
                return url;
            }

            public void setFile_id(int file_id) {
                this.file_id = file_id;
            }

            public void setMd5(String md5) {
                this.md5 = md5;
            }

            public void setProp_id(int prop_id) {
                this.prop_id = prop_id;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
