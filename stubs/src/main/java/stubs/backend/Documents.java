package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jsoup.Jsoup;

/**
 * Stand-in for the backend's document service: create, update, partial update, get, the lists
 * (with updated_after and all=true as sync uses them), trash, archive and their restores and
 * deletes. The HTML of each document is kept in the FileStore and served at /file?path=content_url.
 * deletion_status is 0 active, 1 archived, 2 trashed; dates are ISO-8601 in UTC.
 */
public class Documents {

    static final int ACTIVE = 0;
    static final int ARCHIVED = 1;
    static final int TRASHED = 2;
    private static final int SUMMARY_LENGTH = 120;

    static class Doc {
        final long id;
        final String uuid;
        final long owner;
        String title;
        String content;
        final Instant created;
        Instant updated;
        Instant contentModified;
        Instant trashed;
        int status = ACTIVE;

        Doc(long id, long owner) {
            this.id = id;
            this.uuid = UUID.randomUUID().toString();
            this.owner = owner;
            this.created = now();
            this.updated = created;
            this.contentModified = created;
        }

        String contentPath() {
            return "documents/" + uuid + ".html";
        }
    }

    private final transient BackendServer server;
    private final Map<String, Doc> docs = new LinkedHashMap<>();
    // ids stay unique across restarts of the stand-in, since the client keeps them in its store
    private long nextId = System.currentTimeMillis();

    Documents(BackendServer server) {
        this.server = server;
        server.route("POST", "/v1/document/create", r -> created(newDoc(user(r), text(r, "title"), text(r, "content"))));
        server.route("GET", "/v1/document/list", this::list);
        server.route("GET", "/v1/document/trash/list", r -> page(r, TRASHED));
        server.route("GET", "/v1/document/archive/list", r -> page(r, ARCHIVED));
        server.route("GET", "/v1/document/{uuid}", r -> json(find(r)));
        server.route("PUT", "/v1/document/{uuid}/update", r -> update(r, true));
        server.route("PATCH", "/v1/document/{uuid}/partial-update", r -> update(r, false));
        server.route("DELETE", "/v1/document/{uuid}/move-to-trash", r -> move(r, ACTIVE, TRASHED, ARCHIVED));
        server.route("POST", "/v1/document/trash/{uuid}/restore", r -> move(r, TRASHED, ACTIVE, TRASHED));
        server.route("DELETE", "/v1/document/trash/{uuid}", this::deleteForever);
        server.route("POST", "/v1/document/{uuid}/move-to-archive", r -> move(r, ACTIVE, ARCHIVED, ACTIVE));
        server.route("POST", "/v1/document/archive/{uuid}/restore", r -> move(r, ARCHIVED, ACTIVE, ARCHIVED));
        // deleting an archived document moves it to the trash
        server.route("DELETE", "/v1/document/archive/{uuid}", r -> move(r, ARCHIVED, TRASHED, ARCHIVED));
    }

    /**
     * A document written by the user elsewhere (another device or the web); returns its uuid.
     */
    public String create(long userId, String title, String html) {
        synchronized (server) {
            return newDoc(userId, title, html).uuid;
        }
    }

    /**
     * Deletes the user's document for good, as another device would.
     */
    public void remove(long userId, String uuid) {
        synchronized (server) {
            Doc doc = docs.get(uuid);
            if (doc != null && doc.owner == userId) {
                delete(doc);
            }
        }
    }

    /**
     * The user's document with this uuid, or document_not_found.
     */
    Doc find(long userId, String uuid) {
        Doc doc = docs.get(uuid);
        if (doc == null || doc.owner != userId) {
            throw notFound();
        }
        return doc;
    }

    static ApiError notFound() {
        return new ApiError(404, "document_not_found", "سند مورد نظر یافت نشد.", "Not found.");
    }

    void touch(Doc doc) {
        doc.updated = now();
    }

    private Doc find(Request request) {
        return find(user(request), request.pathParams.get("uuid"));
    }

    private long user(Request request) {
        return server.accounts.authenticate(request).id;
    }

    private Doc newDoc(long owner, String title, String content) {
        Doc doc = new Doc(nextId++, owner);
        doc.title = title;
        setContent(doc, content);
        docs.put(doc.uuid, doc);
        return doc;
    }

