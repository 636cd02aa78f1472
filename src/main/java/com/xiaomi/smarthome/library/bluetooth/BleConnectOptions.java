/*
 * Carries tuning values for one BLE connection (retry counts, timeouts, a no-report flag, a label
 * and a combo Wi-Fi setup) and moves them between processes as a Parcelable. Values are set on
 * Builder, copied into a new instance by build(), then written by writeToParcel and read back by
 * the Parcel constructor in the same field order.
 */
package com.xiaomi.smarthome.library.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo.BleComboWifiConfig;

/**
 * 用于Ble连接上一些可配置选项
 */
public class BleConnectOptions implements Parcelable {

    public int               connectRetry;               // 连接重试次数
    public int               serviceDiscoverRetry;       // service发现重试次数 默认为1

    public int               connectTimeout;             // 连接超时
    public int               serviceDiscoverTimeout;

    public boolean           noReportBleInfo;//不上报ble日志

    // 蓝牙设备的描述
    public String label = "";

    // 用于combo配网
    public BleComboWifiConfig comboWifiConfig;

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return "BleConnectOptions{" +
                "connectRetry=" + connectRetry +
                ", serviceDiscoverRetry=" + serviceDiscoverRetry +
                ", connectTimeout=" + connectTimeout +
                ", serviceDiscoverTimeout=" + serviceDiscoverTimeout +
                ", noReportBleInfo=" + noReportBleInfo +
                '}';
    }

    /**
     * Copies the five numeric and flag values only; label keeps "" and comboWifiConfig stays null,
     * because the builder holds neither, so callers assign those public fields after build().
     */
    public BleConnectOptions(Builder builder) {
        this.connectRetry = builder.getConnectRetry();
        this.serviceDiscoverRetry = builder.getServiceDiscoverRetry();
        this.connectTimeout = builder.getConnectTimeout();
        this.serviceDiscoverTimeout = builder.getServiceDiscoverTimeout();
        this.noReportBleInfo = builder.isNoReportBleInfo();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly: four ints, label,
        // comboWifiConfig, then the flag as 1 or 0. Reordering one side shifts every later read.
        dest.writeInt(connectRetry);
        dest.writeInt(serviceDiscoverRetry);
        dest.writeInt(connectTimeout);
        dest.writeInt(serviceDiscoverTimeout);
        dest.writeString(label);
        dest.writeParcelable(comboWifiConfig, flags);
        dest.writeInt(noReportBleInfo? 1 : 0);
    }

    public static final Parcelable.Creator<BleConnectOptions> CREATOR = new Parcelable.Creator<BleConnectOptions>() {
        @Override
        public BleConnectOptions createFromParcel(Parcel in) {
        return new BleConnectOptions(in);
        }

        @Override
        public BleConnectOptions[] newArray(int size) {
            return new BleConnectOptions[size];
        }
    };

    public BleConnectOptions(Parcel parcel) {
        connectRetry = parcel.readInt();
        serviceDiscoverRetry = parcel.readInt();
        connectTimeout = parcel.readInt();
        serviceDiscoverTimeout = parcel.readInt();
        label = parcel.readString();
        // Passing this class's loader lets the nested parcelable type be resolved while reading; a
        // null written on the other side reads back as null.
        comboWifiConfig = parcel.readParcelable(BleConnectOptions.class.getClassLoader());
        // Any value other than 1 reads as false.
        noReportBleInfo = parcel.readInt() == 1 ? true : false;
    }

    /**
     * Defaults are zero connect retries, one service-discovery retry, 30000 for both timeouts and
     * noReportBleInfo false. noReportBleInfo has no setter and is changed through its public
     * field; setters return the same builder for chaining.
     */
    public static class Builder {
        public int connectRetry = 0;
        public int serviceDiscoverRetry = 1;
        public int connectTimeout = 30000;
        public int serviceDiscoverTimeout = 30000;
        public boolean noReportBleInfo = false;

        /**
         * Private getters, read only by the BleConnectOptions constructor, which as the enclosing
         * class may call them.
         */
        private int getConnectRetry() {
            return connectRetry;
        }

        private int getServiceDiscoverRetry() {
            return serviceDiscoverRetry;
        }

        private int getConnectTimeout() {
            return connectTimeout;
        }

        private int getServiceDiscoverTimeout() {
            return serviceDiscoverTimeout;
        }

        private boolean isNoReportBleInfo() {
            return noReportBleInfo;
        }

        public Builder setConnectRetry(int connectRetry) {
            this.connectRetry = connectRetry;
            return Builder.this;
        }

        public Builder setServiceDiscoverRetry(int serviceDiscoverRetry) {
            this.serviceDiscoverRetry = serviceDiscoverRetry;
            return Builder.this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return Builder.this;
        }

        public Builder setServiceDiscoverTimeout(int serviceDiscoverTimeout) {
            this.serviceDiscoverTimeout = serviceDiscoverTimeout;
            return Builder.this;
        }

        /**
         * Each call yields a new instance holding copied primitives, so later builder changes
         * leave instances already built untouched.
         */
        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
