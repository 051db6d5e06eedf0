package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's user punctuation marks: each user's {id, word, mark} (create, list,
 * edit, delete). Errors carry the Persian detail texts the client looks for ("موردی یافت نشد").
 */
public class Punctuations {

    private static class Mark {
        final long id;
        final long owner;
        String word;
        String mark;

        Mark(long id, long owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    private final transient BackendServer server;
    private final Map<Long, Mark> marks = new LinkedHashMap<>();
    // ids stay unique across restarts of the stand-in, since the client keeps them in its store
    private long nextId = System.currentTimeMillis();

    Punctuations(BackendServer server) {
        this.server = server;
        server.route("POST", "/v1/punctuation/create", this::create);
        server.route("GET", "/v1/user/punctuation/list", this::list);
        server.route("PUT", "/v1/punctuation/{id}/edit", this::edit);
        server.route("DELETE", "/v1/punctuation/{id}", this::delete);
    }

    private long user(Request request) {
        return server.accounts.authenticate(request).id;
    }

    private Object create(Request request) {
        Mark mark = new Mark(nextId++, user(request));
        fill(mark, request);
        marks.put(mark.id, mark);
        return Reply.json(201, json(mark));
    }

    private Object list(Request request) {
        long owner = user(request);
        List<JsonElement> items = new ArrayList<>();
        for (Mark mark : marks.values()) {
            if (mark.owner == owner) {
                items.add(json(mark));
            }
        }
        return BackendServer.page(items, request);
    }

    private Object edit(Request request) {
        Mark mark = find(request);
        fill(mark, request);
        return json(mark);
    }

    private Object delete(Request request) {
        marks.remove(find(request).id);
        return Reply.noContent();
    }

    private Mark find(Request request) {
        Mark mark = null;
        try {
            mark = marks.get(Long.parseLong(request.pathParams.get("id")));
        } catch (NumberFormatException ignored) {
        }
        if (mark == null || mark.owner != user(request)) {
            throw new ApiError(404, "not_found", "موردی یافت نشد.");
        }
        return mark;
    }

    /**
     * Takes word and mark from the body: both required, and the word unique among the user's marks.
     */
    private void fill(Mark mark, Request request) {
        String word = request.body.get("word");
        String text = request.body.get("mark");
        if (word == null || word.isBlank() || text == null || text.isEmpty()) {
            throw ApiError.badRequest("invalid_data", "عبارت و علامت نگارشی الزامی است.");
        }
        word = word.trim();
        for (Mark other : marks.values()) {
            if (other.owner == mark.owner && other.id != mark.id && other.word.equals(word)) {
                throw ApiError.badRequest("punctuation_exists", "علامت نگارشی برای این عبارت وجود دارد.");
            }
        }
        mark.word = word;
        mark.mark = text;
    }

    private static JsonObject json(Mark mark) {
        JsonObject json = new JsonObject();
        json.addProperty("id", mark.id);
        json.addProperty("word", mark.word);
        json.addProperty("mark", mark.mark);
        return json;
    }
}
