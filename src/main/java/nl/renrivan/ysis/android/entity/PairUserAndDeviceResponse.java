/*
 * Reply holder whose success flag reads false unless something sets it.
 */
package nl.renrivan.ysis.android.entity;

public class PairUserAndDeviceResponse {
    boolean success;

    public boolean isSuccess() {
        return success;
    }
}
