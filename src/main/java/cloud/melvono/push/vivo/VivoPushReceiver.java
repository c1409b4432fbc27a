/*
 * Receives vivo push callbacks. A notification click is only logged with its message id and skip
 * content. A delivered registration id is stored as the application's push id, as
 * HuaweiPushService does with its token.
 */
package cloud.melvono.push.vivo;

import android.content.Context;
import android.util.Log;

import cloud.melvono.api.app.BaseApplication;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {
    public static final String TAG="VivoPushReceiver";
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        Log.d(TAG, "通知点击 msgId " + msg.getMsgId() + " ;customContent=" + msg.getSkipContent());
    }

    @Override
    public void onReceiveRegId(Context context,String regid){
        Log.d(TAG, "onReceiveRegId regId = " + regid);
        BaseApplication.App.setPushid(regid);
    }
}
