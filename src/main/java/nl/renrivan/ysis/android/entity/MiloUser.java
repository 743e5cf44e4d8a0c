package nl.renrivan.ysis.android.entity;

/**
 * A user who recorded speech on this device, kept as JSON in the MILO_USERS preference. The date
 * is the text of the user's last login.
 */
public class MiloUser {
    private String userId;
    private String name;
    private String date;

    public MiloUser() {
    }

    public MiloUser(String userId, String name, String date) {
        this.userId = userId;
        this.name = name;
        this.date = date;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
