/*
 * Renders a version row made of a name, a value and a right-hand arrow, and on click passes the
 * row plus a command string to mListener. Rows whose service name contains CommonPropService take
 * their name from display_name or prop, take their value from a JSON conversion chosen by
 * value_type, and take their arrow and command from custom_type. Other rows show propValue and
 * react only to the prop names BleReset and QueryZkp4Did. bind and onClick test the same
 * conditions, so the arrow is visible exactly when a click sends a command.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.info.entities.FirmwareData;
import com.by.smart.appkit.utils.ByLog;
import com.google.gson.Gson;

public class FirmwareViewHolder extends AbstractViewHolder<FirmwareData> {
    public static final @LayoutRes
    int LAYOUT = R.layout.firmware_view_item;
    private static final String TAG = "FirmwareViewHolder";

    public FirmwareViewHolder(final View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create FirmwareViewHolder");
    }

    @BindView(R.id.tv_version_name)
    TextView itemName;

    @BindView(R.id.tv_version_code)
    TextView propValue;

    /**
     * INVISIBLE, not GONE, so the row keeps the arrow's space and its layout does not shift.
     */
    @BindView(R.id.iv_version_code)
    ImageView actionRight;

    /**
     * Converts the current value through JSON according to value_type. Any exception, such as from
     * a null value_type, is printed and clears propValue.
     */
    private void updateCommonFirmware(FirmwareData data) {
        try {
            Gson gson = new Gson();
            // The JSON round trip lets a raw 3.0 be read back as Integer 3 or Float 3.0, depending
            // on value_type.
            String json = gson.toJson(data.getCommon_curr_value());

            if (data.getValue_type().equals("string")) {
                String value = gson.fromJson(json, String.class);
                propValue.setText(value);
                ByLog.d(TAG, "updateCommonFirmware string propValue:" + value);
            } else if (data.getValue_type().equals("int")) {
                Integer value = gson.fromJson(json, Integer.class);
                propValue.setText(Integer.toString(value));
                ByLog.d(TAG, "updateCommonFirmware int propValue:" + value);
            } else if (data.getValue_type().equals("float")) {
                Float value = gson.fromJson(json, Float.class);
                // Two decimals, e.g. 1.5 shows as "1.50"; String.format uses the default locale,
                // so the separator may be a comma.
                propValue.setText(String.format("%.2f", value));
            } else if (data.getValue_type().equals("bool")) {
                Boolean value = gson.fromJson(json, Boolean.class);
                propValue.setText(Boolean.toString(value));
            } else {
                ByLog.w(TAG, "updateCommonFirmware invalid value_type:" + data.getValue_type());
                propValue.setText("");
            }


        } catch (Exception e) {
            e.printStackTrace();
            propValue.setText("");
        }

    }

    @Override
    public void bind(FirmwareData dataBean) {
        // The null check lets rows without a service name fall through to the else branch.
        if (dataBean.getServiceName() != null && dataBean.getServiceName().contains("CommonPropService")) {
            ByLog.d(TAG, "common bind prop:" + dataBean.getProp());

            // Fallback order is display_name if non-empty, then prop, then empty text, so a reused
            // row never keeps an earlier title.
            if (dataBean.getDisplay_name() != null && !TextUtils.isEmpty(dataBean.getDisplay_name())) {
                itemName.setText(dataBean.getDisplay_name());
            } else if (dataBean.getProp() != null) {
                itemName.setText(dataBean.getProp());
            } else {
                itemName.setText("");
            }

            // Types 1, 3, 4 and 6 show the arrow; each of them also has a command in onClick.
            if (dataBean.getCustom_type() == 1) {
                actionRight.setVisibility(View.VISIBLE);
            } else if (dataBean.getCustom_type() == 3) {
                actionRight.setVisibility(View.VISIBLE);
            } else if (dataBean.getCustom_type() == 4) {
                actionRight.setVisibility(View.VISIBLE);
            } else if (dataBean.getCustom_type() == 6) {
                actionRight.setVisibility(View.VISIBLE);
            } else {
                actionRight.setVisibility(View.INVISIBLE);
            }

            updateCommonFirmware(dataBean);

        } else {
            // Here the prop name is dereferenced, so these rows need one; itemName is set only for
            // the two named props and otherwise keeps its earlier text.
            ByLog.d(TAG, "mi spec bind propValue:" + dataBean.getPropValue());
            propValue.setText(dataBean.getPropValue());
            if (dataBean.getPropName().equals("BleReset")) {
                itemName.setText(dataBean.getDisplay_name());
                actionRight.setVisibility(View.VISIBLE);
            } else if (dataBean.getPropName().equals("QueryZkp4Did")) {
                itemName.setText(dataBean.getDisplay_name());
                actionRight.setVisibility(View.VISIBLE);
            } else {
                actionRight.setVisibility(View.INVISIBLE);
            }
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "onClick");
                // Disabling the view for 1000 ms drops repeated taps, because a disabled view does
                // not deliver clicks; postDelayed re-enables it on the UI thread.
                itemView.setEnabled(false);
                itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemView.setEnabled(true);
                    }
                }, 1000);
                // Without a listener, a click only toggles the enabled state.
                if (mListener != null) {
                    // Common rows pass a service URL chosen by custom_type; any type other than 1,
                    // 3, 4 or 6 sends nothing.
                    if (dataBean.getServiceName() != null && dataBean.getServiceName().contains("CommonPropService")) {
                        if (dataBean.getCustom_type() == 1) {
                            mListener.onActionCommand(dataBean, "https://appservice.smarthome.example/optservice/mobile/gateway/upgrade");
                        } else if (dataBean.getCustom_type() == 3) {
                            mListener.onActionCommand(dataBean, "https://appservice.smarthome.example/optservice/mobile/device/version/check");
                        } else if (dataBean.getCustom_type() == 4) {
                            ByLog.d(TAG, "choose sub device to upgrade");
                            mListener.onActionCommand(dataBean, "https://appservice.smarthome.example/smartservice/ota/mobile/info");
                        } else if (dataBean.getCustom_type() == 6) {
                            mListener.onActionCommand(dataBean, "https://appservice.smarthome.example/optservice/mobile/gateway/upgrade/vendor");
                        }
                    } else if (dataBean.getPropName().equals("BleReset")) {
                        mListener.onActionCommand(dataBean, "BleSubDeviceReset");
                    } else if (dataBean.getPropName().equals("QueryZkp4Did")) {
                        mListener.onActionCommand(dataBean, "QueryZkp4Did");
                    }

                }
            }
        });
    }

}
