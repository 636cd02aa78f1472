/*
 * Parcelable description of a network request: a method, a path and a list of key/value
 * parameters. Instances are assembled through the nested builder, whose setters reject null and
 * return the builder for chaining, and whose static getters let the outer constructor read its
 * fields. Parceling writes method, path, then the typed list, and the Parcel constructor reads
 * them back in that order.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.blecore;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BleNetRequest implements Parcelable {
    public String method;
    public String path;
    public List<BleKeyValuePair> params;

    /**
     * The request keeps the builder's list object itself, so later edits to that list also show up
     * in this request.
     */
    public BleNetRequest(BleNetRequestBuilder builer) {
        this.method = BleNetRequestBuilder.getMethod(builer);
        this.path = BleNetRequestBuilder.getUrl(builer);
        this.params = BleNetRequestBuilder.getQueries(builer);
    }

    @Override
    public String toString() {
        return "path:" + path + " method:" + method + " params:" + params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(method);
        dest.writeString(path);
        // writeTypedList accepts a null list, and createTypedArrayList then returns null on the
        // reading side.
        dest.writeTypedList(params);
    }

    public static final Parcelable.Creator<BleNetRequest> CREATOR =
            new Parcelable.Creator<BleNetRequest>() {
                public BleNetRequest createFromParcel(Parcel in) {
                    return new BleNetRequest(in);
                }

                public BleNetRequest[] newArray(int size) {
                    return new BleNetRequest[size];
                }
            };

    public BleNetRequest(Parcel in) {
        this.method = in.readString();
        this.path = in.readString();
        this.params = in.createTypedArrayList(BleKeyValuePair.CREATOR);
    }

    public static class BleNetRequestBuilder {
        public String method;
        public String url;
        /**
         * Starts as an empty list with capacity 8, so a request built without setQueries parcels
         * an empty list rather than null.
         */
        public List<BleKeyValuePair> queries = new ArrayList<BleKeyValuePair>(8);

        public static String getMethod(BleNetRequestBuilder d) {
            return d.method;
        }

        public static String getUrl(BleNetRequestBuilder d) {
            return d.url;
        }

        public static List<BleKeyValuePair> getQueries(BleNetRequestBuilder d) {
            return d.queries;
        }

        /**
         * Calls chain, e.g. new BleNetRequestBuilder().setMethod("GET").setUrl(path); method and
         * url stay null if their setters are never called.
         */
        public BleNetRequestBuilder setUrl(String url) {
            if (url == null) {
                throw new IllegalArgumentException("url == null");
            }
            this.url = url;
            return this;
        }

        public BleNetRequestBuilder setMethod(String method) {
            if (method == null) {
                throw new IllegalArgumentException("method == null");
            }
            this.method = method;
            return this;
        }

        /**
         * Replaces the default list instead of adding to it.
         */
        public BleNetRequestBuilder setQueries(List<BleKeyValuePair> queries) {
            if (queries == null) {
                throw new IllegalArgumentException("queries == null");
            }
            this.queries = queries;
            return this;
        }
    }
}
