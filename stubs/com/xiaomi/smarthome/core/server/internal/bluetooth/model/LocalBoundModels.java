// Stand-in for the Xiaomi SDK's list of models bound locally only: none here.
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

import java.util.HashSet;
import java.util.Set;

public class LocalBoundModels {
    public static final Set<String> MODELS = new HashSet<>();

    public static boolean isLocalBound(String model) {
        return model != null && MODELS.contains(model);
    }
}
