/*
 * Holds an employee's id and display name as Jackson reads them from JSON. Any JSON fields without
 * a matching property are skipped because of the ignoreUnknown setting.
 */
package nl.renrivan.ysis.android.entity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An employee that an activity can be registered for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Employee {
    private String employeeId;
    private String displayName;

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
