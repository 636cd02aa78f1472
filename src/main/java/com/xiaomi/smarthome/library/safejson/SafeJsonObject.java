/*
 * Wraps a JSONObject and forwards every overridden read, write, lookup and serialization call to
 * it; while the delegate is null, the same calls go to the wrapper's own inherited JSONObject
 * state instead. Results that are JSON containers come back re-wrapped in SafeJsonObject or
 * SafeJsonArray, with an empty container standing in for null, and the string getters turn null
 * into "". The lenient flag is handed down only by the four nested-container lookups, so a chain
 * of getJSONObject or getJSONArray calls keeps one mode all the way down. Both fields are public
 * and read on every call, so reassigning them changes how later calls behave.
 */
package com.xiaomi.smarthome.library.safejson;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delegating JSONObject that never returns null for nested objects, arrays or strings.
 * In lenient mode, a failed lookup of a nested object or array yields an empty one instead of throwing.
 */
public class SafeJsonObject extends JSONObject {
    /**
     * Backing object for all calls; null selects the inherited storage of this instance, which
     * starts empty and fills only through this wrapper's own put calls.
     */
    public JSONObject delegate;
    /**
     * When true, getJSONObject and getJSONArray swallow a JSONException and return an empty
     * wrapper instead of throwing; it has no effect on scalar getters such as getInt.
     */
    public boolean lenient = false;

    /**
     * Leaves lenient at its default of false, so lookups through this wrapper throw on missing or
     * mistyped keys.
     */
    public SafeJsonObject(JSONObject delegate) {
        this.delegate = delegate;
    }

    /**
     * Used by the nested lookups to pass the parent's mode on to the child wrapper.
     */
    public SafeJsonObject(JSONObject delegate, boolean lenient) {
        this.delegate = delegate;
        this.lenient = lenient;
    }

