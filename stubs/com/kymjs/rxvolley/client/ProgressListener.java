/*
 * Stand-in for RxVolley's ProgressListener (com.kymjs.rxvolley), which no registry we reach
 * serves. Only what ApiHttp calls.
 */
package com.kymjs.rxvolley.client;

public interface ProgressListener {
    void onProgress(long transferredBytes, long totalSize);
}
