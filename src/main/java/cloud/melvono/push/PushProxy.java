/*
 * Starts push delivery when the application starts. InitPush creates a notification channel, then
 * picks OPPO, vivo or Xiaomi registration from the ROM. If none of those branches returns, it
 * fetches a Huawei token on exact brand "HUAWEI" and then starts MQTT. Vendor credentials are
 * looked up by resource name through getStringValue, so a missing resource turns that vendor off.
 * InitMqtt binds MqttService, configures it and turns "Callin" messages into activity launches.
 * Connect re-enables vivo push from an Activity.
 */
package cloud.melvono.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.callback.OnData;
import cloud.melvono.api.entity.AData;
import cloud.melvono.push.oppo.OppoPushCallback;
import cloud.melvono.push.vivo.VivoPushListener;
import cloud.melvono.service.MqttService;

import com.heytap.mcssdk.PushManager;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class PushProxy {
    public static void InitPush(BaseApplication app)
    {
        Context context=app.getApplicationContext();
        String brand = Build.BRAND;
        Log.e("TAG", "brand: "+brand);
        // Runs before any vendor branch, so the "channel" id exists whichever path is taken.
        createNotifyChannel(app, "channel", "常规推送");

        // The OPPO and vivo branches return on every path, even when push is unsupported or the
        // key is absent, so those devices never reach InitMqtt. The Xiaomi branch returns only
        // after registering; otherwise it falls through to the Huawei check and MQTT.
        if(RomUtils.isOppo())
        {
            if(!PushManager.isSupportPush(app)) return;
            String oppoAppKey=getStringValue(app,"oppo_app_key");
            if(oppoAppKey==null) return;
            PushManager.getInstance().register(app,oppoAppKey,getStringValue(app,"oppo_app_secret"),new OppoPushCallback());
            PushManager.getInstance().requestNotificationPermission();
            Toast.makeText(context,"初始化成功", Toast.LENGTH_SHORT).show();
            return;
        }else if(RomUtils.isVivo()) {
            PushClient vivoPush = PushClient.getInstance(context);
            if(!vivoPush.isSupport()) return;
            vivoPush.initialize();
            vivoPush.turnOnPush(new VivoPushListener());
            return;
        }else if(RomUtils.isMiui()) {
            String miAppID   =getStringValue(app,"xiaomi_app_id");
            // Registration happens only when shouldInit finds this pid running as the main
            // process; other processes fall through to MQTT.
            if (miAppID!=null && shouldInit(app)) {
                MiPushClient.registerPush(app, miAppID, getStringValue(app,"xiaomi_app_key"));
                return;
            }
        }
        //华为
        if(brand.equals("HUAWEI"))
        {
            // The brand must equal "HUAWEI" exactly. The token is fetched on a background thread,
            // so InitMqtt below runs without waiting for it.
            String appID=getStringValue(app,"huawei_app_id");
            if(appID!=null) InitHuawei(app,appID);
        }
        InitMqtt();
    }

    /**
     * Notification channels exist only from API 26, so on older devices this does nothing. The
     * channel is silent but shows lights and badges.
     */
    private static void createNotifyChannel(Context context, String channelID, String channelName) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationChannel channel=new NotificationChannel(channelID,channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null,null);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            NotificationManager manager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns true only when some running-process entry has both this pid and the application's
     * main process name.
     */
    private static boolean shouldInit(BaseApplication app) {
        ActivityManager am = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName =app.getApplicationInfo().processName;
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * BIND_AUTO_CREATE creates MqttService on demand. The connection object is anonymous, so
     * nothing here can unbind it later.
     */
    public  static  void InitMqtt(){

        Intent intent = new Intent(BaseApplication.App,MqttService.class);
        BaseApplication.App.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                MqttService.Binder binder = (MqttService.Binder) iBinder;
                SharedPreferences user=BaseApplication.App.getSharedPreferences("USER",Context.MODE_PRIVATE);
                // String concatenation turns a missing preference into the text "null". For
                // example, username "a" and subname "b" give the client id "a@b", and a missing
                // subname gives "a@null".
                String clientid=user.getString("username",null)+"@"+user.getString("subname",null);
                AData params=new AData();
                // Settings come from string resources, so an absent resource stores null under
                // that key.
                params.put("server", getStringValue(BaseApplication.App,"mqtt_server"));
                params.put("user", getStringValue(BaseApplication.App,"mqtt_user"));
                params.put("password", getStringValue(BaseApplication.App,"mqtt_password"));
                binder.initMqtt(params,clientid);
                binder.setOnMessage(new OnData() {
                    @Override
                    public void onData(AData data) {
                        // The command is expected under a "data" object; messages without it are
                        // dropped.
                        data=data.getData("data");
                        if(data==null) return;
                        // Only op "Callin" is acted on. Its "schema" field becomes a VIEW URI
                        // restricted to this package, and nothing happens if no activity here
                        // resolves it. Every field, including op and schema, is copied as a string
                        // extra. NEW_TASK is needed because the start comes from the application
                        // context.
                        if("Callin".equals(data.getString("op"))){
                            Intent intent=new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(data.getString("schema")));
                            intent.setPackage(BaseApplication.App.getPackageName());
                            if(intent.resolveActivity(BaseApplication.App.getPackageManager())==null) return;
                            for(String key:data.getKeys()){
                                intent.putExtra(key,data.getString(key));
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseApplication.App.startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        },Service.BIND_AUTO_CREATE);
    }

    /**
     * getToken blocks, so it runs on a new thread. An empty token is ignored, and an ApiException
     * is only printed.
     */
    private  static void InitHuawei (final BaseApplication app, final String  appId)
    {
        new Thread() {
            @Override
            public void run() {
                try{
                    String token = HmsInstanceId.getInstance(app).getToken(appId, "HCM");
                    if(!TextUtils.isEmpty(token)) {
                        app.setPushid(token);
                    }
                }catch (ApiException e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The HUAWEI branch does nothing. Only vivo turns push on again, logging state 0 as success
     * and any other state as its error code. Any exception is caught and printed.
     */
    public static void Connect(Activity act)
    {
        String brand = Build.BRAND;
        try{
            if(brand.equals("HUAWEI"))
            {

            }else if(brand.equals("vivo"))
            {
                PushClient vivopush= PushClient.getInstance(act.getApplicationContext());
                vivopush.turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        if (state != 0) {
                            Log.d("vivo", "打开push异常["+state+"]");
                        } else {
                            Log.d("vivo", "打开push成功");
                        }
                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resolves a string resource by name at runtime. getIdentifier returns 0 when there is no such
     * resource, which is mapped to null; for example, no "oppo_app_key" resource makes the OPPO
     * branch return.
     */
    private static String getStringValue(Application app, String key)
    {
        int idString=app.getResources().getIdentifier(key, "string", app.getPackageName());
        if(idString==0) return null;
        return app.getResources().getString(idString);
    }
}
