package stubs.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the backend's asset host and file hash list: /desktop/resources/hashes.txt and
 * /desktop/updater.jar (from UpdateAssets), fetched without a token as the update button does, and
 * GET app/file-hashes answering {file_name, hash_code} per asset.
 */
public class Updates {

    Updates(BackendServer server) {
        server.route("GET", "/desktop/resources/hashes.txt",
                r -> new Reply(200, "text/plain; charset=utf-8", UpdateAssets.hashes().getBytes(StandardCharsets.UTF_8)));
        server.route("GET", "/desktop/updater.jar", r -> new Reply(200, "application/java-archive", UpdateAssets.updaterJar()));
        server.route("GET", "/v1/app/file-hashes", this::fileHashes);
    }

    private Object fileHashes(Request request) {
        JsonObject item = new JsonObject();
        item.addProperty("file_name", "updater.jar");
        item.addProperty("hash_code", Arrays.hashCode(UpdateAssets.updaterJar()));
        return BackendServer.page(List.of(item), request);
    }
}
