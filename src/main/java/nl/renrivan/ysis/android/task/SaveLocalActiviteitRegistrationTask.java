package nl.renrivan.ysis.android.task;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.database.YsisDatabaseManager;
import nl.renrivan.ysis.android.entity.ActivityRegistration;
import nl.renrivan.ysis.android.entity.ActivityRegistrations;

/**
 * Sends every activity registration stored in the local database to the server, using its own
 * template built from the given bearer token.
 */
public class SaveLocalActiviteitRegistrationTask extends AsyncTask<Void, Void, ActivityRegistrations> {

	private int count = 0;
	private boolean hasErrors = false;

	private final Context context;
	private final RenrivanTemplate template;

	public SaveLocalActiviteitRegistrationTask(Context context, String jwtToken) {

		this.context = context;
		this.template = new RenrivanTemplate(jwtToken);
	}

	@Override
	protected ActivityRegistrations doInBackground(Void... params) {

		try {

			return getData();

		} catch (Exception e) {

			hasErrors = true;

			return null;
		}
	}

	@Override
	protected void onPostExecute(ActivityRegistrations data) {

		// Both a caught exception and a null result show the same error toast.
		if (hasErrors || (data == null)) {

			Toast.makeText(this.context, this.context.getString(R.string.send_local_stored_activiteiten_error), Toast.LENGTH_SHORT).show();
		}

		// The stored rows are removed only when all of them were sent.
		if (count > 0 && !hasErrors) {

			YsisDatabaseManager dm = new YsisDatabaseManager(context);
			dm.deleteActivityRegistrations(this.context);
			dm.close();
		}
	}

	/**
	 * Rows are sent one by one in cursor order. An exception on any row stops the loop, closes
	 * the cursor and database, and ends up in doInBackground.
	 */
	private ActivityRegistrations getData() {

		YsisDatabaseManager dm = new YsisDatabaseManager(context);
		Cursor c = dm.getActivityRegistrations();

		ActivityRegistrations result = new ActivityRegistrations();

		try {
			count = c.getCount();

			if (count > 0) {

				while (c.moveToNext()) {
					ActivityRegistration ar = createActivityRegistrationFromDbRow(c);

					template.registerActivity(ar);
				}
			}
		} finally {
			c.close();
			dm.close();
		}

		return result;
	}

	/**
	 * Numeric columns are read as strings and parsed. A non-numeric value throws
	 * NumberFormatException, which doInBackground catches.
	 */
	private ActivityRegistration createActivityRegistrationFromDbRow(Cursor c) {

		ActivityRegistration registration = new ActivityRegistration();

		registration.setProductCode(c.getString(c.getColumnIndex("product_code")));
		registration.setRegistrationDate(Double.parseDouble(c.getString(c.getColumnIndex("registration_date"))));
		registration.setMedicalRecordId(c.getString(c.getColumnIndex("medical_record_id")));
		registration.setDurationCount(Integer.parseInt(c.getString(c.getColumnIndex("duration_count"))));
		registration.setEmployeeId(c.getString(c.getColumnIndex("employee_id")));

		return registration;
	}
}
