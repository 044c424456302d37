package galnetro;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequest;

public abstract class VerifyCodeRequest extends IoTHttpRequest {
    public VerifyCodeRequest(String code, String verifyId) {
        // Sends no app key headers. The code and verifyId are placed unescaped into the body.
        addUrl(Endpoints.verifyCode)
                .addPostBody(String.format("{\"code\":\"%s\", \"verifyId\":\"%s\"}", code, verifyId));
    }
}
