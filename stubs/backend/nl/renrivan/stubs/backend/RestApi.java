package nl.renrivan.stubs.backend;

import static nl.renrivan.stubs.backend.StandInBackend.MAPPER;
import static nl.renrivan.stubs.backend.StandInBackend.data;
import static nl.renrivan.stubs.backend.StandInBackend.error;
import static nl.renrivan.stubs.backend.StandInBackend.json;
import static nl.renrivan.stubs.backend.StandInBackend.readJson;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stand-in for the REST API on start.example (/mobile/api/...) and its upload URLs (/uploads/...).
 */
class RestApi {

    private static final String UPLOAD_BASE = "https://start.example/uploads/";

    private final StandInBackend backend;
    private final Map<String, JsonNode> patients = new LinkedHashMap<>();
    private final Map<String, JsonNode> employees = new LinkedHashMap<>();
    private final Map<String, JsonNode> products = new LinkedHashMap<>();
    private final String defaultProductCode;
    /** Registrations as received: medicalRecordId, registrationDate (millis), productCode, employeeId, durationCount. */
    private final List<ObjectNode> registrations = new ArrayList<>();
    /** Upload id -> what it was issued for, and once PUT, its bytes and content type. */
    private final Map<String, Upload> uploads = new LinkedHashMap<>();

    private static final class Upload {
        final String kind;
        final String medicalRecordId;
        /** The photo report the URL was issued for, or null for a profile picture. */
        final JsonNode report;
        byte[] bytes;
        String contentType;

        Upload(String kind, String medicalRecordId, JsonNode report) {
            this.kind = kind;
            this.medicalRecordId = medicalRecordId;
            this.report = report;
        }
    }

    RestApi(StandInBackend backend, JsonNode seed) {
        this.backend = backend;
        for (JsonNode employee : seed.get("employees")) {
            employees.put(employee.get("employeeId").asText(), employee);
        }
        for (JsonNode product : seed.get("products")) {
            products.put(product.get("productCode").asText(), product);
        }
        defaultProductCode = seed.get("defaultProductCode").asText();
        for (JsonNode patient : seed.get("patients")) {
            String id = patient.get("medicalRecordId").asText();
            patients.put(id, patient);
            for (JsonNode activity : patient.path("activities")) {
                ObjectNode registration = MAPPER.createObjectNode();
                registration.put("medicalRecordId", id);
                registration.put("registrationDate", Instant.parse(activity.get("date").asText()).toEpochMilli());
                registration.put("productCode", activity.get("productCode").asText());
                registration.put("employeeId", activity.get("employeeId").asText());
                registration.put("durationCount", activity.get("durationCount").asInt());
                registrations.add(registration);
            }
        }
    }

    MockResponse route(List<String> path, RecordedRequest request) {
        if (!path.isEmpty() && path.get(0).equals("uploads")) {
            return upload(path, request);
        }
        if (path.size() < 2 || !path.get(0).equals("mobile") || !path.get(1).equals("api")) {
            return error(404, "not found");
        }
        JsonNode user = backend.bearerUser(request);
        if (user == null) {
            return error(401, "missing, unknown or expired bearer token");
        }
        List<String> p = path.subList(2, path.size());
        // the patient id is the third segment of every /v1/.../{id}/... route
        String id = p.size() == 4 ? p.get(2) : null;
        String route = request.getMethod() + " " + (id == null ? String.join("/", p) : p.get(0) + "/" + p.get(1) + "/{id}/" + p.get(3));
        switch (route) {
            case "GET v2/patients/registered-for-discipline": {
                ArrayNode list = MAPPER.createArrayNode();
                patients.values().forEach(patient -> list.add(patient(patient)));
                return data(list);
            }
            case "GET v2/dbc/activities": {
                ArrayNode list = MAPPER.createArrayNode();
                for (JsonNode patient : patients.values()) {
                    if (patient.path("dbc").asBoolean()) {
                        ObjectNode entry = list.addObject();
                        entry.put("patient", patient(patient));
                        entry.put("registeredActivities", activities(patient.get("medicalRecordId").asText()));
                    }
                }
                return data(list);
            }
            case "GET v1/dbc/activity-registration-form-data":
                return data(formChoices(user));
            case "GET v1/dbc/{id}/activities":
                return patients.containsKey(id) ? data(activities(id)) : error(404, "unknown patient " + id);
            case "POST v1/dbc/{id}/activities":
                return register(id, readJson(request));
            case "GET v1/patients/{id}/active-episodes":
                return patients.containsKey(id) ? data(patients.get(id).path("episodes")) : error(404, "unknown patient " + id);
            case "POST v1/patients/{id}/generate-media-report-upload-urls":
                return photoreport(id, readJson(request));
            case "POST v1/patients/{id}/generate-profile-picture-upload-url":
                return patients.containsKey(id) ? data(newUpload("profile-picture", id, null)) : error(404, "unknown patient " + id);
            default:
                return error(404, "no route " + route);
        }
    }

    /** A Patient exactly as the app reads it. */
    private static ObjectNode patient(JsonNode seed) {
        ObjectNode patient = MAPPER.createObjectNode();
        for (String field : List.of("medicalRecordId", "displayName", "dateOfBirth", "gender")) {
            patient.put(field, seed.get(field).asText());
        }
        patient.put("hasTreatmentRelationship", seed.get("hasTreatmentRelationship").asBoolean());
        return patient;
    }

