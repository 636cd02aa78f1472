/*
 * Holds a result envelope whose DataBean carries one account record: contact strings, a numeric
 * id, a status, an ExpireDate and an IsSuper flag. The fields are capitalized while the accessors
 * follow the usual pattern, so getAddress reads Address and isIsSuper reads IsSuper. The ints read
 * 0 and IsSuper reads false until set.
 */
package com.by.smart.appkit.bean;

public class UserCheckBean {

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
        private String Address;
        private String Avatar;
        private String Email;
        /**
         * ExpireDate is an int, so it can hold at most 2147483647; no unit or conversion is
         * applied here, and an unset value reads 0.
         */
        private int ExpireDate;
        private int Id;
        private boolean IsSuper;
        private String Mobile;
        private String RealName;
        /**
         * Status is a plain int, and no set of allowed values is checked here.
         */
        private int Status;
        private String UserName;

        public String getAddress() {
            return Address;
        }

        public String getAvatar() {
            return Avatar;
        }

        public String getEmail() {
            return Email;
        }

        public int getExpireDate() {
            return ExpireDate;
        }

        public int getId() {
            return Id;
        }

        public String getMobile() {
            return Mobile;
        }

        public String getRealName() {
            return RealName;
        }

        public int getStatus() {
            return Status;
        }

        public String getUserName() {
            return UserName;
        }

        /**
         * isIsSuper comes from putting the boolean prefix is before the field name IsSuper, and it
         * pairs with setIsSuper.
         */
        public boolean isIsSuper() {
            return IsSuper;
        }

        /**
         * Each parameter has the same capitalized name as its field, so the this qualifier is what
         * assigns the field; without it the statement would only reassign the parameter.
         */
        public void setAddress(String Address) {
            this.Address = Address;
        }

        public void setAvatar(String Avatar) {
            this.Avatar = Avatar;
        }

        public void setEmail(String Email) {
            this.Email = Email;
        }

        public void setExpireDate(int ExpireDate) {
            this.ExpireDate = ExpireDate;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public void setIsSuper(boolean IsSuper) {
            this.IsSuper = IsSuper;
        }

        public void setMobile(String Mobile) {
            this.Mobile = Mobile;
        }

        public void setRealName(String RealName) {
            this.RealName = RealName;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public void setUserName(String UserName) {
            this.UserName = UserName;
        }
    }
}
