package cloud.melvono.api.callback;

import cloud.melvono.api.entity.AResult;

/**
 * 请求结果回调
 */
public interface OnResult {
    /**
     * 请求完成
     * @param result 结果
     */
    void onResult(AResult result);

    /**
     * 传输进度
     * @param percent 百分比
     */
    void onProgress(int percent);
}
