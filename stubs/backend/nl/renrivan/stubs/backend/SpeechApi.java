package nl.renrivan.stubs.backend;

import static nl.renrivan.stubs.backend.StandInBackend.LOCK;
import static nl.renrivan.stubs.backend.StandInBackend.MAPPER;
import static nl.renrivan.stubs.backend.StandInBackend.error;
import static nl.renrivan.stubs.backend.StandInBackend.json;
import static nl.renrivan.stubs.backend.StandInBackend.readJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stand-in for the speech-to-text server: its HTTP API on stt.example (/api/stt/...) and its audio
 * stream on stt.speech.example. Speech is not recognised: the "transcript" describes the audio
 * received (length and level), and silence gives none.
 */
class SpeechApi {

    private static final int SAMPLE_RATE = 16000;
    /** Below this RMS (fraction of full scale) the audio counts as silence. */
    private static final double SILENCE = 0.01;

    /** user_id -> device ids paired with it. */
    private final Map<String, Set<String>> pairings = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();

    private static final class Session {
        final String id = UUID.randomUUID().toString();
        final String user;
        final String device;
        final Map<String, Recording> recordings = new LinkedHashMap<>();
        List<String> ordering = new ArrayList<>();

        Session(String user, String device) {
            this.user = user;
            this.device = device;
        }
    }

    private static final class Recording {
        final String id = UUID.randomUUID().toString();
        String transcript = "";
        long bytes;
    }

    /** stt.example: /api/stt/user_devices and /api/stt/{user}/devices/{device}/sessions/... */
    MockResponse route(List<String> path, RecordedRequest request) {
        if (path.size() < 3 || !path.get(0).equals("api") || !path.get(1).equals("stt")) {
            return error(404, "not found");
        }
        List<String> p = path.subList(2, path.size());
        String method = request.getMethod();
        if (p.equals(List.of("user_devices"))) {
            return method.equals("POST") ? pair(readJson(request)) : method.equals("GET") ? json(200, pairings) : error(405, "method not allowed");
        }
        if (p.size() < 4 || !p.get(1).equals("devices") || !p.get(3).equals("sessions")) {
            return error(404, "not found");
        }
        if (p.size() == 4) {
            if (!method.equals("POST")) {
                return error(405, "method not allowed");
            }
            if (!pairings.getOrDefault(p.get(0), Collections.emptySet()).contains(p.get(2))) {
                return error(403, "device not paired with user");
            }
            Session session = new Session(p.get(0), p.get(2));
            sessions.put(session.id, session);
            return json(200, Collections.singletonMap("uuid", session.id));
        }
        Session session = session(p);
        if (session == null) {
            return error(404, "unknown session");
        }
        String route = method + " " + (p.size() == 7 ? p.get(5) + "/{id}" : p.size() == 6 ? p.get(5) : "");
        switch (route) {
            case "GET ":
                return json(200, describe(session));
            case "DELETE ":
                sessions.remove(session.id);
                return json(200, Collections.singletonMap("deleted", session.id));
            case "DELETE recordings/{id}":
                if (session.recordings.remove(p.get(6)) == null) {
                    return error(404, "unknown recording");
                }
                session.ordering.remove(p.get(6));
                return json(200, Collections.singletonMap("deleted", p.get(6)));
            case "POST order":
                return order(session, readJson(request));
            default:
                return error(404, "no route " + route);
        }
    }

    private MockResponse pair(JsonNode body) {
        String user = body == null ? "" : body.path("user_id").asText();
        String device = body == null ? "" : body.path("device_id").asText();
        if (user.isEmpty() || device.isEmpty()) {
            return json(400, Collections.singletonMap("success", false));
        }
        pairings.computeIfAbsent(user, u -> new LinkedHashSet<>()).add(device);
        return json(200, Collections.singletonMap("success", true));
    }

    private static MockResponse order(Session session, JsonNode body) {
        JsonNode ordering = body == null ? null : body.get("ordering");
        if (ordering == null || !ordering.isArray()) {
            return error(400, "body must be {\"ordering\": [...]}");
        }
        List<String> ids = new ArrayList<>();
        for (JsonNode id : ordering) {
            if (!session.recordings.containsKey(id.asText())) {
                return error(400, "unknown recording " + id.asText());
            }
            ids.add(id.asText());
        }
        session.ordering = ids;
        return json(200, Collections.singletonMap("ordering", ids));
    }

