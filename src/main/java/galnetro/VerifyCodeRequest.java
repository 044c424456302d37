package galnetro;

import org.json.JSONObject;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequest;

public abstract class VerifyCodeRequest extends IoTHttpRequest {
    public VerifyCodeRequest(String code, String verifyId) {
        // Sends no app key headers. The code and verifyId are quoted as JSON strings in the body.
        addUrl(Endpoints.verifyCode)
                .addPostBody(String.format("{\"code\":%s, \"verifyId\":%s}", JSONObject.quote(code), JSONObject.quote(verifyId)));
    }
}
