package com.xiaomi.smarthome.common_crypto;

public final class R {
}
