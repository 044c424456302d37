package galnetro;

import com.google.gson.JsonObject;

/**
 * The envelope of a sign-in reply. An exchanged token comes back in data.
 */
public class BaseResponse {
    public int code;
    public String message;
    public JsonObject data;
}
