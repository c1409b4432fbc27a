/*
 * Stand-in for the Huawei push SDK's ApiException (com.huawei.hms), which no registry we reach
 * serves.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
