/*
 * Builds the full URL of each sign-in endpoint once, when the class loads, by appending a path to
 * ApiUrls.baseUrl. The default base ends in a slash, so no path starts with one. Changing the
 * galnetro.baseUrl property afterwards moves no endpoint.
 */
package galnetro;

/**
 * The sign-in endpoints, each read by the request of the same name.
 */
public class Endpoints {
    public static final String appKey = ApiUrls.baseUrl + "authen/app/key";
    public static final String bearerAuth = ApiUrls.baseUrl + "authen/user/bearerauth";
    public static final String bearerToken = ApiUrls.baseUrl + "authen/user/bearertoken";
    public static final String forgotPassword = ApiUrls.baseUrl + "authen/user/forgotpassword";
    public static final String resetPassword = ApiUrls.baseUrl + "authen/user/resetpassword";
    public static final String tokenExchange = ApiUrls.baseUrl + "authen/user/tokenexchange";
    public static final String verifyCode = ApiUrls.baseUrl + "authen/user/verifycode";
}
