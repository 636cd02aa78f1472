/*
 * Seeds "memory_power_prop" with "0" under service "memory_power_server", fetches the power-off
 * memory state by uid and reports it. The listener reads data.poweroff_memory as an int. When
 * "data" or the field is missing or unreadable it falls back to 0, and those cases still reach
 * onItemSuccess with "0". Only a request failure reaches onItemFailed. Both outcomes are dropped
 * when no callback has been set, and in that case the map entry is not updated.
 */
package com.by.smart.appkit.info.builders;

import com.by.smart.appkit.info.entities.DeviceItemBean;
import com.by.smart.appkit.info.entities.SwitchData;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemorySwitchItem extends FuncItem {

    private static final String TAG = "MemorySwitchItem";
    private ItemCallback mCallback;

    public MemorySwitchItem(String deviceModel ,  Map<String , DeviceItemBean> itemMap){
        ByLog.d(TAG , "MemorySwitchItem init");
        mItemMap = itemMap;

        SwitchData memorySwitchData = new SwitchData("memory_power_prop");
        memorySwitchData.prop_value ="0";
        memorySwitchData.service_name = "memory_power_server";
        // Stored under prop_name, while updateMemorySwitchUI looks it up by the literal
        // "memory_power_prop", so the two have to match.
        itemMap.put(memorySwitchData.prop_name ,memorySwitchData);

    }

    /**
     * 联网请求获取断电记忆信息，成功回调
     */
    private void requestSuccess(Integer memory) {
        if(mCallback!=null) {
            updateMemorySwitchUI(memory);
        }
    }

    /**
     * 联网请求获取断电记忆信息，失败回调
     */
    private void requestFailed(Object error) {
        if(mCallback!=null)
            mCallback.onItemFailed(error);
    }

    private void updateMemorySwitchUI(Integer memory){
        ByLog.d(TAG,"updateMemorySwitchUI");
        Map<String,String> values = new HashMap<>();
        // The cast relies on this key still holding the SwitchData put in by the constructor; a
        // missing entry would make setPropValue throw.
        SwitchData memorySwitchData = (SwitchData) mItemMap.get("memory_power_prop");
        memorySwitchData.setPropValue(memory.toString());
        values.put("memory_power_prop",memory.toString());
        mCallback.onItemSuccess(values);
    }

    @Override
    public void request(String uid) {
        ByLog.d(TAG,"request");
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.example/smartservice/mobile/housedevice/getpoweroffmemorystate", uid),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getMemorySwitchInfo onSuccess");
                        // 0 equals the seeded default, so a response without the field reports the
                        // same value the map started with.
                        int  memory = 0;
                        JSONObject realData = (JSONObject) responseObj;
                        if(realData.has("data")){
                            JSONObject sublayeredprop = null;
                            try {
                                sublayeredprop = realData.getJSONObject("data");
                                // The has check lets a missing field keep 0 without throwing; a
                                // value that cannot be read as an int throws instead and also
                                // leaves 0.
                                if(sublayeredprop.has("poweroff_memory"))
                                    memory = sublayeredprop.getInt("poweroff_memory");
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The int is boxed here, so memory is never null inside
                        // updateMemorySwitchUI.
                        requestSuccess(memory);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "getMemorySwitchInfo onFailure");
                        // Only transport or server failures arrive here; parse problems are
                        // reported as success with 0.
                        requestFailed(reasonObj);
                    }
                }));
    }

    @Override
    public void setCallBack(ItemCallback callback) {
        mCallback = callback;

    }
}