    /** The patient's RegisteredActivity list, newest first, described from products and employees. */
    private ArrayNode activities(String medicalRecordId) {
        ArrayNode list = MAPPER.createArrayNode();
        registrations.stream()
                .filter(registration -> registration.get("medicalRecordId").asText().equals(medicalRecordId))
                .sorted(Comparator.comparingLong((ObjectNode registration) -> registration.get("registrationDate").asLong()).reversed())
                .forEach(registration -> {
                    JsonNode product = products.get(registration.get("productCode").asText());
                    ObjectNode activity = list.addObject();
                    activity.put("medicalRecordId", medicalRecordId);
                    activity.put("registrationDate", registration.get("registrationDate").asLong());
                    activity.put("activityDescription", product.get("description").asText());
                    activity.put("employeeName", employees.get(registration.get("employeeId").asText()).get("displayName").asText());
                    activity.put("durationType", product.get("durationType").asText());
                    activity.put("durationCount", registration.get("durationCount").asInt());
                });
        return list;
    }

    private ObjectNode formChoices(JsonNode user) {
        ObjectNode choices = MAPPER.createObjectNode();
        ArrayNode employeeList = choices.putArray("employees");
        for (JsonNode employee : employees.values()) {
            ObjectNode item = employeeList.addObject();
            item.put("employeeId", employee.get("employeeId").asText());
            item.put("displayName", employee.get("displayName").asText());
        }
        ObjectNode productList = choices.putObject("productList");
        ArrayNode available = productList.putArray("availableProducts");
        for (JsonNode product : products.values()) {
            ObjectNode item = available.addObject();
            for (String field : List.of("productCode", "description", "durationType")) {
                item.put(field, product.get(field).asText());
            }
        }
        productList.put("defaultProductCode", defaultProductCode);
        choices.putObject("currentUser").put("userId", user.get("employeeId").asText());
        return choices;
    }

    private MockResponse register(String id, JsonNode body) {
        if (body == null || !body.isObject()) {
            return error(400, "body must be an ActivityRegistration");
        }
        String productCode = body.path("productCode").asText();
        String employeeId = body.path("employeeId").asText();
        if (!patients.containsKey(id)) {
            return error(400, "unknown patient " + id);
        }
        if (body.has("medicalRecordId") && !body.get("medicalRecordId").asText().equals(id)) {
            return error(400, "medicalRecordId differs from the path");
        }
        if (!products.containsKey(productCode)) {
            return error(400, "unknown product " + productCode);
        }
        if (!employees.containsKey(employeeId)) {
            return error(400, "unknown employee " + employeeId);
        }
        if (!body.path("registrationDate").isNumber()) {
            return error(400, "registrationDate must be epoch millis");
        }
        ObjectNode registration = MAPPER.createObjectNode();
        registration.put("medicalRecordId", id);
        registration.put("registrationDate", body.get("registrationDate").asLong());
        registration.put("productCode", productCode);
        registration.put("employeeId", employeeId);
        registration.put("durationCount", body.path("durationCount").asInt());
        registrations.add(registration);
        return data(activities(id));
    }

    private MockResponse photoreport(String id, JsonNode body) {
        if (!patients.containsKey(id)) {
            return error(404, "unknown patient " + id);
        }
        if (body == null || !body.isObject() || body.path("resourceCount").asInt() < 1) {
            return error(400, "body must be a photo report with resourceCount >= 1");
        }
        ObjectNode report = (ObjectNode) body;
        report.put("medicalRecordId", id);
        ArrayNode urls = MAPPER.createArrayNode();
        for (int i = 0; i < body.get("resourceCount").asInt(); i++) {
            urls.add(newUpload("media-report", id, report));
        }
        return data(urls);
    }

    private String newUpload(String kind, String medicalRecordId, JsonNode report) {
        String uploadId = UUID.randomUUID().toString();
        uploads.put(uploadId, new Upload(kind, medicalRecordId, report));
        return UPLOAD_BASE + uploadId;
    }

    /**
     * PUT stores the bytes on an issued URL; GET returns them; GET /uploads lists every issued URL
     * with its patient, photo report and upload state (for tests).
     */
    private MockResponse upload(List<String> path, RecordedRequest request) {
        if (path.size() == 1 && request.getMethod().equals("GET")) {
            ArrayNode list = MAPPER.createArrayNode();
            uploads.forEach((uploadId, upload) -> {
                ObjectNode item = list.addObject();
                item.put("url", UPLOAD_BASE + uploadId);
                item.put("kind", upload.kind);
                item.put("medicalRecordId", upload.medicalRecordId);
                item.put("uploaded", upload.bytes != null);
                item.put("size", upload.bytes == null ? 0 : upload.bytes.length);
                item.put("contentType", upload.contentType);
                item.put("report", upload.report);
            });
            return json(200, list);
        }
        Upload upload = path.size() == 2 ? uploads.get(path.get(1)) : null;
        if (upload == null) {
            return error(404, "no such upload URL");
        }
        switch (request.getMethod()) {
            case "PUT":
                upload.bytes = request.getBody().readByteArray();
                upload.contentType = request.getHeader("Content-Type");
                return new MockResponse().setResponseCode(200);
            case "GET":
                if (upload.bytes == null) {
                    return error(404, "nothing uploaded yet");
                }
                return new MockResponse().setResponseCode(200)
                        .setHeader("Content-Type", upload.contentType == null ? "application/octet-stream" : upload.contentType)
                        .setBody(new okio.Buffer().write(upload.bytes));
            default:
                return error(405, "method not allowed");
        }
    }
}
