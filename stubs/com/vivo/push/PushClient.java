/*
 * Stand-in for the vivo push SDK's PushClient (com.vivo.push), which no registry we reach serves;
 * vivo's push service is not on this machine. Push is supported on a vivo device; turning it on
 * answers 0 once initialized, with a registration id issued for the app, and an error state before.
 */
package com.vivo.push;

import android.content.Context;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushClient {
    /** The answer to turnOnPush before initialize. */
    public static final int ERROR_NOT_INITIALIZED = 101;
    private static PushClient instance;
    private final Context context;
    private boolean initialized;
    private String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.BRAND) || "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void initialize() {
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!initialized) {
            listener.onStateChanged(ERROR_NOT_INITIALIZED);
            return;
        }
        if (regId == null) {
            regId = UUID.nameUUIDFromBytes(context.getPackageName().getBytes(StandardCharsets.UTF_8)).toString();
        }
        listener.onStateChanged(0);
    }

    public String getRegId() {
        return regId;
    }
}
