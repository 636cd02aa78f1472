// Stand-in for Android-BLE's UuidUtils (not served): a 16-bit UUID ("af00") written out on the
// Bluetooth base UUID, with the names the app's code calls.
package cn.com.heaton.blelibrary.ble.utils;

public class UuidUtils {
    private static final String BASE = "-0000-1000-8000-00805f9b34fb";

    private UuidUtils() {
    }

    /** "af00" gives "0000af00-0000-1000-8000-00805f9b34fb"; a longer string is kept as it is. */
    public static String uuid16To128(String shortUuid) {
        if (shortUuid.length() > 8) return shortUuid.toLowerCase();
        String s = "00000000" + shortUuid.toLowerCase();
        return s.substring(s.length() - 8) + BASE;
    }

    public static String toUuidString(String shortUuid) {
        return uuid16To128(shortUuid);
    }

    public static String toFullUuid(String shortUuid) {
        return uuid16To128(shortUuid);
    }

    public static String fromShortUuid(String shortUuid) {
        return uuid16To128(shortUuid);
    }

    public static String expandShortUuid(String shortUuid) {
        return uuid16To128(shortUuid);
    }
}
