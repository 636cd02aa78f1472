/*
 * Background task that turns a JSON response string into a success or error message posted to a
 * ResultHandler's Handler. A top-level code of 0 means success: the result object, or the whole
 * response, goes to the JsonParser and its return value is sent as what=1. Any other code becomes
 * a BleError carrying the response message, sent as what=2. Every exception, including malformed
 * JSON or a failure inside the parser, is reported as error -9999.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.blecore;

import android.os.Handler;

import com.xiaomi.smarthome.library.safejson.SafeJsonObject;

import org.json.JSONObject;

public class BleResponseParser implements Runnable {

    public final JsonParser parser;
    public final ResultHandler callback;
    public final String responseJson;
    public final boolean wholeResponse;

    public BleResponseParser(final BleNetClient client,
                             final String json,
                             final boolean wholeResponse,
                             final JsonParser jsonParser,
                             final ResultHandler resultHandler) {
        this.responseJson = json;
        this.wholeResponse = wholeResponse;
        parser = jsonParser;
        callback = resultHandler;
    }

    @Override
    public void run() {
        try {
            JSONObject jsonObj = new JSONObject(responseJson);
            // optInt returns 0 when code is missing or cannot be read as a number, so a response
            // without a code field is treated as success.
            int code = jsonObj.optInt("code");
            if (code == 0) {
                JSONObject result = jsonObj.optJSONObject("result");
                SafeJsonObject safeJsonObject;
                // The parser gets the result object unless wholeResponse is set or result is
                // missing or not an object; e.g. {"code":0,"result":{"id":1}} passes {"id":1},
                // while {"code":0} passes the whole response.
                if (result != null && wholeResponse == false) {
                    safeJsonObject = new SafeJsonObject(result);
                } else {
                    safeJsonObject = new SafeJsonObject(jsonObj);
                }
                if (parser != null) {
                    Object value = parser.parse(safeJsonObject);
                    if (callback != null) {
                        Handler mainHandler = callback.handler;
                        mainHandler.sendMessage(mainHandler.obtainMessage(1, value));
                    }
                } else {
                    if (callback != null) {
                        Handler mainHandler = callback.handler;
                        mainHandler.sendMessage(mainHandler.obtainMessage(1, null));
                    }
                }
            } else {
                if (callback != null) {
                    // optString yields empty text when message is absent.
                    String detail = jsonObj.optString("message");
                    BleError error = new BleError(code, detail, responseJson);
                    Handler mainHandler = callback.handler;
                    mainHandler.sendMessage(mainHandler.obtainMessage(2, error));
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                BleError error = new BleError(-9999, "BleNetResponseParser.parse wrong response format");
                Handler mainHandler = callback.handler;
                mainHandler.sendMessage(mainHandler.obtainMessage(2, error));
            }
        }
    }
}
