package ir.solveno.dictation.utils;

import io.sentry.Sentry;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.scene.image.Image;
import ws.schild.jave.Encoder;
import ws.schild.jave.MultimediaObject;
import ws.schild.jave.encode.AudioAttributes;
import ws.schild.jave.encode.EncodingAttributes;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the controllers.
 */
public class Utilities {

    /**
     * Window icon of every stage.
     */
    public static Image icon = new Image(Utilities.class.getResourceAsStream("/icons/icon.png"));

    /**
     * True while the editor page is shown; the title bar's close button then goes back to the main
     * page.
     */
    public static boolean isInEditor = false;

    /**
     * Set before the program opens straight into the floating toolbar.
     */
    public static boolean startWithToolbar = false;

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    // An Iranian mobile number, such as 09121234567.
    private static final Pattern PHONE = Pattern.compile("^09[0-9]{9}$");
    // A password has 8 to 20 characters, among them a lower-case and an upper-case Latin letter and
    // a digit.
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9]).{8,20}$");

    private Utilities() {
    }

    /**
     * Replaces each ASCII digit with the Persian digit (U+06F0..U+06F9); other characters stay.
     */
    public static String normalizeDigits(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9')
                chars[i] = (char) ('\u06F0' + (chars[i] - '0'));
        }
        return new String(chars);
    }

    /**
     * Runs the task on a daemon thread; a failure is printed and sent to Sentry.
     */
    public static void runATask(Task task) {
        task.setOnFailed(event -> {
            task.getException().printStackTrace();
            Sentry.captureException(task.getException());
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
    }

    public static boolean validateEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean validatePhoneNumber(String phoneNumber) {
        return phoneNumber != null && PHONE.matcher(phoneNumber).matches();
    }

    public static boolean validatePassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * Digest of the file's content as lower-case hex (as md5sum prints it).
     */
    public static String getFileChecksum(MessageDigest digest, File file) throws IOException {
        digest.reset();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                digest.update(buffer, 0, count);
        }
        StringBuilder sb = new StringBuilder();
        for (byte digestByte : digest.digest())
            sb.append(String.format("%02x", digestByte));
        return sb.toString();
    }

    /**
     * Converts any audio file to a 16 kHz, 16-bit, mono PCM WAV with a plain 44-byte header.
     *
     * @return path of the converted file, or null when the conversion fails.
     */
    public static String convertFile(String absPath) {
        File decoded = null;
        try {
            decoded = File.createTempFile("decoded", ".wav");
            File target = File.createTempFile("converted", ".wav");
            target.deleteOnExit();

            AudioAttributes audio = new AudioAttributes();
            audio.setCodec("pcm_s16le");
            audio.setChannels(1);
            audio.setSamplingRate(16000);
            EncodingAttributes attributes = new EncodingAttributes();
            attributes.setOutputFormat("wav");
            attributes.setMapMetaData(false);
            attributes.setAudioAttributes(audio);
            new Encoder().encode(new MultimediaObject(new File(absPath)), decoded, attributes);

            // ffmpeg may add chunks (LIST etc.) before the data; rewriting through javax.sound
            // leaves only the 44-byte header that the reader skips.
            try (AudioInputStream in = AudioSystem.getAudioInputStream(decoded)) {
                AudioSystem.write(in, AudioFileFormat.Type.WAVE, target);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (decoded != null)
                decoded.delete();
        }
    }

    /**
     * Date separators offered in the settings; each is a single character.
     */
    public static ObservableList<String> getDateSeparators() {
        return FXCollections.observableArrayList("/", "-", ".", "_");
    }

    /**
     * Separator to its Persian description.
     */
    public static HashMap<String, String> getDateSeparatorsHashMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("/", "اسلش");
        map.put("-", "خط تیره");
        map.put(".", "نقطه");
        map.put("_", "زیرخط");
        return map;
    }
}
