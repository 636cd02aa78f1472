/*
 * Holds the reply for one house's patrol info: a result code and message around a single data
 * block, not a list. The block gives the house id, its gateway's id, model, version and real id, a
 * time string, a remark and an integer status. It is a plain holder with getters and setters only
 * and neither parses nor checks any value.
 */
package com.by.smart.appkit.bean;

public class GetHousePatrolInfoBean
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
         * house_xj_time is stored as a raw String, not a date type, so any parsing or formatting
         * of it has to happen outside this class.
         */
        private String house_xj_time;
        private String remark;
        private String gateway_real_id;
        /**
         * house_id, xj_status and gateway_device_id are ints and read 0 when unset, so 0 is also
         * what an absent value looks like.
         */
        private int house_id;
        private int xj_status;
        private String gateway_model;
        private int gateway_device_id;
        /**
         * gateway_version is a String, so ordering versions needs its own parsing. Compared as
         * text, "1.10" sorts before "1.9".
         */
        private String gateway_version;

        public String getHouse_xj_time()
        {
            return house_xj_time;
        }

        public void setHouse_xj_time(String house_xj_time)
        {
            this.house_xj_time = house_xj_time;
        }

        public String getRemark()
        {
            return remark;
        }

        public void setRemark(String remark)
        {
            this.remark = remark;
        }

        public String getGateway_real_id()
        {
            return gateway_real_id;
        }

        public void setGateway_real_id(String gateway_real_id)
        {
            this.gateway_real_id = gateway_real_id;
        }

        public int getHouse_id()
        {
            return house_id;
        }

        public void setHouse_id(int house_id)
        {
            this.house_id = house_id;
        }

        public int getXj_status()
        {
            return xj_status;
        }

        public void setXj_status(int xj_status)
        {
            this.xj_status = xj_status;
        }

        public String getGateway_model()
        {
            return gateway_model;
        }

        public void setGateway_model(String gateway_model)
        {
            this.gateway_model = gateway_model;
        }

        public int getGateway_device_id()
        {
            return gateway_device_id;
        }

        public void setGateway_device_id(int gateway_device_id)
        {
            this.gateway_device_id = gateway_device_id;
        }

        public String getGateway_version()
        {
            return gateway_version;
        }

        public void setGateway_version(String gateway_version)
        {
            this.gateway_version = gateway_version;
        }
    }
}
