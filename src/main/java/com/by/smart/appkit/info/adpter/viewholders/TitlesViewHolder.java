/*
 * Shows a title and a value line for one property. For service names containing CommonPropService,
 * bind writes the display name and updateTitles formats the current value by its declared type; a
 * tap sends the meshOTAVersion command when custom_type is 2. For other service names bind only
 * logs, and a tap forwards the item with its prop name to onActionCommand. Without a listener,
 * every tap shows an offline toast.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.info.entities.TitlesViewData;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;

public class TitlesViewHolder extends AbstractViewHolder<TitlesViewData> {

    private static final String TAG = "TitlesViewHolder";

    @BindView(R.id.tv_main_title)
    TextView propTitle;

    @BindView(R.id.tv_sub_title)
    TextView propValue;
    @LayoutRes
    public static final  int LAYOUT = R.layout.titles_view_item;

    public TitlesViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG,"Create TitlesViewHolder");
    }

    /**
     * The current value is serialised to JSON and parsed back as the declared type, so an int
     * value 25 is drawn as "25" and a float 21.5 as "21.5". Any type other than string, int or
     * float only logs a warning and leaves the value line unchanged.
     */
    private void updateTitles(TitlesViewData dataBean) {
        Gson gson = new Gson();
        String value2 = gson.toJson(dataBean.getCommon_curr_value());
        if (dataBean.getValue_type().equals("string")){
            String value = gson.fromJson(value2, String.class);
            propValue.setText(value);
            ByLog.d(TAG,"TitlesView bind String propValue:"+value);
        }else if (dataBean.getValue_type().equals("int")){
            Integer value = gson.fromJson(value2, Integer.class);
            propValue.setText(Integer.toString(value));
            ByLog.d(TAG,"TitlesView bind int propValue:"+value);
        }else if (dataBean.getValue_type().equals("float")){
            Float value = gson.fromJson(value2, Float.class);
            propValue.setText(Float.toString(value));
        }else {
            ByLog.w(TAG,"TitlesView bind propValue invalid");
        }
    }
    @Override
    public void bind(final TitlesViewData dataBean) {
        if (dataBean.getServiceName().contains("CommonPropService")){
            propTitle.setText(dataBean.getDisplay_name());
            ByLog.d(TAG,"bind title:"+dataBean.getDisplay_name());
            updateTitles(dataBean);
        }else {
            ByLog.d(TAG,"bind propValue:"+dataBean.getPropValue());
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener!=null){
                    if (dataBean.getServiceName().contains("CommonPropService")){
                        // For common properties, any other custom_type makes the tap do nothing.
                        if (dataBean.getCustom_type()==2){
                            //固件升级监听
                            mListener.onActionCommand(dataBean,"meshOTAVersion");
                        }
                    }else {
                        mListener.onActionCommand(dataBean,dataBean.getPropName());
                    }
                }else {
                    //非在线不走OnDeviceInfoChangeListener监听直接弹出无法设置
                    MyToastUtils.showToast("设备离线，无法更改设置！");
                    ByLog.d(TAG,"Toast offline");
                }
            }
        });
    }
}
