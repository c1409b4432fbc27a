/*
 * Stand-in for the Huawei push SDK's RemoteMessage (com.huawei.hms), which no registry we reach
 * serves: a message's data (JSON text, "" when none) and its notification, if it has one.
 */
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;
    private final Notification notification;

    /** body null: a data message without a notification. */
    public RemoteMessage(String data, String body) {
        this.data = data == null ? "" : data;
        this.notification = body == null ? null : new Notification(body);
    }

    public String getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
