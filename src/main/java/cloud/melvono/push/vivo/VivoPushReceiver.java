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
        String customContent = msg.getSkipContent();
        String notifyString = "通知点击 msgId " + msg.getMsgId() + " ;customContent=" + customContent;
        Log.d(TAG, notifyString);
    }

    @Override
    public void onReceiveRegId(Context context,String regid){
        String responeString = "onReceiveRegId regId = " + regid;
        Log.d(TAG, responeString);
        BaseApplication.App.setPushid(regid);
    }
}
