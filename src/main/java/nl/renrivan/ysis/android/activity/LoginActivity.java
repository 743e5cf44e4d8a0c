/*
 * Signs a user in through an OAuth login page loaded in a WebView, built from the organization
 * name stored in preferences. Every URL the page navigates to passes through
 * shouldOverrideUrlLoading. Once a URL carries an access token, the token is checked for the core
 * module, stored under "jwt_token", attached to Sentry and used to prepare the speech-to-text
 * pilot data, and then the menu screen replaces this task. Load errors, except those for favicon
 * requests, swap the WebView for an error panel. The WebView must be found and the client created
 * before setupWebView loads the first URL.
 */
package nl.renrivan.ysis.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.preference.PreferenceManager;

import com.auth0.android.jwt.JWT;

import io.sentry.Sentry;
import io.sentry.protocol.User;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import nl.renrivan.android.BuildConfig;
import nl.renrivan.android.R;
import nl.renrivan.ysis.android.entity.MiloUser;
import nl.renrivan.ysis.android.task.PairUserAndDeviceTask;
import nl.renrivan.ysis.android.util.AuthorizationUtil;
import nl.renrivan.ysis.android.util.RenrivanLog;
import nl.renrivan.ysis.android.util.MiloUtils;

import org.codehaus.jackson.map.ObjectMapper;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    /**
     * Marker that separates the token from the rest of a redirect URL; it is also used to keep the
     * token out of logs.
     */
    private static final String ACCESS_TOKEN_PATTERN = "access_token=";
    WebView myWebView;
    ProgressBar progressLoader;
    SharedPreferences preferences;
    WebViewClient myWebViewClient;

    private static String getUserId(final JWT jwt) {
        return jwt.getClaim("user_id").asString();
    }

    private static String getUserFullName(final JWT jwt) {
        // The user_account claim is read as a map. A missing claim, or a missing name inside it,
        // gives an empty string rather than null.
        final Map<String, Object> userAccount = jwt.getClaim("user_account").asObject(Map.class);
        if (userAccount == null) {
            return "";
        }
        final Map<String, Object> nameInformation = (Map<String, Object>) userAccount.get("nameInformation");
        if (nameInformation == null || nameInformation.get("fullName") == null) {
            return "";
        }
        return nameInformation.get("fullName").toString();
    }

    /**
     * True only when user_account.authorizationScheme.authorizations contains "STT_PILOT". A
     * missing level at any depth gives false.
     */
    private static boolean isSttPilotParticipant(final JWT jwt) {
        final Map<String, Object> userAccount = jwt.getClaim("user_account").asObject(Map.class);
        if (userAccount == null) {
            return false;
        }
        final Map<String, Object> authorizationScheme = (Map<String, Object>) userAccount.get("authorizationScheme");
        if (authorizationScheme == null) {
            return false;
        }
        final ArrayList<String> authorizations = (ArrayList<String>) authorizationScheme.get("authorizations");
        if (authorizations == null) {
            return false;
        }
        return authorizations.stream()
            .anyMatch(authorization -> "STT_PILOT".equals(authorization));
    }

    private String getLoginUrl() {
        final String organizationName = preferences.getString("organization_name", "");
        // 60 random bits printed in base 32 give at most 12 digits. A fresh nonce is made on every
        // call, so each load of the login page sends a new value.
        final BigInteger nonce = new BigInteger(60, new SecureRandom());
        final String nonceFormatted = "&nonce=" + nonce.toString(32);
        // The host is the stored organization name followed by the configured login domain suffix,
        // so an empty stored name leaves only the suffix.
        return "https://" + organizationName + BuildConfig.LOGIN_URL +
            "/cas/oauth/authorize?client_id=YOUR_CLIENT_ID&auth=jwt" + nonceFormatted + BuildConfig.LOGIN_REDIRECT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_login);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        myWebView = findViewById(R.id.webview);
        progressLoader = findViewById(R.id.progress_loader);
        ImageButton back = findViewById(R.id.back_button);
        back.setOnClickListener(view -> {
            finish();
            onBackPressed();
        });

        myWebViewClient = new WebViewClient() {
            @Override
            public void onReceivedError(final WebView view, final int errorCode,
                                        final String description, final String failingUrl) {
                if (!failingUrl.contains("favicon")) { //don't care about the favicon not found error
                    showErrorPanelAndHideWebview();
                }
            }

            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request,
                                        final WebResourceError error) {
                // Newer WebView versions call this overload. Forwarding to the older one keeps the
                // favicon check in one place.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // The spinner is hidden as soon as any page finishes loading, including pages
                // reached by a redirect.
                progressLoader.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // never log the access token part of the url
                final int tokenIndex = url.indexOf(ACCESS_TOKEN_PATTERN);
                RenrivanLog.d(TAG, "url in webview: " + (tokenIndex >= 0 ? url.substring(0, tokenIndex) : url));
                // Returning true means the WebView does not load the URL itself.
                if (url.contains("resetPassword")) {
                    // password reset pages are not loaded in the webview
                    return true;
                } else if (url.contains(ACCESS_TOKEN_PATTERN)) {
                    String[] tokens = url.split(ACCESS_TOKEN_PATTERN);
                    // Example: a URL ending in "#access_token=abc&token_type=bearer" splits into a
                    // second part "abc&token_type=bearer", and cutting at the first "&" leaves
                    // "abc".
                    String accessToken = tokens[1].split("&")[0];
                    if (!AuthorizationUtil.isCoreModuleEnabled(accessToken)) {
                        // If user is not core module subscriber do not proceed, show a message saying this and reload the login screen.
                        loadNewLoginUrl();
                        Toast.makeText(getApplicationContext(), getText(R.string.notcoreuser), Toast.LENGTH_LONG).show();
                        return true;
                    }

                    // Order matters here. The token and pilot settings are written before the menu
                    // starts, and finishAffinity then closes this screen and the earlier screens
                    // of the task, so Back cannot return to the login page.
                    storeTokenIntoPreferences(accessToken);
                    final User sentryUser = AuthorizationUtil.getSentryUser(accessToken);
                    Sentry.setUser(sentryUser);
                    prepareForSttPilot(accessToken);
                    startActivity(new Intent(getBaseContext(), MenuActivity.class));
                    finishAffinity();
                    return true;
                }
                return false;
            }
        };
        setupWebView();
    }

    private void setupWebView() {
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setSupportZoom(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        loadNewLoginUrl();
    }

    private void loadNewLoginUrl() {
        // Cache, history and cookies are cleared so that a reload after a rejected account starts
        // a fresh session instead of reusing the previous sign-in.
        myWebView.clearCache(true);
        myWebView.clearHistory();
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        // Installing the client before loadUrl makes even the first navigation pass through the
        // token interception.
        myWebView.setWebViewClient(myWebViewClient);
        myWebView.loadUrl(getLoginUrl());
    }

    private void showErrorPanelAndHideWebview() {
        progressLoader.setVisibility(View.GONE);
        // This button behaves like the top back button, closing the screen.
        final LinearLayout errorLayout = findViewById(R.id.org_not_found_panel);
        final Button btnReturnToLoginScreen = findViewById(R.id.org_not_found_panel_button);
        btnReturnToLoginScreen.setOnClickListener(view -> {
            finish();
            onBackPressed();
        });
        myWebView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * MainActivity reads this key to skip the login on the next start, and logout in MenuActivity
     * blanks it.
     */
    private void storeTokenIntoPreferences(final String accessToken) {
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putString("jwt_token", accessToken);
        edit.apply();
    }

    private void prepareForSttPilot(final String accessToken) {
        final ObjectMapper objectMapper = new ObjectMapper();
        // Stores the pilot flag, the device's ANDROID_ID and the user id, then records this user
        // in the JSON list kept under "MILO_USERS".
        final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        final JWT jwt = new JWT(accessToken);
        final String userId = getUserId(jwt);
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("STT_PILOT", isSttPilotParticipant(jwt));
        edit.putString("DEVICE_ID", deviceId);
        edit.putString("USER_ID", userId);
        try {
            final List<MiloUser> miloUsers = MiloUtils.getMiloUsers(getApplicationContext());
            // A user already in the list only gets a new date. Otherwise a new entry is appended,
            // with the full name taken from the token.
            final MiloUser existingMiloUser = miloUsers.stream()
                .filter(miloUser -> userId.equals(miloUser.getUserId()))
                .findFirst()
                .orElse(null);
            if (existingMiloUser != null) {
                existingMiloUser.setDate(new Date().toString());
            } else {
                miloUsers.add(new MiloUser(userId, getUserFullName(jwt), new Date().toString()));
            }
            final OutputStream miloUserStream = new ByteArrayOutputStream();
            // Jackson writes the list as JSON into memory, and toString decodes those bytes with
            // the platform's default charset.
            objectMapper.writeValue(miloUserStream, miloUsers);
            edit.putString("MILO_USERS", miloUserStream.toString());
            // Example: one stored user plus a new one gives a size of 2, so the device is marked
            // as shared by several users.
            edit.putBoolean("IS_MULTI_MILO_USER_DEVICE", miloUsers.size() > 1);
        } catch (final Exception e) {
            RenrivanLog.e(TAG, "Could not process MILO users. Disabling MILO", e);
            edit.putBoolean("STT_PILOT", false);
        } finally {
            edit.apply();
        }
        // Pairing starts whether or not the user list could be processed.
        new PairUserAndDeviceTask(this, userId, deviceId).execute();
    }
}
