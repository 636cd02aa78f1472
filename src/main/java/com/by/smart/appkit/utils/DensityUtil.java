package com.by.smart.appkit.utils;

import android.content.Context;

/**
 * Size conversions and a few number helpers the BLE code shares.
 */
public class DensityUtil {

    /** dp to px, rounded. */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Pads a little-endian hex string with "0" at its end (the high bytes) up to strLength
     * characters: "452301" becomes "45230100". Longer strings stay as they are.
     */
    public static String addZeroForNum(String str, int strLength) {
        StringBuilder sb = new StringBuilder(str);
        while (sb.length() < strLength) {
            sb.append('0');
        }
        return sb.toString();
    }

    /**
     * CRC-16/MODBUS (poly 0xA001 reflected, init 0xFFFF) over the first len bytes; result in
     * 0..0xFFFF.
     */
    public static int cRC16_Check(byte[] bytes, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (bytes[i] & 0xFF);
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x0001) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc >>= 1;
                }
            }
        }
        return crc & 0xFFFF;
    }
}
