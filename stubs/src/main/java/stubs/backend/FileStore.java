package stubs.backend;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the backend's file service (GET /file?path=, with "Token <access>"): stored files
 * (avatars; later document contents and exports) are served to the user who owns them.
 */
public class FileStore {

    private static class StoredFile {
        final long owner;
        final String contentType;
        final byte[] data;

        StoredFile(long owner, String contentType, byte[] data) {
            this.owner = owner;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<String, StoredFile> files = new HashMap<>();
    private final transient BackendServer server;

    FileStore(BackendServer server) {
        this.server = server;
        server.route("GET", "/file", this::get);
    }

    public void put(String path, long owner, String contentType, byte[] data) {
        files.put(path, new StoredFile(owner, contentType, data));
    }

    public void remove(String path) {
        files.remove(path);
    }

    private Reply get(Request request) {
        long userId = server.accounts.authenticate(request).id;
        StoredFile file = files.get(request.query.get("path"));
        if (file == null || file.owner != userId) {
            throw ApiError.notFound();
        }
        return new Reply(200, file.contentType == null ? "application/octet-stream" : file.contentType, file.data);
    }
}
