/*
 * Abstract base for app-key endpoint calls that authenticate only with the x-appkey and
 * x-appsecret headers.
 */
package galnetro;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequest;

public abstract class AppKeyRequest extends IoTHttpRequest {
    public AppKeyRequest(String appKey, String appSecret) {
        addUrl(Endpoints.appKey);
        addHeader("x-appkey", appKey)
                .addHeader("x-appsecret", appSecret);
    }
}
