/*
 * Binds one reset-permission row from an integer property: 0 shows the allowed label with the
 * switch on, 1 shows the forbidden label with the switch off, and any other value marks the device
 * as unsupported. Supported rows report switch toggles through the listener's onDeviceInfoChanged
 * with the set-reset-state endpoint. Unsupported rows instead route a tap on the whole row to
 * onActionCommand with the reset-state endpoint. When no listener is attached, a toggle is treated
 * as offline: a toast appears and the switch is flipped back without firing events.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.info.entities.DeviceItemBean;
import com.by.smart.appkit.info.entities.ResetSwitchData;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.kyleduo.switchbutton.SwitchButton;

public class ResetSwitchViewHolder extends AbstractViewHolder<ResetSwitchData> {
    private static final String TAG = "ResetSwitchViewHolder";
    /**
     * The row's root view, stored in the constructor so bind can attach or clear its click
     * listener.
     */
    private View itemView;

    @BindView(R.id.tv_reset_switch_value)
    TextView propValue;

    @BindView(R.id.sb_reset)
    SwitchButton switchReset;

    /**
     * Per-holder flag that stays true until the first unsupported bind. On that first bind the
     * value label's visibility is left as it is; on later unsupported binds the label is made
     * visible.
     */
    private boolean isFirst=true;

    @LayoutRes
    public static final  int LAYOUT = R.layout.reset_switch_view_item;
    public ResetSwitchViewHolder(View itemView) {
        super(itemView);
        this.itemView=itemView;
        ByLog.d(TAG,"Create ResetSwitchViewHolder");

    }
    @Override
    public void bind(ResetSwitchData dataBean) {
        boolean isSupport=true;
        ByLog.d(TAG,"bind intPropValue:"+dataBean.getIntPropValue());
        if (dataBean.getIntPropValue()==0){
            //支持重置
            propValue.setText("允许重置");
            // setCheckedNoEvent changes the state without calling any listener left on the switch
            // by an earlier bind of this holder, so binding never sends a command.
            switchReset.setCheckedNoEvent(true);
            switchReset.setVisibility(View.VISIBLE);
            propValue.setVisibility(View.VISIBLE);
        }else if (dataBean.getIntPropValue()==1){
            //不允许重置
            propValue.setText("禁止重置");
            switchReset.setCheckedNoEvent(false);
            switchReset.setVisibility(View.VISIBLE);
            propValue.setVisibility(View.VISIBLE);
        }else {
            //设备返回表名该设备不支持禁用操作
            ByLog.d(TAG,"bind unsupported");
            isSupport=false;
            if(!isFirst){
                propValue.setVisibility(View.VISIBLE);
            }
            isFirst=false;
        }
        if(!isSupport){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //不支持该功能
                    if (mListener!=null){
                        DeviceItemBean itemBean=new DeviceItemBean();
                        // The raw reported value is passed as text, e.g. 2 becomes "2", so the
                        // handler sees what the device returned.
                        itemBean.prop_value=Integer.toString(dataBean.getIntPropValue());
                        mListener.onActionCommand(itemBean,"https://appservice.smarthome.example/smartservice/mobile/housedevice/resetstate");
                    }
                }
            });
        }else {
            // Clears a row click listener left from an earlier unsupported bind of this holder, so
            // tapping a supported row no longer sends the reset-state action.
            itemView.setOnClickListener(null);
            switchReset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    ByLog.d(TAG,"onCheckedChanged");
                    if (mListener!=null){

                        DeviceItemBean itemBean=new DeviceItemBean();
                        // Checked maps to "2" and unchecked to "1"; the value bind reads uses 0
                        // for checked.
                        if (b){
                            //允许重置
                            itemBean.prop_value="2";
                        }else {
                            //禁止重置
                            itemBean.prop_value="1";
                        }
                        mListener.onDeviceInfoChanged(itemBean,"https://appservice.smarthome.example/smartservice/mobile/housedevice/setresetstate");
                    }else {
                        //非在线不走OnDeviceInfoChangeListener监听直接弹出无法设置
                        MyToastUtils.showToast("设备离线，无法更改设置！");
                        // The switch already shows the user's new state b, so setting the opposite
                        // without events restores what it showed before the tap.
                        if (b){
                           switchReset.setCheckedNoEvent(false);
                        }else {
                            switchReset.setCheckedNoEvent(true);
                        }
                        ByLog.d(TAG,"Toast offline");
                    }
                }
            });
        }
    }
}
