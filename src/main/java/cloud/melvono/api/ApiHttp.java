/*
 * Sends form-encoded POST requests, file uploads and file downloads through RxVolley, reporting
 * progress and outcome to an OnResult callback. Request parameters come from an AData whose keys
 * are copied as strings into HttpParams. Upload adds the file to those parameters and reuses
 * HttpReq. Every public request method returns an empty AResult at once, and the real outcome
 * reaches onResult later. On success that outcome is an AResult built from the response text, or
 * one holding the saved path for downloads; on failure it carries code 401 and the error message.
 */
package cloud.melvono.api;

import android.util.Log;

import cloud.melvono.api.callback.OnResult;
import cloud.melvono.api.entity.AData;
import cloud.melvono.api.entity.AResult;

import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;
import com.kymjs.rxvolley.client.ProgressListener;
import com.kymjs.rxvolley.http.DefaultRetryPolicy;

import java.io.File;

/**
 * http访问类
 */
public class ApiHttp {
    /**
     * 生成http请求
     * @param data 请求
     * @return 返回http请求
     */
    public static HttpParams HttpParams(AData data){
        // Each key is copied in its getString form, so a nested object contributes its key_name
        // entry rather than the whole object.
        HttpParams params=new HttpParams();
        for (String key:
                data.getKeys()) {
            params.put(key,data.getString(key));
        }
        return params;
    }

    /**
     * http请求
     * @param url 地址
     * @param data 参数
     * @param onResult 返回结果
     * @return 结果
     */
    public static AResult HttpReq(String url, AData data, final OnResult onResult){
        // Converts the AData to form parameters and delegates to the HttpParams overload.
        return HttpReq(url,HttpParams(data),onResult);
    }

    /**
     * http请求
     * @param url 地址
     * @param params 参数
     * @param onResult 返回结果
     * @return 结果
     */
    public static AResult HttpReq(String url, HttpParams params,final OnResult onResult){
        Log.i("==>",url);
        // Builds and starts an asynchronous POST with form content type, a 3000 ms timeout, no
        // caching and the default retry policy; doTask returns before any response arrives.
        new RxVolley.Builder()
                .url(url)
                .httpMethod(RxVolley.Method.POST)
                .cacheTime(6)
                .timeout(3000)
                .delayTime(1000)
                .contentType(RxVolley.ContentType.FORM)
                .params(params)
                .shouldCache(false)
                .retryPolicy(new DefaultRetryPolicy())
                .useServerControl(false)
                .progressListener(new ProgressListener() {
                    @Override
                    public void onProgress(long transferredBytes, long totalSize) {
                        // Integer percent of bytes sent, e.g. 512 of 2048 bytes gives 25; 0 while the size is unknown.
                        long percent=totalSize>0?transferredBytes*100/totalSize:0;
                        onResult.onProgress((int)percent);
                    }
                })
                .callback(new HttpCallback() {
                    @Override
                    public void onSuccess(String t) {
                        Log.i("<==",t);
                        // The raw response body is handed to AResult, and the result is delivered
                        // only when a callback was supplied.
                        AResult result=new AResult(t);
                        if(onResult!=null){
                            onResult.onResult(result);
                        }
                    }
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        if(onResult!=null){
                            // Every failure is reported as code 401 with the library's message,
                            // whatever errorNo the library gives.
                            onResult.onResult(new AResult(401,strMsg));
                        }
                    }
                })
                .encoding("UTF-8")
                .doTask();
        // The returned AResult is always empty, so callers must read the outcome from onResult.
        return new AResult();
    }

    /**
     * 文件上传
     * @param url 上传地址
     * @param params 参数
     * @param file 文件
     * @param onResult 回调
     * @return 结果
     */
    public static AResult Upload(String url, AData params, File file, final OnResult onResult){
        HttpParams httpParams=HttpParams(params);
        // The file goes under the fixed key "filename" and overwrites any parameter of that name
        // taken from params.
        httpParams.put("filename", file);
        return HttpReq(url,httpParams,onResult);
    }

    /**
     * 文件下载
     * @param url 下载地址
     * @param file 文件
     * @param onResult 回调
     * @return 结果
     */
    public static AResult Download(String url,final File file, final OnResult onResult){
        Log.i("DOWNLOAD", "startTime=" + System.currentTimeMillis());
        // Creates any missing parent directories so the download can be written to the file's
        // path; the result of mkdirs is ignored.
        file.getParentFile().mkdirs();
        RxVolley.download(file.getAbsolutePath(), url, new ProgressListener() {
            @Override
            public void onProgress(long transferredBytes, long totalSize) {
                // Same integer percentage as in HttpReq, and 0 while the total size is unknown.
                long percent=totalSize>0?transferredBytes*100/totalSize:0;
                onResult.onProgress((int)percent);
            }
        }, new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // On success the result carries only the absolute path of the saved file under
                // "filename", not the response text.
                AResult result=new AResult();
                result.putData("filename",file.getAbsolutePath());
                onResult.onResult(result);
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                if(onResult!=null){
                    onResult.onResult(new AResult(401,strMsg));
                }
            }
        });
        // Returns immediately; the saved path arrives later through onResult.
        return new AResult();
    }

}
