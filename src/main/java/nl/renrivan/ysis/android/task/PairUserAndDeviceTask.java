/*
 * getData returns the Boolean from the template's pairUserAndDevice call for the stored user and
 * device ids, while the error text is empty and processView leaves the view unchanged.
 */
package nl.renrivan.ysis.android.task;

import android.app.Activity;

import org.json.JSONException;

public class PairUserAndDeviceTask extends RenrivanTask<Boolean> {


	String userId;
	String deviceId;


	public PairUserAndDeviceTask(Activity activity, String userId, String deviceId) {
		super(activity);

		this.userId = userId;
		this.deviceId = deviceId;
	}

	@Override
	public Boolean getData() throws JSONException {
		return getTemplate().pairUserAndDevice(this.userId, this.deviceId);
	}

	@Override
	public String getErrorText() {
		return "";
	}

	@Override
	public void processView(Boolean data) {

	}
}
