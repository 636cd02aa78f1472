/*
 * Models a user-verification response: a result code and message plus a nested data object that
 * carries a user token and a user-info record. Each type only stores values through getters and
 * setters, with no checks or conversion. Values are whatever the caller sets, and unset int fields
 * read as 0 and the boolean as false.
 */
package com.by.smart.appkit.bean;

public class UserVerifyBean {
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
        /**
         * The field names start with a capital letter, and the setters shadow them with same-named
         * parameters, so `this.` is needed to reach each field.
         */
        private UserInfoBean UserInfo;
        private String UserToken;

        public UserInfoBean getUserInfo() {
            return UserInfo;
        }

        public String getUserToken() {
            return UserToken;
        }

        public void setUserInfo(UserInfoBean UserInfo) {
            this.UserInfo = UserInfo;
        }

        public void setUserToken(String UserToken) {
            this.UserToken = UserToken;
        }

        public static class UserInfoBean {
            private String UserName;
            private String Mobile;
            private String Email;
            private String Avatar;
            private String RealName;
            private String Address;
            /**
             * Kept as a raw int with no unit or date conversion here. It reads 0 until it is set.
             */
            private int ExpireDate;
            private int Status;
            private int Id;
            private boolean IsSuper;

            public String getUserName() {
                return UserName;
            }

            public int getStatus() {
                return Status;
            }

            /**
             * The parameter differs from the field `Status` only in case, so the plain assignment
             * still writes the field without `this.`.
             */
            public void setStatus(int status) {
                Status = status;
            }

            public void setUserName(String UserName) {
                this.UserName = UserName;
            }

            public String getMobile() {
                return Mobile;
            }

            public void setMobile(String Mobile) {
                this.Mobile = Mobile;
            }

            public String getEmail() {
                return Email;
            }

            public void setEmail(String Email) {
                this.Email = Email;
            }

            public String getAvatar() {
                return Avatar;
            }

            public void setAvatar(String Avatar) {
                this.Avatar = Avatar;
            }

            public String getRealName() {
                return RealName;
            }

            public void setRealName(String RealName) {
                this.RealName = RealName;
            }

            public String getAddress() {
                return Address;
            }

            public void setAddress(String Address) {
                this.Address = Address;
            }

            public int getExpireDate() {
                return ExpireDate;
            }

            public void setExpireDate(int ExpireDate) {
                this.ExpireDate = ExpireDate;
            }

            public int getId() {
                return Id;
            }

            public void setId(int Id) {
                this.Id = Id;
            }

            /**
             * The boolean property is named `IsSuper`, so the usual `is` prefix is added in front
             * of it, which gives this doubled name.
             */
            public boolean isIsSuper() {
                return IsSuper;
            }

            public void setIsSuper(boolean IsSuper) {
                this.IsSuper = IsSuper;
            }
        }
    }
}
