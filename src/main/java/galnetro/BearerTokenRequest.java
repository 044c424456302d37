/*
 * Abstract base for bearer-token endpoint calls, sending the Firebase token as the Authorization
 * bearer value plus the app key and secret headers.
 */
package galnetro;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequest;

public abstract class BearerTokenRequest extends IoTHttpRequest {
    public BearerTokenRequest(String firebaseToken, String appKey, String appSecret) {
        addUrl(Endpoints.bearerToken);
        addHeader("Authorization","Bearer " + firebaseToken);
        addHeader("x-appkey", appKey)
                .addHeader("x-appsecret", appSecret);
    }
}
