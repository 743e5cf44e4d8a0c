/*
 * Immutable ZorgActiviteit value: a date, an activiteit string, an employee string and an integer
 * time, set only by the constructor and read through getters.
 */
package nl.renrivan.ysis.android.entity;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of failing the mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ZorgActiviteit {
    private final Date date;
    private final String activiteit;
    private final String employee;
    private final int time;

    public ZorgActiviteit(Date date, String activiteit, String employee, int time) {
        this.date = date;
        this.activiteit = activiteit;
        this.employee = employee;
        this.time = time;
    }

    public Date getDate() {
        return date;
    }

    public String getActiviteit() {
        return activiteit;
    }

    public String getEmployee() {
        return employee;
    }

    public int getTime() {
        return time;
    }
}
