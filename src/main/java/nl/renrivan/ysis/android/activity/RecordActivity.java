/*
 * Records speech from the microphone and streams it over a WebSocket to a speech-to-text server,
 * showing each recording as a draggable list row whose transcript fills in as server messages
 * arrive. A touch on the record button asks the service for a session id if none exists and opens
 * a socket. Once the socket opens, a row is added and a thread starts that reads 16 kHz mono
 * 16-bit PCM and sends it until isRecording turns false, then sends "Stopped". A handler on the UI
 * thread drives the elapsed-time label and the waveform from values the streaming thread updates.
 * Deleting a session or recording and reordering rows go through MiloAudioService on short-lived
 * executor threads, and on exit the session is deleted if it holds no recordings.
 */
package nl.renrivan.ysis.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.woxthebox.draglistview.DragListView;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.adapter.DragRecordingAdapter;
import nl.renrivan.ysis.android.entity.Recording;
import nl.renrivan.ysis.android.entity.RecordingMode;
import nl.renrivan.ysis.android.service.MiloAudioService;
import nl.renrivan.ysis.android.util.RenrivanLog;
import nl.renrivan.ysis.android.util.RecordingDragItem;
import nl.renrivan.ysis.android.util.WaveformView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONObject;
import org.springframework.web.util.UriTemplate;

public class RecordActivity extends AppCompatActivity {

    private static final String TAG = "RecordActivity";
    private static final int REQUEST_AUDIO_PERMISSION_CODE = 1;
    /**
     * The placeholders are filled by name in miloStreamUrl from the stored user and device ids and
     * the current session id.
     */
    private static final String WS_STREAM_SERVER = "wss://stt.speech.example/{user_id}/devices/{device_id}/sessions/{session_id}/stream";
    /**
     * Capture rate in Hz; with mono 16-bit samples this is 16000 × 2 = 32000 bytes of audio per
     * second.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int TIMER_INTERVAL = 1000; // 1 second
    private static final int WAVE_INTERVAL = 100; // Update waveform every 100 ms
    private static final int BYTES_PER_ELEMENT = 2; // 2 bytes in 16bit format

    /**
     * Volatile because the streaming thread polls it in its read loop while the UI thread sets it;
     * clearing it is what ends that loop.
     */
    private volatile boolean isRecording = false;
    private String userId;
    private String deviceId;
    /**
     * Empty until newSession gets an id from the service, and emptied again after the session is
     * deleted; startRecording asks for a new one whenever it is empty.
     */
    private String sessionId;
    /**
     * The list handed to the adapter; rows are appended in MiloStreamListener.onOpen and removed
     * by index.
     */
    public ArrayList<Recording> recordings;
    /** Gives each row its unique id: the list size would repeat an id after a row is deleted. */
    private long recordingsStarted;

    private final MiloAudioService miloAudioService = new MiloAudioService();

    /**
     * INITIAL while the button works as hold-to-talk; LOCK_MODE after a short tap, in which
     * recording goes on until the next release.
     */
    private RecordingMode recordingMode;
    /**
     * Event time in milliseconds of the ACTION_DOWN that started the current recording, used to
     * tell a tap from a hold.
     */
    private long lastTimeClicked;

    // UI
    private WaveformView waveformView;
    private TextView tvTime;
    private LinearLayout miloExplain;

    private ImageButton btnDelete;
    private ImageButton btnDone;
    private Button btnCancel;
    private ImageButton btnRecord;

    private DragListView lvRecordings;
    public DragRecordingAdapter dragRecordingAdapter;

    private Handler updaterHandler;
    private Runnable timeUpdater;
    private Runnable waveformUpdater;
    /**
     * Seconds shown in the time label, reset to zero on each start and raised by one on each
     * timeUpdater run.
     */
    private int elapsedTime = 0;
    /**
     * Peak level of the latest audio chunk, written by the streaming thread in updateWave and read
     * every WAVE_INTERVAL by waveformUpdater.
     */
    float maxAmplitude;

    /**
     * Socket of the newest recording; the streaming thread sends through it and closeWebSocket
     * closes it.
     */
    private WebSocket webSocket;
    private AudioRecord audioRecord;
    private Thread streamingThread;

