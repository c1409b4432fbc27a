/*
 * Callback interface through which one AData value is handed to a listener.
 */
package cloud.melvono.api.callback;

import cloud.melvono.api.entity.AData;

/**
 * 数据回调
 */
public interface OnData {
    void onData(AData data);
}
