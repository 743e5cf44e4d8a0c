/*
 * Final step of a photoreport: shows the patient header, loads the patient's episodes into a list,
 * and lets the user set a description and a lock flag that are written straight into the
 * Photoreport received from PhotoReportActivity. On a confirmed save, the report is wrapped in a
 * RegisteredPhotoreport together with every episode selected in the list and sent by
 * SavePhotoreportTask, provided the device has a network connection. When offline, only a toast is
 * shown and nothing is sent.
 */
package nl.renrivan.ysis.android.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.adapter.PatientEpisodesListViewAdapter;
import nl.renrivan.ysis.android.entity.Episode;
import nl.renrivan.ysis.android.entity.Patient;
import nl.renrivan.ysis.android.entity.Photoreport;
import nl.renrivan.ysis.android.entity.RegisteredPhotoreport;
import nl.renrivan.ysis.android.task.GetPatientEpisodesTask;
import nl.renrivan.ysis.android.task.SavePhotoreportTask;

public class PhotoReportSaveActivity extends PhotoReportBaseActivity {
    public static final String PATIENT_EPISODE_LIST = "nl.renrivan.ysis.patientepisodelist";
    private Photoreport photoreport;
    private Patient patient;

    /**
     * @return true if device is online, false if not.
     */
    protected boolean isOnline() {
        // No active network yields null and so false; a network that is still connecting already
        // counts as online.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Hide the keyboard
     */
    protected void hideKeyboard() {
        EditText descriptionfield = findViewById(R.id.description);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The description field's window token identifies the window whose keyboard is hidden;
        // flag 0 asks for no special hide behaviour.
        imm.hideSoftInputFromWindow(descriptionfield.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoreport_complete);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        Intent intent = getIntent();
        patient = (Patient) intent.getSerializableExtra(PATIENT);

        if (patient != null) {
            patientNameView = findViewById(R.id.patient_name);
            patientDobView = findViewById(R.id.patient_dob);
            patientImageView = findViewById(R.id.profilepic);
            patientNameView.setText(patient.getDisplayName());
            patientDobView.setText(patient.getFormattedDateOfBirth());
            patientImageView.setBackgroundResource(getPatientIconView(patient));
        }

        // The report with the media collected on the previous screen; the description and lock
        // edits below change this object.
        this.photoreport = (Photoreport) getIntent().getSerializableExtra(PHOTOREPORT);

        // Episodes are fetched for the list with id listEpisodes; the save step later reads the
        // selections from that list's adapter.
        GetPatientEpisodesTask getPatientEpisodes = new GetPatientEpisodesTask(patient.getMedicalRecordId(), PhotoReportSaveActivity.this, R.id.listEpisodes);
        getPatientEpisodes.execute();

        TextView descriptionfield = findViewById(R.id.description);
        descriptionfield.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke overwrites the whole description, so the report always holds the
                // field's current text.
                photoreport.setDescription(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });

        ToggleButton lockbtn = findViewById(R.id.btn_lock);
        // The lock flag follows the toggle; if the toggle is never touched, the report keeps
        // whatever lock value it already had.
        CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> photoreport.setLock(isChecked);
        lockbtn.setOnCheckedChangeListener(listener);

        ImageView btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(v -> {
            // The keyboard is hidden first so it is not left over the confirmation dialog.
            hideKeyboard();
            AlertDialog alertDialog = new AlertDialog.Builder(PhotoReportSaveActivity.this).create();
            // The placeholder [patientname] in the confirmation text is replaced with the
            // patient's display name.
            String message = getString(R.string.photoreport_confirm_save)
                    .replace("[patientname]", patient.getDisplayName());
            alertDialog.setTitle(getString(R.string.photoreport_save));
            alertDialog.setMessage(message);
            alertDialog.setButton(getString(R.string.yes), (dialog, which) -> {
                RegisteredPhotoreport registeredreport = new RegisteredPhotoreport(photoreport);
                ListView episodes = findViewById(R.id.listEpisodes);
                PatientEpisodesListViewAdapter adapter = (PatientEpisodesListViewAdapter) episodes.getAdapter();
                // With no adapter set on the list, the report is saved without episodes; otherwise
                // every selected episode is added in list order.
                if (adapter != null) {
                    for (int j = 0; j < adapter.getCount(); j++) {
                        Episode ep = adapter.getItem(j);
                        if (ep.isSelected()) {
                            registeredreport.addEpisode(ep);
                        }
                    }
                }

                // Connectivity is checked at confirmation time; inside this lambda, this refers to
                // the activity.
                if(isOnline()) {
                    new SavePhotoreportTask(this, registeredreport, PhotoReportSaveActivity.this.photoreport).execute();
                } else {
                    Toast.makeText(PhotoReportSaveActivity.this, getString(R.string.error_not_online), Toast.LENGTH_LONG).show();
                }
            });
            alertDialog.setButton2(getString(R.string.no), (dialog, which) -> {
                // ignored
            });
            alertDialog.show();
        });
    }
}