    private Reply created(Doc doc) {
        return Reply.json(201, json(doc));
    }

    private void setContent(Doc doc, String content) {
        if (!content.equals(doc.content)) {
            doc.content = content;
            doc.contentModified = now();
            server.files.put(doc.contentPath(), doc.owner, "text/html; charset=utf-8", content.getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object update(Request request, boolean full) {
        Doc doc = find(request);
        if (full || request.body.containsKey("title")) {
            doc.title = text(request, "title");
        }
        if (full || request.body.containsKey("content")) {
            setContent(doc, text(request, "content"));
        }
        touch(doc);
        return json(doc);
    }

    /**
     * Moves a document whose status is from (or also) to the status to; others are not found.
     */
    private Object move(Request request, int from, int to, int also) {
        Doc doc = find(request);
        if (doc.status != from && doc.status != also) {
            throw notFound();
        }
        doc.status = to;
        doc.trashed = to == TRASHED ? now() : null;
        touch(doc);
        return json(doc);
    }

    private Object deleteForever(Request request) {
        Doc doc = find(request);
        if (doc.status != TRASHED) {
            throw notFound();
        }
        delete(doc);
        return Reply.noContent();
    }

    private void delete(Doc doc) {
        docs.remove(doc.uuid);
        server.files.remove(doc.contentPath());
        server.labels.documentDeleted(doc.uuid);
    }

    /**
     * Active documents, or with all=true every status; updated_after (ISO, with or without a zone,
     * a naive time being local) keeps those changed later.
     */
    private Object list(Request request) {
        long owner = user(request);
        boolean all = "true".equalsIgnoreCase(request.query.get("all"));
        Instant after = request.query.containsKey("updated_after") ? instant(request.query.get("updated_after")) : null;
        List<JsonElement> items = new ArrayList<>();
        for (Doc doc : docs.values()) {
            if (doc.owner == owner && (all || doc.status == ACTIVE) && (after == null || doc.updated.isAfter(after))) {
                items.add(json(doc));
            }
        }
        return BackendServer.page(items, request);
    }

    private Object page(Request request, int status) {
        long owner = user(request);
        List<JsonElement> items = new ArrayList<>();
        for (Doc doc : docs.values()) {
            if (doc.owner == owner && doc.status == status) {
                items.add(json(doc));
            }
        }
        return BackendServer.page(items, request);
    }

    JsonObject json(Doc doc) {
        String text = Jsoup.parse(doc.content).text();
        JsonObject json = new JsonObject();
        json.addProperty("id", doc.id);
        json.addProperty("uuid", doc.uuid);
        json.addProperty("title", doc.title);
        json.addProperty("summary", text.length() > SUMMARY_LENGTH ? text.substring(0, SUMMARY_LENGTH) : text);
        json.addProperty("content_url", doc.contentPath());
        json.addProperty("creation_date", doc.created.toString());
        json.addProperty("updated_at", doc.updated.toString());
        json.addProperty("trashed_date", doc.trashed == null ? null : doc.trashed.toString());
        json.addProperty("content_modified_at", doc.contentModified.toString());
        json.addProperty("word_count", text.isBlank() ? 0 : text.trim().split("\\s+").length);
        json.addProperty("deletion_status", doc.status);
        json.addProperty("modify_status", false);
        json.add("labels", server.labels.labelsOf(doc.owner, doc.uuid));
        return json;
    }

    private static String text(Request request, String field) {
        String value = request.body.get(field);
        if (value == null) {
            throw new ApiError(400, "invalid_" + field, "مقدار " + field + " الزامی است.");
        }
        return value;
    }

    private static Instant instant(String text) {
        try {
            return OffsetDateTime.parse(text).toInstant();
        } catch (DateTimeParseException e) {
            try {
                return LocalDateTime.parse(text).atZone(ZoneId.systemDefault()).toInstant();
            } catch (DateTimeParseException e2) {
                throw ApiError.badRequest("invalid_updated_after", "تاریخ نامعتبر است.");
            }
        }
    }

    private static Instant now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS);
    }
}
