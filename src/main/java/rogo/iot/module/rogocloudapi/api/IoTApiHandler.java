package rogo.iot.module.rogocloudapi.api;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequest;

/**
 * Sends requests over HTTP on the caller's thread: the request's callbacks have run when
 * callHttpRequest returns.
 */
public class IoTApiHandler {
    private static final IoTApiHandler instance = new IoTApiHandler();

    public static IoTApiHandler instance() {
        return instance;
    }

    public void callHttpRequest(IoTHttpRequest request) {
        int status;
        String reply;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
            request.headers().forEach(connection::setRequestProperty);
            if (request.body() != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.contentType());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body().getBytes(StandardCharsets.UTF_8));
                }
            }
            status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            reply = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Not sent at all (no URL, no connection): no HTTP status to hand on.
            request.onError(-1, String.valueOf(e));
            return;
        }
        // Outside the try, so that a callback's own exception is not taken for a failed send.
        if (status / 100 == 2) {
            request.onResult(reply);
        } else {
            request.onError(status, reply);
        }
    }
}
