package com.by.smart.appkit.bean;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Carries a ConcurrentHashMap through a Bundle as one Serializable extra (CrashActivity reads it
 * back from "mapPInfo" with getMap).
 */
public class SerializableConcurrentHashMap<K, V> implements Serializable {

    private ConcurrentHashMap<K, V> map;

    public ConcurrentHashMap<K, V> getMap() {
        return map;
    }

    public void setMap(ConcurrentHashMap<K, V> map) {
        this.map = map;
    }
}
