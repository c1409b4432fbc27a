/*
 * Stand-in for the vivo push SDK's notification message (com.vivo.push), which no registry we
 * reach serves: the id and the custom content of a clicked notification.
 */
package com.vivo.push.model;

public class UPSNotificationMessage {
    private final long msgId;
    private final String skipContent;

    public UPSNotificationMessage(long msgId, String skipContent) {
        this.msgId = msgId;
        this.skipContent = skipContent;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getSkipContent() {
        return skipContent;
    }
}
