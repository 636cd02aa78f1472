/*
 * Keeps a fixed two-way lookup between numeric product IDs and model strings, filled once by the
 * static block through add(). Both directions come from the same add() calls, so they stay in
 * step. Lookups that miss return null (model) or -1 (ID). isUseConnectMode works on model strings
 * alone and needs no table entry.
 */
package com.by.smart.appkit.ble;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * This class maintains the following product mappings:
 * <p>
 * Model <-> Product ID
 */
public class ProductList {

    /**
     * ID-to-model direction, keyed by int to avoid boxing the IDs.
     */
    private static final SparseArray<String> PID_TO_MODEL = new SparseArray<>();
    /**
     * Model-to-ID direction, filled by the same add() calls as PID_TO_MODEL.
     */
    private static final HashMap<String, Integer> MODEL_TO_PID = new HashMap<>();

    static {
        add(0x08ee, "xiaomi.wifispeaker.x08c");
        add(0x10045, "xiaomi.wifispeaker.lx04");
        add(0x055b, "miaomiaoce.sensor_ht.t2");
        add(0x0993, "chuangmi.plug.212a01");
        add(0x098b, "isa.magnet.dw2hl");
        add(0x103f, "xiaomi.wifispeaker.l04m");
        add(0x0a8d, "lumi.motion.bmgl01");
        add(0x0709, "xiaomi.wifispeaker.l7a");
        add(0x0FC7, "xiaomi.wifispeaker.l05c");
        add(0x07b6, "xiaomi.wifispeaker.l05b");
        add(0x0e62, "xiaomi.aircondition.mt8");
        add(0x0c0b, "zimi.plug.zncz01");
        add(0x26E3, "xiaomi.controller.86v1");
        add(0x4393, "xiaomi.wifispeaker.x4b");
        add(0x32E8, "xiaomi.humidifier.p3");
    }

    /**
     * Writes both maps at once; a repeated ID or model replaces that map's earlier entry.
     */
    private static void add(int productId, String model) {
        PID_TO_MODEL.put(productId, model);
        MODEL_TO_PID.put(model, productId);
    }

    /**
     * Returns null when the ID is not in the table.
     */
    public static String getModelByProductId(int productId) {
        return PID_TO_MODEL.get(productId);
    }

    /**
     * Unboxes only after the null check, so an unknown model gives -1 instead of throwing.
     */
    public static int getProductIdByModel(String model) {
        Integer p = MODEL_TO_PID.get(model);
        return p != null ? p : -1;
    }

    /**
     * 是否需要走连接流程
     */
    public static boolean isUseConnectMode(String model) {
        // Substring match, so any model containing one of these fragments qualifies, listed or
        // not; a null model throws.
        return model.contains("chuangmi.plug")
                || model.contains("wifispeaker")
                || model.contains("aircondition");
    }
}
