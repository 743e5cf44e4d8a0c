/*
 * Form for registering a care activity for the patient passed in the PATIENT extra. The user picks
 * a product, a duration, a date and an employee on wheel pickers. Each wheel sits in its own
 * inflated layout, and tapping a summary text swaps that layout into the single container.
 * onCreate binds the views and sets up the date wheels and the save button. The public
 * handleProducts, handleEmployees and handleDuration fill the other wheels, and picking a product
 * refills the duration wheel. On save, the current wheel selections are sent with
 * SaveActiviteitRegistrationTask when a network is available; otherwise they are stored in the
 * local database and the screen closes.
 */
package nl.renrivan.ysis.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.adapter.DateArrayAdapter;
import nl.renrivan.ysis.android.adapter.DateNumericAdapter;
import nl.renrivan.ysis.android.adapter.WheelDurationArrayAdapter;
import nl.renrivan.ysis.android.adapter.WheelEmployeeArrayAdapter;
import nl.renrivan.ysis.android.adapter.WheelProductArrayAdapter;
import nl.renrivan.ysis.android.database.YsisDatabaseManager;
import nl.renrivan.ysis.android.entity.ActivityRegistration;
import nl.renrivan.ysis.android.entity.CurrentUser;
import nl.renrivan.ysis.android.entity.Employee;
import nl.renrivan.ysis.android.entity.FormChoicesCache;
import nl.renrivan.ysis.android.entity.Gender;
import nl.renrivan.ysis.android.entity.Patient;
import nl.renrivan.ysis.android.entity.Product;
import nl.renrivan.ysis.android.entity.ProductList;
import nl.renrivan.ysis.android.task.SaveActiviteitRegistrationTask;
import nl.renrivan.ysis.android.util.LabelWithValue;
import nl.renrivan.ysis.android.util.TimeDurations;
import nl.renrivan.ysis.android.wheel.widget.OnWheelScrollListener;
import nl.renrivan.ysis.android.wheel.widget.WheelView;
import nl.renrivan.ysis.android.wheel.widget.adapters.ArrayWheelAdapter;

import org.springframework.util.StringUtils;

@SuppressWarnings("deprecation")
public class PatientRegisterZorgActiviteit extends Activity {

	/**
	 * Intent extra key for the Patient; MyPatientsActivity and PatientZorgActivities also use it
	 * for the screens they start.
	 */
	public final static String PATIENT = "nl.renrivan.ysis.patient";

	/**
	 * Shared by updateDateView and the save handler so the shown date can be parsed back; day 5 of
	 * the third month shows as "05-03-" followed by the four-digit year.
	 */
	public final static String DATE_PATTERN = "dd-MM-yyyy";

    private WheelView activiteitenWheelView, durationsWheelView, employeeWheelView;

	private TextView activiteitenView, dateView, employeeView, durationView, patientNameView, patientDobView;

    /**
     * Inflated once in initializeViews; at most one of them is attached to container at a time.
     */
    private View activiteitenLayout, datePickerLayout, employeeLayout, durationLayout;
    
    private LinearLayout container;

