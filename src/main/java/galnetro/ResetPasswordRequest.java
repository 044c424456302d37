package galnetro;

import com.google.gson.Gson;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequest;

public abstract class ResetPasswordRequest extends IoTHttpRequest {
    private final String newPasswordBodyFormat = "{\"code\":\"%s\", \"newpassword\":\"%s\"}";
    private final String codeBodyFormat = "{\"code\":\"%s\"}";

    public ResetPasswordRequest(String appKey, String appSecret, String code, String newPassword) {
        addUrl(Endpoints.resetPassword);
        addHeader("x-appkey", appKey)
                .addHeader("x-appsecret", appSecret);
        // A null newPassword sends only the code; otherwise the code and new password go together.
        // Neither value is escaped, so quotes would break the JSON.
        addPostBody((newPassword != null) ?
                String.format(newPasswordBodyFormat, code, newPassword) :
                String.format(codeBodyFormat, code));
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
