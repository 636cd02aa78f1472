package com.by.smart.appkit.bean;

/**
 * Constit text of a virtual IR TV remote: extra_data holds its IR type and brand ids.
 */
public class ByIrTvConstitBean {

    private ExtraDataBean extra_data;

    public ExtraDataBean getExtra_data() {
        return extra_data;
    }

    public void setExtra_data(ExtraDataBean extra_data) {
        this.extra_data = extra_data;
    }

    public static class ExtraDataBean {

        private int ir_kinds_id;
        private int ir_brand_id;

        public int getIr_kinds_id() {
            return ir_kinds_id;
        }

        public void setIr_kinds_id(int ir_kinds_id) {
            this.ir_kinds_id = ir_kinds_id;
        }

        public int getIr_brand_id() {
            return ir_brand_id;
        }

        public void setIr_brand_id(int ir_brand_id) {
            this.ir_brand_id = ir_brand_id;
        }
    }
}
