/*
 * Shows the result of turning on vivo push as a Toast: a nonzero state shows its code, and state 0
 * shows the registration id currently held by PushClient.
 */
package cloud.melvono.push.vivo;

import android.widget.Toast;

import cloud.melvono.api.app.BaseApplication;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class VivoPushListener implements IPushActionListener {
    public VivoPushListener(){
    }

    @Override
    public void onStateChanged(int state) {
        if (state != 0) {
            Toast.makeText(BaseApplication.App,"打开push异常["+state+"]",Toast.LENGTH_SHORT).show();
            return;
        }
        PushClient vivoPush= PushClient.getInstance(BaseApplication.App.getApplicationContext());
        String regId = vivoPush.getRegId();
        Toast.makeText(BaseApplication.App,"regId:"+regId,Toast.LENGTH_SHORT).show();
    }
}
