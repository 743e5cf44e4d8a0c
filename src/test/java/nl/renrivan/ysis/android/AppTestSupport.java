package nl.renrivan.ysis.android;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the app's preferences, the browser's part of the sign-in against the
 * stand-in backend, and waiting for background work while the main looper runs.
 */
public final class AppTestSupport {
    public static final String ORGANIZATION = "zorggroep";
    public static final String LOGIN_URL = "https://zorggroep.portal.example/cas/oauth/authorize?client_id=YOUR_CLIENT_ID&auth=jwt&nonce=test"
            + "&redirect_uri=https://start.portal.example/cas/home&response_type=token&scope=openid%20read%20write&state=1ioD5z";
    private static final OkHttpClient BROWSER = new OkHttpClient.Builder().followRedirects(false).build();
    private static final Pattern HIDDEN_INPUT = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"");

    private AppTestSupport() {
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Loads the login page as the WebView would, posts its form with the given user and returns
     * the URL the portal redirects to.
     */
    public static String submitLoginForm(String loginUrl, String username, String password) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("username", username).add("password", password);
        try (Response page = BROWSER.newCall(new Request.Builder().url(loginUrl).build()).execute()) {
            Matcher hidden = HIDDEN_INPUT.matcher(page.body().string());
            while (hidden.find()) {
                form.add(hidden.group(1), hidden.group(2).replace("&amp;", "&"));
            }
        }
        Request post = new Request.Builder().url(loginUrl.substring(0, loginUrl.indexOf('?'))).post(form.build()).build();
        try (Response redirect = BROWSER.newCall(post).execute()) {
            return redirect.header("Location");
        }
    }

    /**
     * Signs in at the stand-in portal and returns the access token it issued.
     */
    public static String signIn(String username, String password) throws Exception {
        String location = submitLoginForm(LOGIN_URL, username, password);
        return location.split("access_token=")[1].split("&")[0];
    }

    /**
     * Stores a token of the given user as a signed in app would.
     */
    public static void signInApp(String username, String password) throws Exception {
        prefs().edit().putString("jwt_token", signIn(username, password)).commit();
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds (at most 30 s).
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
