package nl.renrivan.ysis.android.entity;

public enum RecordingMode {
    /**
     * Initial mode, i.e. no specific mode set
     */
    INITIAL,
    /**
     * The only mode other than INITIAL.
     */
    LOCK_MODE
}