    /** The session as JSON: {"uuid", "recordings": [{"id", "transcript", "bytes"}], "ordering"}. */
    private static ObjectNode describe(Session session) {
        ObjectNode node = MAPPER.createObjectNode();
        node.put("uuid", session.id);
        ArrayNode recordings = node.putArray("recordings");
        for (Recording recording : session.recordings.values()) {
            ObjectNode item = recordings.addObject();
            item.put("id", recording.id);
            item.put("transcript", recording.transcript);
            item.put("bytes", recording.bytes);
        }
        ArrayNode ordering = node.putArray("ordering");
        session.ordering.forEach(ordering::add);
        return node;
    }

    /** The session named by {user}/devices/{device}/sessions/{sid}, or null. */
    private Session session(List<String> p) {
        Session session = sessions.get(p.get(4));
        return session != null && session.user.equals(p.get(0)) && session.device.equals(p.get(2)) ? session : null;
    }

    /** stt.speech.example: GET /{user}/devices/{device}/sessions/{sid}/stream, a WebSocket upgrade. */
    MockResponse stream(List<String> p, RecordedRequest request) {
        if (p.size() != 6 || !p.get(1).equals("devices") || !p.get(3).equals("sessions") || !p.get(5).equals("stream")) {
            return error(404, "not found");
        }
        Session session = session(p);
        if (session == null) {
            return error(404, "unknown session");
        }
        if (!"websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return error(400, "WebSocket upgrade expected");
        }
        Recording recording = new Recording();
        session.recordings.put(recording.id, recording);
        return new MockResponse().addHeader("X-recordingId", recording.id).withWebSocketUpgrade(new AudioStream(recording));
    }

    /** Receives 16 kHz mono 16-bit little-endian PCM and "Stopped"; answers partials and a final text. */
    private static final class AudioStream extends WebSocketListener {
        private final Recording recording;
        private long samples;
        private double sumOfSquares;
        private int pendingLowByte = -1;
        private long nextPartialAt = SAMPLE_RATE / 2;
        private boolean finished;

        AudioStream(Recording recording) {
            this.recording = recording;
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            for (int i = 0; i < bytes.size(); i++) {
                int b = bytes.getByte(i) & 0xff;
                if (pendingLowByte < 0) {
                    pendingLowByte = b;
                } else {
                    double sample = (short) (pendingLowByte | (b << 8));
                    sumOfSquares += sample * sample;
                    samples++;
                    pendingLowByte = -1;
                }
            }
            synchronized (LOCK) {
                recording.bytes += bytes.size();
            }
            if (samples >= nextPartialAt) {
                nextPartialAt = (samples / (SAMPLE_RATE / 2) + 1) * (SAMPLE_RATE / 2);
                if (!silent()) {
                    send(webSocket, "partial", description());
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if ("Stopped".equals(text.trim())) {
                finish(webSocket);
            }
        }

        /** A stream closed without "Stopped" gets no final text, only our close. */
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        private void finish(WebSocket webSocket) {
            if (finished) {
                return;
            }
            finished = true;
            String transcript = silent() ? "" : description();
            synchronized (LOCK) {
                recording.transcript = transcript;
            }
            if (!transcript.isEmpty()) {
                send(webSocket, "text", transcript);
            }
            webSocket.close(1000, "Stopped");
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            System.out.println("stream of recording " + recording.id + " failed: " + t);
        }

        private boolean silent() {
            return samples == 0 || rms() < SILENCE;
        }

        private double rms() {
            return Math.sqrt(sumOfSquares / samples) / 32768;
        }

        /** e.g. "opname van 1,6 seconden, gemiddeld niveau 23%". */
        private String description() {
            return String.format(Locale.forLanguageTag("nl-NL"), "opname van %.1f seconden, gemiddeld niveau %d%%",
                    samples / (double) SAMPLE_RATE, Math.round(rms() * 100));
        }

        private static void send(WebSocket webSocket, String key, String text) {
            try {
                webSocket.send(MAPPER.writeValueAsString(Collections.singletonMap(key, text)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
