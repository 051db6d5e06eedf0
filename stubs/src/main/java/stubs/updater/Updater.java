/*
 * Stands in for the real updater, which is another program that the client downloads as
 * updater.jar and starts before it exits. This one only records that it was started: it writes
 * updater-started.txt with the time into its working directory.
 */
package stubs.updater;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

public class Updater {

    public static void main(String[] args) throws IOException {
        Files.writeString(Path.of("updater-started.txt"), Instant.now() + "\n", StandardCharsets.UTF_8);
    }
}
