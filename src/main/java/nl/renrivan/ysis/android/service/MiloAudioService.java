/*
 * Blocking OkHttp client for a speech-to-text server that keeps audio in sessions per organisation
 * and device. A caller first gets a session id from newSession and then uploads recordings into
 * that session; each upload returns the recording id and its transcript. The caller may then
 * delete or reorder recordings, and finally deletes the session. Every URL is the fixed base plus
 * a path template filled by buildUrl, and requests go through the shared client in
 * YsisMobileApplication. Network and parsing failures inside each call are logged and turned into
 * an empty string, null or false.
 */
package nl.renrivan.ysis.android.service;

import java.io.File;
import java.util.List;

import nl.renrivan.ysis.android.YsisMobileApplication;
import nl.renrivan.ysis.android.entity.UploadResponse;
import nl.renrivan.ysis.android.util.RenrivanLog;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiloAudioService {

    /**
     * Base that every path template below is appended to.
     */
    private static final String STT_SERVER_URL = "https://stt.example/api/stt";

    /**
     * Each template's placeholders take, in order, the organisation pseudonym, the device id, the
     * session id and, for single recordings, the recording id.
     */
    private static final String UPLOAD_REC_PATH = "/%s/devices/%s/sessions/%s";
    private static final String DELETE_REC_PATH = "/%s/devices/%s/sessions/%s/recordings/%s";
    private static final String NEW_SESSIONS_PATH = "/%s/devices/%s/sessions";
    private static final String DELETE_SESSIONS_PATH = "/%s/devices/%s/sessions/%s";
    private static final String UPDATE_RECORDING_ORDER_PATH = "/%s/devices/%s/sessions/%s/order";
    private static final String TAG = "MiloAudioService";

    /**
     * Content type of the JSON order body built by recordingOrderBody.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Asks the server to create a session and returns its uuid. A failed status, a missing body, a
     * network error or a reply without a uuid field all give an empty string.
     */
    public String newSession(String organisatiePseudoniem, String deviceId) {

        String url = buildUrl(NEW_SESSIONS_PATH, organisatiePseudoniem, deviceId);

        // OkHttp needs a body for a POST, so an empty form body is sent.
        RequestBody body = new FormBody.Builder()
                .build();

        // send request
        try (final Response response = YsisMobileApplication.httpClient.newCall(postRequest(url, body)).execute()) {
            // execute() blocks the calling thread until the reply arrives, so these methods have
            // to run off Android's main thread.
            if (response.isSuccessful() && response.body() != null) {
                JSONObject jsonObject = new JSONObject(response.body().string());

                return jsonObject.getString("uuid");
            }
        } catch (Exception e) {
            RenrivanLog.e(TAG, "Error getting new sessionId", e);
            return "";
        }

        RenrivanLog.w(TAG, "Not possible to get new sessionId. Return empty");
        return "";
    }

    /**
     * Returns true only for a 2xx reply; any exception during the call gives false.
     */
    public boolean deleteSession(String organisatiePseudoniem, String deviceId, String sessionId) {

        String url = buildUrl(DELETE_SESSIONS_PATH, organisatiePseudoniem, deviceId, sessionId);
        try (final Response response = YsisMobileApplication.httpClient.newCall(deleteRequest(url)).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            RenrivanLog.e(TAG, "Session could not be deleted with id " + sessionId, e);
            return false;
        }
    }

    /**
     * Posts the file at filePath into the session and returns the server's recording id and
     * transcript, or null when the reply is unusable or the call fails.
     */
    public UploadResponse uploadRecording(String organisatiePseudoniem, String deviceId, String sessionId, String filePath) {

        String url = buildUrl(UPLOAD_REC_PATH, organisatiePseudoniem, deviceId, sessionId);

        // The multipart body only references the file and OkHttp reads it while sending, so a
        // missing file fails inside the try below.
        RequestBody body = uploadAudioBody(filePath);

        try (final Response response = YsisMobileApplication.httpClient.newCall(postRequest(url, body)).execute()) {
            // A malformed reply makes uploadResponse throw, and the catch turns that into null as
            // well.
            return uploadResponse(response);
        } catch (Exception e) {
            RenrivanLog.e(TAG, "Audio file could not be uploaded", e);
            return null;
        }
    }

    public boolean deleteRecording(String organisatiePseudoniem, String deviceId, String sessionId, String recordingId) {

        String url = buildUrl(DELETE_REC_PATH, organisatiePseudoniem, deviceId, sessionId, recordingId);

        // send request
        try (final Response response = YsisMobileApplication.httpClient.newCall(deleteRequest(url)).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            RenrivanLog.e(TAG, "RecordingId" + recordingId + " could not be delete for sessionId" + sessionId, e);
            return false;
        }
    }

    /**
     * Posts the ids in list order as the session's recording order; true only for a 2xx reply. A
     * JSON error while building the body is caught like a network error.
     */
    public boolean updateRecordingsOrder(String organisatiePseudoniem, String deviceId, String sessionId, List<String> recordingsIds) {

        String url = buildUrl(UPDATE_RECORDING_ORDER_PATH, organisatiePseudoniem, deviceId, sessionId);

        // send request
        try (final Response response = YsisMobileApplication.httpClient.newCall(postRequest(url, recordingOrderBody(recordingsIds))).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            RenrivanLog.e(TAG, "Un-enable to reorder recordings for sessionId " + sessionId, e);
            return false;
        }
    }

    /**
     * String.format fills the placeholders without URL-encoding. For example, NEW_SESSIONS_PATH
     * with "org1" and "dev9" gives the base followed by "/org1/devices/dev9/sessions". Too few
     * arguments throw MissingFormatArgumentException.
     */
    private static String buildUrl(String path, Object... args) {
        return String.format(STT_SERVER_URL + path, args);
    }

    /**
     * The part is always named file, with the file name AudioRecording.3gp and a generic
     * octet-stream type, whatever the real file is.
     */
    private static RequestBody uploadAudioBody(String filePath) {
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "AudioRecording.3gp",
                        RequestBody.create(new File(filePath), MediaType.parse("application/octet-stream")))
                .build();
    }

    /**
     * Reads the uuid and text fields of a successful reply. An unsuccessful status or a missing
     * body gives null, while unreadable JSON or a missing field is logged and rethrown unchecked.
     */
    private static UploadResponse uploadResponse(Response response) {
        if (response.isSuccessful() && response.body() != null) {

            try {
                JSONObject jsonObject = new JSONObject(response.body().string());

                return new UploadResponse(
                        jsonObject.getString("uuid"),
                        jsonObject.getString("text")
                );
            } catch (Exception e) {
                RenrivanLog.e(TAG, "Error reading upload response", e);
                throw new RuntimeException(e);
            }
        }

        RenrivanLog.w(TAG, "Un-enable to get upload response. Response was successful: " + response.isSuccessful());
        return null;
    }

    /**
     * Wraps the ids under an ordering key; for example ["r2","r1"] becomes
     * {"ordering":["r2","r1"]}.
     */
    private static RequestBody recordingOrderBody(List<String> recordingsIds) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ordering", new JSONArray(recordingsIds));
        return RequestBody.create(jsonObject.toString(), JSON);
    }

    /**
     * Bodiless DELETE; callers close the response through try-with-resources.
     */
    private static Request deleteRequest(String url) {
        return new Request.Builder()
                .url(url)
                .delete()
                .build();
    }

    private static Request postRequest(String url, RequestBody body) {
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }
}
