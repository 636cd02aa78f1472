package com.by.smart.appkit.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells the Qinglian models of the mesh 2.0 generation (product ids 0x6A17 to 0x6A28 in
 * QingAdvertiseActivity) from the older ones.
 */
public class Mesh2Utils {

    private static final Set<String> MESH2_MODELS = new HashSet<>(Arrays.asList(
            "bymiot.cs.wlv3",
            "bymiot.switch.1kwlv9",
            "bymiot.switch.2kwlv9",
            "bymiot.switch.3kwlv9",
            "bymiot.switch.4kwlv9",
            "bymiot.switch.6kwlv9",
            "bymiot.airrtc.wlv3",
            "bymiot.curtain.wlv10"));

    private Mesh2Utils() {
    }

    public static boolean isMesh2Version(String model) {
        return model != null && MESH2_MODELS.contains(model);
    }
}