    @Override
    public void onBackPressed() {
        // Leaving is refused while rows exist, so a session with recordings is only left through
        // Done or Delete.
        if (!recordings.isEmpty()) {
            makeToast(getString(R.string.back_pressed_with_recordings)).show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_record);
        this.recordings = new ArrayList<>();
        this.recordingMode = RecordingMode.INITIAL;
        this.sessionId = "";
        // Empty string when no id has been stored; both values go into every service call and into
        // the stream URL.
        this.userId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("USER_ID", "");
        this.deviceId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("DEVICE_ID", "");
        setupViews();
        // The handler is made here on the UI thread, so its runnables run there and may touch
        // views.
        initUpdaterHandler();
        initVisibility();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping first ends the streaming thread and closes the socket; stopRecording copes with
        // an idle screen because it checks audioRecord for null.
        stopRecording();
        stopAudioStreaming();
        // delete session if it has no recordings
        if (recordings.isEmpty() && !sessionId.isEmpty()) {
            deleteSession();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only reports the outcome; recording does not start by itself, so the user must press the
        // button again.
        if (requestCode == REQUEST_AUDIO_PERMISSION_CODE && grantResults.length > 0) {
            boolean permissionToRecord = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (permissionToRecord) {
                makeToast(getString(R.string.permission_granted)).show();
            } else {
                makeToast(getString(R.string.permission_not_granted)).show();
            }
        }
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO_PERMISSION_CODE);
    }

    private boolean checkPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private void setupViews() {
        waveformView = findViewById(R.id.waveform_view);
        tvTime = findViewById(R.id.time);
        miloExplain = findViewById(R.id.milo_explain);

        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(view -> {
            makeToast(getString(R.string.session_done)).show();
            finish();
        });
        btnDelete = findViewById(R.id.btnDelete);
        // The dialog's Yes deletes the whole session on the server and clears the list.
        btnDelete.setOnClickListener(view -> deleteDialog().show());
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(view -> finish());
        btnRecord = findViewById(R.id.btnRecord);
        // A touch listener rather than a click listener, so press and release can start and stop
        // recording separately.
        btnRecord.setOnTouchListener(btnRecordTouchListener());

        lvRecordings = findViewById(R.id.lvRecordings);
        lvRecordings.setLayoutManager(new LinearLayoutManager(this));
        lvRecordings.setDragListListener(dragRecordingListListener());
        dragRecordingAdapter = recordingAdapter();
        lvRecordings.setAdapter(dragRecordingAdapter, true);
        lvRecordings.setCanDragHorizontally(false);
        lvRecordings.setCanDragVertically(true);
        lvRecordings.setCustomDragItem(new RecordingDragItem(this, R.layout.listitem_recording));
    }

    private DragRecordingAdapter recordingAdapter() {
        // The handler lets each row's delete action reach deleteRecording with that row's id and
        // position.
        return new DragRecordingAdapter(new RecordingHandler(), recordings, R.layout.listitem_recording, R.id.transcript, true, this);
    }

    public class RecordingHandler {
        public void delete(String recordingId, int position) {
            deleteRecording(recordingId, position);
        }
    }

    private DragListView.DragListListener dragRecordingListListener() {
        return new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {
                // no-op
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {
                // no-op
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Dropping a row back on its own place sends nothing; any real move posts the full
                // new id order to the server.
                if (fromPosition != toPosition) {
                    updateRecordingOrder();
                }
            }
        };
    }

