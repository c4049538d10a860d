/*
 * Pairs a label with a value and can also hold a resolved value, which resolveFrom copies from a
 * Credentials key.
 */
package video.videoplayer.videodownloader.entity;

public class LabeledValue {
    private String label;
    private String value;
    private String resolvedValue;

    public LabeledValue(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public void resolveFrom(Credentials cred) {
        // cred must be non-null.
        this.resolvedValue = cred.getKey();
    }

    public String getResolvedValue() {
        return this.resolvedValue;
    }

    public String getLabel() {
        return this.label;
    }


}
