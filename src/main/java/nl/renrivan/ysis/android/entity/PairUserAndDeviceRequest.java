/*
 * Request value of a user id and a device id, both set once in the constructor; the snake_case
 * getters make bean serializers use the property names user_id and device_id.
 */
package nl.renrivan.ysis.android.entity;

import java.io.Serializable;

public class PairUserAndDeviceRequest implements Serializable {
    private final String user_id;
    private final String device_id;

    public PairUserAndDeviceRequest(final String user_id, final String device_id) {
        this.user_id = user_id;
        this.device_id = device_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getDevice_id() {
        return device_id;
    }
}
