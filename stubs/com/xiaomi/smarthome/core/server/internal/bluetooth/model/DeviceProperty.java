// Stand-in for the Xiaomi SDK's DeviceProperty: the getter / setter / saver shapes that the model
// package's property classes implement over a DeviceInfo.
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class DeviceProperty {

    public interface Getter<T> {
        Object get(DeviceInfo deviceInfo);
    }

    public abstract class Setter {
        public final String name;

        public Setter(String name) {
            this.name = name;
        }

        /** Returns true when the value changed. */
        public abstract boolean set(DeviceInfo deviceInfo);
    }

    public abstract class Action2 {
        public final String name;

        public Action2(String name) {
            this.name = name;
        }

        public void save() {
        }
    }
}
