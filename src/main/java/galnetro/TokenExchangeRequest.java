/*
 * Posts an empty JSON object with the caller's token in x-token and picks the grant type from
 * isFirebaseToken. It then parses the reply into a BaseResponse for subclasses.
 */
package galnetro;

import com.google.gson.Gson;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequest;

public abstract class TokenExchangeRequest extends IoTHttpRequest {
    public TokenExchangeRequest(String apiUserToken, String appKey, String appSecret, boolean isFirebaseToken) {
        addUrl(Endpoints.tokenExchange)
                .addPostBody("{}")
                .addHeader("x-token", apiUserToken)
        ;

        if (isFirebaseToken) {
            addHeader("x-granttype", "CUSTOM_TOKEN");
        } else {
            addHeader("x-granttype", "REFRESH_TOKEN");
        }

        addHeader("x-appkey", appKey)
                .addHeader("x-appsecret", appSecret);
    }

    @Override
    public void onResult(String response) {
        // Parse failures and exceptions thrown from onParsed are both caught and reported through
        // onError with code -1 and the exception message.
        try {
            BaseResponse parsed = new Gson().fromJson(response, BaseResponse.class);
            onParsed(parsed);
        } catch (Exception e) {
            onError(-1, e.getMessage());
        }
    }

    protected abstract void onParsed(BaseResponse response);
}
