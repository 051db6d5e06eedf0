package ir.solveno.dictation.utils;

import ir.solveno.dictation.database.DefaultPunctuationMark;
import ir.solveno.dictation.database.PunctuationMark;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PunctuationsProcessingTest {
    private final PunctuationsProcessing processing = PunctuationsProcessing.getInstance();

    /** The markers PunctuationsProcessing leaves around a replacement; Formatter removes them later. */
    private static String plain(String text) {
        return text.replace("\u0239", "").replace("\u0277", "").replace('\u0238', ' ');
    }

    @Test
    void userAndDefaultMarksReplaceTheirSpokenWords() {
        new DefaultPunctuationMark(0, "نقطه", false, ".").setActive(true);
        new PunctuationMark(0, 1, "علامت سوال", "؟", false).setActive(true);

        assertEquals("سلام.خوبی؟", plain(processing.apply("سلام نقطه خوبی علامت سوال")));
        // Words that only contain a mark's word are left alone.
        assertEquals("نقطهها", plain(processing.apply("نقطهها")));

        new PunctuationMark(0, 1, "علامت سوال", "؟", true).setActive(false);
        assertEquals("خوبی علامت سوال", processing.apply("خوبی علامت سوال"));
    }

    @Test
    void aMarkWithSpacesStaysOneUnitAndLongerSequencesWin() {
        assertTrue(processing.add("خط", "-"));
        assertTrue(processing.add("خط جدید", "\\n"));
        assertTrue(processing.add("سه نقطه", " ... "));

        String output = processing.apply("اول خط جدید دوم سه نقطه خط");
        assertEquals("اول\nدوم ... -", plain(output));
        // The spaces inside a mark are protected from later patterns.
        assertTrue(output.contains("\u0238...\u0238"));
        assertFalse(processing.isSpaceNeededBeforeCharacter('-'));
        assertTrue(processing.isSpaceNeededBeforeCharacter(' '));
        // The same word with the same mark is not added twice.
        assertFalse(processing.add("خط", "-"));
    }
}