    private ImageView patientImageView;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.patient_register_zorgactiviteit);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        initializeViews();

		// getPatient deserializes the intent extra again on every call.
		patientNameView.setText(getPatient().getDisplayName());
        patientDobView.setText(getPatient().getFormattedDateOfBirth());
        patientImageView.setBackgroundResource(getPatientIconView());
        
		handleDatePicker();
		handleSaveButton();

		// Called last, once the views and the date picker are set up.
		FormChoicesCache.getFormChoices(this);
	}

    private int getPatientIconView() {
        // Compares genders by their string form; any gender other than MALE gets the female image.
        return getPatient().getGender().toString().equals(Gender.MALE.toString()) ? R.drawable.profile_image_man : R.drawable.profile_image_vrouw;
    }

	/**
	 * Save button click handling.
	 */
	private void handleSaveButton() {
		ImageView saveRegistrationButton = findViewById(R.id.saveRegistrationButton);
		saveRegistrationButton.setOnClickListener(v -> {
            ActivityRegistration activityRegistration = new ActivityRegistration();

            // Each value is read from the wheel's adapter at its current index, so every wheel
            // must have its adapter before the save button is used.
            activityRegistration.setEmployeeId(((WheelEmployeeArrayAdapter) employeeWheelView.getViewAdapter()).getEmployeeId(employeeWheelView.getCurrentItem()));
            activityRegistration.setMedicalRecordId(getPatient().getMedicalRecordId());

            CharSequence registrationDateString = dateView.getText();
            DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
            try {
                Date registrationDate = dateFormat.parse(registrationDateString.toString());
                activityRegistration.setRegistrationDate(registrationDate.getTime());
            } catch (ParseException e) {
                // A parse failure only shows a toast; the registration date stays unset and the
                // save still proceeds.
                Toast.makeText(this, getString(R.string.error_parse_date), Toast.LENGTH_SHORT).show();
            }

            activityRegistration.setProductCode(((WheelProductArrayAdapter) activiteitenWheelView.getViewAdapter()).getProductCode(activiteitenWheelView.getCurrentItem()));
            activityRegistration.setDurationCount(((WheelDurationArrayAdapter) durationsWheelView.getViewAdapter()).getSelectedDurationCount(durationsWheelView.getCurrentItem()));

            // On the online path the screen stays open; only the local path calls finish here.
            if (this.connectionAvailable()) {
                new SaveActiviteitRegistrationTask(this, activityRegistration).execute();
            } else {
                saveActivityRegistrationLocally(activityRegistration);
                finish();
            }
        }
        );
	}

    private boolean connectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // isConnectedOrConnecting is also true while a network is still connecting, so that case
        // takes the online path.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    private void saveActivityRegistrationLocally(ActivityRegistration activityRegistration) {
        // A database manager is opened and closed for each local save.
        YsisDatabaseManager dbManager = new YsisDatabaseManager(this);
        dbManager.addActivityRegistration(this, activityRegistration);
        dbManager.close();
    }

	/**
	 * Fill zorgactiviteiten list and handle selection.
	 * 
	 * @param productList the zorgactiviteiten
	 * @param currentProduct the current zorgactiviteit
     */
	@SuppressWarnings("unchecked")
	public void handleProducts(ProductList productList, Product currentProduct) {
		List<Product> productListResultList = productList.getAvailableProducts();
		// Kept as an array so the scroll listener can map a wheel index back to its Product, in
		// the same order as the adapter.
		Product[] productListArray = productListResultList.toArray(new Product[productListResultList.size()]);
		activiteitenWheelView.setViewAdapter(new WheelProductArrayAdapter(this, productListArray));
		
		// set current one
		setCurrentProduct(productListResultList, currentProduct.getProductCode());
		
		// display name
		activiteitenView = findViewById(R.id.activiteitView);
		// The label shows the given product's description even when setCurrentProduct found no
		// match and left the wheel where it was.
		activiteitenView.setText(currentProduct.getDescription());
		// Tapping the label swaps the product wheel into the container.
		activiteitenView.setOnClickListener(v -> {
            container.removeAllViews();
            container.addView(activiteitenLayout);
        });
		
		activiteitenWheelView.addScrollingListener(new OnWheelScrollListener() {
		      public void onScrollingStarted(WheelView wheel) {
		      }
	      public void onScrollingFinished(WheelView wheel) {
	    	  CharSequence zorgactiviteitName = ((ArrayWheelAdapter<CharSequence>)wheel.getViewAdapter()).getItemText(wheel.getCurrentItem());
		    	activiteitenView.setText(zorgactiviteitName);
		    	
		    	// The index is valid for productListArray because the adapter was built from the
		    	// same array.
		    	Product product = productListArray[wheel.getCurrentItem()];
		    	if (product != null) {
			    	TimeDurations timeDurations = new TimeDurations();
	                // Picking a product rebuilds the duration wheel with the durations for its
	                // duration type, and the first duration becomes selected.
	                List<LabelWithValue> durations = timeDurations.getDurationsForDurationType(product.getDurationType());
	                handleDuration(durations);

	                if (durations.size() > 0) {
	                    durationView.setText(durations.get(0).getLabel());
	                }
		    	}
		      }
		    });		
	}

	/**
	 * Fill employees list and handle selection.
	 * 
	 * @param employees the employees
	 * @param currentUser the current logged in user
     */
	@SuppressWarnings("unchecked")
	public void handleEmployees(List<Employee> employees, CurrentUser currentUser) {
		employeeView = findViewById(R.id.employeeView);
		employeeWheelView.setViewAdapter(new WheelEmployeeArrayAdapter(this, employees.toArray(new Employee[employees.size()])));
		
		// set current one
		String displayName = setCurrentUser(employees, currentUser.getUserId());
		// setCurrentUser has already moved the wheel to the matching employee, if any.
		employeeView.setText(displayName);
		
		employeeView.setOnClickListener(v -> {
            container.removeAllViews();
            container.addView(employeeLayout);    
        });
		
		employeeWheelView.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				CharSequence displayName = ((ArrayWheelAdapter<CharSequence>) wheel.getViewAdapter()).getItemText(wheel.getCurrentItem());
				employeeView.setText(displayName);
			}
		});		
	}

	/**
	 * Set current user
	 * @param employees the employees
	 * @param userId the user id
     * @return display name of selected user
     */
	private String setCurrentUser(List<Employee> employees, String userId) {
		String displayName = "";
		for (Employee employee : employees) {
			// Every match moves the wheel; with duplicate ids the last match sets the name.
			if (employee.getEmployeeId().equals(userId)) {
				displayName = employee.getDisplayName();
				employeeWheelView.setCurrentItem(employees.indexOf(employee));
			}
		}
		// StringUtils.hasText is false for empty or whitespace-only text. If the user is not in
		// the list, or the matching employee has a blank name, the first employee's name is shown,
		// even when the wheel sits on a match.
		return !StringUtils.hasText(displayName) ? employees.get(0).getDisplayName() : displayName;
	}
	
	/**
	 * Set current zorgactiviteit
     */
	private void setCurrentProduct(List<Product> productList, String productCode) {
		// When no product code matches, the wheel keeps its current item.
		for (Product product : productList) {
			if (product.getProductCode().equals(productCode)) {
				activiteitenWheelView.setCurrentItem(productList.indexOf(product));
			}					
		}
	}

	/**
	 * Fill duration list and handle selection.
	 * 
	 * @param durations the durations
     */
	@SuppressWarnings("unchecked")
	public void handleDuration(List<LabelWithValue> durations) {
		durationView = findViewById(R.id.durationView);
		
		// The adapter is replaced each time a product is picked.
		durationsWheelView.setViewAdapter(new WheelDurationArrayAdapter(this, durations.toArray(new LabelWithValue[durations.size()])));
		// An empty list leaves the label text as it was.
		if (durations.size() > 0) {
			durationView.setText(durations.get(0).getLabel());
			durationsWheelView.setCurrentItem(0);
		}

		durationView.setOnClickListener(v -> {
            container.removeAllViews();
            container.addView(durationLayout);    
        });

		durationsWheelView.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				CharSequence durationName = ((ArrayWheelAdapter<CharSequence>) wheel.getViewAdapter()).getItemText(wheel.getCurrentItem());
				durationView.setText(durationName);
			}
		});	
		
		// Fills the container only when nothing is shown, so the duration wheel is the default
		// panel and later calls don't replace a panel the user has opened.
		if (container.getChildCount() == 0) {
			container.addView(durationLayout);
		}
	}
	
	/**
	 * Initialize interface views.
	 */
	private void initializeViews() {
		container = findViewById(R.id.container);
		
        // initialize controls
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's layout attributes are not applied until the
        // view is added to container.
        activiteitenLayout = inflater.inflate(R.layout.patient_register_zorgactiviteit_activiteit, null);
        activiteitenWheelView = activiteitenLayout.findViewById(R.id.activiteitenWheelView);

        durationLayout = inflater.inflate(R.layout.patient_register_zorgactiviteit_duration, null);
        durationsWheelView = durationLayout.findViewById(R.id.durationsWheelView);

        datePickerLayout = inflater.inflate(R.layout.patient_register_zorgactiviteit_datepicker, null);

        employeeLayout = inflater.inflate(R.layout.patient_register_zorgactiviteit_employee, null);
        employeeWheelView = employeeLayout.findViewById(R.id.employeeWheelView);

        patientNameView = findViewById(R.id.patient_name);
        patientDobView = findViewById(R.id.patient_dob);
        patientImageView = findViewById(R.id.profilepic);       
        dateView = findViewById(R.id.dateView);
	}
	
    /**
     * Handle date picker.
     */
	private void handleDatePicker() {
        // Holds today; the year wheel counts from its year and the initial selection is taken from
        // it.
        final Calendar calendar = Calendar.getInstance();
        final WheelView month = datePickerLayout.findViewById(R.id.month);
        final WheelView year = datePickerLayout.findViewById(R.id.year);
        final WheelView day = datePickerLayout.findViewById(R.id.day);

        OnWheelScrollListener updateDaysListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }
            public void onScrollingFinished(WheelView wheel) {
                updateDays(year, month, day);
            }
        };
        
        OnWheelScrollListener updateDateListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }
            public void onScrollingFinished(WheelView wheel) {
            	Calendar selectedCal = Calendar.getInstance();
            	// Wheel index 0 is day 1 and January; the year index is an offset, so index 2
            	// means the current year plus 2. The hour and minute keep their current values,
            	// but only the date is formatted.
            	selectedCal.set(Calendar.DAY_OF_MONTH, day.getCurrentItem() + 1);
                selectedCal.set(Calendar.MONTH, month.getCurrentItem());
                selectedCal.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
          		updateDateView(selectedCal);
            }
        };
        
        // month
        int curMonth = calendar.get(Calendar.MONTH);
        // The Dutch month names are capitalised, so "januari" becomes "Januari". The filter
        // removes the empty thirteenth entry that getMonths returns.
        String months[] = Arrays.stream(new DateFormatSymbols(new Locale("nl", "NL")).getMonths())
        		.filter(monthName -> monthName != null && !monthName.isEmpty())
        		.map(StringUtils::capitalize)
        		.toArray(String[]::new);
       
        month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
        month.setCurrentItem(curMonth);
  
        month.addScrollingListener(updateDaysListener);
        month.addScrollingListener(updateDateListener);
        
        // year
        int curYear = calendar.get(Calendar.YEAR);
        // Covers the current year and the ten years after it, so index 0 is the current year.
        year.setViewAdapter(new DateNumericAdapter(PatientRegisterZorgActiviteit.this, curYear, curYear + 10, 0));
        year.setCurrentItem(curYear);
        
        year.addScrollingListener(updateDaysListener);
        year.addScrollingListener(updateDateListener);
        
        // days
        updateDays(year, month, day);
        // Day index is the day of the month minus one.
        day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        day.addScrollingListener(updateDateListener);
        
        // Shows today's date before any wheel has moved.
        updateDateView(calendar);
        
        dateView.setOnClickListener(v -> {
            container.removeAllViews();
            container.addView(datePickerLayout);    
        });
	}

	/**
	 * Update date view.
	 */
	private void updateDateView(Calendar cal) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
		String strDate = sdf.format(cal.getTime());
		dateView.setText(strDate);
	}
	
    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    void updateDays(WheelView year, WheelView month, WheelView day) {
        // Starts from the current date; only the year and month from the wheels are applied.
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        // Sets the year before the month, so February gets 29 days in leap years, and the 1st
        // before both: on the 31st, February would otherwise roll over into March (31 days).
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        
        // For example, February in a leap year gives 29, and April gives 30.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setViewAdapter(new DateNumericAdapter(PatientRegisterZorgActiviteit.this, 1, maxDays, today - 1));
        // Keeps the selected day in range: day 31 selected, then April chosen, gives curDay 30 and
        // wheel index 29.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        calendar.set(Calendar.DAY_OF_MONTH, curDay);
        day.setCurrentItem(curDay - 1, true);
    }
    
	public Patient getPatient() {
		// Returns null when the extra is missing; each call deserializes a new copy.
		return (Patient) getIntent().getSerializableExtra(PATIENT);
	}
}
