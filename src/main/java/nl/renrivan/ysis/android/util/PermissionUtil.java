/*
 * Permission checks. One checks that every given Android permission is granted and stops at the
 * first that is not, so an empty list yields true. The other checks speech-to-text access using
 * only stored preferences, not runtime permissions.
 */
package nl.renrivan.ysis.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import java.util.List;

public class PermissionUtil {
    private PermissionUtil() {

    }

    public static boolean allNeededPermissionsAvailable(Context context, List<String> neededPermissionStrings) {
        for (var perm : neededPermissionStrings) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasSttPermission(Context context) {
        boolean isPilotEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("STT_PILOT", false);
        String miloUsersPref = PreferenceManager.getDefaultSharedPreferences(context).getString("MILO_USERS", "");
        String deviceId = PreferenceManager.getDefaultSharedPreferences(context).getString("DEVICE_ID", "");
        // All three must hold: the STT_PILOT flag is true, and both the stored user list and the
        // device id are non-empty strings.
        return isPilotEnabled && !miloUsersPref.isEmpty() && !deviceId.isEmpty();
    }

}
