/*
 * Chooses which recording screen to open and reads the stored users from default shared
 * preferences. A boolean flag decides between the user selection screen and the record screen. The
 * user list is a JSON array kept as a string under "MILO_USERS".
 */
package nl.renrivan.ysis.android.util;

import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.renrivan.ysis.android.activity.RecordActivity;
import nl.renrivan.ysis.android.activity.SelectMiloUserActivity;
import nl.renrivan.ysis.android.entity.MiloUser;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class MiloUtils {

    private MiloUtils() {
    }

    public static Intent miloActivityIntent(Context appContext, Context packageContext) {
        // When the flag is missing, it counts as false, so the intent targets the record screen.
        if (PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("IS_MULTI_MILO_USER_DEVICE", false)) {
            return new Intent(packageContext, SelectMiloUserActivity.class);
        }
        return new Intent(packageContext, RecordActivity.class);
    }


    public static List<MiloUser> getMiloUsers(Context context) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // Unknown JSON properties are ignored, so stored records with extra fields still map to
        // MiloUser.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        TypeReference<List<MiloUser>> miloUserTypeReference = new TypeReference<>() {
        };
        String prefsMiloUsers = PreferenceManager.getDefaultSharedPreferences(context).getString("MILO_USERS", "");
        // A missing or empty preference yields a new empty list without parsing. Malformed JSON
        // makes readValue throw an IOException to the caller.
        if (prefsMiloUsers.isEmpty())
            return new ArrayList<>();
        return mapper.readValue(prefsMiloUsers, miloUserTypeReference);
    }
}
