/*
 * Models a response whose data is a list of switch groups. Each group pairs a switch number and
 * name with a list of LaunchBean entries. It has the same shape as the groups nested in the
 * condition device list, but here they are the top level.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class GetQingDeviceLaunchList {


    private List<DataBean> data;
    private String result_code;
    private String result_message;

    public List<DataBean> getData() {
        return data;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getResult_message() {
        return result_message;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public static class DataBean {
        private List<LaunchBean> launch_list;
        private String switch_name;
        /**
         * Stays 0 when never set, so a real switch 0 and an unset one look alike. Nothing checks
         * it against switch_name.
         */
        private int switch_num;

        public List<LaunchBean> getLaunch_list() {
            return launch_list;
        }

        public String getSwitch_name() {
            return switch_name;
        }

        public int getSwitch_num() {
            return switch_num;
        }

        public void setLaunch_list(List<LaunchBean> launch_list) {
            this.launch_list = launch_list;
        }

        public void setSwitch_name(String switch_name) {
            this.switch_name = switch_name;
        }

        public void setSwitch_num(int switch_num) {
            this.switch_num = switch_num;
        }
    }
}
