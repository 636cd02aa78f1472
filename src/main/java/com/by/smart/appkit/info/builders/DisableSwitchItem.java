/*
 * Registers per-button "disable" flags for a switch device in a shared property map, fetches their
 * current values from a server and reports them through an ItemCallback. The constructor seeds the
 * map with "0" entries: one button for the two models matched by substring, two buttons otherwise.
 * request posts the uid and parses the "data" array into integers. updateDisableSwitchUI then
 * writes them into the seeded SwitchData entries and hands a key-to-string map to the callback.
 * setCallBack has to run before the response arrives, because results are dropped while mCallback
 * is null.
 */
package com.by.smart.appkit.info.builders;

import android.os.Message;

import com.by.smart.appkit.info.entities.DeviceItemBean;
import com.by.smart.appkit.info.entities.SwitchData;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisableSwitchItem extends FuncItem {
    private static final String TAG = "DisableSwitchItem";

    private ItemCallback mCallback;
    public DisableSwitchItem(String deviceModel , Map<String , DeviceItemBean> itemMap){
        mItemMap = itemMap;
        // contains is a substring test, so any model string that embeds one of these identifiers
        // gets the single-button layout with service "disable_one"; every other model gets a left
        // and a right button.
        if(deviceModel.contains("urn:miot-spec-v2:device:switch:0000A003:lumi-ctrl-ln1")  ||
                deviceModel.contains("urn:miot-spec-v2:device:switch:0000A003:lumi-ctrl-neutral1-v1:1")){  //一路零火开关

            SwitchData disableBtn0 = new SwitchData("disable_btn0");
            disableBtn0.prop_value ="0";
            disableBtn0.service_name = "disable_one";
            // Later lookups use the literal key "disable_btn0", so they find this entry only if
            // prop_name holds the name given to the SwitchData constructor.
            itemMap.put(disableBtn0.prop_name ,disableBtn0);
        }else{
            /**
             * 进行初始化操作
             */
            /** 模板列表中增加当前功能属性
             *  key disable_btn0
             *  value 0  （默认不禁用）
             */
            SwitchData disableBtn0 = new SwitchData("disable_btn0");
            disableBtn0.prop_value ="0";
            disableBtn0.service_name = "disable_left";
            itemMap.put(disableBtn0.prop_name ,disableBtn0);

            SwitchData disableBtn1 = new SwitchData("disable_btn1");
            disableBtn1.prop_value ="0";
            disableBtn1.service_name = "disable_right";
            itemMap.put(disableBtn1.prop_name ,disableBtn1);

        }

    }
    /**
     * 获取开关禁用的网络请求回调成功
     */
    private void requestSuccess(List<Integer> data) {
        // With no callback there is nowhere to report, so the values are not written into the map
        // either.
        if(mCallback!=null) {
           updateDisableSwitchUI(data);
        }
    }

    /**
     * 获取开关禁用的网络请求回调失败
     */
    private void requestFailed(Object error) {
        if(mCallback!=null)
            mCallback.onItemFailed(error);
    }

    /**
     * Only list sizes 1 and 2 are applied; for example [1,0] sets disable_btn0 to "1" and
     * disable_btn1 to "0", while an empty list or three elements leave the map unchanged and
     * report an empty map.
     */
    private void updateDisableSwitchUI(List<Integer> list) {
        ByLog.d(TAG, "updateDisableSwitchUI");
        Map<String, String>  values = new HashMap<>();
        if(list!=null && list.size()>0){
            int size = list.size();
            try {
                // On a one-button model there is no disable_btn1 entry, so the second setPropValue
                // throws; the catch keeps the disable_btn0 value already put into values.
                if(size==2){
                    ((SwitchData)mItemMap.get("disable_btn0")).setPropValue(list.get(0).toString());
                    values.put("disable_btn0" ,list.get(0).toString() );
                    ((SwitchData)mItemMap.get("disable_btn1")).setPropValue(list.get(1).toString());
                    values.put("disable_btn1" ,list.get(1).toString() );
                }
                if(size==1){
                    ((SwitchData)mItemMap.get("disable_btn0")).setPropValue(list.get(0).toString());
                    values.put("disable_btn0" ,list.get(0).toString() );
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached even when nothing was parsed, so an empty or malformed response still ends in
        // onItemSuccess with an empty map.
        mCallback.onItemSuccess(values);
    }

    @Override
    public void request(String uid) {
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.example/optservice/mobile/device/rpc/getdisable", uid),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getSwitchDisableInfo onSuccess");
                        Message message = new Message();
                        List<Integer> resValue = new ArrayList<>();
                        // The handler is expected to deliver the response already parsed as a
                        // JSONObject.
                        JSONObject realData = (JSONObject) responseObj;
                        if(realData.has("data")){
                            try {
                                JSONArray jsonarray = realData.getJSONArray("data");
                                // An element that cannot be read as an int throws, which ends the
                                // loop; the elements read before it are kept and still reported.
                                for(int i=0;i<jsonarray.length();i++){
                                    int value = jsonarray.getInt(i);
                                    ByLog.d(TAG,"getSwitchDisableInfo 第"+i+"个value: " + value);
                                    resValue.add(value);
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // Runs whether or not "data" was present, so a missing key is reported as
                        // success with an empty list.
                        requestSuccess(resValue);
                        //请求成功
                    }
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "getSwitchDisableInfo onFailure");
                        // Only request failures reach onItemFailed; parse problems still go
                        // through the success path.
                        requestFailed(reasonObj);

                    }
                }));
    }

    @Override
    public void setCallBack(ItemCallback callback) {
        this.mCallback = callback;
    }

}
