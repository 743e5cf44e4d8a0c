/*
 * Base for the app's background loads. The constructor reads the stored JWT and builds a
 * RenrivanTemplate with it, and doInBackground calls the subclass's getData. onPostExecute shows a
 * toast for a failed or null result, then passes the result to processView in every case. Any
 * exception from getData is recorded in hasErrors and error and turned into a null result. A 401
 * also clears the token and opens LoginActivity.
 */
package nl.renrivan.ysis.android.task;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.activity.LoginActivity;
import nl.renrivan.ysis.android.util.RenrivanLog;

import org.json.JSONException;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Retrieve data on another thread.
 */
public abstract class RenrivanTask<T> extends AsyncTask<Void, Void, T> {

    private final Activity activity;
    private final RenrivanTemplate template;
    final SharedPreferences preferences;
    boolean hasErrors = false;
    String error = "";

    protected RenrivanTask(Activity activity) {
        this.activity = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // The token is read once here, so the template keeps the token that was stored when the
        // task was created.
        final String jwtToken = preferences.getString("jwt_token", "");
        template = new RenrivanTemplate(jwtToken);
    }

    /**
     * Retrieve data on a non-UI thread.
     * This method is run on a non-UI thread.
     *
     * @param params Not used.
     * @return The retrieved data, or null on error.
     */
    @Override
    protected T doInBackground(Void... params) {
        try {
            return getData();
        } catch (Exception ex) {
            this.hasErrors = true;
            this.error = ex.getLocalizedMessage();
            RenrivanLog.e("RenrivanTask", this.error, ex);

            // RestTemplate reports 4xx replies as HttpClientErrorException. Only 401 Unauthorized
            // logs the user out; other errors just lead to the toast.
            if (ex instanceof HttpClientErrorException && ((HttpClientErrorException) ex).getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                preferences.edit().remove("jwt_token").apply();
                activity.startActivity(new Intent(activity, LoginActivity.class));
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back does not return to screens that used the removed token.
                activity.finishAffinity();
            }

            return null;
        }
    }

    /**
     * Do something before retrieving the data.
     */
    @Override
    protected void onPreExecute() {
    }

    /**
     * Show an error if needed and hand the data to {@link #processView}.
     */
    @Override
    protected void onPostExecute(T data) {
        if (this.hasErrors || (data == null) ) {
            final String errorText = activity.getString(R.string.error_try_again);
            Toast.makeText(activity, getErrorText() + " " + errorText, Toast.LENGTH_LONG).show();
        }

        // processView is called even with null, so every subclass has to handle a null result
        // itself.
        processView(data);
    }

    public RenrivanTemplate getTemplate() {
        return template;
    }

    /**
     * Runs on the background thread; any exception thrown here is caught by doInBackground.
     */
    public abstract T getData() throws JSONException;

    public abstract void processView(T data);

    public abstract String getErrorText();
}
