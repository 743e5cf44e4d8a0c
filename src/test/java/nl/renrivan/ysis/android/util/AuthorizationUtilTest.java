/*
 * Checks that AuthorizationUtil reads the module list and the Sentry user from the user_account
 * claim of a JWT-shaped token, and that tokens without CORE or without an account give false or
 * null.
 */
package nl.renrivan.ysis.android.util;

import io.sentry.protocol.User;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationUtilTest {

    /**
     * Joins base64url parts without padding as header.claims.signature; the header and the third
     * segment are fixed, so only the claims differ between cases.
     */
    private static String token(String claims) {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }

    @Test
    public void coreModuleAndSentryUserComeFromUserAccount() {
        // CORE is not first in the list, so it is found anywhere in it; userId becomes the Sentry
        // user's id and organizationId its organization_id data entry.
        String core = token("{\"user_account\":{\"userId\":\"USR-1\",\"organizationId\":\"ORG-1\","
                + "\"authorizationScheme\":{\"modules\":[\"PORTAL\",\"CORE\"]}}}");
        assertTrue(AuthorizationUtil.isCoreModuleEnabled(core));
        User user = AuthorizationUtil.getSentryUser(core);
        assertEquals("USR-1", user.getId());
        assertEquals("ORG-1", user.getData().get("organization_id"));

        assertFalse(AuthorizationUtil.isCoreModuleEnabled(token("{\"user_account\":{\"authorizationScheme\":{\"modules\":[\"PORTAL\"]}}}")));
        // An account with no authorizationScheme also counts as not enabled.
        assertFalse(AuthorizationUtil.isCoreModuleEnabled(token("{\"user_account\":{\"userId\":\"USR-2\"}}")));
        // Claims with no user_account give no module and no Sentry user.
        String noAccount = token("{\"user_id\":\"stt-1\"}");
        assertFalse(AuthorizationUtil.isCoreModuleEnabled(noAccount));
        assertNull(AuthorizationUtil.getSentryUser(noAccount));
    }
}
