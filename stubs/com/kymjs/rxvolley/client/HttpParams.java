/*
 * Stand-in for RxVolley's HttpParams (com.kymjs.rxvolley), which no registry we reach serves.
 * Form fields in the order they were put; a File among them makes the body multipart/form-data.
 */
package com.kymjs.rxvolley.client;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * RxVolley's HttpParams also holds request headers (putHeaders). This stub keeps only form fields
 * and files, so no extra header is ever sent.
 */
public class HttpParams {
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final String boundary = "----RxVolley" + System.nanoTime();

    public void put(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    public void put(String key, File file) {
        params.put(key, file);
    }

    private boolean multipart() {
        return params.values().stream().anyMatch(v -> v instanceof File);
    }

    public String contentType(String encoding) {
        return multipart() ? "multipart/form-data; boundary=" + boundary
                : "application/x-www-form-urlencoded; charset=" + encoding;
    }

    /** The body as parts in order, each a byte[] or a File whose bytes go there. */
    public List<Object> body(String encoding) throws UnsupportedEncodingException {
        List<Object> parts = new ArrayList<>();
        if (!multipart()) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> field : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(field.getKey(), encoding)).append('=')
                        .append(URLEncoder.encode((String) field.getValue(), encoding));
            }
            parts.add(form.toString().getBytes(encoding));
            return parts;
        }
        for (Map.Entry<String, Object> field : params.entrySet()) {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"";
            if (field.getValue() instanceof File) {
                File file = (File) field.getValue();
                parts.add((head + "; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(encoding));
                parts.add(file);
                parts.add("\r\n".getBytes(encoding));
            } else {
                parts.add((head + "\r\n\r\n" + field.getValue() + "\r\n").getBytes(encoding));
            }
        }
        parts.add(("--" + boundary + "--\r\n").getBytes(encoding));
        return parts;
    }
}
