// Stand-in for the Xiaomi connector tool's byte helpers, with the members its callers use.
package com.xiaomi.tools.utils;

import com.xiaomi.smarthome.library.common.util.ByteUtils;

public class BytesUtils {
    public static boolean isEmpty(byte[] bytes) {
        return ByteUtils.isEmpty(bytes);
    }

    public static String toHexString(byte[] bytes) {
        return ByteUtils.toHex(bytes);
    }

    /** Copies as many bytes of src (from srcPos) as fit into dst from dstPos. */
    public static void arraycopy(byte[] dst, byte[] src, int dstPos, int srcPos) {
        int len = Math.min(dst.length - dstPos, src.length - srcPos);
        if (len > 0) System.arraycopy(src, srcPos, dst, dstPos, len);
    }
}
