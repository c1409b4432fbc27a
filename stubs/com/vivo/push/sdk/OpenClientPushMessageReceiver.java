/*
 * Stand-in for the vivo push SDK's receiver base (com.vivo.push), which no registry we reach
 * serves; vivo's push service, which would send its broadcasts, is not on this machine. A
 * broadcast carrying "reg_id" hands it to onReceiveRegId; one carrying "msg_id" is a click.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage msg);

    public abstract void onReceiveRegId(Context context, String regId);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("reg_id")) {
            onReceiveRegId(context, intent.getStringExtra("reg_id"));
        } else if (intent.hasExtra("msg_id")) {
            onNotificationMessageClicked(context, new UPSNotificationMessage(
                    intent.getLongExtra("msg_id", 0), intent.getStringExtra("skip_content")));
        }
    }
}
