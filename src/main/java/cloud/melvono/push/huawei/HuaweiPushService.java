/*
 * Handles HMS push events. A new token is logged and stored as the application's push id. A data
 * message becomes a VIEW intent on a fixed scheme URI, with each payload field as a string extra,
 * and is started as a new task. A notification body is only logged, and the sent and send-error
 * callbacks defer to the base class.
 */
package cloud.melvono.push.huawei;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.entity.AData;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class HuaweiPushService extends HmsMessageService {

    @Override
    public  void onNewToken(String token)
    {
        super.onNewToken(token);
        Log.e("Huawei Token",token);
        BaseApplication.App.setPushid(token);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("Huawei Push",remoteMessage.getData());
        // An empty data string means there is no data payload, so no activity is launched.
        if (remoteMessage.getData().length() > 0) {
            Log.e("Huawei Push Data","Message data payload: " + remoteMessage.getData());
            AData data=new AData(remoteMessage.getData());
            Intent intent=new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("pushscheme://com.huawei.hms.hmsdemo/deeplink?"));
            for(String key:data.getKeys()){
                intent.putExtra(key,data.getString(key));
            }
            Log.d("intentUri",intent.toUri(Intent.URI_INTENT_SCHEME));
            // NEW_TASK is required because the activity is started from a service context rather
            // than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplication().startActivity(intent);
        }
        if (remoteMessage.getNotification() != null) {
            Log.e("Huawei Push Notify","Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }
}
