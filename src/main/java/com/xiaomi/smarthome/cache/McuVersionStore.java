/*
 * Persists a version string per device in one named MMKV store. Each value is keyed by
 * MCU_VERSION_KEY followed by the device id.
 */
package com.xiaomi.smarthome.cache;

import com.tencent.mmkv.MMKV;

public class McuVersionStore {

    private static final String MMKV_SAVE_NAME = "smart.config.cache";
    private static final String MCU_VERSION_KEY = "SMART.CONFIG.KEY.MCU.VERSION";

    public static final class SingletonHolder {
        public static final McuVersionStore instance = new McuVersionStore();
    }

    public boolean saveMcuVersion(String did, String version) {
        // A null did is concatenated as the text null, and the result of encode is returned
        // unchanged.
        return MMKV.mmkvWithID(MMKV_SAVE_NAME, 2).encode(MCU_VERSION_KEY + did, version);
    }

}
