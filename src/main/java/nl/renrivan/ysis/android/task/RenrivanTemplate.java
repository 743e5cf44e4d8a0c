/*
 * Synchronous REST client on Spring's RestTemplate, for the app's mobile API and for pairing a
 * user with a device on the speech-to-text server. The constructor fixes a Bearer Authorization
 * header from the given token, and every call reuses those headers. GET calls share one bodiless
 * entity, and POST calls wrap their payload with the same headers. Each call maps the JSON reply
 * with Jackson into a response wrapper and returns its data field, as a fixed-size List when that
 * field is an array. Errors are not caught here; RenrivanTask catches them and logs the user out
 * on 401.
 */
package nl.renrivan.ysis.android.task;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

import nl.renrivan.ysis.android.entity.ActivityRegistration;
import nl.renrivan.ysis.android.entity.Episode;
import nl.renrivan.ysis.android.entity.EpisodesResponse;
import nl.renrivan.ysis.android.entity.FormChoices;
import nl.renrivan.ysis.android.entity.FormChoicesResponse;
import nl.renrivan.ysis.android.entity.GenerateUploadUrlResponse;
import nl.renrivan.ysis.android.entity.PairUserAndDeviceRequest;
import nl.renrivan.ysis.android.entity.PairUserAndDeviceResponse;
import nl.renrivan.ysis.android.entity.Patient;
import nl.renrivan.ysis.android.entity.PatientActivityList;
import nl.renrivan.ysis.android.entity.PatientsActivityResponse;
import nl.renrivan.ysis.android.entity.RegisteredActivity;
import nl.renrivan.ysis.android.entity.RegisteredActivityResponse;
import nl.renrivan.ysis.android.entity.RegisteredPatientResponse;
import nl.renrivan.ysis.android.entity.RegisteredPhotoreport;
import nl.renrivan.ysis.android.entity.StringArrayResponse;

import org.json.JSONException;
import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Retrieve data templated
 */
public class RenrivanTemplate {

    /**
     * Common prefix after the host for every mobile API path.
     */
    private static final String ENDPOINT = "/mobile/api";

    private final HttpHeaders requestHeaders;
    private final HttpEntity<?> requestEntity;
    private final RestTemplate restTemplate;

