/*
 * Seeds a "getpublic" entry with "99" under service "gateway_reset", then fetches the gateway's
 * value by uid and reports it through ItemCallback. On success the first element of the response
 * "data" array replaces the entry's value and is reported as a string; an empty array keeps 99. A
 * failed request, a parse error or a response without "data" all put "99" back into the entry and
 * call onItemFailed. The success path changes nothing while no callback is set, but the failure
 * path resets the entry regardless.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayResetItem  extends FuncItem {

    private static final String TAG = "GatewayResetItem";
    private ItemCallback mCallback;
    public GatewayResetItem(String deviceModel , Map<String , DeviceItemBean> itemMap){
        mItemMap = itemMap;
        SwitchData getpublic = new SwitchData("getpublic");
        // The listener starts from the same 99 and failures restore it, so the entry holds this
        // value until a server answer is applied.
        getpublic.prop_value = "99";
        getpublic.service_name = "gateway_reset";
        itemMap.put(getpublic.prop_name , getpublic);
    }

    private void requestSuccess(String resValue) {
        if(mCallback != null)
            updateGatewayResetUI(resValue);
    }

    private void requestFailed(Object reasonObject) {
        // Unlike the success path, this reset happens even when no callback is set.
        if(mItemMap.containsKey("getpublic")){
            SwitchData value = (SwitchData) mItemMap.get("getpublic");
            value.setPropValue("99");
            // The object is already stored under this key, so this put only replaces the entry
            // with itself.
            mItemMap.put("getpublic" ,value);
        }
        if(mCallback != null)
            mCallback.onItemFailed(reasonObject);
    }

    private void updateGatewayResetUI(String resValue) {

        ByLog.d(TAG, "updateGatewayResetUI ");
        ((SwitchData)mItemMap.get("getpublic")).setPropValue(resValue);
        Map<String, String>  values = new HashMap<>();
        values.put("getpublic" ,resValue);
        // mCallback is non-null here because requestSuccess checks it before calling this method.
        mCallback.onItemSuccess(values);

    }

    @Override
    public void request(String uid) {
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.example/optservice/mobile/device/rpc/gateway/getpublic", uid),
                new DisposeDataHandle(new DisposeDataListener() {
                    // Each request builds a new listener, so this field starts at 99 for every
                    // request.
                    int resValue = 99;
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getGatewayResetInfo onSuccess");
                        JSONObject realData = (JSONObject) responseObj;
                        if(realData.has("data")){
                            try {
                                JSONArray jsonArray = realData.getJSONArray("data");
                                // For example {"data":[1]} reports "1", while {"data":[]} keeps
                                // and reports "99".
                                if(jsonArray.length()>0)
                                    resValue = jsonArray.getInt(0);
                                requestSuccess(Integer.toString(resValue));
                            }catch (JSONException e) {
                                e.printStackTrace();
                                requestFailed(e);
                            }
                        }else {
                            // A response without "data" is treated as a failure with a fixed
                            // message string as the error.
                            requestFailed("参数不匹配");
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "getGatewayResetInfo onFailure");
                        requestFailed(reasonObj);
                    }
                }));
    }

    @Override
    public void setCallBack(ItemCallback callback) {
        mCallback=  callback;
    }
}
