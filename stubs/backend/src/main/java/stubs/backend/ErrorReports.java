package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * STAND-IN FOR SENTRY'S SERVER, where the app's error reports go (not the real service, which
 * can't be had): it takes the envelopes that the Sentry SDK posts to the DSN's project
 * (POST /api/PROJECT/envelope/, gzip or plain, the DSN's key in X-Sentry-Auth) and keeps each event
 * in them: its level, message or exception, the user's id and its tags. The backend stand-in
 * serves it beside the app's API, so a DSN http://KEY@127.0.0.1:PORT/PROJECT names it;
 * GET /stub/events lists the events kept, oldest first.
 */
final class ErrorReports {

    private final List<Map<String, Object>> events = new ArrayList<>();

    /** Takes an envelope: answers the id of its event (200), 401 without a key, 400 unreadable. */
    void receive(HttpExchange ex) throws IOException {
        int status = 200;
        String answer;
        String auth = ex.getRequestHeaders().getFirst("X-Sentry-Auth");
        if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().matches("/api/[^/]+/envelope/?")) {
            status = 404;
            answer = "{\"detail\":\"No such endpoint\"}";
        } else if (auth == null || !auth.matches(".*sentry_key=[^,\\s]+.*")) {
            status = 401;
            answer = "{\"detail\":\"No key in X-Sentry-Auth\"}";
        } else {
            try {
                byte[] body = ex.getRequestBody().readAllBytes();
                if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                    body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
                }
                JsonObject header = JsonParser.parseString(new String(body, 0, lineEnd(body, 0), StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonObject event : events(body)) keep(event);
                answer = "{\"id\":\"" + text(header, "event_id") + "\"}";
            } catch (IOException | RuntimeException e) {
                status = 400;
                answer = "{\"detail\":\"Unreadable envelope: " + e.getMessage() + "\"}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized List<Map<String, Object>> events() {
        return new ArrayList<>(events);
    }

    /** The event items of an envelope: a header line, then per item a header line and its payload. */
    private static List<JsonObject> events(byte[] body) {
        List<JsonObject> found = new ArrayList<>();
        int at = lineEnd(body, 0) + 1;
        while (at < body.length) {
            int end = lineEnd(body, at);
            String line = new String(body, at, end - at, StandardCharsets.UTF_8).trim();
            at = end + 1;
            if (line.isEmpty()) continue;
            JsonObject item = JsonParser.parseString(line).getAsJsonObject();
            int length = item.has("length") ? item.get("length").getAsInt() : lineEnd(body, at) - at;
            if (text(item, "type").equals("event")) {
                found.add(JsonParser.parseString(new String(body, at, length, StandardCharsets.UTF_8)).getAsJsonObject());
            }
            at += length + 1;
        }
        return found;
    }

    /** Keeps what a reader of the report sees first: the exception thrown is the last of its values. */
    private synchronized void keep(JsonObject event) {
        Map<String, Object> kept = new LinkedHashMap<>();
        kept.put("id", text(event, "event_id"));
        kept.put("level", text(event, "level"));
        JsonElement message = event.get("message");
        if (message != null && message.isJsonObject()) {
            JsonObject m = message.getAsJsonObject();
            kept.put("message", m.has("formatted") ? text(m, "formatted") : text(m, "message"));
        }
        JsonElement exception = event.get("exception");
        if (exception != null && exception.isJsonObject()) {
            var values = exception.getAsJsonObject().getAsJsonArray("values");
            JsonObject thrown = values.get(values.size() - 1).getAsJsonObject();
            kept.put("exception", text(thrown, "type") + ": " + text(thrown, "value"));
        }
        JsonElement user = event.get("user");
        kept.put("user", user != null && user.isJsonObject() ? text(user.getAsJsonObject(), "id") : "");
        Map<String, String> tags = new LinkedHashMap<>();
        JsonElement t = event.get("tags");
        if (t != null && t.isJsonObject()) t.getAsJsonObject().entrySet().forEach(e -> tags.put(e.getKey(), e.getValue().getAsString()));
        kept.put("tags", tags);
        events.add(kept);
        System.out.println("[error reports stand-in] " + kept);
    }

    private static int lineEnd(byte[] body, int from) {
        int i = from;
        while (i < body.length && body[i] != '\n') i++;
        return i;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
