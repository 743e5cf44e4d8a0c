/*
 * Immutable pair of a recording id and its transcript, which MiloAudioService fills from the uuid
 * and text fields of an upload reply.
 */
package nl.renrivan.ysis.android.entity;

public class UploadResponse {
    final String recordingId;
    final String transcript;

    public UploadResponse(String recordingId, String transcript) {
        this.recordingId = recordingId;
        this.transcript = transcript;
    }

    public String getTranscript() {
        return transcript;
    }

    public String getRecordingId() {
        return recordingId;
    }
}