    private AlertDialog deleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.delete_confirm);
        // Not cancelable, so only Yes or No closes the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes,
                (DialogInterface dialog, int which) -> deleteSession());
        builder.setNegativeButton(
                R.string.no,
                (DialogInterface dialog, int which) -> {});
        return builder.create();
    }

    private void initUpdaterHandler() {
        this.updaterHandler = new Handler();
        // Each runnable reposts itself, so it repeats every interval until stopRecording removes
        // it; both are first posted by the streaming thread once capture starts.
        this.timeUpdater = () -> {
            elapsedTime++;
            updateTimeDisplay();
            this.updaterHandler.postDelayed(timeUpdater, TIMER_INTERVAL);
        };

        this.waveformUpdater = () -> {
            waveformView.addAmplitude(this.maxAmplitude);
            this.updaterHandler.postDelayed(waveformUpdater, WAVE_INTERVAL);
        };
    }

    /**
     * State with no recording and no rows: only Cancel and the explanation show.
     */
    private void initVisibility() {
        btnDelete.setVisibility(View.GONE);
        btnDone.setVisibility(View.GONE);
        btnCancel.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.GONE);
        miloExplain.setVisibility(View.VISIBLE);
    }

    private View.OnTouchListener btnRecordTouchListener() {
        return (view, motionEvent) -> {
            // The button's own touch handling runs first so its pressed look still shows, and its
            // return value is passed on.
            boolean rval = btnRecord.onTouchEvent(motionEvent);
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press only starts recording in INITIAL; in LOCK_MODE the press is ignored
                    // and the release below stops recording.
                    if (this.recordingMode == RecordingMode.INITIAL) {
                        lastTimeClicked = motionEvent.getEventTime();
                        toggleRecording();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (this.recordingMode == RecordingMode.INITIAL) {
                        // A release within 500 ms of the press counts as a tap and locks recording
                        // on: down at 1000 and up at 1300 gives 300. An up at 2000 gives 1000 and
                        // stops it as a hold.
                        if (motionEvent.getEventTime() - lastTimeClicked < 500) {
                            this.recordingMode = RecordingMode.LOCK_MODE;
                        } else {
                            toggleRecording();
                        }
                    } else {
                        // Any release in LOCK_MODE ends the locked recording and returns to
                        // hold-to-talk.
                        this.recordingMode = RecordingMode.INITIAL;
                        toggleRecording();
                    }
                    break;
            }
            return rval;
        };
    }

    private void toggleRecording() {
        if (this.isRecording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    private void updateTimeDisplay() {
        // For example, 125 seconds shows as 02:05; minutes are not capped at 59.
        int minutes = elapsedTime / 60;
        int seconds = elapsedTime % 60;
        tvTime.setText(String.format("%02d:%02d", minutes, seconds));
    }

    private void startRecording() {
        // Without permission only the request is made and nothing starts.
        if (!checkPermission()) {
            requestPermissions();
            return;
        }
        if (this.sessionId.isEmpty()) {
            // Called from the touch listener on the UI thread, runOnUiThread runs newSession at
            // once, so sessionId is already set when the check below runs.
            runOnUiThread(this::newSession);
            // newSession has already stopped and told the user when no session came back.
            if (this.sessionId.isEmpty()) {
                return;
            }
        }
        // The flag is set before the socket opens, because onOpen starts capture only while it is
        // still true.
        this.isRecording = true;
        this.elapsedTime = 0;
        updateTimeDisplay();
        updateUIForRecording();
        vibrate();
        // Capture, row creation and the timers all wait for the socket's onOpen.
        connectWebSocket();
    }

    private void stopRecording() {
        // Clearing the flag first lets the streaming loop end, so the join in stopAudioStreaming
        // returns.
        this.isRecording = false;
        this.updaterHandler.removeCallbacks(timeUpdater);
        this.updaterHandler.removeCallbacks(waveformUpdater);
        updateUIForRecording();
        this.waveformView.reset();
        if (this.audioRecord != null) {
            if (AudioRecord.STATE_INITIALIZED == this.audioRecord.getState()) {
                this.audioRecord.stop();
            }
            // The streaming thread ends, after sending "Stopped", before the recorder is released
            // and the socket closed.
            stopAudioStreaming();
            this.audioRecord.release();
        }
        vibrate();
        closeWebSocket();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A 100 ms pulse at amplitude 10 of 255 marks both start and stop.
        vibrator.vibrate(VibrationEffect.createOneShot(100, 10));
    }

    private void newSession() {
        try {
            // Waits on this thread for the service's answer; an empty id and any exception both
            // stop recording and show the same error toast.
            sessionId = submit(() -> miloAudioService.newSession(userId, deviceId)).get();
            if (this.sessionId.isEmpty()) {
                stopRecording();
                makeToast(getString(R.string.create_new_session_error)).show();
            }
        } catch (Exception ex) {
            stopRecording();
            makeToast(getString(R.string.create_new_session_error)).show();
        }
    }

    private void deleteSession() {
        if (this.sessionId.isEmpty()) {
            return;
        }
        try {
            // On success the session id is cleared, so the next recording asks for a new session,
            // and the screen returns to its empty state.
            var deleted = submit(() -> miloAudioService.deleteSession(userId, deviceId, sessionId)).get();
            if (deleted) {
                this.sessionId = "";
                this.recordings.clear();
                this.dragRecordingAdapter.notifyDataSetChanged();
                initVisibility();
            }
        } catch (Exception e) {
            RenrivanLog.e(TAG, "session could not be deleted", e);
        }
    }

    private void updateRecordingOrder() {
        List<String> recordingIds = new ArrayList<>();
        // Sends every row's id in current list order; the call runs in the background and its
        // result is not read.
        this.recordings.forEach(r -> recordingIds.add(r.getRecordingId()));
        submit(() -> miloAudioService.updateRecordingsOrder(userId, deviceId, sessionId, recordingIds));
    }

    private void deleteRecording(String recordingId, int position) {
        try {
            // The local row is removed only when the service reports the delete as done; any
            // failure is just logged.
            boolean deleted = submit(() -> miloAudioService.deleteRecording(userId, deviceId, this.sessionId, recordingId)).get();
            if (deleted) {
                deleteRecordingFromList(position);
                // Refreshes the buttons, for example hiding Done and Delete once the last row is
                // gone.
                updateUIForRecording();
            }
        } catch (Exception e) {
            RenrivanLog.e(TAG, "recording " + recordingId + " could not be deleted");
        }
    }

    private void deleteRecordingFromList(int position) {
        // -1 is what indexOf returns for a row that is not found, and then nothing is removed.
        if (position == -1) {
            return;
        }
        this.recordings.remove(position);
        this.dragRecordingAdapter.notifyItemRemoved(position);
    }

    private void forceScreenOn(@NonNull Boolean on) {
        // Keeps the display awake only while recording.
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void updateUIForRecording() {
        if (isRecording) {
            btnRecord.setBackgroundResource(R.drawable.record_button_pressed);
            btnRecord.setImageResource(R.drawable.baseline_stop_48);
            
        } else {
            btnRecord.setBackgroundResource(R.drawable.record_button_idle);
            btnRecord.setImageResource(R.drawable.baseline_mic_48);
        }
        // While recording only the time label shows; when idle, Delete and Done show if rows
        // exist, otherwise the explanation and Cancel show.
        tvTime.setVisibility(isRecording ? View.VISIBLE: View.GONE);
        miloExplain.setVisibility(isRecording || !recordings.isEmpty() ? View.GONE: View.VISIBLE);
        btnDelete.setVisibility(isRecording || recordings.isEmpty() ? View.GONE: View.VISIBLE);
        btnDone.setVisibility(isRecording || recordings.isEmpty() ? View.GONE: View.VISIBLE);
        btnCancel.setVisibility(isRecording || !recordings.isEmpty() ? View.GONE: View.VISIBLE);
        forceScreenOn(isRecording);
    }

    @NonNull
    private static Recording newRecording(String recordingId, long order) {
        // The order value comes from recordingsStarted, so it keeps rising even after rows are
        // deleted.
        Recording recording = new Recording(order);
        recording.setRecordingId(recordingId);
        recording.setShowIndicator(true); // Show progress indicator for new recordings
        return recording;
    }

    private void closeWebSocket() {
        if (this.webSocket != null) {
            // Code 1000 is the normal closure; the listener's onClosing or onFailure then finishes
            // the row.
            this.webSocket.close(1000, "Closing WebSocket");
        }
    }

    private void connectWebSocket() {
        // Each socket gets its own listener, so the transcript and row state belong to one
        // recording.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(miloStreamUrl())
                .build();
        this.webSocket = client.newWebSocket(request, new MiloStreamListener());
    }

    private final class MiloStreamListener extends WebSocketListener {

        /**
         * Final text segments received so far, joined by spaces; partial results are shown after
         * them but never stored.
         */
        private final StringBuilder transcript = new StringBuilder();
        private Recording recording;
        private int position;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            runOnUiThread(() -> {
                // Released before the socket opened: stopRecording has closed it, so nothing starts.
                if (!RecordActivity.this.isRecording) {
                    return;
                }
                // The X-recordingId header of the server's response becomes the row's id, and the
                // row is appended at the end.
                this.recording = newRecording(response.header("X-recordingId"), recordingsStarted++);
                recordings.add(this.recording);
                this.position = recordings.size() - 1;
                dragRecordingAdapter.notifyItemInserted(this.position);
                startAudioStreaming();
            });
        }

        @Override
        public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
            // Runs on OkHttp's callback thread; the list refresh is posted to the UI thread.
            handleJsonMessage(text);
        }

        @Override
        public void onClosing(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
            runOnUiThread(() -> {
                validateRecording();
                updateUIForRecording();
            });
            // Answers the server's close on this stream's socket, which may no longer be the newest,
            // so the closing handshake completes.
            webSocket.close(1000, "Closing WebSocket");
        }

        @Override
        public void onFailure(@NonNull WebSocket webSocket, Throwable t, Response response) {
            // A ConnectException means the server was not reached; any other failure counts as a
            // dropped connection.
            String message = (t instanceof ConnectException) ? informNoResponse() : informUnexpectedDisconnection();
            runOnUiThread(() -> {
                makeToast(message).show();
                validateRecording();
                // stopRecording also ends capture after a failure the user did not ask for.
                stopRecording();
            });
        }

        private void validateRecording() {
            if (this.recording != null) {
                recording.setShowIndicator(false); // stop showing progress indicator
                // Rows may have been moved or deleted since this one was appended.
                this.position = recordings.indexOf(this.recording);
                // A recording that produced no text is removed with a toast instead of being kept
                // as an empty row.
                if (recording.getTranscript().isEmpty()) {
                    makeToast(informNoTranscript()).show();
                    deleteRecordingFromList(this.position);
                }
                updateUIAfterUpload(this.position);
            }
        }

        private void handleJsonMessage(String text) {
            try {
                JSONObject jsonObject = new JSONObject(text);
                if (jsonObject.has("text")) {
                    // For example, after the texts "hello" and "world" the transcript is "hello
                    // world"; a following partial "how" then shows as "hello world how".
                    if (this.transcript.length() == 0) {
                        this.transcript.append(jsonObject.getString("text"));
                    } else {
                        this.transcript.append(" ").append(jsonObject.getString("text"));
                    }
                    recording.setTranscript(this.transcript.toString());
                } else {
                    // A message without "text" must carry "partial", or getString throws and the
                    // message is only logged.
                    if (this.transcript.length() == 0) {
                        recording.setTranscript(jsonObject.getString("partial"));
                    } else {
                        recording.setTranscript(String.format("%s %s", this.transcript, jsonObject.getString("partial")));
                    }
                }
                // The row is looked up again because it may have moved.
                runOnUiThread(() -> updateUIAfterUpload(recordings.indexOf(recording)));
            } catch (Exception e) {
                RenrivanLog.e(TAG, "JSON parsing error: ", e);
            }
        }
    }

    private void updateUIAfterUpload(int position) {
        runOnUiThread(() -> {
            dragRecordingAdapter.notifyItemChanged(position);
            // Always scrolls to the last row, where the newest recording is.
            lvRecordings.getRecyclerView().scrollToPosition(recordings.size() - 1);
        });
    }

    private String informNoTranscript() {
        return getString(R.string.no_transcript);
    }

    private String informNoResponse() {
        return getString(R.string.no_response);
    }

    private String informUnexpectedDisconnection() {
        return getString(R.string.unexpected_disconnection);
    }

    private <T> Future<T> submit(Callable<T> callable) {
        // Each call creates a new single-thread executor, whose thread ends after the task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // shutdown still lets the submitted task finish, and the future returns its result.
        Future<T> future = executor.submit(callable);
        executor.shutdown();
        return future;
    }

    private String miloStreamUrl() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", this.userId);
        params.put("device_id", this.deviceId);
        params.put("session_id", this.sessionId);
        // Values go in by placeholder name, and the result is rendered as an ASCII string.
        return new UriTemplate(WS_STREAM_SERVER).expand(params).toASCIIString();
    }

    private void updateWave(byte[] audioData, int length) {
        // The loudest 16-bit little-endian sample, in units of 256 (its high byte).
        float max = 0;
        // The test i + 1 < length skips a trailing odd byte. For example, bytes 0x00, 0x80 make
        // -32768, whose absolute value 32768 gives 128, the highest level possible.
        for (int i = 0; i + 1 < length; i += BYTES_PER_ELEMENT) {
            max = Math.max(max, Math.abs((short) ((audioData[i] & 0xff) | (audioData[i + 1] << 8))) / 256f);
        }
        maxAmplitude = max;
    }

    private void startAudioStreaming() {
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The same size is used for the recorder's buffer and for each read request.
        int bufferSize = BYTES_PER_ELEMENT * minBufferSize;
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        streamingThread = new Thread(() -> {
            byte[] audioData = new byte[bufferSize];
            int read;

            audioRecord.startRecording();
            // The timers start only once capture has begun; posting from this thread still runs
            // them on the UI thread's handler.
            updaterHandler.postDelayed(timeUpdater, TIMER_INTERVAL);
            updaterHandler.postDelayed(waveformUpdater, WAVE_INTERVAL);

            while (isRecording) {
                // Only chunks with bytes read are sent; zero or error codes are skipped and the
                // loop polls again.
                if ((read = audioRecord.read(audioData, 0, bufferSize)) > 0) {
                    if (this.webSocket != null) {
                        this.webSocket.send(ByteString.of(audioData, 0, read));
                        updateWave(audioData, read);
                    }
                }
            }

            if (this.webSocket != null) {
                // Text frame sent after the last audio to mark the end of the stream.
                this.webSocket.send("Stopped");
            }
        });

        streamingThread.start();
    }

    private void stopAudioStreaming() {
        // Blocks the caller until the thread has sent its last data.
        if (streamingThread != null && streamingThread.isAlive()) {
            try {
                streamingThread.join();
            } catch (InterruptedException ex) {
                RenrivanLog.e(TAG, "Error stopping audio streaming", ex);
            }
        }
    }

    private Toast makeToast(String text) {
        return Toast.makeText(this, text, Toast.LENGTH_SHORT);
    }

}
