/*
 * Exercises the speech recording screen against a speech-to-text test server under Robolectric.
 * setUp stores a user id and a device id unique to each run in preferences and grants microphone
 * permission. It also feeds AudioRecord a generated 440 Hz tone, or silence when loud is false.
 * The tests press the record button with synthetic touch events through down() and up(). They then
 * compare the RecyclerView rows with the session the server reports for the activity's sessionId
 * field, which they read by reflection. pair() has to run before recording succeeds, and the third
 * test relies on the server refusing an unpaired device.
 */
package nl.renrivan.ysis.android.activity;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.AppLauncher;
import nl.renrivan.ysis.android.task.RenrivanTemplate;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static nl.renrivan.ysis.android.AppTestSupport.await;
import static nl.renrivan.ysis.android.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordActivityTest {
    private static final String USER = "stt-5f1c9a";
    /**
     * A finished row's transcript must match this pattern; the digits allow any duration with one
     * decimal after a comma.
     */
    private static final String TRANSCRIPT = "opname van \\d+,\\d seconden, gemiddeld niveau 17%";
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * nanoTime gives each test instance its own device, so sessions and pairings from other tests
     * or runs do not mix in.
     */
    private final String device = "test-device-" + System.nanoTime();
    /**
     * volatile because the audio source reads it on the recording thread while the test thread
     * changes it.
     */
    private volatile boolean loud = true;
    private ActivityController<RecordActivity> controller;
    private RecordActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        prefs().edit().putString("USER_ID", USER).putString("DEVICE_ID", device).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian PCM, low byte first. The i + 1 < size bound leaves
                // an odd last byte untouched. sample keeps counting across calls, so the sine
                // stays continuous: at sample 4000 the phase is 2π·440·4000/16000 = 220 full
                // turns, giving 0.
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    short value = loud ? (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000)) : 0;
                    data[offset + i] = (byte) value;
                    data[offset + i + 1] = (byte) (value >> 8);
                }
                try {
                    // A 3200-byte read sleeps 100 ms, so reads arrive at the pace of a real
                    // microphone.
                    Thread.sleep(size / 32); // 16 kHz 16-bit: 32 bytes a millisecond
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the recording thread can still see it is
                    // being stopped.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        controller = Robolectric.buildActivity(RecordActivity.class).setup().visible();
        activity = controller.get();
        list = activity.<DragListView>findViewById(R.id.lvRecordings).getRecyclerView();
    }

    @After
    public void tearDown() {
        // A test may already have ended the activity, and destroying it twice would fail.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Clearing the source keeps the generated audio from reaching other test classes.
        ShadowAudioRecord.clearSource();
    }

    /** Pairs the device with the user through the app's call, as sign-in does; the server refuses sessions before. */
    private void pair() throws Exception {
        new RenrivanTemplate("").pairUserAndDevice(USER, device);
    }

    @Test
    public void recordingsAreStreamedTranscribedOrderedAndDeleted() throws Exception {
        pair();
        // One held recording and one locked by a tap give two rows for each input style.
        record(true);
        record(false);
        String sid = ReflectionHelpers.getField(activity, "sessionId");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ids.add(activity.recordings.get(i).getRecordingId());
            // The server's transcript for each recording must equal the row's final text.
            assertEquals(text(i), onServer(sid, ids.get(i)).getString("transcript"));
        }

        row(0).findViewById(R.id.btnClear).performClick();
        await(() -> rows() == 1);
        assertEquals(ids.get(1), activity.recordings.get(0).getRecordingId());
        // The deleted recording is gone on the server too, and the second recording moved up to
        // index 0.
        assertNull(onServer(sid, ids.get(0)));

        // a row added after a deletion must not take the remaining row's unique id
        record(true);
        String last = activity.recordings.get(1).getRecordingId();
        // Dragging the new last row above the first must reach the server as a new ordering, which
        // await checks until it lists last first.
        drag(1, 0);
        await(() -> session(sid).optJSONArray("ordering").toString().equals(new JSONArray(List.of(last, ids.get(1))).toString()));
        AppLauncher.screenshot(activity, "record");
        // a row moved up by a deletion still deletes its own recording
        row(0).findViewById(R.id.btnClear).performClick();
        await(() -> rows() == 1);
        record(true);
        String newest = activity.recordings.get(1).getRecordingId();
        row(0).findViewById(R.id.btnClear).performClick();
        // If the delete had used the stale position, the newest recording would be gone instead of
        // ids.get(1).
        await(() -> onServer(sid, ids.get(1)) == null);
        await(() -> rows() == 1);
        assertEquals(newest, activity.recordings.get(0).getRecordingId());

        activity.findViewById(R.id.btnDone).performClick();
        assertEquals(activity.getString(R.string.session_done), ShadowToast.getTextOfLatestToast());
        // Done shows its toast and finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPermissionItAsksSilenceLeavesNoRowAndTheSessionIsDeleted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Without permission the press asks for RECORD_AUDIO and creates no session.
        up(down(), 1000);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", ReflectionHelpers.getField(activity, "sessionId"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        pair();
        record(true);
        record(true);
        // at once, as a user starting the next sentence
        loud = false;
        // n is the row count before the silent recording, whose row will be at index n.
        int n = activity.recordings.size();
        String sid = ReflectionHelpers.getField(activity, "sessionId");
        long down = down();
        // Waits until the new row exists and the server has received audio bytes for it, so the
        // stream is open before the deletion below.
        await(() -> activity.recordings.size() == n + 1 && onServer(sid, activity.recordings.get(n).getRecordingId()).optLong("bytes") > 0);
        // a row deleted meanwhile moves the silent one up
        row(0).findViewById(R.id.btnClear).performClick();
        await(() -> rows() == n);
        // After a release the silent recording yields no transcript; its row goes, leaving n - 1
        // rows once the earlier deletion is counted.
        up(down, 1000);
        await(() -> activity.getString(R.string.no_transcript).equals(ShadowToast.getTextOfLatestToast()) && rows() == n - 1);

        activity.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> rows() == 0);
        // The server answers 404 once the session itself is deleted.
        assertEquals(404, status(sid));
    }

    @Test
    public void aRefusedSessionOrAPressEndedBeforeTheStreamOpensStartsNothing() throws Exception {
        View time = activity.findViewById(androidx.loader.R.id.time);
        long down = down();
        // Before pairing the server refuses the session, so the screen shows the error and never
        // shows the timer.
        assertEquals(activity.getString(R.string.create_new_session_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, time.getVisibility());
        up(down, 1000);

        pair();
        // The release is sent straight after the press, before the audio stream opens.
        up(down(), 1000);
        String sid = ReflectionHelpers.getField(activity, "sessionId");
        // The server still registers the started recording, which shows the session was reached.
        await(() -> session(sid).optJSONArray("recordings").length() == 1);
        long opened = System.currentTimeMillis();
        // Waits a real second so a late timer or row would have time to appear.
        await(() -> System.currentTimeMillis() > opened + 1000);
        assertEquals(View.GONE, time.getVisibility());
        // No row may stay behind for a press that ended before streaming began.
        assertEquals(0, rows());
    }

    /** Hold (or tap to lock) until the server's first partial shows, then stop and await the final text. */
    private void record(boolean hold) {
        // n is both the current row count and the index the new row will take.
        int n = rows();
        long down = down();
        if (!hold) {
            // A 100 ms press locks recording; a later second tap stops it.
            up(down, 100);
        }
        // The first partial transcript matching the pattern shows that the stream reached the
        // server.
        await(() -> rows() == n + 1 && text(n).matches(TRANSCRIPT));
        // A held press ends with a release 1000 ms after its down; a locked one ends with a fresh
        // 100 ms tap.
        up(hold ? down : down(), hold ? 1000 : 100);
        // The clear button appears only when the row is final, so the last assertion reads the
        // final text.
        await(() -> row(n).findViewById(R.id.btnClear).getVisibility() == View.VISIBLE);
        assertTrue(text(n).matches(TRANSCRIPT));
    }

    private long down() {
        // The returned down time lets up() send an event in the same gesture.
        long down = SystemClock.uptimeMillis();
        activity.findViewById(R.id.btnRecord).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        return down;
    }

    private void up(long down, long after) {
        // Only the event time changes the gesture's length: 100 ms acts as a tap and 1000 ms as a
        // hold, as record() uses them.
        activity.findViewById(R.id.btnRecord).dispatchTouchEvent(MotionEvent.obtain(down, down + after, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** A finger held on row `from` until the long press, moved onto row `to` and lifted. */
    private void drag(int from, int to) {
        View view = activity.findViewById(R.id.lvRecordings);
        float x = row(from).getWidth() / 2f;
        float y = row(from).getTop() + row(from).getHeight() / 2f;
        // The target point is 90% down the destination row; with top 0 and height 100 the finger
        // ends at y 90.
        float end = row(to).getTop() + row(to).getHeight() * 0.9f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Running the looper past the long-press timeout starts the drag before any move is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 16 ms apart walk the finger in equal steps from the source row's centre to
            // the end point.
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (end - y) * step / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, end, 0));
    }

    private int rows() {
        // The adapter count includes rows that are not on screen, unlike the child count.
        return list.getAdapter().getItemCount();
    }

    private View row(int position) {
        // The view holder is null for a position that is not laid out, which then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // An empty result for a missing holder lets await retry instead of failing.
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.transcript)).getText().toString().trim();
    }

    private Response get(String sid) throws Exception {
        return HTTP.newCall(new Request.Builder().url("https://stt.example/api/stt/" + USER + "/devices/" + device + "/sessions/" + sid).build()).execute();
    }

    private int status(String sid) throws Exception {
        try (Response response = get(sid)) {
            return response.code();
        }
    }

    private JSONObject session(String sid) {
        try (Response response = get(sid)) {
            // Checked exceptions become AssertionError, so lambdas passed to await can call this.
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The recording as the server holds it ({"id", "transcript", "bytes"}), or null. */
    private JSONObject onServer(String sid, String id) {
        // optJSONArray returns null when the session has no recordings field; length() then
        // throws.
        JSONArray recordings = session(sid).optJSONArray("recordings");
        for (int i = 0; i < recordings.length(); i++) {
            // A linear search by id returns the first match; null at the end means the server no
            // longer holds the recording.
            if (recordings.optJSONObject(i).optString("id").equals(id)) {
                return recordings.optJSONObject(i);
            }
        }
        return null;
    }
}
