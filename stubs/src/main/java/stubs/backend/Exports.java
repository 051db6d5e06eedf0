package stubs.backend;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Stand-in for the backend's export service (POST document/export {document_uuid, format}): it
 * makes a real PDF or DOCX of the document's current text with Exporter, stores it in the
 * FileStore for the user and answers its path as file_url, downloadable through /file?path=.
 */
public class Exports {

    private final BackendServer server;

    Exports(BackendServer server) {
        this.server = server;
        server.route("POST", "/v1/document/export", this::export);
    }

    private Object export(Request request) {
        long owner = server.accounts.authenticate(request).id;
        Documents.Doc doc = server.documents.find(owner, String.valueOf(request.body.get("document_uuid")));
        String format = String.valueOf(request.body.get("format"));
        byte[] data;
        String contentType;
        if (format.equals("pdf")) {
            data = Exporter.toPdf(doc.title, doc.content);
            contentType = "application/pdf";
        } else if (format.equals("docx")) {
            data = Exporter.toDocx(doc.title, doc.content);
            contentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else {
            throw ApiError.badRequest("invalid_format", "قالب خروجی نامعتبر است.");
        }
        String path = "exports/" + UUID.randomUUID() + "." + format;
        server.files.put(path, owner, contentType, data);
        JsonObject answer = new JsonObject();
        answer.addProperty("file_url", path);
        return answer;
    }
}
