/*
 * Keeps labels and label-document links in memory, each user's apart, with ids taken from counters
 * that start at the clock. Every route authenticates the caller first. Rename, delete and unlink
 * answer not found for another user's label or link, while linking answers invalid_label_id for
 * another user's label. Deleting a label drops its links, and documentDeleted drops a document's
 * links.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's label service: each user's labels (create, rename, delete, list)
 * and the links between labels and documents (add, list, remove). A document lists its labels as
 * {id, label}.
 */
public class Labels {

    private static class Label {
        final long id;
        final long owner;
        String text;

        Label(long id, long owner, String text) {
            this.id = id;
            this.owner = owner;
            this.text = text;
        }
    }

    private static class Link {
        final long id;
        final long owner;
        final String documentUuid;
        final long label;

        Link(long id, long owner, String documentUuid, long label) {
            this.id = id;
            this.owner = owner;
            this.documentUuid = documentUuid;
            this.label = label;
        }
    }

    private final transient BackendServer server;
    private final Map<Long, Label> labels = new LinkedHashMap<>();
    private final Map<Long, Link> links = new LinkedHashMap<>();
    // ids stay unique across restarts of the stand-in, since the client keeps them in its store
    private long nextLabelId = System.currentTimeMillis();
    private long nextLinkId = System.currentTimeMillis();

    Labels(BackendServer server) {
        this.server = server;
        server.route("POST", "/v1/label/create", this::create);
        server.route("PUT", "/v1/user/label/{id}/update", this::rename);
        server.route("DELETE", "/v1/user/label/{id}", this::delete);
        server.route("GET", "/v1/user/label/list", this::list);
        server.route("POST", "/v1/document/label/list", this::link);
        server.route("GET", "/v1/document/label/list", this::links);
        server.route("DELETE", "/v1/document/label/{id}", this::unlink);
    }

    JsonArray labelsOf(long owner, String documentUuid) {
        JsonArray array = new JsonArray();
        for (Link link : links.values()) {
            if (link.owner == owner && link.documentUuid.equals(documentUuid)) {
                array.add(json(labels.get(link.label)));
            }
        }
        return array;
    }

    void documentDeleted(String documentUuid) {
        links.values().removeIf(link -> link.documentUuid.equals(documentUuid));
    }

    private long user(Request request) {
        return server.accounts.authenticate(request).id;
    }

    private Object create(Request request) {
        long owner = user(request);
        Label label = new Label(nextLabelId++, owner, text(request, owner, -1));
        labels.put(label.id, label);
        return Reply.json(201, json(label));
    }

    private Object rename(Request request) {
        Label label = find(request);
        label.text = text(request, label.owner, label.id);
        return json(label);
    }

    private Object delete(Request request) {
        Label label = find(request);
        labels.remove(label.id);
        links.values().removeIf(link -> link.label == label.id);
        return Reply.noContent();
    }

    private Object list(Request request) {
        long owner = user(request);
        List<JsonElement> items = new ArrayList<>();
        for (Label label : labels.values()) {
            if (label.owner == owner) {
                items.add(json(label));
            }
        }
        return BackendServer.page(items, request);
    }

    private Object link(Request request) {
        long owner = user(request);
        Documents.Doc doc = server.documents.find(owner, String.valueOf(request.body.get("document_uuid")));
        Label label;
        try {
            label = labels.get(Long.parseLong(String.valueOf(request.body.get("label_id"))));
        } catch (NumberFormatException e) {
            label = null;
        }
        if (label == null || label.owner != owner) {
            throw ApiError.badRequest("invalid_label_id", "برچسب مورد نظر (label_id) یافت نشد.");
        }
        for (Link link : links.values()) {
            if (link.documentUuid.equals(doc.uuid) && link.label == label.id) {
                throw ApiError.badRequest("label_already_added", "این برچسب قبلا به سند اضافه شده است.");
            }
        }
        Link link = new Link(nextLinkId++, owner, doc.uuid, label.id);
        links.put(link.id, link);
        server.documents.touch(doc);
        return Reply.json(201, json(link));
    }

    private Object links(Request request) {
        long owner = user(request);
        List<JsonElement> items = new ArrayList<>();
        for (Link link : links.values()) {
            if (link.owner == owner) {
                items.add(json(link));
            }
        }
        return BackendServer.page(items, request);
    }

    private Object unlink(Request request) {
        long owner = user(request);
        Link link = links.get(id(request));
        if (link == null || link.owner != owner) {
            throw ApiError.notFound();
        }
        links.remove(link.id);
        server.documents.touch(server.documents.find(owner, link.documentUuid));
        // the service answers the removal with 204 and the removed link as its body
        return new Reply(204, "application/json; charset=utf-8", json(link).toString().getBytes(StandardCharsets.UTF_8));
    }

    private Label find(Request request) {
        Label label = labels.get(id(request));
        if (label == null || label.owner != user(request)) {
            throw ApiError.notFound();
        }
        return label;
    }

    private static long id(Request request) {
        try {
            return Long.parseLong(request.pathParams.get("id"));
        } catch (NumberFormatException e) {
            throw ApiError.notFound();
        }
    }

    /**
     * The trimmed label text of the body: 400 when empty, label_exists (409) when the user has
     * another label with it.
     */
    private String text(Request request, long owner, long ownId) {
        String text = request.body.get("label");
        if (text == null || text.isBlank()) {
            throw ApiError.badRequest("invalid_label", "متن برچسب خالی است.");
        }
        text = text.trim();
        for (Label label : labels.values()) {
            if (label.owner == owner && label.id != ownId && label.text.equals(text)) {
                throw new ApiError(409, "label_exists", "برچسبی با این متن وجود دارد.");
            }
        }
        return text;
    }

    private static JsonObject json(Label label) {
        JsonObject json = new JsonObject();
        json.addProperty("id", label.id);
        json.addProperty("label", label.text);
        return json;
    }

    private static JsonObject json(Link link) {
        JsonObject json = new JsonObject();
        json.addProperty("id", link.id);
        json.addProperty("document_uuid", link.documentUuid);
        json.addProperty("label", link.label);
        return json;
    }
}
