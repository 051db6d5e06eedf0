package ir.solveno.dictation.utils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class UtilitiesTest {

    @Test
    void normalizeDigitsMapsOnlyAsciiDigitsOneForOne() {
        assertEquals("۱۴۰۳/۰۵/۲۹ ۰۸:۳۰:۵۹", Utilities.normalizeDigits("1403/05/29 08:30:59"));
        assertEquals("نسخه ۱.۰.۱ ab", Utilities.normalizeDigits("نسخه 1.0.1 ab"));
        // CustomDocument takes substring(2,4) of a normalised year
        assertEquals("۰۳", Utilities.normalizeDigits("1403").substring(2, 4));
    }

    @Test
    void validatorsAcceptGoodAndRejectBadInput() {
        assertTrue(Utilities.validateEmail("user.name+tag@example.co"));
        assertFalse(Utilities.validateEmail("user@example"));
        assertFalse(Utilities.validateEmail("09121234567"));
        assertFalse(Utilities.validateEmail(""));

        assertTrue(Utilities.validatePhoneNumber("09121234567"));
        assertFalse(Utilities.validatePhoneNumber("0912123456"));
        assertFalse(Utilities.validatePhoneNumber("091212345678"));
        assertFalse(Utilities.validatePhoneNumber("19121234567"));
        assertFalse(Utilities.validatePhoneNumber("user@example.com"));

        assertTrue(Utilities.validatePassword("Abcdefg1"));
        assertTrue(Utilities.validatePassword("Abcdefghijklmnopqr12"));
        assertFalse(Utilities.validatePassword("Abcdef1"), "7 characters");
        assertFalse(Utilities.validatePassword("Abcdefghijklmnopqr123"), "21 characters");
        assertFalse(Utilities.validatePassword("abcdefg1"), "no upper case");
        assertFalse(Utilities.validatePassword("ABCDEFG1"), "no lower case");
        assertFalse(Utilities.validatePassword("Abcdefgh"), "no digit");
        assertFalse(Utilities.validatePassword("Abcdefg۱"), "Persian digit only");
    }

    @Test
    void dateSeparatorsAreSingleCharactersWithDescriptions() {
        List<String> separators = Utilities.getDateSeparators();
        HashMap<String, String> descriptions = Utilities.getDateSeparatorsHashMap();
        assertTrue(separators.contains("/"));
        for (String separator : separators) {
            assertEquals(1, separator.length(), separator);
            assertNotNull(descriptions.get(separator), separator);
            assertFalse(descriptions.get(separator).isBlank(), separator);
        }
    }

    @Test
    void fileChecksumIsLowerCaseHexMd5(@TempDir Path dir) throws Exception {
        File file = dir.resolve("f.txt").toFile();
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utilities.getFileChecksum(md5, file));
        // a digest that was used before gives the same answer
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utilities.getFileChecksum(md5, file));
    }

    @Test
    void convertFileGives16kMono16BitWavWith44ByteHeader(@TempDir Path dir) throws Exception {
        // one second of a 440 Hz tone, 44.1 kHz stereo 16-bit
        AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        ByteBuffer pcm = ByteBuffer.allocate(44100 * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 44100; i++) {
            short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100.0));
            pcm.putShort(v).putShort(v);
        }
        File source = dir.resolve("in.wav").toFile();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), format, 44100),
                AudioFileFormat.Type.WAVE, source);

        String converted = Utilities.convertFile(source.getAbsolutePath());
        assertNotNull(converted);
        byte[] bytes = Files.readAllBytes(Path.of(converted));
        ByteBuffer header = ByteBuffer.wrap(bytes, 0, 44).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("WAVE", new String(bytes, 8, 4, StandardCharsets.US_ASCII));
        assertEquals(1, header.getShort(20), "PCM");
        assertEquals(1, header.getShort(22), "channels");
        assertEquals(16000, header.getInt(24), "sample rate");
        assertEquals(16, header.getShort(34), "bits");
        assertEquals("data", new String(bytes, 36, 4, StandardCharsets.US_ASCII));
        assertEquals(bytes.length - 44, header.getInt(40), "data follows the 44-byte header");
        assertEquals(32000, bytes.length - 44, 320, "one second at 32000 bytes per second");
    }

    @Test
    void convertFileReturnsNullForNonAudio(@TempDir Path dir) throws Exception {
        File file = dir.resolve("note.mp3").toFile();
        Files.write(file.toPath(), "not audio".getBytes(StandardCharsets.US_ASCII));
        assertNull(Utilities.convertFile(file.getAbsolutePath()));
    }
}
