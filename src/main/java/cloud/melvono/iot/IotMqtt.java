/*
 * Manages one Paho MQTT client that connects with server, user and password from the params AData
 * and subscribes at QoS 1 to a topic equal to the client id. run and close each work on a new
 * thread but lock the same instance, so connecting and disconnecting never overlap. The closed
 * flag makes a run thread that gets the lock after close return without connecting. Because the
 * client is only created inside run, a close that runs first just sets the flag.
 */
package cloud.melvono.iot;

import android.text.TextUtils;
import android.util.Log;

import cloud.melvono.api.entity.AData;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT连接：连接server，订阅以客户端id为名的主题
 */
public class IotMqtt {
    private AData params;
    private String clientid;
    private MqttClient client;
    /**
     * Guarded by the instance lock and never reset, so once closed this object can no longer
     * connect.
     */
    private boolean closed;

    /**
     * @param params server、user、password
     * @param clientid 客户端id，也是订阅的主题
     */
    public IotMqtt(AData params, String clientid) {
        this.params = params;
        this.clientid = clientid;
    }

    /**
     * 在新线程中连接并订阅
     * @param callback 消息回调
     */
    public void run(final MqttCallback callback) {
        new Thread() {
            @Override
            public void run() {
                synchronized (IotMqtt.this) {
                    if (closed) {
                        return;
                    }
                    try {
                        // MemoryPersistence keeps in-flight QoS 1 message state in memory only, so
                        // nothing is written to storage.
                        client = new MqttClient(params.getString("server"), clientid, new MemoryPersistence());
                        MqttConnectOptions options = new MqttConnectOptions();
                        String user = params.getString("user");
                        String password = params.getString("password");
                        // A null or empty user or password is left unset, so the connect request
                        // carries no credential for it.
                        if (!TextUtils.isEmpty(user)) {
                            options.setUserName(user);
                        }
                        if (!TextUtils.isEmpty(password)) {
                            options.setPassword(password.toCharArray());
                        }
                        // The callback is attached before connect and subscribe, so it is already
                        // in place when the first connection event or message arrives.
                        client.setCallback(callback);
                        client.connect(options);
                        client.subscribe(clientid, 1);
                    } catch (MqttException e) {
                        // Failures are only logged and the caller is not told. client may then
                        // exist without a connection, and close still releases it.
                        Log.e("IotMqtt", "MQTT连接失败：" + e.getMessage(), e);
                    }
                }
            }
        }.start();
    }

    /**
     * 在新线程中断开并释放连接；尚未连接的不再连接
     */
    public void close() {
        new Thread() {
            @Override
            public void run() {
                synchronized (IotMqtt.this) {
                    closed = true;
                    if (client == null) {
                        return;
                    }
                    try {
                        // disconnect is attempted only on a live connection, and close then frees
                        // the client whether or not it was connected.
                        if (client.isConnected()) {
                            client.disconnect();
                        }
                        client.close();
                    } catch (MqttException e) {
                        Log.e("IotMqtt", "MQTT断开失败：" + e.getMessage(), e);
                    }
                }
            }
        }.start();
    }
}
