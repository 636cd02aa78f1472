/*
 * Holds the outcome of a local device RPC call and renders it as a JSON string carrying code and
 * message. For a successful call, toAPIString parses the stored response text and copies its
 * result object or array together with its id. When neither an object nor an array result is
 * present, it swaps in the device-exception code and message instead.
 */
package com.xiaomi.miio;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiioLocalRpcResult {

    public MiioLocalErrorCode code;
    public  String data;
    public  long did;
    public  int stamp;
    public String token;
    public  String ip;

    public MiioLocalRpcResult(MiioLocalErrorCode errorCode)
    {
        code = errorCode;
    }

    public String toAPIString()
    {
        JSONObject jsonobject;
        jsonobject = new JSONObject();
        try
        {
            jsonobject.put("code", code.getCode());
            jsonobject.put("message", code.getMessage());
            
            if (code != MiioLocalErrorCode.SUCCESS)
            {
                return jsonobject.toString();
            }
            // data must parse as a JSON object; otherwise the outer catch returns only code and
            // message.
            JSONObject response = new JSONObject(data);
            try
            {        
                // A numeric result of 0 returns just code and message. A non-numeric result throws
                // here, is ignored, and falls through to the object and array checks.
                if (response.getInt("result") == 0)
                {
                    return jsonobject.toString();
                }
            }
            catch (JSONException ignored) { }

            JSONObject resultObject = response.optJSONObject("result");
            JSONArray resultArray = null;
            
            if (resultObject == null)
            {
                resultArray = response.optJSONArray("result"); 
            }

            // id is read before anything is copied, so a missing id jumps to the outer catch and
            // returns only code and message.
            int id = response.getInt("id");
            if (resultObject != null)
            {
                jsonobject.put("result", resultObject);
                jsonobject.put("id", id);
                return jsonobject.toString();
            }
            if (resultArray != null)
            {
                jsonobject.put("result", resultArray);
                jsonobject.put("id", id);
                return jsonobject.toString();
            }

            // Reached when result is neither an object nor an array, and it overwrites the success
            // code.
            jsonobject.put("code", MiioLocalErrorCode.DEVICE_EXCEPTION.getCode());
            jsonobject.put("message", MiioLocalErrorCode.DEVICE_EXCEPTION.getMessage());

            // If error is absent, getJSONObject throws, and the outer catch still returns the
            // device-exception code already set.
            JSONObject error = response.getJSONObject("error");
            if (error != null)
            {
                Log.e("miio-localapi", error.toString());
            }
            return jsonobject.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonobject.toString();
    }

    public MiioLocalRpcResult(MiioLocalErrorCode errorCode, String responseData, long deviceId, int timestamp, String deviceToken, String address)
    {
        code = errorCode;
        data = responseData;
        did = deviceId;
        stamp = timestamp;
        token = deviceToken;
        ip = address;
    }

}
