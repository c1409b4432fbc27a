/*
 * Stand-in for RxVolley's HttpCallback (com.kymjs.rxvolley), which no registry we reach serves.
 * A request's outcome, delivered on the main looper; a caller overrides what it needs.
 */
package com.kymjs.rxvolley.client;

public abstract class HttpCallback {
    /** A 2xx reply's body (for a download, the stored file's path). */
    public void onSuccess(String t) {
    }

    /** Any other reply's status and body, or -1 and the message of what went wrong. */
    public void onFailure(int errorNo, String strMsg) {
    }
}
