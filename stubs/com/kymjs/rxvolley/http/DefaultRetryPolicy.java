/*
 * Stand-in for RxVolley's DefaultRetryPolicy (com.kymjs.rxvolley), which no registry we reach
 * serves. Accepted by RxVolley.Builder.retryPolicy and does nothing: the stand-in never retries.
 */
package com.kymjs.rxvolley.http;

public class DefaultRetryPolicy {
}
