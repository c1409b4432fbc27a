/*
 * Stand-in for RxVolley (com.kymjs.rxvolley), which no registry we reach serves: a small HTTP
 * client on HttpURLConnection with only the members ApiHttp calls. Requests run on a worker
 * thread; progress and outcome arrive on the main looper. POST sends the fields url-encoded, or
 * as multipart/form-data when a File is among them. cacheTime, delayTime, shouldCache,
 * retryPolicy and useServerControl are accepted and do nothing: nothing is cached, delayed or
 * retried.
 */
package com.kymjs.rxvolley;

import android.os.Handler;
import android.os.Looper;

import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;
import com.kymjs.rxvolley.client.ProgressListener;
import com.kymjs.rxvolley.http.DefaultRetryPolicy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RxVolley {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    /**
     * Only GET and POST exist here, whereas RxVolley's Method also defines the other HTTP verbs.
     * doTask sends any value other than POST as a GET with no body.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    public interface ContentType {
        int FORM = 0;
    }

    public static class Builder {
        private String url;
        private int method = Method.GET;
        private int timeout;
        private String encoding = "UTF-8";
        private HttpParams params = new HttpParams();
        private ProgressListener progressListener;
        private HttpCallback callback = new HttpCallback() {
        };

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder httpMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder cacheTime(int minutes) {
            return this;
        }

        public Builder timeout(int milliseconds) {
            this.timeout = milliseconds;
            return this;
        }

        public Builder delayTime(int milliseconds) {
            return this;
        }

        /** FORM is the only type: the body's own type follows from the fields. */
        public Builder contentType(int type) {
            return this;
        }

        public Builder params(HttpParams params) {
            this.params = params;
            return this;
        }

        public Builder shouldCache(boolean shouldCache) {
            return this;
        }

        public Builder retryPolicy(DefaultRetryPolicy policy) {
            return this;
        }

        public Builder useServerControl(boolean useServerControl) {
            return this;
        }

        public Builder progressListener(ProgressListener listener) {
            this.progressListener = listener;
            return this;
        }

        public Builder callback(HttpCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder encoding(String encoding) {
            this.encoding = encoding;
            return this;
        }

        public void doTask() {
            WORKERS.execute(() -> {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    if (method == Method.POST) {
                        send(connection);
                    }
                    int status = connection.getResponseCode();
                    if (status / 100 == 2) {
                        String body = read(connection.getInputStream());
                        main(() -> callback.onSuccess(body));
                    } else {
                        refused(connection, status, callback);
                    }
                } catch (IOException e) {
                    fail(callback, e);
                } finally {
                    if (connection != null) connection.disconnect();
                }
            });
        }

        private void send(HttpURLConnection connection) throws IOException {
            List<Object> parts = params.body(encoding);
            long total = 0;
            for (Object part : parts) {
                total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", params.contentType(encoding));
            connection.setFixedLengthStreamingMode(total);
            long sent = 0;
            try (OutputStream out = connection.getOutputStream()) {
                for (Object part : parts) {
                    if (part instanceof File) {
                        try (InputStream in = new FileInputStream((File) part)) {
                            sent = copy(in, out, sent, total, progressListener);
                        }
                    } else {
                        out.write((byte[]) part);
                        sent += ((byte[]) part).length;
                        progress(progressListener, sent, total);
                    }
                }
            }
        }
    }

    /**
     * GETs url into the file at storeFilePath, reporting bytes received of Content-Length
     * (nothing while the length is unknown); onSuccess gets the file's path.
     */
    public static void download(String storeFilePath, String url, ProgressListener listener, HttpCallback callback) {
        WORKERS.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                int status = connection.getResponseCode();
                if (status / 100 != 2) {
                    refused(connection, status, callback);
                    return;
                }
                long total = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(storeFilePath)) {
                    copy(in, out, 0, total, listener);
                }
                main(() -> callback.onSuccess(storeFilePath));
            } catch (IOException e) {
                fail(callback, e);
            } finally {
                if (connection != null) connection.disconnect();
            }
        });
    }

    private static long copy(InputStream in, OutputStream out, long done, long total, ProgressListener listener)
            throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            done += n;
            progress(listener, done, total);
        }
        return done;
    }

    private static void progress(ProgressListener listener, long done, long total) {
        if (listener != null && total > 0) {
            main(() -> listener.onProgress(done, total));
        }
    }

    private static void main(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(in, bytes, 0, -1, null);
        return bytes.toString("UTF-8");
    }

    /** A reply that is not 2xx: its status and body go to onFailure. */
    private static void refused(HttpURLConnection connection, int status, HttpCallback callback) throws IOException {
        String body = connection.getErrorStream() == null ? "" : read(connection.getErrorStream());
        main(() -> callback.onFailure(status, body));
    }

    private static void fail(HttpCallback callback, IOException e) {
        String message = e.getMessage() == null ? e.toString() : e.getMessage();
        main(() -> callback.onFailure(-1, message));
    }
}
