/*
 * Abstract base for bearer-auth endpoint calls, sending the bearer token as an Authorization
 * header plus the app key and secret headers.
 */
package galnetro;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequest;

public abstract class BearerAuthRequest extends IoTHttpRequest {
    public BearerAuthRequest(String bearerToken, String appKey, String appSecret) {
        addUrl(Endpoints.bearerAuth);
        addHeader("Authorization","Bearer " + bearerToken);
        addHeader("x-appkey", appKey)
                .addHeader("x-appsecret", appSecret);
    }
}
