/*
 * Carries one registrable care activity as Jackson reads it from JSON: its product code, its
 * description and the DurationUnit that limits which durations can be picked. JSON fields without
 * a matching property are ignored. Each getter returns exactly what its setter stored.
 */
package nl.renrivan.ysis.android.entity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A care activity that can be registered. The duration type decides which durations can be chosen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Product {
    private String productCode;
    private String description;
    private DurationUnit durationType;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public DurationUnit getDurationType() {
        return durationType;
    }

    public void setDurationType(DurationUnit durationType) {
        this.durationType = durationType;
    }
}
