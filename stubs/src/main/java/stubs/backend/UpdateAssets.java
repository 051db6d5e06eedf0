/*
 * Part of the backend stand-in: the update assets the client downloads without a token,
 * resources/hashes.txt and updater.jar. The jar is built here from the updater stand-in's class
 * (stubs.updater.Updater) and the hashes list carries its MD5, in the form the client parses
 * ("name\hash" per line, lower-case hex). updater.jar is the only asset the client checks.
 */
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

class UpdateAssets {

    private static final String UPDATER_CLASS = "stubs/updater/Updater.class";
    private static byte[] updaterJar;

    static synchronized byte[] updaterJar() {
        if (updaterJar == null) {
            Manifest manifest = new Manifest();
            manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
            manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "stubs.updater.Updater");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = UpdateAssets.class.getClassLoader().getResourceAsStream(UPDATER_CLASS);
                 JarOutputStream jar = new JarOutputStream(out, manifest)) {
                if (in == null)
                    throw new IOException(UPDATER_CLASS + " is not on the class path");
                jar.putNextEntry(new JarEntry(UPDATER_CLASS));
                in.transferTo(jar);
                jar.closeEntry();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            updaterJar = out.toByteArray();
        }
        return updaterJar;
    }

    static String hashes() {
        try {
            return "updater.jar\\" + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(updaterJar())) + "\n";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
