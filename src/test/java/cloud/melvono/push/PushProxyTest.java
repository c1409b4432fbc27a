package cloud.melvono.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.entity.AData;
import cloud.melvono.page.page.BasePage;
import cloud.melvono.push.huawei.HuaweiPushService;
import cloud.melvono.push.vivo.VivoPushListener;
import cloud.melvono.push.vivo.VivoPushReceiver;
import cloud.melvono.service.MqttService;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.RemoteMessage;
import com.vivo.push.PushClient;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static cloud.melvono.LocalServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushProxyTest {
    private final BaseApplication app = BaseApplication.App;
    /**
     * The shadow records the activities started, the services bound and the toasts shown, and the
     * assertions read them from here.
     */
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * Both fields are set, because the OPPO SDK's isSupportPush accepts a match on either the
     * brand or the manufacturer.
     */
    private void device(String brand) {
        ShadowBuild.setBrand(brand);
        ShadowBuild.setManufacturer(brand);
    }

    /**
     * This is a substring match: it is true if any message under the tag contains the text
     * anywhere.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void initPushByRom() throws Exception {
        device("OPPO");
        PushProxy.InitPush(app);
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("channel");
        assertEquals("常规推送", channel.getName().toString());
        // The OPPO register answers with a name-based UUID (32 hex digits and 4 dashes, so 36
        // characters), and the app appends "@OPPO", as in "3f2a…-…@OPPO".
        assertTrue(app.getPushid().matches("[0-9a-f-]{36}@OPPO"));
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());

        device("vivo");
        PushProxy.InitPush(app);
        String regId = PushClient.getInstance(app).getRegId();
        assertEquals("regId:" + regId, ShadowToast.getTextOfLatestToast());
        // The vivo path logs its success only after Connect is given a live activity.
        PushProxy.Connect(Robolectric.buildActivity(BasePage.class).setup().get());
        assertTrue(logged("vivo", "打开push成功"));

        device("Xiaomi");
        PushProxy.InitPush(app);
        assertTrue(logged("MiPushClient", "appId=xiaomi-app-id appKey=xiaomi-app-key"));

        device("HUAWEI");
        // The id is cleared so that the id polled below can only come from this Huawei
        // registration.
        app.setPushid(null);
        // The count is taken before the call, so exactly one new binding shows that the Huawei
        // path bound one service.
        int bound = shadowApp.getBoundServiceConnections().size();
        PushProxy.InitPush(app);
        // The token is derived from package, app id and scope, so the test can compute the same
        // token the app receives.
        String token = HmsInstanceId.getInstance(app).getToken("huawei-app-id", "HCM");
        // The id arrives after InitPush returns, so the test polls instead of asserting at once.
        until(() -> app.getPushid().equals(token + "@HUAWEI"));
        assertEquals(bound + 1, shadowApp.getBoundServiceConnections().size());
    }

    @Test
    public void mqttCallinOpensSchemaScreen() throws Exception {
        // A random user gives a fresh topic on each run, so retained messages left on the shared
        // broker by other runs cannot reach this subscriber.
        String user = "u" + UUID.randomUUID().toString().substring(0, 8);
        // commit writes at once. The topic below is built from these two values as
        // "<username>@<subname>".
        app.getSharedPreferences("USER", Context.MODE_PRIVATE).edit()
                .putString("username", user).putString("subname", "phone").commit();
        String topic = user + "@phone";
        MqttClient broker = new MqttClient("tcp://127.0.0.1:1883", "pub" + user, new MemoryPersistence());
        broker.connect();
        try {
            // Retained, so it waits at the broker until the app has subscribed.
            broker.publish(topic, callin("Callin", "7"), 1, true);
            PushProxy.InitMqtt();
            until(() -> shadowApp.peekNextStartedActivity() != null);
            Intent first = shadowApp.getNextStartedActivity();
            // The schema from the payload becomes the intent's data and the room becomes an extra.
            assertEquals(Uri.parse("pushscheme://com.huawei.hms.hmsdemo/deeplink"), first.getData());
            assertEquals("7", first.getStringExtra("room"));
            // The deep link must resolve to BasePage.
            assertEquals(BasePage.class.getName(),
                    app.getPackageManager().resolveActivity(first, 0).activityInfo.name);

            // If Hangup started an activity, the next intent would carry room 8. Asserting room 9
            // therefore shows that Hangup opens nothing.
            broker.publish(topic, callin("Hangup", "8"), 1, false);
            broker.publish(topic, callin("Callin", "9"), 1, false);
            until(() -> shadowApp.peekNextStartedActivity() != null);
            assertEquals("9", shadowApp.getNextStartedActivity().getStringExtra("room"));
        } finally {
            // Under MQTT, an empty retained payload deletes the retained message, so later runs do
            // not get it.
            broker.publish(topic, new byte[0], 1, true);
            broker.disconnect();
        }
    }

    @Test
    public void destroyedMqttServiceStopsReceiving() throws Exception {
        String topic = "d" + UUID.randomUUID();
        ServiceController<MqttService> service = Robolectric.buildService(MqttService.class).create();
        // onBind is called directly, which hands back the binder without any service connection.
        MqttService.Binder binder = (MqttService.Binder) service.get().onBind(null);
        // Messages are added on the MQTT client's thread while the test thread reads the size,
        // hence a thread-safe list.
        List<AData> got = new CopyOnWriteArrayList<>();
        binder.setOnMessage(got::add);
        binder.initMqtt(new AData().put("server", "tcp://127.0.0.1:1883"), topic);
        MqttClient broker = new MqttClient("tcp://127.0.0.1:1883", "pub" + topic, new MemoryPersistence());
        broker.connect();
        try {
            // The message is retained, so it still arrives if the subscription is set up after
            // this publish.
            broker.publish(topic, "{}".getBytes(StandardCharsets.UTF_8), 1, true);
            until(() -> got.size() == 1);
            service.destroy();
            // A connection left open keeps receiving; a closed one stops within a moment.
            boolean stopped = false;
            // This is at most 20 rounds of 200 ms, about 4 s. Each round publishes once, and the
            // loop ends as soon as a round adds no message.
            for (int i = 0; i < 20 && !stopped; i++) {
                int before = got.size();
                broker.publish(topic, "{}".getBytes(StandardCharsets.UTF_8), 1, false);
                Thread.sleep(200);
                stopped = got.size() == before;
            }
            assertTrue(stopped);
        } finally {
            broker.publish(topic, new byte[0], 1, true);
            broker.disconnect();
        }
    }

    /**
     * The text is {"data":{"op":…,"schema":…,"room":…}}. op and room are inserted unescaped, so
     * they must contain no quote or backslash.
     */
    private static byte[] callin(String op, String room) {
        return ("{\"data\":{\"op\":\"" + op + "\",\"schema\":\"pushscheme://com.huawei.hms.hmsdemo/deeplink\","
                + "\"room\":\"" + room + "\"}}").getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void huaweiTokenAndDataMessage() {
        HuaweiPushService service = Robolectric.setupService(HuaweiPushService.class);
        service.onNewToken("t");
        assertTrue(app.getPushid().startsWith("t@"));

        // The data is empty here and only a notification is given, so no activity may start.
        service.onMessageReceived(new RemoteMessage("", "只有通知"));
        assertNull(shadowApp.getNextStartedActivity());
        // Each key in the data JSON comes back as a string extra on an ACTION_VIEW intent with the
        // pushscheme scheme.
        service.onMessageReceived(new RemoteMessage("{\"a\":\"1\"}", null));
        Intent link = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("pushscheme", link.getData().getScheme());
        assertEquals("1", link.getStringExtra("a"));
        assertEquals(BasePage.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
    }

    @Test
    public void vivoRegIdAndErrorState() {
        new VivoPushReceiver().onReceiveRegId(app, "r");
        assertTrue(app.getPushid().startsWith("r@"));
        // State 1 must give the error toast with the code shown in brackets.
        new VivoPushListener().onStateChanged(1);
        assertEquals("打开push异常[1]", ShadowToast.getTextOfLatestToast());
    }
}
