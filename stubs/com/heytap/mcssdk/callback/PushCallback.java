/*
 * Stand-in for the OPPO push SDK's register callback (com.heytap.mcssdk), which no registry we
 * reach serves. Only the registration answer that OppoPushCallback handles.
 */
package com.heytap.mcssdk.callback;

public interface PushCallback {
    /** code 0 with the registration id, or an error code and null. */
    void onRegister(int code, String registerId);
}
