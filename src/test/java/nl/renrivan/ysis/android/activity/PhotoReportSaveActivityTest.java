/*
 * Runs the photo report save screen from start to finish under Robolectric. A signed-in app gets a
 * temporary JPEG added to a Photoreport, and the screen is started with the patient and the report
 * as extras. The test ticks the first episode, types a unique description and checks that recycled
 * list rows keep each episode's own tick. It then saves once while offline and once while online.
 * The outcome is checked against the upload records the test backend lists through uploads(),
 * which the profile picture test also reads, and against the app's local media table.
 */
package nl.renrivan.ysis.android.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.AppLauncher;
import nl.renrivan.ysis.android.adapter.PatientEpisodesListViewAdapter;
import nl.renrivan.ysis.android.database.YsisDatabaseManager;
import nl.renrivan.ysis.android.entity.Photoreport;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static nl.renrivan.ysis.android.AppTestSupport.await;
import static nl.renrivan.ysis.android.AppTestSupport.signInApp;
import static nl.renrivan.ysis.android.activity.PhotoReportActivityTest.*;
import static nl.renrivan.ysis.android.activity.PhotoReportBaseActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoReportSaveActivityTest {

    /** Every upload URL the stand-in issued, with its upload state and report. */
    static List<JSONObject> uploads() throws Exception {
        // Reads the backend's JSON array of issued upload URLs into a list, one JSONObject per
        // entry; the tests read fields such as report, size, kind and medicalRecordId from these
        // entries.
        List<JSONObject> list = new ArrayList<>();
        // The try-with-resources closes the response even if parsing throws, so the shared
        // connection is released.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url("https://start.example/uploads").build()).execute()) {
            JSONArray all = new JSONArray(response.body().string());
            for (int i = 0; i < all.length(); i++) {
                list.add(all.getJSONObject(i));
            }
        }
        return list;
    }

    private static void saveAndConfirm(PhotoReportSaveActivity activity) {
        // The save click must open a confirmation dialog; otherwise getLatestAlertDialog returns
        // an older dialog or null and the next call fails.
        activity.findViewById(R.id.btnSave).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the confirm handler, so the toast or started activity
        // exists before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registersTheReportAndUploadsItsMedia() throws Exception {
        signInApp("jdevries", "welkom01");
        Application app = RuntimeEnvironment.getApplication();
        // The file lives in the app's external pictures directory, so the test can tell the upload
        // finished when the app deletes it.
        File photo = File.createTempFile("ysisimage", ".jpg", app.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        Photoreport photoreport = new Photoreport();
        photoreport.setMedicalRecordId("100231");
        photoreport.addPhoto(writeJpeg(photo, 1600, 1200), app);
        // The length is taken after addPhoto wrote the 1600x1200 JPEG, so it can be compared with
        // the byte count the backend received.
        long size = photo.length();
        Intent intent = new Intent(app, PhotoReportSaveActivity.class).putExtra(PATIENT, anna()).putExtra(PHOTOREPORT, photoreport);
        PhotoReportSaveActivity activity = Robolectric.buildActivity(PhotoReportSaveActivity.class, intent).setup().visible().get();
        ListView episodes = activity.findViewById(R.id.listEpisodes);
        // Episodes load in the background, so await keeps the main looper running until both rows
        // are laid out.
        await(() -> episodes.getChildCount() == 2);
        CheckBox first = episodes.getChildAt(0).findViewById(R.id.episode_check);
        assertEquals("Revalidatie na heupoperatie", first.getText().toString());
        first.performClick();
        // The random UUID makes this run's report recognisable among upload records left by other
        // tests and earlier runs; the filter below uses it.
        String description = "Wond " + UUID.randomUUID();
        ((TextView) activity.findViewById(R.id.description)).setText(description);
        activity.findViewById(R.id.btn_lock).performClick();
        AppLauncher.screenshot(activity, "photoreport_save");
        // a row recycled for another episode shows that episode's tick
        PatientEpisodesListViewAdapter adapter = (PatientEpisodesListViewAdapter) episodes.getAdapter();
        View row = episodes.getChildAt(0);
        // Handing row 0, whose box is ticked, as the recycled view for position 1 requires the
        // adapter to clear the tick; asking again for position 0 must restore it.
        assertFalse(((CheckBox) adapter.getView(1, row, episodes).findViewById(R.id.episode_check)).isChecked());
        assertTrue(((CheckBox) adapter.getView(0, row, episodes).findViewById(R.id.episode_check)).isChecked());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the app sees itself as offline; the earlier info is kept so it
        // can be restored before the second save.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        saveAndConfirm(activity);
        assertEquals(activity.getString(R.string.error_not_online), ShadowToast.getTextOfLatestToast());
        // The offline attempt must show the error and start no activity, so the menu activity seen
        // later comes from the online save.
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        saveAndConfirm(activity);
        // The photo file disappears only after its upload is done, so this is the wait for the
        // background upload.
        await(() -> !photo.exists());
        assertEquals(MenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // one URL for the one medium, none from the offline attempt
        List<JSONObject> issued = new ArrayList<>(uploads());
        // Keeps only the records whose report text contains this run's description.
        issued.removeIf(upload -> !upload.optString("report").contains(description));
        assertEquals(1, issued.size());
        assertEquals(size, issued.get(0).getLong("size"));
        JSONObject report = issued.get(0).getJSONObject("report");
        assertEquals(1, report.getInt("resourceCount"));
        // Only the ticked first episode is sent, so the list holds exactly its id.
        assertEquals("[\"EP-501\"]", report.getJSONArray("episodes").toString());
        assertFalse(report.getBoolean("decursusContentAvailable"));
        YsisDatabaseManager database = new YsisDatabaseManager(app);
        // An empty media table shows nothing is left queued for a later upload.
        assertEquals(0, database.getMediafiles().getCount());
        database.close();
    }
}
