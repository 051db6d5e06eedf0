package stubs.backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in HTTP reply of the dictation backend: a status, a content type and the body bytes.
 * Handlers may also return a bare JsonElement, which is sent as 200.
 */
public class Reply {

    final int status;
    final String contentType;
    final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(int status, JsonElement json) {
        String text = new GsonBuilder().serializeNulls().create().toJson(json);
        return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 204 without a body.
     */
    public static Reply noContent() {
        return new Reply(204, null, null);
    }
}
