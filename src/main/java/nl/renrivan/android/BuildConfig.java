package nl.renrivan.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "nl.renrivan.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod";
    public static final int VERSION_CODE = 28;
    public static final String VERSION_NAME = "3.10";
    public static final String LOGIN_REDIRECT = "&redirect_uri=https://start.portal.example/cas/home&response_type=token&scope=openid%20read%20write&state=1ioD5z";
    public static final String LOGIN_URL = ".portal.example";
    public static final String SENTRY_DSN = "https://SENTRY_PUBLIC_KEY@sentry.portal.example/13";
    public static final String SERVER_URL = "https://start.portal.example";
    public static final String STT_SERVER_URL = "https://stt.portal.example/gm/api/stt";
    public static final String STT_STREAM_SERVER = "wss://stt-server.portal.example/{user_id}/devices/{device_id}/sessions/{session_id}/stream";
}
