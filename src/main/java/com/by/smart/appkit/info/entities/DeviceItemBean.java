/*
 * Base row model for a device info list. Each item holds a service name, a display name and a
 * string value, plus property metadata copied from a common property bean. Subclasses change only
 * how setPropData stores a value and which view holder constant type passes to the TypeFactory, so
 * each item picks its own layout. setCommonPropInfo copies the metadata, and setCommonPropAllInfo
 * also copies the current value and the value list. Neither one touches prop_name or prop_value.
 */
package com.by.smart.appkit.info.entities;

import com.by.smart.appkit.bean.DeviceCommonPropBean;
import com.by.smart.appkit.bean.PageInfoBean;
import com.by.smart.appkit.info.adpter.TypeFactory;
import com.by.smart.appkit.info.adpter.Visitable;
import com.by.smart.appkit.info.adpter.viewholders.InfoViewHolderTypeEnum;

public class DeviceItemBean implements Visitable {


    /**
     * Leaves every field at null or zero; callers fill it in through the setters or the
     * setCommonProp methods.
     */
    public DeviceItemBean() {
    }

    /**
     * Name-only item: service_name and prop_value stay null until they are set, so callers of
     * getServiceName and getPropValue can get null.
     */
    public DeviceItemBean(String prop_name) {
        this.prop_name = prop_name;
    }

    /**
     * Argument order is service, name, value; swapping the first two strings still compiles but
     * puts the service in the name field.
     */
    public DeviceItemBean(String service_name, String prop_name, String prop_value) {
        this.service_name = service_name;
        this.prop_name = prop_name;
        this.prop_value = prop_value;
    }

    /**
     * 属性描述，主要用于desc显示在界面左侧名称【prop_name for EN
     */
    public String display_name;


    /**
     * 属性描述，中文
     */
    public String prop_name;


    /**
     * 属性key，英文
     */
    private String prop;


    /**
     * 属性value
     */
    public String prop_value;


    /**
     * 后台提供，新的agent后台返回的属性值里面带的serviceNmae
     */
    public String service_name;


    /**
     * 后台提供
     */
    private int prop_id;


    /**
     * 后台提供
     */
    private int custom_type;


    /**
     * 后台提供
     */
    private String value_type;


    /**
     * 后台提供
     */
    private int setup;


    /**
     * 后台提供,具体属性value的类型
     */
    private Object common_curr_value;


    /**
     * 后台提供，新agent提供，旧的需收集
     */
    private String common_value_list;


    /**
     * 后台新agent下发下来的，具体创建的时候编写
     */
    private PageInfoBean ui_conf_data;


    public String getProp() {
        return prop;
    }

    public String getPropName() {
        return prop_name;
    }

    public String getPropValue() {
        return prop_value;
    }

    public Object getCommon_curr_value() {
        return common_curr_value;
    }

    public String getCommon_value_list() {
        return common_value_list;
    }

    public int getCustom_type() {
        return custom_type;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public int getProp_id() {
        return prop_id;
    }

    public String getServiceName() {
        return service_name;
    }

    public int getSetup() {
        return setup;
    }

    public PageInfoBean getUi_conf_data() {
        return ui_conf_data;
    }

    public String getValue_type() {
        return value_type;
    }


    /**
     * 属性value
     *
     * @param prop_value
     */
    public void setPropValue(String prop_value) {
        this.prop_value = prop_value;
    }

    /**
     * 保存common属性的全部信息，包括当前值和取值列表
     * @param bean
     */
    public void setCommonPropAllInfo(DeviceCommonPropBean.DataBean.PropListBean bean) {
        // Builds a service name for each property by appending the numeric id, so prop id 12 gives
        // CommonPropService12, and two beans with the same id get the same service name.
        String service_name = "CommonPropService" + bean.getProp_id();
        setProp_id(bean.getProp_id());
        setProp(bean.getProp());
        // The bean's prop_name goes into display_name, not prop_name, so getPropName still returns
        // whatever the constructor set.
        setDisplay_name(bean.getProp_name());
        setService_name(service_name);
        setSetup(bean.getSetup());
        setCustom_type(bean.getCustom_type());
        setValue_type(bean.getValue_type());
        // Only this variant copies the current value and the value list. setCommonPropInfo leaves
        // both as they were, so calling it after this method keeps these earlier values.
        setCommon_curr_value(bean.getCurr_value());
        setCommon_value_list(bean.getValue_list());
    }
    /**
     * 保存common属性的基础信息，不包括当前值和取值列表
     * @param bean
     */
    public void setCommonPropInfo(DeviceCommonPropBean.DataBean.PropListBean bean) {
        // Same id-based service name and metadata as setCommonPropAllInfo, but without the current
        // value or value list.
        String service_name = "CommonPropService" + bean.getProp_id();
        setProp_id(bean.getProp_id());
        setProp(bean.getProp());
        setDisplay_name(bean.getProp_name());
        setService_name(service_name);
        setSetup(bean.getSetup());
        setCustom_type(bean.getCustom_type());
        setValue_type(bean.getValue_type());
    }

    public void setCommon_curr_value(Object common_curr_value) {
        this.common_curr_value = common_curr_value;
    }

    public void setCommon_value_list(String common_value_list) {
        this.common_value_list = common_value_list;
    }

    public void setCustom_type(int custom_type) {
        this.custom_type = custom_type;
    }

    /**
     * 属性描述，效果等同于prop_name，主要是区分typeviewholder时候
     *
     * @param display_name
     */
    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    /**
     * 属性描述,效果等同于display_name
     *
     * @param p_name
     */
    public void setProp_name(String p_name) {
        this.prop_name = p_name;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }

    /**
     * 属性values
     *
     * @param prop_value
     */
    @Override
    public void setPropData(String prop_value) {
        // Default storage keeps the raw string; ResetSwitchData overrides this to parse an int
        // instead.
        setPropValue(prop_value);
    }


    public void setProp_id(int prop_id) {
        this.prop_id = prop_id;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public void setSetup(int setup) {
        this.setup = setup;
    }

    public void setUi_conf_data(PageInfoBean ui_conf_data) {
        this.ui_conf_data = ui_conf_data;
    }

    public void setValue_type(String value_type) {
        this.value_type = value_type;
    }

    @Override
    public int type(TypeFactory typeFactory) {
        // A plain DeviceItemBean with no subclass renders as DefaultViewHolder, the same as
        // DefaultData.
        return typeFactory.type(InfoViewHolderTypeEnum.DefaultViewHolder);
    }
}
