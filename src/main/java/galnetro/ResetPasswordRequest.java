package galnetro;

import com.google.gson.Gson;

import org.json.JSONObject;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequest;

public abstract class ResetPasswordRequest extends IoTHttpRequest {
    private final String newPasswordBodyFormat = "{\"code\":%s, \"newpassword\":%s}";
    private final String codeBodyFormat = "{\"code\":%s}";

    public ResetPasswordRequest(String appKey, String appSecret, String code, String newPassword) {
        addUrl(Endpoints.resetPassword);
        addHeader("x-appkey", appKey)
                .addHeader("x-appsecret", appSecret);
        // A null newPassword sends only the code; otherwise the code and new password go together.
        // Each value is quoted as a JSON string, so quotes or backslashes in it keep the body valid.
        addPostBody((newPassword != null) ?
                String.format(newPasswordBodyFormat, JSONObject.quote(code), JSONObject.quote(newPassword)) :
                String.format(codeBodyFormat, JSONObject.quote(code)));
    }

    @Override
    public void onResult(String response) {
        try {
            BaseResponse parsed = new Gson().fromJson(response, BaseResponse.class);
            onParsed(parsed);
        } catch (Exception e) {
            // Parse errors come back through onError with code -1.
            onError(-1, e.getMessage());
        }
    }

    protected abstract void onParsed(BaseResponse response);
}
