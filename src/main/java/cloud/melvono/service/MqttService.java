/*
 * Bound service that holds one MQTT connection for the app. Clients get a Binder from onBind, call
 * initMqtt with server settings and a client id, and set the OnData listener. The listener and the
 * connection are service fields shared by every Binder, and each incoming payload is parsed into
 * AData and passed to that listener. Calling initMqtt again closes the previous connection first,
 * and onDestroy closes the current one.
 */
package cloud.melvono.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cloud.melvono.api.callback.OnData;
import cloud.melvono.api.entity.AData;
import cloud.melvono.iot.IotMqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttService extends Service {
    private OnData onMessage;
    private IotMqtt mqtt;

    public MqttService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if(mqtt!=null) mqtt.close();
        super.onDestroy();
    }

    private void initMqtt(AData params,String clientid){
        if(mqtt!=null) mqtt.close();
        mqtt=new IotMqtt(params,clientid);
        mqtt.run(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                cause.printStackTrace();
                System.err.println("MQTT连接断开："+cause.getMessage());
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                System.out.println("MQTT==>"+new String(message.getPayload()));
                // Messages that arrive before setOnMessage are printed and dropped. PushProxy sets
                // the listener only after initMqtt, so the earliest messages can be missed.
                if(onMessage!=null) {
                    AData data=new AData(new String(message.getPayload()));
                    onMessage.onData(data);
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                try {
                    System.out.println("MQTT Send Success"+token.getMessage());
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each onBind returns a new instance, but every instance acts on the same outer service's
     * fields.
     */
    public class Binder extends android.os.Binder{
        public void setOnMessage(OnData ondata){
            onMessage=ondata;
        }
        public void initMqtt(AData params,String clientid){
            MqttService.this.initMqtt(params,clientid);
        }
    }
}
