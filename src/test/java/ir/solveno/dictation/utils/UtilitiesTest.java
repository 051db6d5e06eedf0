/*
 * Checks the static helpers of Utilities: ASCII-to-Persian digit conversion, the e-mail, phone and
 * password validators at their limits, and convertFile on a file that is not audio.
 */
package ir.solveno.dictation.utils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class UtilitiesTest {

    @Test
    void normalizeDigitsMapsOnlyAsciiDigitsOneForOne() {
        // Separators and spaces pass through and each ASCII digit maps to one Persian digit, so
        // positions are kept.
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
        // The number must have exactly 11 digits with a leading 0: 10 digits, 12 digits and a
        // leading 1 all fail.
        assertFalse(Utilities.validatePhoneNumber("0912123456"));
        assertFalse(Utilities.validatePhoneNumber("091212345678"));
        assertFalse(Utilities.validatePhoneNumber("19121234567"));
        assertFalse(Utilities.validatePhoneNumber("user@example.com"));

        assertTrue(Utilities.validatePassword("Abcdefg1"));
        assertTrue(Utilities.validatePassword("Abcdefghijklmnopqr12"));
        // Together with the next case, this shows that the accepted length is 8 to 20 characters.
        assertFalse(Utilities.validatePassword("Abcdef1"), "7 characters");
        assertFalse(Utilities.validatePassword("Abcdefghijklmnopqr123"), "21 characters");
        assertFalse(Utilities.validatePassword("abcdefg1"), "no upper case");
        assertFalse(Utilities.validatePassword("ABCDEFG1"), "no lower case");
        assertFalse(Utilities.validatePassword("Abcdefgh"), "no digit");
        // Only an ASCII digit satisfies the digit rule.
        assertFalse(Utilities.validatePassword("Abcdefg۱"), "Persian digit only");
    }

    @Test
    void convertFileReturnsNullForNonAudio(@TempDir Path dir) throws Exception {
        File file = dir.resolve("note.mp3").toFile();
        // The .mp3 name with plain-text content shows that convertFile gives null rather than
        // throwing for unreadable audio.
        Files.write(file.toPath(), "not audio".getBytes(StandardCharsets.US_ASCII));
        assertNull(Utilities.convertFile(file.getAbsolutePath()));
    }
}
