/*
 * Wraps an org.json array so that reads of nested arrays and objects never come back null: each
 * call goes to the delegate when one is set, and otherwise to this instance's own inherited
 * storage. Nested values come back wrapped again, as SafeJsonArray or SafeJsonObject, with an
 * empty one standing in for a missing value, and most string reads fall back to the empty string.
 * The getters and opt methods pass suppressErrors into the wrappers they create, but put and
 * toJSONObject build theirs with it left false.
 */
package com.xiaomi.smarthome.library.safejson;

import android.annotation.TargetApi;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeJsonArray extends JSONArray {
	/**
	 * When true, getJSONArray and getJSONObject print a JSONException's stack trace and return an
	 * empty wrapper instead of throwing; other methods only pass the flag on or ignore it, so
	 * getString or getInt still throw.
	 */
	public boolean suppressErrors = false;
	
	/**
	 * Receives every call when non-null; when null, calls fall to the JSONArray superclass, whose
	 * storage for this instance starts empty.
	 */
	public JSONArray delegate;
	
	public SafeJsonArray(JSONArray delegate) {
		this.delegate = delegate;
	}
	
	public SafeJsonArray(JSONArray delegate, boolean suppressErrors) {
		this.delegate = delegate;
		this.suppressErrors = suppressErrors;
	}
	@Override
	public boolean equals(Object o) {
		// Compares the delegate, not this wrapper, with o, which matches hashCode since that also
		// comes from the delegate.
		return delegate != null ? delegate.equals(o) : super.equals(o);
	}

	@Override
	public Object get(int index) throws JSONException {
		return delegate != null ? delegate.get(index) : super.get(index);
	}

	@Override
	@Deprecated
	public boolean getBoolean(int index) throws JSONException {
		return delegate != null ? delegate.getBoolean(index) : super.getBoolean(index);
	}

	@Override
	@Deprecated
	public double getDouble(int index) throws JSONException {
		return delegate != null ? delegate.getDouble(index) : super.getDouble(index);
	}

	@Override
	@Deprecated
	public int getInt(int index) throws JSONException {
		return delegate != null ? delegate.getInt(index) : super.getInt(index);
	}

	@Override
	public JSONArray getJSONArray(int index) throws JSONException {
		JSONArray ret = null;
		// With suppressErrors true, asking for index 5 of a three-element array throws, the trace
		// is printed, ret stays null and the caller gets an empty SafeJsonArray; with the flag
		// false the same call rethrows.
		try {
			ret = delegate != null ? delegate.getJSONArray(index) : super.getJSONArray(index);
		} catch (JSONException e) {
			if (!suppressErrors) {
				throw e;
			}
			e.printStackTrace();
		}
		// The null guard makes the result a wrapper on every non-throwing path, and handing on the
		// flag makes nested lookups behave like this one.
		if (ret == null) {
			ret = new JSONArray();
		}
		return new SafeJsonArray(ret, suppressErrors);
	}

	@Override
	public JSONObject getJSONObject(int index) throws JSONException {
		JSONObject ret = null;
		// Follows the same catch, print and empty-fallback steps as getJSONArray, giving an empty
		// SafeJsonObject on a suppressed failure.
		try {
			ret = delegate != null ? delegate.getJSONObject(index) : super.getJSONObject(index);
		} catch (JSONException e) {
			if (!suppressErrors) {
				throw e;
			}
			e.printStackTrace();
		}
		if (ret == null) {
			ret = new JSONObject();
		}
		return new SafeJsonObject(ret, suppressErrors);
	}

	@Override
	@Deprecated
	public long getLong(int index) throws JSONException {
		return delegate != null ? delegate.getLong(index) : super.getLong(index);
	}

	@Override
	public String getString(int index) throws JSONException {
		String ret = null;
		// No try here, so a missing index throws even when suppressErrors is set; only a null
		// result becomes the empty string.
		ret = delegate != null ? delegate.getString(index) : super.getString(index);
		return ret != null ? ret : "";
	}

	@Override
	public int hashCode() {
		return delegate != null ? delegate.hashCode() : super.hashCode();
	}

	@Override
	public boolean isNull(int index) {
		return delegate != null ? delegate.isNull(index) : super.isNull(index);
	}

	@Override
	public String join(String separator) throws JSONException {
		String ret = null;
		ret = delegate != null ? delegate.join(separator) : super.join(separator);
		return ret != null ? ret : "";
	}

	@Override
	public int length() {
		return delegate != null ? delegate.length() : super.length();
	}

	@Override
	public Object opt(int index) {
		return delegate != null ? delegate.opt(index) : super.opt(index);
	}

	@Override
	@Deprecated
	public boolean optBoolean(int index) {
		return delegate != null ? delegate.optBoolean(index) : super.optBoolean(index);
	}

	@Override
	public boolean optBoolean(int index, boolean fallback) {
		return delegate != null ? delegate.optBoolean(index, fallback) : super.optBoolean(index, fallback);
	}

	@Override
	@Deprecated
	public double optDouble(int index) {
		return delegate != null ? delegate.optDouble(index) : super.optDouble(index);
	}

	@Override
	public double optDouble(int index, double fallback) {
		return delegate != null ? delegate.optDouble(index, fallback) : super.optDouble(index, fallback);
	}

	@Override
	@Deprecated
	public int optInt(int index) {
		return delegate != null ? delegate.optInt(index) : super.optInt(index);
	}

	@Override
	public int optInt(int index, int fallback) {
		return delegate != null ? delegate.optInt(index, fallback) : super.optInt(index, fallback);
	}

	@Override
	public JSONArray optJSONArray(int index) {
		JSONArray ret = null;
		// A missing index or a value of another type yields null, which becomes an empty array, so
		// optJSONArray(0) on ["a"] returns an empty SafeJsonArray.
		ret = delegate != null ? delegate.optJSONArray(index) : super.optJSONArray(index);
		if (ret == null) {
			ret = new JSONArray();
		}
		return new SafeJsonArray(ret, suppressErrors);
	}

	@Override
	public JSONObject optJSONObject(int index) {
		JSONObject ret = null;
		ret = delegate != null ? delegate.optJSONObject(index) : super.optJSONObject(index);
		if (ret == null) {
			ret = new JSONObject();
		}
		return new SafeJsonObject(ret, suppressErrors);
	}

	@Override
	@Deprecated
	public long optLong(int index) {
		return delegate != null ? delegate.optLong(index) : super.optLong(index);
	}

	@Override
	public long optLong(int index, long fallback) {
		return delegate != null ? delegate.optLong(index, fallback) : super.optLong(index, fallback);
	}

	@Override
	public String optString(int index) {
		String ret = null;
		ret = delegate != null ? delegate.optString(index) : super.optString(index);
		return ret != null ? ret : "";
	}

	@Override
	public String optString(int index, String fallback) {
		// Unlike the one-argument form, no empty-string substitution happens, so the caller's
		// fallback decides what a missing value yields.
		return delegate != null ? delegate.optString(index, fallback) : super.optString(index, fallback);
	}

	@Override
	public JSONArray put(boolean value) {
		JSONArray ret = null;
		// JSONArray.put returns the array it was called on, so the value lands in the delegate (or
		// this instance) and the caller gets a fresh wrapper around that same array, with
		// suppressErrors false.
		ret = delegate != null ? delegate.put(value) : super.put(value);
		if (ret == null) {
			ret = new JSONArray();
		}
		return new SafeJsonArray(ret);
	}

	@Override
	public JSONArray put(double value) throws JSONException {
		JSONArray ret = null;
		// Throws JSONException before any wrapping if the value is NaN or infinite.
		ret = delegate != null ? delegate.put(value) : super.put(value);
		if (ret == null) {
			ret = new JSONArray();
		}
		return new SafeJsonArray(ret);
	}

	@Override
	public JSONArray put(int value) {
		JSONArray ret = null;
		ret = delegate != null ? delegate.put(value) : super.put(value);
		if (ret == null) {
			ret = new JSONArray();
		}
		return new SafeJsonArray(ret);
	}

	@Override
	public JSONArray put(long value) {
		JSONArray ret = null;
		ret = delegate != null ? delegate.put(value) : super.put(value);
		if (ret == null) {
			ret = new JSONArray();
		}
		return new SafeJsonArray(ret);
	}

	@Override
	public JSONArray put(Object value) {
		JSONArray ret = null;
		ret = delegate != null ? delegate.put(value) : super.put(value);
		if (ret == null) {
			ret = new JSONArray();
		}
		return new SafeJsonArray(ret);
	}

	@Override
	public JSONArray put(int index, boolean value) throws JSONException {
		JSONArray ret = null;
		ret = delegate != null ? delegate.put(index, value) : super.put(index, value);
		if (ret == null) {
			ret = new JSONArray();
		}
		return new SafeJsonArray(ret);
	}

	@Override
	public JSONArray put(int index, double value) throws JSONException {
		JSONArray ret = null;
		ret = delegate != null ? delegate.put(index, value) : super.put(index, value);
		if (ret == null) {
			ret = new JSONArray();
		}
		return new SafeJsonArray(ret);
	}

	@Override
	public JSONArray put(int index, int value) throws JSONException {
		JSONArray ret = null;
		ret = delegate != null ? delegate.put(index, value) : super.put(index, value);
		if (ret == null) {
			ret = new JSONArray();
		}
		return new SafeJsonArray(ret);
	}

	@Override
	public JSONArray put(int index, long value) throws JSONException {
		JSONArray ret = null;
		ret = delegate != null ? delegate.put(index, value) : super.put(index, value);
		if (ret == null) {
			ret = new JSONArray();
		}
		return new SafeJsonArray(ret);
	}

	@Override
	public JSONArray put(int index, Object value) throws JSONException {
		JSONArray ret = null;
		ret = delegate != null ? delegate.put(index, value) : super.put(index, value);
		if (ret == null) {
			ret = new JSONArray();
		}
		return new SafeJsonArray(ret);
	}

	/**
	 * Marked for KitKat, the API level that declares JSONArray.remove, so this must not be reached
	 * on older devices.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public Object remove(int index) {
		return delegate != null ? delegate.remove(index) : super.remove(index);
	}

	@Override
	public JSONObject toJSONObject(JSONArray names) throws JSONException {
		JSONObject ret = null;
		// Pairs each name in names with the element at the same position; the wrapper returned
		// does not carry suppressErrors.
		ret = delegate != null ? delegate.toJSONObject(names) : super.toJSONObject(names);
		if (ret == null) {
			ret = new JSONObject();
		}
		return new SafeJsonObject(ret);
	}

	@Override
	public String toString() {
		String ret = null;
		ret = delegate != null ? delegate.toString() : super.toString();
		return ret != null ? ret : "";
	}

	@Override
	public String toString(int indentSpaces) throws JSONException {
		String ret = null;
		ret = delegate != null ? delegate.toString(indentSpaces) : super.toString(indentSpaces);
		return ret != null ? ret : "";
	}

}
