/*
 * One recording, identified by a fixed numeric id. The recording id stays null until it is set,
 * the transcript starts empty, and the indicator flag starts unset.
 */
package nl.renrivan.ysis.android.entity;

public class Recording {
    private final long uniqueId;
    private String recordingId;
    private String transcript;
    /**
     * Boxed, so it has three states; null until set, and unboxing it in that state throws
     * NullPointerException.
     */
    private Boolean showIndicator;

    public Recording(final long uniqueId) {
        this.uniqueId = uniqueId;
        this.transcript = "";
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public void setRecordingId(String recordingId) {
        this.recordingId = recordingId;
    }

    public String getTranscript() {
        return transcript;
    }

    public void setTranscript(String transcript) {
        this.transcript = transcript;
    }

    public Boolean getShowIndicator() {
        return showIndicator;
    }

    public void setShowIndicator(final Boolean showIndicator) {
        this.showIndicator = showIndicator;
    }
}
