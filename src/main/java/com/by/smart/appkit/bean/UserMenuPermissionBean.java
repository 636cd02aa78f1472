/*
 * Holds a result envelope in which data is a flat list of DataBean entries, each with Id and
 * ParentId, the ints Seq, Rtype, Level, HtmlDisabled and SonNum, and the strings Name, Icon,
 * LinkUrl and UrlFor. The list keeps whatever order it was given; nothing here sorts by Seq or
 * checks links between Id and ParentId, so callers that build a nested or ordered view must do
 * that themselves.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class UserMenuPermissionBean {

    private String result_code;
    private String result_message;
    private List<DataBean> data;

    public String getResult_code() {
        return result_code;
    }

    public String getResult_message() {
        return result_message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String Icon;
        private String LinkUrl;
        private String Name;
        private int ParentId;
        /**
         * Id and ParentId are ints that default to 0, so an entry whose ParentId was never set
         * cannot be told apart from one whose ParentId is 0.
         */
        private int Id;
        private int Seq;
        private int Rtype;
        private int Level;
        /**
         * HtmlDisabled is an int rather than a boolean, so any integer is stored as given.
         */
        private int HtmlDisabled;
        private int SonNum;
        private String UrlFor;

        public String getIcon() {
            return Icon;
        }

        public String getLinkUrl() {
            return LinkUrl;
        }

        public String getName() {
            return Name;
        }

        public int getParentId() {
            return ParentId;
        }

        public int getId() {
            return Id;
        }

        public int getSeq() {
            return Seq;
        }

        public int getRtype() {
            return Rtype;
        }

        public int getLevel() {
            return Level;
        }

        public int getHtmlDisabled() {
            return HtmlDisabled;
        }

        public int getSonNum() {
            return SonNum;
        }

        public String getUrlFor() {
            return UrlFor;
        }

        /**
         * Field and parameter share each capitalized name, so the this qualifier in every setter
         * is required to reach the field.
         */
        public void setIcon(String Icon) {
            this.Icon = Icon;
        }

        public void setLinkUrl(String LinkUrl) {
            this.LinkUrl = LinkUrl;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public void setParentId(int ParentId) {
            this.ParentId = ParentId;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public void setSeq(int Seq) {
            this.Seq = Seq;
        }

        public void setRtype(int Rtype) {
            this.Rtype = Rtype;
        }

        public void setLevel(int Level) {
            this.Level = Level;
        }

        public void setHtmlDisabled(int HtmlDisabled) {
            this.HtmlDisabled = HtmlDisabled;
        }

        public void setSonNum(int SonNum) {
            this.SonNum = SonNum;
        }

        public void setUrlFor(String UrlFor) {
            this.UrlFor = UrlFor;
        }
    }
}
