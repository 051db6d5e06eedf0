package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the error replies of the dictation REST backend: thrown by handlers, written as the
 * JSON body the client parses ({code, message, detail, messages:[{message}]}).
 */
public class ApiError extends RuntimeException {

    final int status;
    final JsonObject body = new JsonObject();

    public ApiError(int status, String code, String message) {
        this(status, code, message, message);
    }

    public ApiError(int status, String code, String message, String detail) {
        super(code + ": " + message);
        this.status = status;
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.addProperty("detail", detail);
        JsonArray messages = new JsonArray();
        JsonObject first = new JsonObject();
        first.addProperty("message", message);
        messages.add(first);
        body.add("messages", messages);
    }

    /**
     * DRF's plain 404.
     */
    public static ApiError notFound() {
        return new ApiError(404, "not_found", "موردی یافت نشد.", "Not found.");
    }

    public static ApiError badRequest(String code, String message) {
        return new ApiError(400, code, message);
    }
}
