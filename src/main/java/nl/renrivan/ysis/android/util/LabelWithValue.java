package nl.renrivan.ysis.android.util;

/**
 * A text to show together with the value it stands for.
 */
public class LabelWithValue {
    private final String label;
    private final String value;

    public LabelWithValue(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