    /**
     * Writes into the delegate (or inherited state), then returns a fresh wrapper around whatever
     * put returned rather than this instance; since org.json's put returns the receiver, chained
     * calls still reach the same backing object.
     */
    @Override // org.json.JSONObject
    public JSONObject put(String key, boolean bl) throws JSONException {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            jSONObject = super.put(key, bl);
        } else {
            jSONObject = jSONObject.put(key, bl);
        }
        // The one-argument constructor is used here, so the returned wrapper is non-lenient
        // whatever this instance's flag says; the same holds for every write method below.
        return new SafeJsonObject(jSONObject == null ? new JSONObject() : jSONObject);
    }

    @Override // org.json.JSONObject
    public JSONObject put(String key, double value) throws JSONException {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            jSONObject = super.put(key, value);
        } else {
            jSONObject = jSONObject.put(key, value);
        }
        return new SafeJsonObject(jSONObject == null ? new JSONObject() : jSONObject);
    }

    @Override // org.json.JSONObject
    public JSONObject put(String key, int value) throws JSONException {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            jSONObject = super.put(key, value);
        } else {
            jSONObject = jSONObject.put(key, value);
        }
        return new SafeJsonObject(jSONObject == null ? new JSONObject() : jSONObject);
    }

    @Override // org.json.JSONObject
    public JSONObject put(String key, long value) throws JSONException {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            jSONObject = super.put(key, value);
        } else {
            jSONObject = jSONObject.put(key, value);
        }
        return new SafeJsonObject(jSONObject == null ? new JSONObject() : jSONObject);
    }

    /**
     * Any JSONException raised by the backing put propagates unchanged; lenient mode only covers
     * the nested getters.
     */
    @Override // org.json.JSONObject
    public JSONObject put(String key, Object value) throws JSONException {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            jSONObject = super.put(key, value);
        } else {
            jSONObject = jSONObject.put(key, value);
        }
        return new SafeJsonObject(jSONObject == null ? new JSONObject() : jSONObject);
    }

    /**
     * Same write-and-wrap pattern as put; accumulate on an existing key turns the value into an
     * array and appends, and that array is held by the delegate.
     */
    @Override // org.json.JSONObject
    public JSONObject accumulate(String key, Object value) throws JSONException {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            jSONObject = super.accumulate(key, value);
        } else {
            jSONObject = jSONObject.accumulate(key, value);
        }
        return new SafeJsonObject(jSONObject == null ? new JSONObject() : jSONObject);
    }

    /**
     * Serializes the delegate when present, so the JSON text reflects the wrapped object and not
     * this wrapper's own (normally empty) inherited map.
     */
    @Override // org.json.JSONObject
    public String toString() {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.toString();
        }
        return jSONObject.toString();
    }

    /**
     * The raw value is returned without wrapping, so a nested object fetched through get is a
     * plain JSONObject without the null-substitution of getJSONObject.
     */
    @Override // org.json.JSONObject
    public Object get(String key) throws JSONException {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.get(key);
        }
        return jSONObject.get(key);
    }

    @Override // org.json.JSONObject
    @Deprecated
    public boolean getBoolean(String key) throws JSONException {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.getBoolean(key);
        }
        return jSONObject.getBoolean(key);
    }

    @Override // org.json.JSONObject
    @Deprecated
    public double getDouble(String key) throws JSONException {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.getDouble(key);
        }
        return jSONObject.getDouble(key);
    }

    @Override // org.json.JSONObject
    @Deprecated
    public int getInt(String key) throws JSONException {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.getInt(key);
        }
        return jSONObject.getInt(key);
    }

    @Override // org.json.JSONObject
    @Deprecated
    public long getLong(String key) throws JSONException {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.getLong(key);
        }
        return jSONObject.getLong(key);
    }

    /**
     * A missing key still throws here, even in lenient mode; only a null result is rewritten.
     */
    @Override // org.json.JSONObject
    public String getString(String key) throws JSONException {
        JSONObject jSONObject = this.delegate;
        String string = jSONObject == null ? super.getString(key) : jSONObject.getString(key);
        // Turns a null string result into "", so callers can call string methods on the result
        // without a null check.
        return string == null ? "" : string;
    }

    /**
     * Answers from the delegate, so a key put into the inherited map before a delegate was
     * assigned is not seen once the delegate is set.
     */
    @Override // org.json.JSONObject
    public boolean has(String key) {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.has(key);
        }
        return jSONObject.has(key);
    }

    @Override // org.json.JSONObject
    public boolean isNull(String key) {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.isNull(key);
        }
        return jSONObject.isNull(key);
    }

    /**
     * The iterator comes straight from the backing object, so removing through it affects that
     * object.
     */
    @Override // org.json.JSONObject
    public Iterator<String> keys() {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.keys();
        }
        return jSONObject.keys();
    }

    @Override // org.json.JSONObject
    public int length() {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.length();
        }
        return jSONObject.length();
    }

    /**
     * org.json returns null from names() for an object with no keys; this method instead returns
     * an empty SafeJsonArray, so callers can read length() as 0.
     */
    @Override // org.json.JSONObject
    public JSONArray names() {
        JSONArray jSONArray;
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            jSONArray = super.names();
        } else {
            jSONArray = jSONObject.names();
        }
        // Wrapped with the non-lenient constructor; lenient is not passed to this array.
        return new SafeJsonArray(jSONArray == null ? new JSONArray() : jSONArray);
    }

    /**
     * Like get, the value is returned raw, and a missing key yields null rather than a default.
     */
    @Override // org.json.JSONObject
    public Object opt(String key) {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.opt(key);
        }
        return jSONObject.opt(key);
    }

    /**
     * Pure pass-through: the default and any string-to-boolean coercion come from the backing
     * object.
     */
    @Override // org.json.JSONObject
    public boolean optBoolean(String key, boolean defaultValue) {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.optBoolean(key, defaultValue);
        }
        return jSONObject.optBoolean(key, defaultValue);
    }

    @Override // org.json.JSONObject
    @Deprecated
    public boolean optBoolean(String key) {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.optBoolean(key);
        }
        return jSONObject.optBoolean(key);
    }

    @Override // org.json.JSONObject
    public double optDouble(String key, double defaultValue) {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.optDouble(key, defaultValue);
        }
        return jSONObject.optDouble(key, defaultValue);
    }

    @Override // org.json.JSONObject
    @Deprecated
    public double optDouble(String key) {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.optDouble(key);
        }
        return jSONObject.optDouble(key);
    }

    @Override // org.json.JSONObject
    public int optInt(String key, int defaultValue) {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.optInt(key, defaultValue);
        }
        return jSONObject.optInt(key, defaultValue);
    }

    @Override // org.json.JSONObject
    @Deprecated
    public int optInt(String key) {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.optInt(key);
        }
        return jSONObject.optInt(key);
    }

    @Override // org.json.JSONObject
    public long optLong(String key, long defaultValue) {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.optLong(key, defaultValue);
        }
        return jSONObject.optLong(key, defaultValue);
    }

    @Override // org.json.JSONObject
    @Deprecated
    public long optLong(String key) {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.optLong(key);
        }
        return jSONObject.optLong(key);
    }

    /**
     * If the caller passes null as the default and the key is missing, the guard below returns ""
     * instead of that null.
     */
    @Override // org.json.JSONObject
    public String optString(String key, String defaultValue) {
        JSONObject jSONObject = this.delegate;
        String optString = jSONObject == null ? super.optString(key, defaultValue) : jSONObject.optString(key, defaultValue);
        return optString == null ? "" : optString;
    }

    @Override // org.json.JSONObject
    public String optString(String key) {
        JSONObject jSONObject = this.delegate;
        String optString = jSONObject == null ? super.optString(key) : jSONObject.optString(key);
        return optString == null ? "" : optString;
    }

    /**
     * Writes through putOpt; the result is wrapped like the other put methods.
     */
    @Override // org.json.JSONObject
    public JSONObject putOpt(String key, Object value) throws JSONException {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            jSONObject = super.putOpt(key, value);
        } else {
            jSONObject = jSONObject.putOpt(key, value);
        }
        return new SafeJsonObject(jSONObject == null ? new JSONObject() : jSONObject);
    }

    /**
     * Removes from the backing object and returns its previous value, which may be null when the
     * key was absent.
     */
    @Override // org.json.JSONObject
    public Object remove(String key) {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.remove(key);
        }
        return jSONObject.remove(key);
    }

    /**
     * When the backing call returns null (for example, an empty names array), an empty
     * SafeJsonArray is returned instead.
     */
    @Override // org.json.JSONObject
    public JSONArray toJSONArray(JSONArray names) throws JSONException {
        JSONArray jSONArray;
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            jSONArray = super.toJSONArray(names);
        } else {
            jSONArray = jSONObject.toJSONArray(names);
        }
        return new SafeJsonArray(jSONArray == null ? new JSONArray() : jSONArray);
    }

    @Override // org.json.JSONObject
    public String toString(int indentSpaces) throws JSONException {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.toString(indentSpaces);
        }
        return jSONObject.toString(indentSpaces);
    }

    /**
     * Example: with lenient true and key "a" mapped to 5, the delegate throws, the trace is
     * printed, and an empty lenient SafeJsonArray is returned; with lenient false the same
     * exception reaches the caller.
     */
    @Override // org.json.JSONObject
    public JSONArray getJSONArray(String key) throws JSONException {
        JSONArray jSONArray = null;
        try {
            JSONObject jSONObject = this.delegate;
            if (jSONObject == null) {
                jSONArray = super.getJSONArray(key);
            } else {
                jSONArray = jSONObject.getJSONArray(key);
            }
        } catch (JSONException e) {
            // Rethrowing the caught exception keeps strict mode's behaviour the same as plain
            // JSONObject.getJSONArray.
            if (!this.lenient) {
                throw e;
            }
            e.printStackTrace();
        }
        // The empty array stands in for both a caught failure and a null result, and it inherits
        // lenient so further lookups on it follow the same mode.
        return new SafeJsonArray(jSONArray == null ? new JSONArray() : jSONArray, this.lenient);
    }

    /**
     * A missing or non-array value gives an empty lenient-aware array, so optJSONArray never
     * yields null here regardless of mode.
     */
    @Override // org.json.JSONObject
    public JSONArray optJSONArray(String key) {
        JSONArray jSONArray;
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            jSONArray = super.optJSONArray(key);
        } else {
            jSONArray = jSONObject.optJSONArray(key);
        }
        return new SafeJsonArray(jSONArray == null ? new JSONArray() : jSONArray, this.lenient);
    }

    /**
     * Mirrors getJSONArray: in lenient mode, a missing or non-object value becomes an empty
     * SafeJsonObject after the stack trace is printed.
     */
    @Override // org.json.JSONObject
    public JSONObject getJSONObject(String key) throws JSONException {
        JSONObject jSONObject = null;
        try {
            JSONObject jSONObject2 = this.delegate;
            if (jSONObject2 == null) {
                jSONObject = super.getJSONObject(key);
            } else {
                jSONObject = jSONObject2.getJSONObject(key);
            }
        } catch (JSONException e) {
            if (!this.lenient) {
                throw e;
            }
            e.printStackTrace();
        }
        // The child wrapper carries this instance's lenient flag, so a path like
        // getJSONObject("a").getJSONObject("b") keeps one mode throughout.
        return new SafeJsonObject(jSONObject == null ? new JSONObject() : jSONObject, this.lenient);
    }

    /**
     * The empty fallback is a new JSONObject not attached to the parent; putting into it does not
     * add the key to this object.
     */
    @Override // org.json.JSONObject
    public JSONObject optJSONObject(String key) {
        JSONObject jSONObject;
        JSONObject jSONObject2 = this.delegate;
        if (jSONObject2 == null) {
            jSONObject = super.optJSONObject(key);
        } else {
            jSONObject = jSONObject2.optJSONObject(key);
        }
        // Because the result is never null, callers cannot tell a missing key from an empty object
        // here; check has(key) first when that difference matters.
        return new SafeJsonObject(jSONObject == null ? new JSONObject() : jSONObject, this.lenient);
    }

    /**
     * Compares using the delegate's equals with the argument as given, so the result depends on
     * the backing object's equality rule rather than on this wrapper.
     */
    @Override // org.json.JSONObject
    public boolean equals(Object object) {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.equals(object);
        }
        return jSONObject.equals(object);
    }

    /**
     * Hashes through the same object that equals uses, keeping the two methods consistent for this
     * wrapper.
     */
    @Override // org.json.JSONObject
    public int hashCode() {
        JSONObject jSONObject = this.delegate;
        if (jSONObject == null) {
            return super.hashCode();
        }
        return jSONObject.hashCode();
    }
}
