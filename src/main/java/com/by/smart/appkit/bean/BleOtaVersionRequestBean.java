/*
 * Carries a model, a series, house and project ids, and a list of file name and version pairs. It
 * is the request side paired with BleOtaVersionResponseBean, whose data repeats the same fields.
 * It only stores what callers set; nothing here fills or checks the list.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class BleOtaVersionRequestBean {

    private String model;
    private String series;
    /**
     * house_id and project_id are ints that read 0 until set.
     */
    private int house_id;
    private int project_id;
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

    /**
     * One file entry: its name and the version text the caller holds for it; no version comparison
     * happens here.
     */
    public static class FileListBean {

        private String file_name;
        private String version;

        public String getFile_name() {
            return file_name;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
