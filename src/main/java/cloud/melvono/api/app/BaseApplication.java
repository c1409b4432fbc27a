/*
 * Application subclass that publishes itself in the static App field on creation and binds
 * LocationService, starting a location fix once the service connects. It also holds app-wide
 * settings: a config AData, a push handler, a push id and an icon resource id. startLocation does
 * nothing until onServiceConnected has stored the service, so calls made right after launch are
 * dropped.
 */
package cloud.melvono.api.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import cloud.melvono.api.entity.AData;
import cloud.melvono.api.service.LocationService;

public class BaseApplication extends Application {
    //当前app
    public static BaseApplication App;
    public AData config=new AData();

    @Override
    public void onCreate() {
        super.onCreate();
        App=this;
        //绑定服务
        bindService();
    }

    //onPush 推送中转
    private IPush onPush;

    public IPush getOnPush() {
        return onPush;
    }

    public void setOnPush(IPush onPush) {
        this.onPush = onPush;
    }

    //推送用户id
    private String pushid;

    public String getPushid() {
        if(pushid==null) return "";
        // A stored id is suffixed with the device brand, so "abc" becomes "abc@brand"; with no id
        // the method returns an empty string rather than null.
        return pushid+"@"+Build.BRAND;
    }

    public void setPushid(String pushid) {
        this.pushid = pushid;
    }

    //当前app图标
    private int appIcon;

    protected void setAppIcon(int icon){
        this.appIcon=icon;
    }

    public int getAppIcon() {
        return appIcon;
    }


    //定位服务
    private LocationService locationService;

    public void startLocation(LocationService.OnLocationComplete complete){
        if(locationService!=null) {
            locationService.startLocation(complete);
        }
    }

    ServiceConnection serviceConnection =new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a binder of exactly LocationService.LocalBinder is accepted, and any other
            // binder leaves locationService null; startLocation(null) begins a fix with no
            // completion callback.
            if (service.getClass()== LocationService.LocalBinder.class) {
                LocationService.LocalBinder binder = (LocationService.LocalBinder) service;
                locationService = binder.getService();
                locationService.startLocation(null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public void bindService() {
        Intent bindIntent = new Intent(this, LocationService.class);
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService() {
        // Must follow bindService, because Android throws IllegalArgumentException when unbinding
        // a connection that is not bound.
        unbindService(serviceConnection);
    }

    public interface IPush{
        void handler(AData data);
    }
}
