package galnetro;

import org.json.JSONObject;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocloudapi.http.IoTHttpRequest;

public abstract class ForgotPasswordRequest extends IoTHttpRequest {
    private final String logTag = "ApiForgotPassword";
    private final String emailBodyFormat = "{\"email\":%s}";

    public ForgotPasswordRequest(String appKey, String appSecret, String email) {

        addUrl(Endpoints.forgotPassword);
        addHeader("x-appkey", appKey)
                .addHeader("x-appsecret", appSecret);
        // The email is quoted as a JSON string, so the body stays valid whatever it contains.
        addPostBody(String.format(emailBodyFormat, JSONObject.quote(email)));
    }

    @Override
    public void onResult(String rawResponse) {
        ILogR.D(logTag, "onResult", rawResponse);
        try {
            // Parsed only as a check. Any valid JSON reply triggers onEmailSent, whatever it
            // contains.
            new JSONObject(rawResponse);
            onEmailSent();
        } catch (Exception e) {
            // a response that is not valid JSON is ignored
        }
    }

    protected abstract void onEmailSent();
}
