/*
 * Holds the reply to the request in BleOtaVersionRequestBean: a result code and message around
 * data that repeats the request's model, series, house and project ids, and lists files. Each file
 * entry adds a download name, URL, MD5 text, upgrade text and an is_latest flag to the name and
 * version the request sent. All classes only store and return values, so downloading, digest
 * checks and choosing files by is_latest happen in callers.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class BleOtaVersionResponseBean {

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

        private String model;
        private String series;
        private int house_id;
        private int project_id;
        /**
         * Null until set; the getter returns that same list, in the order it was set, with no
         * filtering by is_latest.
         */
        private List<FileListBean> file_list;

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getSeries() {
            return series;
        }

        public void setSeries(String series) {
            this.series = series;
        }

        public int getHouse_id() {
            return house_id;
        }

        public void setHouse_id(int house_id) {
            this.house_id = house_id;
        }

        public int getProject_id() {
            return project_id;
        }

        public void setProject_id(int project_id) {
            this.project_id = project_id;
        }

        public List<FileListBean> getFile_list() {
            return file_list;
        }

        public void setFile_list(List<FileListBean> file_list) {
            this.file_list = file_list;
        }

        public static class FileListBean {

            private String file_name;
            private String download_name;
            private String version;
            /**
             * Stored as given; nothing here checks or builds the address.
             */
            private String url;
            /**
             * Digest text for the downloaded file; no digest is computed or compared here.
             */
            private String md5;
            private String upgrade_content;
            /**
             * Defaults to false when never set; read it through isIs_latest.
             */
            private boolean is_latest;

            public String getFile_name() {
                return file_name;
            }

            public void setFile_name(String file_name) {
                this.file_name = file_name;
            }

            public String getDownload_name() {
                return download_name;
            }

            public void setDownload_name(String download_name) {
                this.download_name = download_name;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getMd5() {
                return md5;
            }

            public void setMd5(String md5) {
                this.md5 = md5;
            }

            public String getUpgrade_content() {
                return upgrade_content;
            }

            public void setUpgrade_content(String upgrade_content) {
                this.upgrade_content = upgrade_content;
            }

            public boolean isIs_latest() {
                return is_latest;
            }

            public void setIs_latest(boolean is_latest) {
                this.is_latest = is_latest;
            }
        }
    }
}
