package com.by.smart.appkit.bean;

import java.util.List;

/**
 * Reply of the project auth-user search: data.user_list. EditProjectAuthAdapter also builds rows
 * itself from a name and a user id.
 */
public class ProjectAuthListBean {

    private DataBean data;
    private String result_code;
    private String result_message;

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

    public String getResult_message() {
        return result_message;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public static class DataBean {

        private List<UserListBean> user_list;

        public List<UserListBean> getUser_list() {
            return user_list;
        }

        public void setUser_list(List<UserListBean> user_list) {
            this.user_list = user_list;
        }

        public static class UserListBean {

            private String real_name;
            private int id;

            public String getReal_name() {
                return real_name;
            }

            public void setReal_name(String real_name) {
                this.real_name = real_name;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public UserListBean() {
            }

            public UserListBean(String real_name, int id) {
                this.real_name = real_name;
                this.id = id;
            }
        }
    }
}
