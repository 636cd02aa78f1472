/*
 * Lets the user pick a light-strip color and sends it to the server as one integer property value.
 * onCreate reads the target project, device and property ids plus the current value from the
 * launching intent, unpacks that value into red, green and blue to seed the picker, and wires the
 * set button. Each picker change goes through setLayoutColor, which updates the preview and stores
 * the envelope in mCurrentColor. The button reads that stored color, repacks it into an int and
 * hands it to setProp for the POST request.
 */
package com.by.smart.appkit.info;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.CommonModule.BYBaseActivity;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;
import com.skydoves.colorpickerview.AlphaTileView;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.flag.BubbleFlag;
import com.skydoves.colorpickerview.flag.FlagMode;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import java.util.HashMap;
import java.util.Locale;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

public class SelectColorActivity extends BYBaseActivity {
    private static final String TAG="SelectColorActivity";
    @BindView(R.id.colorPickerView)
    ColorPickerView colorPickerView;

    @BindView(R.id.textView)
    TextView tvHexCode;
    @BindView(R.id.alphaTileView)
    AlphaTileView selectedColorView;
    @BindView(R.id.btn_to_set)
    Button mSettingBtn;
    private int projectId;
    private int houseDeviceId;
    private int propId;
    private int currentValue;
    /**
     * Latest color reported by the picker listener; set only in setLayoutColor and read by the set
     * button.
     */
    private ColorEnvelope mCurrentColor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_color);
        // Fills the @BindView fields, so it must run after setContentView and before any of those
        // views is used below.
        ButterKnife.bind(this);
        setActionBar(true,true,"灯带颜色");
        BubbleFlag bubbleFlag = new BubbleFlag(this);
        bubbleFlag.setFlagMode(FlagMode.FADE);
        colorPickerView.setFlagView(bubbleFlag);
        colorPickerView.setColorListener((ColorEnvelopeListener) (envelope, fromUser) -> {
            ByLog.d(TAG,"color:"+envelope.getHexCode());
            setLayoutColor(envelope);
        });
        // Ties the picker to this activity's lifecycle.
        colorPickerView.setLifecycleOwner(this);
        try {
            projectId = getIntent().getIntExtra("projectId",0);
            houseDeviceId = getIntent().getIntExtra("houseDeviceId",0);
            propId = getIntent().getIntExtra("propId",0);
            // Missing extras fall back to 0 for the ids and 0xFFFFFF for the color value.
            currentValue = getIntent().getIntExtra("currentValue",0xFFFFFF);//RGB
            byte[] bytes = ByteUtils.intToBytes(currentValue);
            // The int is read as byte slots with index 2 as red, 1 as green and 0 as blue. Masking
            // with 0xff turns signed bytes such as -1 back into 0..255 for Color.argb, and alpha
            // is forced opaque.
            colorPickerView.setInitialColor(Color.argb(0xff, bytes[2]&0xff, bytes[1]&0xff, bytes[0]&0xff));
            ByLog.d(TAG,"onCreate rgbBytes:"+ByteUtils.bytesToHex(bytes));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Depends on mCurrentColor having been set by the picker listener before the click.
        mSettingBtn.setOnClickListener( v -> {
            ByLog.d(TAG, "mCurrentColor color:" + mCurrentColor.getColor());
            int[] argbArray = mCurrentColor.getArgb();
            ByLog.d(TAG, "argbArray a 十进制:" + argbArray[0] + ", 十六进制:" + String.format(Locale.getDefault(), "%02X", argbArray[0]));
            ByLog.d(TAG, "argbArray r 十进制:" + argbArray[1] + ", 十六进制:" + String.format(Locale.getDefault(), "%02X", argbArray[1]));
            ByLog.d(TAG, "argbArray g 十进制:" + argbArray[2] + ", 十六进制:" + String.format(Locale.getDefault(), "%02X", argbArray[2]));
            ByLog.d(TAG, "argbArray b 十进制:" + argbArray[3] + ", 十六进制:" + String.format(Locale.getDefault(), "%02X", argbArray[3]));

            // Rebuilds the value in the same byte layout onCreate reads: slot 0 blue, 1 green, 2
            // red, 3 zero, so the alpha from getArgb is dropped. Casting to byte keeps the low
            // eight bits, e.g. 200 becomes -56 with the same bit pattern.
            int intValue = ByteUtils.bytesToInt(new byte[]{(byte) argbArray[3] ,(byte) argbArray[2],(byte) argbArray[1],(byte)0});
            ByLog.d(TAG, "change back bytes:" + ByteUtils.bytesToHex(ByteUtils.intToBytes(intValue)));
            setProp(intValue);
        });
    }

    @SuppressLint("SetTextI18n")
    private void setLayoutColor(ColorEnvelope colorEnvelope) {
        tvHexCode.setText("#" + colorEnvelope.getHexCode());
        selectedColorView.setPaintColor(colorEnvelope.getColor());
        mCurrentColor = colorEnvelope;
    }
    private void setProp(int convertedValue) {
        ByLog.d(TAG,"setProp int convertedValue:"+convertedValue);
        // The dialog is dismissed in both callbacks below, so either request outcome closes it.
        ProgressUtil.showProgressDialog(SelectColorActivity.this,"设置中");
        HashMap<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("project_id",projectId);
        // House id comes from a shared static rather than from the intent.
        paramsMap.put("house_id", BYSmartDeploy.gHouseId);
        paramsMap.put("device_id",houseDeviceId);
        paramsMap.put("prop_id",propId);
        paramsMap.put("curr_value", convertedValue);
        // Gson serializes the map to a flat JSON object with these five keys.
        String requestParams = new Gson().toJson(paramsMap);
        String url = "https://api.smarthome.example/optservice/device/control/setprop";
        CommonOkHttpClient.post(CommonRequest
                        .createPostRequest(url, requestParams),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG,"setProp int onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showSuccessToast("设置成功");
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showCustomToast("设置失败", 2, 1);
                    }
                }, HttpStrResult.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes the screen; the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            //返回
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
