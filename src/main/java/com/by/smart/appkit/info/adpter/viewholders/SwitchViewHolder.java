/*
 * Renders one on/off device property as a title, a description and a switch, choosing the texts
 * and the state-to-value mapping by substrings of the service name. bind calls setContent first to
 * draw the stored state. It then installs a toggle listener that turns the new state into either a
 * common-property change, using values from a JSON option list, or a DeviceItemBean sent to an
 * endpoint chosen by the same substrings. Drawing always sets the switch without events, so it
 * never loops back into the listener. With no listener attached, a toggle redraws the stored state
 * and shows an offline toast.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.DeviceCommonPropBean;
import com.by.smart.appkit.info.entities.DeviceItemBean;
import com.by.smart.appkit.info.entities.SwitchData;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.kyleduo.switchbutton.SwitchButton;

public class SwitchViewHolder extends AbstractViewHolder<SwitchData> {
    private static final String TAG = "SwitchViewHolder";
    @BindView(R.id.tv_switch_title)
    TextView title;

    @BindView(R.id.tv_switch_prop_value)
    TextView propValue;

    @BindView(R.id.sb_button)
    SwitchButton switchButton;

    @LayoutRes
    public static final  int LAYOUT = R.layout.switch_view_item;


    public SwitchViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG,"Create SwitchViewHolder");
    }

    /**
     * Called only from the toggle listener after mListener was checked non-null. When setup is 0
     * the property is read-only: a toast names it and updateCommonProp redraws the stored value,
     * undoing the user's toggle. Otherwise, int-typed properties send 1 or 0 and any other type
     * sends the boolean itself.
     */
    private void checkCommonProp(SwitchData dataBean, boolean b) {
        if (dataBean.getSetup()==0){
            ByLog.w(TAG,"checkCommonProp read only");
            //只读状态，
            MyToastUtils.showToast(dataBean.getDisplay_name()+"只读，不可更改!");
            updateCommonProp(dataBean);
        }else {
            //读写状态
            if (dataBean.getValue_type().equals("int")){
                //true对应1，false对应0
                ByLog.w(TAG,"checkCommonProp int type,convertValue:"+(b?1:0));
                mListener.onDeviceCommonPropChanged(dataBean,b?1:0);
            }else {
                mListener.onDeviceCommonPropChanged(dataBean,b);
            }
        }
    }

    /**
     * Branches are tested in order with contains, so a name matching several substrings takes the
     * first. For example, a name containing both CommonPropService and disable_left is drawn as a
     * common property. Values are compared as strings, so only "1" (and "0" for gateway_reset)
     * count; anything else falls to the off or unsupported case.
     */
    private void setContent(SwitchData bean) {
        String serviceName= bean.getServiceName();
        ByLog.d(TAG,"setContent serviceName:"+serviceName);
        // Made visible first because a recycled holder may still have the switch hidden by an
        // earlier gateway_reset bind with an unsupported value.
        switchButton.setVisibility(View.VISIBLE);
        if (serviceName.contains("CommonPropService")){
            //如果serviceName包含CommonPropService，表明该数据是特定类型数据
            updateCommonProp(bean);
        }else if(serviceName.contains("disable_left")){
            title.setText("将左按键转为无线开关");
            propValue.setText("开启后，左按键将无法控制灯");
            if (bean.getPropValue().equals("1")){
                switchButton.setCheckedNoEvent(true);
            }else {
                switchButton.setCheckedNoEvent(false);
            }
        }else if(serviceName.contains("disable_right")){
            title.setText("将右按键转为无线开关");
            propValue.setText("开启后，右按键将无法控制灯");
            if (bean.getPropValue().equals("1")){
                switchButton.setCheckedNoEvent(true);
            }else {
                switchButton.setCheckedNoEvent(false);
            }
        }else if(serviceName.contains("disable_one")){
            title.setText("将按键转为无线开关");
            propValue.setText("开启后，按键将无法控制灯");
            if (bean.getPropValue().equals("1")){
                switchButton.setCheckedNoEvent(true);
            }else {
                switchButton.setCheckedNoEvent(false);
            }
        } else if (serviceName.contains("memory_power_server")){
            title.setText("断电记忆");
            if (bean.getPropValue().equals("1")){
                propValue.setText("来电后，开关保持断电之前的状态");
                switchButton.setCheckedNoEvent(true);
            }else {
                propValue.setText("来电后，开关保持断电之前的状态");
                switchButton.setCheckedNoEvent(false);
            }
        } else if(serviceName.contains("gateway_reset")){
            // Reset uses an inverted encoding: "0" means reset is allowed and shows the switch on,
            // "1" means forbidden and shows it off, and any other value hides the switch entirely.
            title.setText("重置状态");
            if (bean.getPropValue().equals("1")){
               propValue.setText("禁止重置");
               switchButton.setCheckedNoEvent(false);
               switchButton.setVisibility(View.VISIBLE);
            }else if(bean.getPropValue().equals("0")){
                propValue.setText("允许重置");
                switchButton.setCheckedNoEvent(true);
                switchButton.setVisibility(View.VISIBLE);
            }else{
                propValue.setText("不支持控制重置操作");
                switchButton.setVisibility(View.GONE);
            }

        }else {
            // Any service name not matched above is treated as the power state: "1" shows on, and
            // everything else shows off.
            ByLog.d(TAG,"setContent other serviceName:"+serviceName);
            title.setText("电源状态");
            if (bean.getPropValue().equals("1")){
                propValue.setText("开");
                switchButton.setCheckedNoEvent(true);
            }else {
                propValue.setText("关");
                switchButton.setCheckedNoEvent(false);
            }
        }
    }

    /**
     * Looks up the label for the current value in the JSON option list held by common_value_list,
     * then draws that label and the switch state. The current value and each option value are
     * serialised to JSON and parsed back as Boolean or Integer, so both sides are compared as the
     * same type whatever object type held them. The first matching option wins and the loop stops;
     * if none matches, the label and switch keep what they already showed. Any parse failure is
     * caught and printed, after the title has already been set.
     */
    private void updateCommonProp(SwitchData dataBean) {
        try {
            String valueList=dataBean.getCommon_value_list();
            ByLog.e(TAG,"updateCommonProp valueList:"+valueList);
            title.setText(dataBean.getDisplay_name());
            Gson gson = new Gson();
            JsonArray jsonArray=gson.fromJson(valueList,JsonArray.class);
            if (dataBean.getValue_type().equals("bool")){
                //这边是bool类型，所以泛型指定为Boolean
                Boolean value=gson.fromJson(gson.toJson(dataBean.getCommon_curr_value()),Boolean.class);
                ByLog.d(TAG,"updateCommonProp bool type, currentValue:"+value);
                for (JsonElement je : jsonArray) {
                    DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean bedOption
                            = gson.fromJson(je, DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean.class);
                    Boolean value2=gson.fromJson(gson.toJson(bedOption.getValue()), Boolean.class);
                    if (value2.equals(value)){
                        propValue.setText(bedOption.getName());
                        switchButton.setCheckedNoEvent(value2);
                        break;
                    }
                }
            }else if (dataBean.getValue_type().equals("int")){
                //这边是int类型，所以泛型指定为Integer
                Integer value=gson.fromJson(gson.toJson(dataBean.getCommon_curr_value()),Integer.class);
                ByLog.d(TAG,"updateCommonProp integer type, currentValue:"+value);

                for (JsonElement je : jsonArray) {
                    DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean ntcOption
                            = gson.fromJson(je, DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean.class);
                    Integer value2=gson.fromJson(gson.toJson(ntcOption.getValue()),Integer.class);
                    if (value!=null && value.equals(value2)){
                        propValue.setText(ntcOption.getName());
                        // For int properties the switch is on only when the matched value is
                        // exactly 1, e.g. current value 1 gives on and 0 gives off.
                        switchButton.setCheckedNoEvent(value2==1);
                        break;
                    }
                }
            }else {
                ByLog.w(TAG,"updateCommonProp invalid value type");
            }

    } catch (Exception e) {
        e.printStackTrace();
    }
    }

    @Override
    public void bind(final SwitchData dataBean) {
        setContent(dataBean);
        final String serviceName=dataBean.getServiceName();
        if (!serviceName.contains("CommonPropService")){
            ByLog.d(TAG,"bind propValue:"+dataBean.getPropValue());
        }
        // A new listener is created on every bind and replaces the previous one. It captures this
        // bind's dataBean and serviceName, so a recycled holder sends changes for its current
        // item.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // b为true，开关打开
                ByLog.d(TAG,"onCheckedChanged");
               if (mListener!=null){
                   if (serviceName.contains("CommonPropService")){
                       //如果serviceName包含CommonPropService，表明该数据是可拓展数据，需要特殊解析
                       checkCommonProp(dataBean,b);
                       return;
                   }
                   //以下全部不是特定类型数据的解析
                   DeviceItemBean itemBean=new DeviceItemBean();
                   itemBean.prop_name=dataBean.getPropName();
                   itemBean.service_name=dataBean.getServiceName();
                   // gateway_reset uses the inverted encoding drawn in setContent: on sends "0"
                   // and off sends "1". All other names send "1" for on and "0" for off.
                   if (serviceName.contains("gateway_reset")){
                       if (b){
                           //bool为true，允许重置，值为0
                           itemBean.prop_value="0";
                       }else {
                           //bool为false，禁止重置，值为1
                           itemBean.prop_value="1";
                       }
                   }else {
                       if (b){
                           itemBean.prop_value="1";
                       }else {
                           itemBean.prop_value="0";
                       }
                   }

                   //接口名默认控制
                   String interfaceName="https://appservice.smarthome.example/optservice/mobile/device/control/switch";
                   // The control-switch endpoint is the default. The disable_* names,
                   // gateway_reset and memory_power_server each override it, checked in that
                   // order.
                   if (serviceName.contains("disable_left")||serviceName.contains("disable_right")
                           ||serviceName.contains("disable_one")){
                       interfaceName="https://appservice.smarthome.example/optservice/mobile/device/rpc/setdisable";
                   }else if (serviceName.contains("gateway_reset")){
                       interfaceName="https://appservice.smarthome.example/optservice/mobile/device/rpc/gateway/setpublic";
                   }else if (serviceName.contains("memory_power_server")){
                       interfaceName="https://appservice.smarthome.example/smartservice/mobile/housedevice/setpoweroffmemorystate";
                   }
                   mListener.onDeviceInfoChanged(itemBean, interfaceName);
               }else {
                   //非在线不走OnDeviceInfoChangeListener监听直接弹出无法设置
                   setContent(dataBean);
                   MyToastUtils.showToast("设备离线，无法更改设置！");
                   ByLog.d(TAG,"Toast offline");
               }
            }
        });
    }
}
