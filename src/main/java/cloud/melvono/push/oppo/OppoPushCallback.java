/*
 * Receives the OPPO push registration result. Only code 0 stores the registration id as the
 * application's push id; any other code is just logged.
 */
package cloud.melvono.push.oppo;

import android.util.Log;

import cloud.melvono.api.app.BaseApplication;

import com.heytap.mcssdk.callback.PushCallback;

/**
 * OPPO推送注册回调：注册成功的id作为推送用户id
 */
public class OppoPushCallback implements PushCallback {
    @Override
    public void onRegister(int code, String registerId) {
        if (code != 0) {
            Log.e("OppoPush", "注册失败[" + code + "]");
            return;
        }
        Log.d("OppoPush", "onRegister regId = " + registerId);
        BaseApplication.App.setPushid(registerId);
    }
}
