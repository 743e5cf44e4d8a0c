package nl.renrivan.stubs.backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stand-in for the app's servers: the organisations' sign-in portals (&lt;org&gt;.portal.example),
 * the REST API (start.example), the speech-to-text API (stt.example) and its audio stream
 * (stt.speech.example). One TLS server on 127.0.0.1 routes by Host header; all state is in memory,
 * seeded from a JSON file.
 * <p>
 * Arguments: seed.json path, truststore.p12 path (written after the port is bound), port.
 */
public class StandInBackend extends Dispatcher {

    static final ObjectMapper MAPPER = new ObjectMapper();
    /** Guards all state; the server answers each connection on its own thread. */
    static final Object LOCK = new Object();

    private static final long TOKEN_LIFETIME_SECONDS = 8 * 60 * 60;
    private static final byte[] SECRET = "stand-in-backend-secret".getBytes(StandardCharsets.UTF_8);

    /** Organisation name -> organisation node from the seed (with its users). */
    private final Map<String, JsonNode> organisations = new LinkedHashMap<>();
    /** Issued access token -> the user it was issued to. */
    private final Map<String, Token> tokens = new HashMap<>();
    private final RestApi rest;
    private final SpeechApi speech = new SpeechApi();
    private MockWebServer server;

    record Token(JsonNode user, long expiresAt) {
    }

    StandInBackend(JsonNode seed) {
        for (JsonNode org : seed.get("organisations")) {
            organisations.put(org.get("name").asText(), org);
        }
        rest = new RestApi(this, seed);
    }

