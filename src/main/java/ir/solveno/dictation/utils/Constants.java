package ir.solveno.dictation.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Spoken Persian number words used by WordToNumber. Formatter.isSafeToFinalize holds back a final
 * result that ends in any key of these maps, so every word WordToNumber reads as part of a number
 * is a key here.
 */
public class Constants {

    /**
     * Words below one thousand that add up inside a group: units, teens, tens and hundreds.
     */
    public static final Map<String, Long> basicForms = new HashMap<>();

    /**
     * Words that make a decimal fraction. The value is the number of digits after the decimal
     * separator; "ممیز" has 0 because its digits are read as spoken.
     */
    public static final Map<String, Long> decimalForms = new HashMap<>();

    /**
     * Words that multiply the group before them: thousand, million and milliard.
     */
    public static final Map<String, Long> scaleForms = new HashMap<>();

    static {
        String[] units = {"صفر", "یک", "دو", "سه", "چهار", "پنج", "شش", "هفت", "هشت", "نه", "ده", "یازده",
                "دوازده", "سیزده", "چهارده", "پانزده", "شانزده", "هفده", "هجده", "نوزده"};
        for (int i = 0; i < units.length; i++)
            basicForms.put(units[i], (long) i);
        basicForms.put("هیجده", 18L);

        String[] tens = {"بیست", "سی", "چهل", "پنجاه", "شصت", "هفتاد", "هشتاد", "نود"};
        for (int i = 0; i < tens.length; i++)
            basicForms.put(tens[i], 20L + 10L * i);

        String[] hundreds = {"صد", "دویست", "سیصد", "چهارصد", "پانصد", "ششصد", "هفتصد", "هشتصد", "نهصد"};
        for (int i = 0; i < hundreds.length; i++)
            basicForms.put(hundreds[i], 100L + 100L * i);
        basicForms.put("یکصد", 100L);

        decimalForms.put("ممیز", 0L);
        decimalForms.put("دهم", 1L);
        decimalForms.put("صدم", 2L);
        decimalForms.put("هزارم", 3L);

        scaleForms.put("هزار", 1_000L);
        scaleForms.put("میلیون", 1_000_000L);
        scaleForms.put("میلیارد", 1_000_000_000L);
    }
}
