/*
 * Holds one HTTP call, built by chaining the add methods, which return this. IoTApiHandler reads
 * the call back through the getters, then calls onResult with the body of a 2xx reply. Otherwise
 * it calls onError with the status and body, or with -1 when sending fails.
 */
package rogo.iot.module.rogocloudapi.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import rogo.iot.module.platform.ILogR;

/**
 * One HTTP request: its URL, headers and optional body, and the callbacks that IoTApiHandler
 * calls with the reply. A request with a body is sent as a POST, one without as a GET.
 */
public abstract class IoTHttpRequest {
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String body;
    private String contentType;

    public IoTHttpRequest addUrl(String url) {
        this.url = url;
        return this;
    }

    public IoTHttpRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public IoTHttpRequest addPostBody(String body) {
        this.body = body;
        contentType = "application/json";
        return this;
    }

    /**
     * The pair order follows the HashMap, so it is not fixed. An empty map gives an empty body,
     * which is still sent as a POST.
     */
    public IoTHttpRequest addPostFormBody(HashMap<String, String> form) {
        body = form.entrySet().stream()
                .map(e -> encode(e.getKey()) + "=" + encode(e.getValue()))
                .collect(Collectors.joining("&"));
        contentType = "application/x-www-form-urlencoded";
        return this;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    public String url() {
        return url;
    }

    public Map<String, String> headers() {
        return headers;
    }

    public String body() {
        return body;
    }

    public String contentType() {
        return contentType;
    }

    public abstract void onResult(String response);

    /**
     * Only logs to standard error, so a caller that must react to a failure overrides this.
     */
    public void onError(int errcode, String errMsg) {
        ILogR.D("IoTHttpRequest", "onError", url, errcode, errMsg);
    }
}
