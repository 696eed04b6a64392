package com.dranezo.ltcplay.util;

import android.content.Context;
import android.os.Build;

/**
 * Describes the device for request bodies. A Java class, so Kotlin callers can use both
 * getAndroidVersion() and androidVersion.
 */
public class DeviceDetailUtil {

    private final Context context;

    public DeviceDetailUtil(Context context) {
        this.context = context;
    }

    /**
     * The release name of the system, e.g. "9".
     */
    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Manufacturer and model, e.g. "samsung SM-G960F".
     */
    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
