/*
 * Holds a reply listing app versions: a result code and message around data with the latest
 * version, a version string, an update flag and a history of earlier versions. The latest and
 * history entries carry the same nine fields, including paths and MD5 text for a file and for a
 * PDF. They are two separate classes with no shared type, so code that treats them alike must
 * handle each one. Nothing here sorts, filters or validates the entries.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class AppVersionListBean {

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
         * A version string at the data level, separate from last_version_info.version; nothing
         * here relates the two.
         */
        private String version;
        /**
         * An int flag with no meaning assigned here; 0 when never set.
         */
        private int need_update;
        /**
         * Null until set; the getter returns the list it was given, in the order it was given,
         * without sorting by version or time.
         */
        private List<HistoryVersionInfoBean> history_version_info;

        public LastVersionInfoBean getLast_version_info() {
            return last_version_info;
        }

        public void setLast_version_info(LastVersionInfoBean last_version_info) {
            this.last_version_info = last_version_info;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public int getNeed_update() {
            return need_update;
        }

        public void setNeed_update(int need_update) {
            this.need_update = need_update;
        }

        public List<HistoryVersionInfoBean> getHistory_version_info() {
            return history_version_info;
        }

        public void setHistory_version_info(List<HistoryVersionInfoBean> history_version_info) {
            this.history_version_info = history_version_info;
        }

        /**
         * Describes the newest version: file_path with md5_data for the main file, and
         * pdf_file_path with pdf_md5 for the PDF.
         */
        public static class LastVersionInfoBean {

            private int force_update;
            /**
             * Kept as text; no date parsing happens here.
             */
            private String create_time;
            private String md5_data;
            private String file_path;
            private String update_desc;
            private String version;
            private String pdf_file_path;
            /**
             * An int, so sizes above 2147483647 cannot be stored.
             */
            private int file_size;
            /**
             * Paired with pdf_file_path the way md5_data pairs with file_path; both are only
             * stored.
             */
            private String pdf_md5;

            public int getForce_update() {
                return force_update;
            }

            public void setForce_update(int force_update) {
                this.force_update = force_update;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public String getMd5_data() {
                return md5_data;
            }

            public void setMd5_data(String md5_data) {
                this.md5_data = md5_data;
            }

            public String getFile_path() {
                return file_path;
            }

            public void setFile_path(String file_path) {
                this.file_path = file_path;
            }

            public String getUpdate_desc() {
                return update_desc;
            }

            public void setUpdate_desc(String update_desc) {
                this.update_desc = update_desc;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public String getPdf_file_path() {
                return pdf_file_path;
            }

            public void setPdf_file_path(String pdf_file_path) {
                this.pdf_file_path = pdf_file_path;
            }

            public int getFile_size() {
                return file_size;
            }

            public void setFile_size(int file_size) {
                this.file_size = file_size;
            }

            public String getPdf_md5() {
                return pdf_md5;
            }

            public void setPdf_md5(String pdf_md5) {
                this.pdf_md5 = pdf_md5;
            }
        }

        /**
         * One earlier version, field for field the same as LastVersionInfoBean; a field added to
         * one class is not added to the other.
         */
        public static class HistoryVersionInfoBean {

            /**
             * An int flag read as 0 when never set, as in LastVersionInfoBean.
             */
            private int force_update;
            private String create_time;
            private String md5_data;
            /**
             * file_path and pdf_file_path are plain text; nothing here resolves or checks them.
             */
            private String file_path;
            private String update_desc;
            private String version;
            private String pdf_file_path;
            /**
             * Same int range limit as in LastVersionInfoBean.
             */
            private int file_size;
            private String pdf_md5;

            public int getForce_update() {
                return force_update;
            }

            public void setForce_update(int force_update) {
                this.force_update = force_update;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public String getMd5_data() {
                return md5_data;
            }

            public void setMd5_data(String md5_data) {
                this.md5_data = md5_data;
            }

            public String getFile_path() {
                return file_path;
            }

            public void setFile_path(String file_path) {
                this.file_path = file_path;
            }

            public String getUpdate_desc() {
                return update_desc;
            }

            public void setUpdate_desc(String update_desc) {
                this.update_desc = update_desc;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public String getPdf_file_path() {
                return pdf_file_path;
            }

            public void setPdf_file_path(String pdf_file_path) {
                this.pdf_file_path = pdf_file_path;
            }

            public int getFile_size() {
                return file_size;
            }

            public void setFile_size(int file_size) {
                this.file_size = file_size;
            }

            public String getPdf_md5() {
                return pdf_md5;
            }

            public void setPdf_md5(String pdf_md5) {
                this.pdf_md5 = pdf_md5;
            }
        }
    }
}
