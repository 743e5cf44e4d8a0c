/*
 * Shared app constants: a video duration limit, two key strings, and a login URL template that
 * String.format fills from three positional arguments.
 */
package nl.renrivan.ysis.android.constant;

public final class ApplicationConstants {
    public static final int MAX_VIDEO_DURATION = 20;
    public static final String JWT_TOKEN = "jwt_token";
    public static final String ORGANIZATION_NAME = "organization_name";

    public static final String LOGIN_URL = "https://%1$s.carehost.example/cas/oauth/authorize?client_id=YOUR_CLIENT_ID&auth=jwt&nonce=%2$s%3$s";
}
