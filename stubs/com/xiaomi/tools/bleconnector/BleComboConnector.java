// Stand-in for the Xiaomi connector tool's combo connector: the fast connector with the config type
// and passport (country) URL the device also gets.
package com.xiaomi.tools.bleconnector;

public class BleComboConnector extends BleFastConnector1 {
    public BleComboConnector(long uid, String mac, String ssid, String password, String bindKey,
                             String configType, String passportUrl) {
        super(uid, mac, ssid, password, bindKey);
        config.configType = configType;
        config.passportUrl = passportUrl;
    }
}