    public RenrivanTemplate(final String token) {

        final HttpAuthentication authHeader = new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                // Uses the token captured at construction, so a changed token needs a new
                // template.
                return "Bearer " + token;
            }
        };

        requestHeaders = new HttpHeaders();
        requestHeaders.setAuthorization(authHeader);
        // Headers-only entity, reused by every GET request.
        requestEntity = new HttpEntity<Object>(requestHeaders);

        restTemplate = new RestTemplate();
        // Appended to the default converters so JSON replies can be mapped into the response
        // classes.
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
    }

    public List<PatientActivityList> getDBCPatients() {
        final String url = "https://start.example" + ENDPOINT + "/v2/dbc/activities";
        Log.d(getClass().getCanonicalName(), "Request url: " + url);
        // Logs the shared GET entity's body, which is always null because the entity was built
        // from headers only.
        Log.d(getClass().getCanonicalName(), "responseEntity.getBody(): " + requestEntity.getBody());

        PatientsActivityResponse response = this.restTemplate.exchange(
                url,
                HttpMethod.GET,
                requestEntity,
                PatientsActivityResponse.class)
                .getBody();

        // A reply without a data array makes Arrays.asList throw a NullPointerException.
        PatientActivityList[] entries = response.data;

        // Arrays.asList gives a fixed-size view over the array: set works, but add and remove
        // throw UnsupportedOperationException.
        return Arrays.asList(entries);

    }

    public List<Patient> getRegisteredPatients() {
        final String url = "https://start.example" + ENDPOINT + "/v2/patients/registered-for-discipline";
        Log.d(getClass().getCanonicalName(), "Request url: " + url);

        RegisteredPatientResponse response = this.restTemplate.exchange(
                url,
                HttpMethod.GET,
                requestEntity,
                RegisteredPatientResponse.class)
                .getBody();

        Patient[] entries = response.data;

        return Arrays.asList(entries);
    }

    public FormChoices getFormChoices() {
        // Unlike the list calls, the data object is returned as is, and a null body throws before
        // data is reached.
        final String url = "https://start.example" + ENDPOINT + "/v1/dbc/activity-registration-form-data";
        Log.d(getClass().getCanonicalName(), "Request url: " + url);

        return this.restTemplate.exchange(
                url,
                HttpMethod.GET,
                requestEntity,
                FormChoicesResponse.class)
                .getBody().data;
    }

    public List<RegisteredActivity> getRegisteredActivities(String medicalRecordId) {
        final String endpoint = "/v1/dbc/%s/activities";
        // The id goes into the path unencoded; for id "123" the path becomes
        // /mobile/api/v1/dbc/123/activities.
        final String url = "https://start.example" + ENDPOINT + String.format(endpoint, medicalRecordId);

        Log.d(getClass().getCanonicalName(), "Request url: " + url);

        RegisteredActivityResponse response = this.restTemplate.exchange(
                url,
                HttpMethod.GET,
                requestEntity,
                RegisteredActivityResponse.class)
                .getBody();

        RegisteredActivity[] entries = response.data;

        return Arrays.asList(entries);
    }

    public List<RegisteredActivity> registerActivity(ActivityRegistration activityRegistration) {
        // This POST path ends in a slash, which the GET path in getRegisteredActivities does not.
        final String endpoint = "/v1/dbc/%s/activities/";
        final String url = "https://start.example" + ENDPOINT + String.format(endpoint, activityRegistration.getMedicalRecordId());

        Log.d(getClass().getCanonicalName(), "Request url: " + url);

        // Same Authorization header as the GET calls, with the registration as the JSON body.
        final HttpEntity<?> postRequestEntity = new HttpEntity<Object>(activityRegistration, requestHeaders);

        RegisteredActivityResponse response = this.restTemplate.exchange(
                url,
                HttpMethod.POST,
                postRequestEntity,
                RegisteredActivityResponse.class)
                .getBody();

        RegisteredActivity[] entries = response.data;

        // Returns the activity list that the server sends back after registering.
        return Arrays.asList(entries);
    }

    /**
     * Posts the photoreport and returns the strings of the reply's data array, one list entry per
     * element.
     */
    public List<String> registerPhotoreport(RegisteredPhotoreport photoreport) {
        final String endpoint = "/v1/patients/%s/generate-media-report-upload-urls";
        final String url = "https://start.example" + ENDPOINT + String.format(endpoint, photoreport.getMedicalRecordId());

        Log.d(getClass().getCanonicalName(), "Request url: " + url);

        final HttpEntity<?> postRequestEntity = new HttpEntity<Object>(photoreport, requestHeaders);

        StringArrayResponse response = this.restTemplate.exchange(
                url,
                HttpMethod.POST,
                postRequestEntity,
                StringArrayResponse.class)
                .getBody();

        String[] data = response.data;

        return Arrays.asList(data);
    }

    public String registerProfilePicture(String medicalRecordId) {
        final String endpoint = "/v1/patients/%s/generate-profile-picture-upload-url";
        final String url = "https://start.example" + ENDPOINT + String.format(endpoint, medicalRecordId);

        Log.d(getClass().getCanonicalName(), "Request url: " + url);

        // The medical record id is sent both in the path and as the request body.
        final HttpEntity<?> postRequestEntity = new HttpEntity<Object>(medicalRecordId, requestHeaders);

        GenerateUploadUrlResponse response = this.restTemplate.exchange(
                url,
                HttpMethod.POST,
                postRequestEntity,
                GenerateUploadUrlResponse.class)
                .getBody();

        // Returns the single string in the reply's data field.
        return response.data;
    }

    /**
     * Fetches the active episodes of one medical record.
     */
    public List<Episode> getEpisodes(String medicalRecordId) {
        final String endpoint = "/v1/patients/%s/active-episodes";
        final String url = "https://start.example" + ENDPOINT + String.format(endpoint, medicalRecordId);

        Log.d(getClass().getCanonicalName(), "Request url: " + url);

        EpisodesResponse response = this.restTemplate.exchange(
                url,
                HttpMethod.GET,
                requestEntity,
                EpisodesResponse.class)
                .getBody();

        Episode[] entries = response.data;

        return Arrays.asList(entries);
    }

    public boolean pairUserAndDevice(String organisatiePseudoniem, String mobielAppDeviceId) throws JSONException {
        // Unlike the other calls, this one goes to the speech-to-text server's user_devices path
        // rather than the mobile API, with the same Bearer header.
        final String url = "https://stt.example/api/stt/user_devices";

        Log.d(getClass().getCanonicalName(), "Request url: " + url);

        PairUserAndDeviceRequest userAndDevice = new PairUserAndDeviceRequest(organisatiePseudoniem, mobielAppDeviceId);

        final HttpEntity<?> postRequestEntity = new HttpEntity<Object>(userAndDevice, requestHeaders);

        PairUserAndDeviceResponse response = this.restTemplate.exchange(
                url,
                HttpMethod.POST,
                postRequestEntity,
                PairUserAndDeviceResponse.class)
                .getBody();

        // The result comes from the reply's success flag, not from the HTTP status; a 4xx or 5xx
        // status already throws from exchange before this line.
        boolean parsedResponse = response.isSuccess();

        Log.d(getClass().getCanonicalName(), "Response successful? " + parsedResponse);
        return parsedResponse;
    }

}
