/*
 * Drives LoginActivity in Robolectric, with a test helper acting as the browser. The helper posts
 * the login page's form and hands the portal's redirect to the WebView's client, as a page load
 * would. Before each test the organisation preference and a fresh random ANDROID_ID are set. The
 * tests cover four cases: a user refused as not core and shown a new login page, and a core user
 * who is stored, paired and sent to MenuActivity. They also cover an error panel shown for a
 * failed page but not for a failed favicon, and how repeated sign-ins count the recorded users.
 */
package nl.renrivan.ysis.android.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.UUID;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.AppLauncher;
import nl.renrivan.ysis.android.util.MiloUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static nl.renrivan.ysis.android.AppTestSupport.await;
import static nl.renrivan.ysis.android.AppTestSupport.prefs;
import static nl.renrivan.ysis.android.AppTestSupport.submitLoginForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own random device id and
     * the pairing list can be searched for this run's device only.
     */
    private final String deviceId = "dev-login-" + UUID.randomUUID();

    @Before
    public void organisationAndDevice() {
        prefs().edit().putString("organization_name", "zorggroep").commit();
        // The app stores this ANDROID_ID as DEVICE_ID, which the core-user test checks.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    }

    /** Plays the browser: posts the page's form and hands the portal's redirect to the app's client. */
    private static boolean signIn(WebView webView, String user, String password) throws Exception {
        // The login URL is whatever the activity last loaded into the WebView.
        String redirect = submitLoginForm(shadowOf(webView).getLastLoadedUrl(), user, password);
        // Returns the client's answer. True means the app handled the redirect itself instead of
        // letting the WebView load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
    }

    private static String pairings() throws Exception {
        // Fetches the speech service's user_devices list so that the caller can look for this
        // device's pairing.
        Request request = new Request.Builder().url("https://stt.example/api/stt/user_devices").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void coreUserIsSignedInAndPairedOthersGetFreshLoginPage() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        AppLauncher.screenshot(activity, "login");
        WebView webView = activity.findViewById(R.id.webview);
        String firstUrl = shadowOf(webView).getLastLoadedUrl();
        // The first page loaded is the portal of the organisation set in the @Before method.
        assertTrue(firstUrl, firstUrl.startsWith("https://zorggroep.portal.example/cas/oauth/authorize?"));

        // Signs in as a user who is not core: a toast appears, a different login URL is loaded,
        // and no token is stored.
        assertTrue(signIn(webView, "pbakker", "welkom04"));
        assertEquals(activity.getString(R.string.notcoreuser), ShadowToast.getTextOfLatestToast());
        assertNotEquals(firstUrl, shadowOf(webView).getLastLoadedUrl());
        assertFalse(prefs().contains("jwt_token"));

        // Signs in as a core user. The token, the pilot flag, the device id, the speech service's
        // user id and one recorded user are stored, the device stays single-user, and MenuActivity
        // is started.
        assertTrue(signIn(webView, "jdevries", "welkom01"));
        assertFalse(prefs().getString("jwt_token", "").isEmpty());
        assertTrue(prefs().getBoolean("STT_PILOT", false));
        assertEquals(deviceId, prefs().getString("DEVICE_ID", null));
        assertEquals("stt-5f1c9a", prefs().getString("USER_ID", null));
        assertEquals("Jan de Vries", MiloUtils.getMiloUsers(activity).get(0).getName());
        assertFalse(prefs().getBoolean("IS_MULTI_MILO_USER_DEVICE", true));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        // Pairing finishes in the background, so the test polls the server for at most 30 seconds
        // until the device appears.
        await(() -> {
            try {
                return pairings().contains(deviceId);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void failedPageLoadShowsErrorPanelButFaviconDoesNot() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View panel = activity.findViewById(R.id.org_not_found_panel);

        // A failed favicon request must leave the panel hidden so the login page stays in view.
        client.onReceivedError(webView, WebViewClient.ERROR_FILE_NOT_FOUND, "not found", "https://zorggroep.portal.example/favicon.ico");
        assertEquals(View.GONE, panel.getVisibility());
        // An error on the loaded page itself shows the panel and hides the WebView.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
    }

    @Test
    public void secondSignInOfSameUserKeepsOneMiloUserAndAnotherUserMakesDeviceShared() throws Exception {
        // Each call builds a fresh activity, but preferences persist within one test, so recorded
        // users build up.
        signInAgain("jdevries", "welkom01");
        signInAgain("jdevries", "welkom01");
        // Signing in twice as the same user still leaves exactly one recorded user.
        assertEquals(1, MiloUtils.getMiloUsers(RuntimeEnvironment.getApplication()).size());
        assertFalse(prefs().getBoolean("IS_MULTI_MILO_USER_DEVICE", true));
        // A second, different user makes two recorded users and turns IS_MULTI_MILO_USER_DEVICE
        // on.
        signInAgain("mjansen", "welkom02");
        assertEquals(2, MiloUtils.getMiloUsers(RuntimeEnvironment.getApplication()).size());
        assertTrue(prefs().getBoolean("IS_MULTI_MILO_USER_DEVICE", false));
    }

    private static void signInAgain(String user, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Checks only that the client handled the redirect. The caller asserts the stored effects.
        assertTrue(signIn(activity.findViewById(R.id.webview), user, password));
    }
}
