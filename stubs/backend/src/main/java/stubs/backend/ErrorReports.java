package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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

    /** Takes an envelope; the answer names its id. 401 without a key. */
    Map<String, Object> receive(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("X-Sentry-Auth");
        // Any key value passes here; Sentry's server also checks that the key belongs to the DSN's
        // project.
        if (auth == null || !auth.matches(".*sentry_key=[^,\\s]+.*")) throw new Backend.Fail(401, "No key in X-Sentry-Auth");
        byte[] body = ex.getRequestBody().readAllBytes();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        // A header line, then per item a header line and its payload (its length, or up to the line's end)
        int at = lineEnd(body, 0);
        JsonObject header = JsonParser.parseString(new String(body, 0, at, StandardCharsets.UTF_8)).getAsJsonObject();
        for (at++; at < body.length; ) {
            int end = lineEnd(body, at);
            String line = new String(body, at, end - at, StandardCharsets.UTF_8).trim();
            at = end + 1;
            if (line.isEmpty()) continue;
            JsonObject item = JsonParser.parseString(line).getAsJsonObject();
            int length = item.has("length") ? item.get("length").getAsInt() : lineEnd(body, at) - at;
            // Only event items are kept; Sentry also takes transactions, sessions and attachments,
            // which this stub drops.
            if (Backend.text(item, "type").equals("event")) {
                keep(JsonParser.parseString(new String(body, at, length, StandardCharsets.UTF_8)).getAsJsonObject());
            }
            at += length + 1;
        }
        return Backend.map("id", Backend.text(header, "event_id"));
    }

    synchronized List<Map<String, Object>> events() {
        return new ArrayList<>(events);
    }

    /** Keeps what a reader of the report sees first; the exception thrown is the last of its values. */
    private synchronized void keep(JsonObject event) {
        Map<String, Object> kept = Backend.map("id", Backend.text(event, "event_id"), "level", Backend.text(event, "level"));
        if (event.get("message") instanceof JsonObject m) {
            kept.put("message", Backend.text(m, m.has("formatted") ? "formatted" : "message"));
        }
        if (event.get("exception") instanceof JsonObject exception) {
            JsonArray values = exception.getAsJsonArray("values");
            JsonObject thrown = values.get(values.size() - 1).getAsJsonObject();
            kept.put("exception", Backend.text(thrown, "type") + ": " + Backend.text(thrown, "value"));
        }
        kept.put("user", event.get("user") instanceof JsonObject user ? Backend.text(user, "id") : "");
        Map<String, String> tags = new LinkedHashMap<>();
        if (event.get("tags") instanceof JsonObject t) t.entrySet().forEach(e -> tags.put(e.getKey(), e.getValue().getAsString()));
        kept.put("tags", tags);
        events.add(kept);
        System.out.println("[error reports stand-in] " + kept);
    }

    private static int lineEnd(byte[] body, int from) {
        int i = from;
        while (i < body.length && body[i] != '\n') i++;
        return i;
    }
}
