/*
 * Turns the success JSON object into a typed result for onSuccess.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.blecore;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParser<T> {

    public abstract T parse(JSONObject jsonObj) throws JSONException;
}
