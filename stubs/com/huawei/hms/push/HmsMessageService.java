/*
 * Stand-in for the Huawei push SDK's HmsMessageService (com.huawei.hms), which no registry we
 * reach serves; Huawei's push service, which would call these, is not on this machine. The
 * callbacks do nothing unless a subclass overrides them, and the service takes no binding.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
