/*
 * Holds the reply for a house patrol record: a result code and message around one data block that
 * mixes house-level results with a per-gateway breakdown. The block carries several separate
 * integer statuses (overall, statemap, linkage, local linkage, device, screen check and UI file
 * check), a status text, a list of integer statuses and the list gw_xunjian_data. Each entry of
 * that list repeats the gateway fields for one gateway and adds its room name. All three classes
 * are plain holders with getters and setters, and no status is derived from another here, so any
 * summary across the lists must be built by the caller.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class GetHousePatrolRecordBean
{

    private String result_message;
    private DataBean data;
    private String result_code;

    public String getResult_message()
    {
        return result_message;
    }

    public void setResult_message(String result_message)
    {
        this.result_message = result_message;
    }

    public DataBean getData()
    {
        return data;
    }

    public void setData(DataBean data)
    {
        this.data = data;
    }

    public String getResult_code()
    {
        return result_code;
    }

    public void setResult_code(String result_code)
    {
        this.result_code = result_code;
    }

    public static class DataBean
    {
        /**
         * gateway_min_version and screen_check_min_version are Strings, so checking a gateway
         * against them needs real version parsing. Compared as text, "1.10" would rank below
         * "1.9".
         */
        private String gateway_min_version;
        private String door_name;
        private String gateway_name;
        private String house_xj_time;
        /**
         * xj_status is a single int while xj_status_list holds several. This class keeps them
         * apart and never derives one from the other.
         */
        private int xj_status;
        private int ui_file_check;
        /**
         * have_zkpgw is a primitive boolean, so an unset value reads as false.
         */
        private boolean have_zkpgw;
        private int statemap_xj_status;
        private int screen_check;
        private String screen_check_min_version;
        /**
         * The field, its getter and its setter all use the spelling linakge, so code reading this
         * status must call getLinakge_xj_status.
         */
        private int linakge_xj_status;
        private String remark;
        private int locallinkage_xj_status;
        /**
         * xj_status_str is stored separately from xj_status, and nothing here keeps the text in
         * step with the number.
         */
        private String xj_status_str;
        private int gateway_device_id;
        private String gateway_model;
        /**
         * gw_xunjian_data is null, not empty, when never set. Each entry describes one gateway
         * with its own status, checks and room name.
         */
        private List<GwXunjianDataBean> gw_xunjian_data;
        /**
         * xj_status_list holds boxed Integers, so an element may be null, and unboxing a null
         * element into an int throws NullPointerException.
         */
        private List<Integer> xj_status_list;
        private int house_id;
        /**
         * device_xj_status is one more independent int that reads 0 when unset, like the other
         * statuses in this block.
         */
        private int device_xj_status;

        public int getDevice_xj_status()
        {
            return device_xj_status;
        }

        public void setDevice_xj_status(int device_xj_status)
        {
            this.device_xj_status = device_xj_status;
        }

        public int getHouse_id()
        {
            return house_id;
        }

        public void setHouse_id(int house_id)
        {
            this.house_id = house_id;
        }

        public String getGateway_min_version()
        {
            return gateway_min_version;
        }

        public void setGateway_min_version(String gateway_min_version)
        {
            this.gateway_min_version = gateway_min_version;
        }

        public String getDoor_name()
        {
            return door_name;
        }

        public void setDoor_name(String door_name)
        {
            this.door_name = door_name;
        }

        public String getGateway_name()
        {
            return gateway_name;
        }

        public void setGateway_name(String gateway_name)
        {
            this.gateway_name = gateway_name;
        }

        public String getHouse_xj_time()
        {
            return house_xj_time;
        }

        public void setHouse_xj_time(String house_xj_time)
        {
            this.house_xj_time = house_xj_time;
        }

        public int getXj_status()
        {
            return xj_status;
        }

        public void setXj_status(int xj_status)
        {
            this.xj_status = xj_status;
        }

        public int getUi_file_check()
        {
            return ui_file_check;
        }

        public void setUi_file_check(int ui_file_check)
        {
            this.ui_file_check = ui_file_check;
        }

        public boolean isHave_zkpgw()
        {
            return have_zkpgw;
        }

        public void setHave_zkpgw(boolean have_zkpgw)
        {
            this.have_zkpgw = have_zkpgw;
        }

        public int getStatemap_xj_status()
        {
            return statemap_xj_status;
        }

        public void setStatemap_xj_status(int statemap_xj_status)
        {
            this.statemap_xj_status = statemap_xj_status;
        }

        public int getScreen_check()
        {
            return screen_check;
        }

        public void setScreen_check(int screen_check)
        {
            this.screen_check = screen_check;
        }

        public String getScreen_check_min_version()
        {
            return screen_check_min_version;
        }

        public void setScreen_check_min_version(String screen_check_min_version)
        {
            this.screen_check_min_version = screen_check_min_version;
        }

        public int getLinakge_xj_status()
        {
            return linakge_xj_status;
        }

        public void setLinakge_xj_status(int linakge_xj_status)
        {
            this.linakge_xj_status = linakge_xj_status;
        }

        public String getRemark()
        {
            return remark;
        }

        public void setRemark(String remark)
        {
            this.remark = remark;
        }

        public int getLocallinkage_xj_status()
        {
            return locallinkage_xj_status;
        }

        public void setLocallinkage_xj_status(int locallinkage_xj_status)
        {
            this.locallinkage_xj_status = locallinkage_xj_status;
        }

        public String getXj_status_str()
        {
            return xj_status_str;
        }

        public void setXj_status_str(String xj_status_str)
        {
            this.xj_status_str = xj_status_str;
        }

        public int getGateway_device_id()
        {
            return gateway_device_id;
        }

        public void setGateway_device_id(int gateway_device_id)
        {
            this.gateway_device_id = gateway_device_id;
        }

        public String getGateway_model()
        {
            return gateway_model;
        }

        public void setGateway_model(String gateway_model)
        {
            this.gateway_model = gateway_model;
        }

        public List<GwXunjianDataBean> getGw_xunjian_data()
        {
            // Returns the stored list itself rather than a copy, so changes made through the
            // returned list change this object.
            return gw_xunjian_data;
        }

        public void setGw_xunjian_data(List<GwXunjianDataBean> gw_xunjian_data)
        {
            // Stores the caller's list reference as is, so the caller and this object share the
            // same list afterwards.
            this.gw_xunjian_data = gw_xunjian_data;
        }

        public List<Integer> getXj_status_list()
        {
            return xj_status_list;
        }

        public void setXj_status_list(List<Integer> xj_status_list)
        {
            this.xj_status_list = xj_status_list;
        }

        /**
         * Per-gateway entry. It repeats the gateway id, model, name, minimum version, screen check
         * and UI file check at gateway level, and adds room_name, which the outer block does not
         * have.
         */
        public static class GwXunjianDataBean
        {
            private String gateway_min_version;
            private String gateway_name;
            private String room_name;
            /**
             * This xj_status belongs to one gateway and is independent of the outer DataBean's
             * xj_status. Nothing here combines the two.
             */
            private int xj_status;
            private String screen_check_min_version;
            /**
             * ui_file_check and screen_check are ints that read 0 when unset, so an unset check
             * cannot be told apart from a check whose value is 0.
             */
            private int ui_file_check;
            private int screen_check;
            private int gateway_device_id;
            private String gateway_model;

            public int getGateway_device_id()
            {
                return gateway_device_id;
            }

            public void setGateway_device_id(int gateway_device_id)
            {
                this.gateway_device_id = gateway_device_id;
            }

            public String getGateway_model()
            {
                return gateway_model;
            }

            public void setGateway_model(String gateway_model)
            {
                this.gateway_model = gateway_model;
            }

            public int getScreen_check()
            {
                return screen_check;
            }

            public void setScreen_check(int screen_check)
            {
                this.screen_check = screen_check;
            }

            public String getGateway_min_version()
            {
                return gateway_min_version;
            }

            public void setGateway_min_version(String gateway_min_version)
            {
                this.gateway_min_version = gateway_min_version;
            }

            public String getGateway_name()
            {
                return gateway_name;
            }

            public void setGateway_name(String gateway_name)
            {
                this.gateway_name = gateway_name;
            }

            public String getRoom_name()
            {
                return room_name;
            }

            public void setRoom_name(String room_name)
            {
                this.room_name = room_name;
            }

            public int getXj_status()
            {
                return xj_status;
            }

            public void setXj_status(int xj_status)
            {
                this.xj_status = xj_status;
            }

            public String getScreen_check_min_version()
            {
                return screen_check_min_version;
            }

            public void setScreen_check_min_version(String screen_check_min_version)
            {
                this.screen_check_min_version = screen_check_min_version;
            }

            public int getUi_file_check()
            {
                return ui_file_check;
            }

            public void setUi_file_check(int ui_file_check)
            {
                this.ui_file_check = ui_file_check;
            }
        }
    }
}
