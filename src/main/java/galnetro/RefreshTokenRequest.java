/*
 * Exchanges a refresh token at a secure-token service, posting a form body with grant_type
 * refresh_token. If that call fails with HTTP 400 and a user id is known, onError sends one
 * renew-token request to the cloud API with the stored id token as bearer. That request's reply
 * goes to this object's onResult and its error to onFailure; all other errors go straight to
 * onFailure.
 */
package galnetro;

import java.util.HashMap;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocloudapi.api.IoTApiHandler;
import rogo.iot.module.rogocloudapi.http.IoTHttpRequest;

public abstract class RefreshTokenRequest extends IoTHttpRequest {
    private String logTag = "ApiRefreshToken";

    /**
     * The system property galnetro.secureTokenUrl overrides the token service address, and the
     * firebase key fills the key placeholder.
     */
    private final String tokenUrlFormat = System.getProperty("galnetro.secureTokenUrl", "https://securetoken.googleapis.com/v1/token") + "?key=%s";
    boolean retryAllowed = true;
    String userId;
    String apiKey;
    String idToken;
    String refreshToken;

    public RefreshTokenRequest(String firebaseApiKey, String apiKey, String refreshToken, String idToken, String userId) {
        this.userId = userId;
        this.apiKey = apiKey;
this.idToken = idToken;
 this.refreshToken = refreshToken;
        addUrl(String.format(tokenUrlFormat, firebaseApiKey));
        HashMap<String, String> bodyForm = new HashMap<>();
        bodyForm.put("grant_type","refresh_token");
        bodyForm.put("refresh_token", refreshToken);
        addPostFormBody(bodyForm);
    }

    @Override
    public void onError(int errcode, String errMsg) {
        ILogR.D(logTag, "onError", errcode, errMsg);
        // Clearing retryAllowed limits each instance to one fallback. A 401, a null userId or a
        // repeated 400 goes to onFailure.
        if (errcode == 400 && userId != null && retryAllowed) {
            retryAllowed = false;
            IoTHttpRequest request = new IoTHttpRequest() {
                @Override
                public void onResult(String response) {
                    RefreshTokenRequest.this.onResult(response);
                }

                @Override
                public void onError(int errcode, String errMsg) {
                    RefreshTokenRequest.this.onFailure(errcode, errMsg);
                }
            };
            request.addUrl(ApiUrls.baseUrl + String.format("authen/user/renewtoken?key=%s&from=%d", apiKey, 1))
            .addPostBody("{\"id\":\"" + userId + "\"}")
            .addHeader("Authorization", "Bearer " + idToken);
            IoTApiHandler.instance().callHttpRequest(request);
        } else {
            onFailure(errcode, errMsg);
        }
    }

    protected abstract void onFailure(int errcode, String errMsg);
}
