package nl.renrivan.ysis.android.entity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The logged in user; its id is the employee id preselected in the registration form.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CurrentUser {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