    public static void main(String[] args) throws Exception {
        ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
        JsonNode seed = MAPPER.readTree(Path.of(args[0]).toFile());
        Path trustStore = Path.of(args[1]);
        int port = Integer.parseInt(args[2]);

        StandInBackend backend = new StandInBackend(seed);
        long now = System.currentTimeMillis();
        HeldCertificate.Builder certificate = new HeldCertificate.Builder()
                .commonName("stand-in backend")
                .rsa2048()
                .validityInterval(now - TimeUnit.HOURS.toMillis(1), now + TimeUnit.DAYS.toMillis(30));
        for (String name : List.of("start.example", "stt.example", "stt.speech.example", "*.portal.example", "localhost")) {
            certificate.addSubjectAlternativeName(name);
        }
        for (String org : backend.organisations.keySet()) {
            certificate.addSubjectAlternativeName(org + ".portal.example");
        }
        HeldCertificate held = certificate.build();

        MockWebServer server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(held).build().sslSocketFactory(), false);
        // HTTP/1.1 only, so every request carries a Host header
        server.setProtocols(List.of(Protocol.HTTP_1_1));
        server.setDispatcher(backend);
        backend.server = server;
        try {
            server.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            System.err.println("stand-in backend: cannot listen on 127.0.0.1:" + port + ": " + e);
            System.exit(1);
        }
        writeTrustStore(held, trustStore);
        System.out.println("stand-in backend listening on https://127.0.0.1:" + port + ", trust store " + trustStore);
        Thread.currentThread().join();
    }

    /** Writes the certificate as the only trusted entry of a PKCS12 store, replacing the file atomically. */
    private static void writeTrustStore(HeldCertificate held, Path target) throws Exception {
        Path dir = target.toAbsolutePath().getParent();
        Files.createDirectories(dir);
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("stand-in-backend", held.certificate());
        Path temp = Files.createTempFile(dir, "truststore", ".tmp");
        try (OutputStream out = Files.newOutputStream(temp)) {
            store.store(out, "changeit".toCharArray());
        }
        Files.move(temp, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String host = String.valueOf(request.getHeader("Host")).replaceFirst(":\\d+$", "").toLowerCase();
        List<String> path = new ArrayList<>(request.getRequestUrl().pathSegments());
        path.removeIf(String::isEmpty);
        MockResponse response;
        try {
            synchronized (LOCK) {
                response = route(host, path, request);
            }
        } catch (Exception e) {
            response = error(500, e.toString());
        }
        System.out.println(request.getMethod() + " https://" + host + request.getPath() + " -> " + response.getStatus());
        // the server keeps every request for takeRequest(); drop them, nobody takes them here
        while (takeRecorded() != null) {
            // discard
        }
        return response;
    }

    private RecordedRequest takeRecorded() {
        try {
            return server == null ? null : server.takeRequest(0, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    private MockResponse route(String host, List<String> path, RecordedRequest request) throws Exception {
        switch (host) {
            case "start.example":
                return rest.route(path, request);
            case "stt.example":
                return speech.route(path, request);
            case "stt.speech.example":
                return speech.stream(path, request);
            default:
                if (host.endsWith(".portal.example")) {
                    return portal(host.substring(0, host.length() - ".portal.example".length()), path, request);
                }
                return error(404, "unknown host " + host);
        }
    }

    // ---- sign-in portal -------------------------------------------------------------------------

    private MockResponse portal(String orgName, List<String> path, RecordedRequest request) throws Exception {
        JsonNode org = organisations.get(orgName);
        if (org == null) {
            return html(404, "<h1>Organisatie niet gevonden</h1><p>Er is geen organisatie met de naam "
                    + escape(orgName) + ".</p>");
        }
        if (!path.equals(List.of("cas", "oauth", "authorize"))) {
            return html(404, "<h1>Pagina niet gevonden</h1>");
        }
        if (request.getMethod().equals("GET")) {
            Map<String, String> query = new HashMap<>();
            for (String name : request.getRequestUrl().queryParameterNames()) {
                query.put(name, request.getRequestUrl().queryParameter(name));
            }
            return loginForm(org, query, null);
        }
        if (!request.getMethod().equals("POST")) {
            return html(405, "<h1>Methode niet toegestaan</h1>");
        }
        Map<String, String> form = parseForm(request.getBody().readUtf8());
        String redirectUri = form.get("redirect_uri");
        if (redirectUri == null || redirectUri.isEmpty()) {
            return html(400, "<h1>Ongeldig verzoek</h1><p>redirect_uri ontbreekt.</p>");
        }
        for (JsonNode user : org.get("users")) {
            if (user.get("username").asText().equals(form.get("username"))
                    && user.get("password").asText().equals(form.get("password"))) {
                String token = issueToken(org, user, form.get("nonce"));
                String state = form.getOrDefault("state", "");
                return new MockResponse().setResponseCode(302)
                        .setHeader("Location", redirectUri + "#access_token=" + token + "&token_type=bearer&state="
                                + URLEncoder.encode(state, StandardCharsets.UTF_8))
                        .setHeader("Cache-Control", "no-store");
            }
        }
        return loginForm(org, form, "Gebruikersnaam of wachtwoord is onjuist.");
    }

    private static MockResponse loginForm(JsonNode org, Map<String, String> values, String errorLine) {
        StringBuilder body = new StringBuilder()
                .append("<h1>Inloggen bij ").append(escape(org.get("displayName").asText())).append("</h1>\n");
        if (errorLine != null) {
            body.append("<p class=\"error\">").append(escape(errorLine)).append("</p>\n");
        }
        body.append("<form method=\"post\" action=\"/cas/oauth/authorize\">\n")
                .append("<label>Gebruikersnaam <input type=\"text\" name=\"username\" value=\"")
                .append(escape(values.getOrDefault("username", ""))).append("\"></label>\n")
                .append("<label>Wachtwoord <input type=\"password\" name=\"password\"></label>\n");
        for (String hidden : List.of("redirect_uri", "state", "nonce")) {
            body.append("<input type=\"hidden\" name=\"").append(hidden).append("\" value=\"")
                    .append(escape(values.getOrDefault(hidden, ""))).append("\">\n");
        }
        body.append("<button type=\"submit\">Inloggen</button>\n</form>");
        return html(200, body.toString());
    }

    private String issueToken(JsonNode org, JsonNode user, String nonce) throws Exception {
        long now = Instant.now().getEpochSecond();
        ObjectNode claims = MAPPER.createObjectNode();
        claims.put("sub", user.get("username").asText());
        claims.put("user_id", user.get("sttUserId").asText());
        claims.put("iat", now);
        claims.put("exp", now + TOKEN_LIFETIME_SECONDS);
        claims.put("nonce", nonce);
        ObjectNode account = claims.putObject("user_account");
        account.put("userId", user.get("userId").asText());
        account.put("organizationId", org.get("organizationId").asText());
        account.putObject("nameInformation").put("fullName", user.get("fullName").asText());
        ObjectNode scheme = account.putObject("authorizationScheme");
        scheme.put("modules", user.get("modules"));
        scheme.put("authorizations", user.get("authorizations"));

        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String signingInput = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(MAPPER.writeValueAsBytes(claims));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
        String token = signingInput + "." + base64.encodeToString(mac.doFinal(signingInput.getBytes(StandardCharsets.UTF_8)));
        tokens.put(token, new Token(user, now + TOKEN_LIFETIME_SECONDS));
        return token;
    }

    /** The seed user a valid "Authorization: Bearer" header was issued to, or null. */
    JsonNode bearerUser(RecordedRequest request) {
        String header = request.getHeader("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        Token token = tokens.get(header.substring("Bearer ".length()).trim());
        if (token == null || token.expiresAt() < Instant.now().getEpochSecond()) {
            return null;
        }
        return token.user();
    }

    // ---- helpers shared by the APIs ---------------------------------------------------------------

    static MockResponse json(int code, Object body) {
        try {
            return new MockResponse().setResponseCode(code)
                    .setHeader("Content-Type", "application/json;charset=UTF-8")
                    .setBody(MAPPER.writeValueAsString(body));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A REST answer: {"data": ...}. */
    static MockResponse data(Object data) {
        return json(200, Collections.singletonMap("data", data));
    }

    static MockResponse error(int code, String message) {
        return json(code, Collections.singletonMap("error", message));
    }

    static JsonNode readJson(RecordedRequest request) {
        try {
            return MAPPER.readTree(request.getBody().readUtf8());
        } catch (IOException e) {
            return null;
        }
    }

    private static MockResponse html(int code, String body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "text/html;charset=UTF-8")
                .setBody("<!DOCTYPE html>\n<html lang=\"nl\"><head><meta charset=\"utf-8\"><title>Inloggen</title></head>\n<body>\n"
                        + body + "\n</body></html>\n");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
