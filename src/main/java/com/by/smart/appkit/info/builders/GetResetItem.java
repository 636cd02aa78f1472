/*
 * Seeds "reset_prop" with a ResetSwitchData holding UNSUPPORTED (99), then fetches the reset state
 * by uid and reports it. Unlike the other items it never calls onItemFailed: a network failure, a
 * missing "data" key or a parse error all report UNSUPPORTED through onItemSuccess.
 * requestCallBack writes the map entry and the reported string from the same int, so the two
 * always agree after a reported result.
 */
package com.by.smart.appkit.info.builders;

import com.by.smart.appkit.info.entities.DeviceItemBean;
import com.by.smart.appkit.info.entities.ResetSwitchData;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能开关恢复出厂设置请求
 */
public class GetResetItem  extends FuncItem{

    private static final String TAG = "GetResetItem";

    private ItemCallback mCallback;
    private static final int UNSUPPORTED = 99;
    public GetResetItem(String deviceModel ,  Map<String , DeviceItemBean> itemMap){
        mItemMap = itemMap;
        ResetSwitchData mResetSwitchData = new ResetSwitchData(UNSUPPORTED);
        // Set explicitly because the entry is looked up by this name when results arrive.
        mResetSwitchData.prop_name = "reset_prop";
        mItemMap.put("reset_prop" , mResetSwitchData);

    }

    /**
     * With no callback set, the map is not updated either, so the entry keeps its previous value.
     */
    private void requestCallBack(int value) {
        if(mCallback != null){
            ((ResetSwitchData)mItemMap.get("reset_prop")).setIntPropValue(value);
            Map<String, String>  values = new HashMap<>();
            values.put("reset_prop" ,Integer.toString(value) );
            mCallback.onItemSuccess(values);
        }
    }


    @Override
    public void request(String uid) {
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.example/smartservice/mobile/housedevice/resetstate", uid),
                new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getResetInfo onSuccess");
                JSONObject realData = (JSONObject) responseObj;
                // Stays UNSUPPORTED unless enable_or_forbid is read; for example
                // {"data":{"enable_or_forbid":1}} reports "1", while {"data":{}} throws inside
                // getInt and reports "99".
                int resValue = UNSUPPORTED;
                if(realData.has("data")){
                    JSONObject sublayeredprop = null;
                    try {
                        sublayeredprop = realData.getJSONObject("data");
                        resValue = sublayeredprop.getInt("enable_or_forbid");
                        ByLog.d(TAG, "getResetInfo resValue:" + resValue);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                requestCallBack(resValue);
            }
            @Override
            public void onFailure(Object reasonObj){
                ByLog.d(TAG, "getResetInfo onFailure");
                // A failed request maps to the same value as an absent field, so callers cannot
                // tell the two apart through this item.
                requestCallBack(UNSUPPORTED);
            }
        }));
    }

    @Override
    public void setCallBack(ItemCallback callback) {
        mCallback = callback;
    }

}
