/*
 * Stand-in for the OPPO push SDK's PushManager (com.heytap.mcssdk), which no registry we reach
 * serves; OPPO's push service is not on this machine. It supports push on an OPPO device and
 * answers a registration at once with an id made from the app and the key.
 */
package com.heytap.mcssdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.mcssdk.callback.PushCallback;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
    /** The answer to a registration without an app key. */
    public static final int ERROR_INVALID_KEY = 10;
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        return "oppo".equalsIgnoreCase(Build.BRAND) || "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        if (TextUtils.isEmpty(appKey)) {
            callback.onRegister(ERROR_INVALID_KEY, null);
            return;
        }
        String source = context.getPackageName() + "/" + appKey;
        callback.onRegister(0, UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString());
    }

    /** The notification permission is the system's to grant: nothing is asked on this machine. */
    public void requestNotificationPermission() {
    }
}
