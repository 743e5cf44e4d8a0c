/*
 * Helpers that work with the caller's credentials and access token. One method builds HTTP basic
 * authentication from organization, user name and password. The other two decode a JWT string,
 * read its "user_account" claim as a NestedMap and pull nested values from it by dot path.
 */
package nl.renrivan.ysis.android.util;

import com.auth0.android.jwt.JWT;

import io.sentry.protocol.User;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;

public class AuthorizationUtil {
    public static final String ORG_NAME_USERNAME_SEPARATION_TOKEN = "|";

    /**
     * The basic-auth user name is the organization name and user name joined by the separator, so
     * organization "acme" and user "jan" send "acme|jan".
     */
    public static HttpAuthentication createHttpAuthentication(String organizationname, String username, String password) {
        return new HttpBasicAuthentication(organizationname + ORG_NAME_USERNAME_SEPARATION_TOKEN + username, password);
    }

    /**
     * Returns true only when the claim exists and its module list contains "CORE". A missing
     * claim, or a missing path, falls back to false or to an empty list.
     */
    public static boolean isCoreModuleEnabled(String tokenString) {
        JWT jwtToken = new JWT(tokenString);
        var userAccountMap = jwtToken.getClaim("user_account").asObject(NestedMap.class);
        if (userAccountMap != null) {
            var modules = userAccountMap.<List<String>>getNestedValueByKey("authorizationScheme.modules", Collections.emptyList());
            return modules.contains("CORE");
        }
        return false;
    }

    /**
     * Returns null when the token has no "user_account" claim. Otherwise the user's id and
     * organization_id are filled from the claim, using empty strings when they are absent.
     */
    public static User getSentryUser(String tokenString) {
        JWT jwtToken = new JWT(tokenString);
        var userAccountMap = jwtToken.getClaim("user_account").asObject(NestedMap.class);
        if (userAccountMap != null) {
            var user = new User();
            var customFields = Map.of("organization_id", userAccountMap.<String>getNestedValueByKey("organizationId", ""));
            user.setData(customFields);
            user.setId(userAccountMap.<String>getNestedValueByKey("userId", ""));
            return user;
        }
        return null;
    }
}
