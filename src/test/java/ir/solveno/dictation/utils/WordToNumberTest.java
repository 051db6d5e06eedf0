package ir.solveno.dictation.utils;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Spoken numbers through Formatter.apply, called as RecordButtonController calls it for a final
 * result.
 */
class WordToNumberTest {

    @BeforeAll
    static void loadMarks() {
        // As UserInfo.initializePunctuation loads active marks.
        PunctuationsProcessing punctuations = PunctuationsProcessing.getInstance();
        punctuations.add("ویرگول", "، ");
        punctuations.add("دو نقطه", ":");
        punctuations.add("نقطه", ".");
    }

    private static String format(String text, boolean punctuation, boolean numbers, boolean dateTime, boolean phone, char dateDelimiter) {
        return Formatter.apply(text, punctuation, numbers, dateTime, phone, false, dateDelimiter);
    }

    @Test
    void generalNumbers() {
        assertEquals("۲۵ کتاب و ۲۰۳۰ تومان، ۵ و ۶ و ۱۱۲۳۰۰۰۰۵، نه ۹۹",
                format("بیست و پنج کتاب و دو هزار و سی تومان ویرگول پنج و شش و یکصد و دوازده میلیون و سیصد هزار و پنج ویرگول نه نود و نه", true, true, false, false, '/'));
        assertEquals("۲٫۰۵ و ۳٫۲۵ و ۲۰۰۰٫۵ و ۰٫۷",
                format("دو ممیز صفر پنج و سه و بیست و پنج صدم و دو هزار و پنج دهم و هفت دهم", false, true, false, false, '/'));
        // Ordinals stay in words; with dates and phones off, their words are plain numbers.
        assertEquals("صد و بیست و پنجم ساعت ۱۰ و ۳۰ دقیقه ۰ ۸ ۱",
                format("صد و بیست و پنجم ساعت ده و سی دقیقه صفر هشت یک", false, true, false, false, '/'));
    }

    @Test
    void datesAndTimes() {
        assertEquals("۱۴۰۲-۷-۵ ساعت ۱۰:۳۰ و ساعت ۸:۰۵:۰۹ و بیست و یکم اسفند دو کتاب",
                format("پنجم مهر ماه هزار و چهارصد و دو ساعت ده و سی دقیقه و ساعت هشت و پنج دقیقه و نه ثانیه و بیست و یکم اسفند دو کتاب", false, false, true, false, '-'));
        assertEquals("۹۹/۱۲/۳۰", format("سی ام اسفند سال نود و نه", false, false, true, false, '/'));
    }

    @Test
    void phoneNumbers() {
        assertEquals("شماره ۰۹۱۲۳۴۵۶۷۸۹ و بیست و پنج و ۴۴۱۲ و دو سه روز",
                format("شماره صفر نهصد و دوازده سیصد و چهل و پنج شصت و هفت هشتاد و نه و بیست و پنج و چهار چهار یک دو و دو سه روز", false, false, false, true, '/'));
    }

    @Test
    void allSwitchesOffLeaveTextUnchanged() {
        String text = "بیست و پنج\u0239\u0277.\u0277\u0239 دو\u0238";
        assertEquals(text, format(text, false, false, false, false, '/'));
        // convert itself, with every switch off, only drops the U+0239 boundaries.
        assertEquals("بیست و پنج\u0277.\u0277 دو\u0238", WordToNumber.getInstance().convert(text, false, false, false, false, '/'));
    }

    @Test
    void numbersNextToMarksAndBoundaries() {
        // "دو نقطه" becomes a mark before numbers run, so its "دو" is not a number.
        assertEquals("ساعت ۱۰:۳۰", format("ساعت ده دو نقطه سی", true, true, true, false, '/'));
        // A mark splits numbers; its own text decides the spacing.
        assertEquals("۲۵، ۳۱.۵", format("بیست و پنج ویرگول سی و یک نقطه پنج", true, true, false, false, '/'));
        // U+0239 separates words like a space and is removed.
        assertEquals("۲۵", WordToNumber.getInstance().convert("بیست\u0239و\u0239پنج", true, false, false, false, '/'));
    }

    @Test
    void finalsEndingInNumberWordsAreHeld() {
        for (String tail : new String[]{"بیست و", "دو هزار", "نهصد", "یکصد", "هیجده", "سه میلیارد", "دو ممیز", "سه دهم", "صفر"})
            assertFalse(Formatter.isSafeToFinalize("عدد " + tail), tail);
        assertTrue(Formatter.isSafeToFinalize("ساعت ده و سی دقیقه"));
        assertTrue(Formatter.isSafeToFinalize("پنجم مهر"));
        // RecordButtonController prepends the held text to the next final with one space.
        assertEquals("۲۵", format("بیست و" + " " + "پنج", false, true, false, false, '/'));
    }
}
