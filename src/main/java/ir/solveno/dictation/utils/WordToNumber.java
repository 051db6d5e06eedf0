package ir.solveno.dictation.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns spoken Persian numbers into Persian digits (U+06F0-U+06F9, as the rest of the program
 * shows numbers). Words are the runs between whitespace and U+0239; a punctuation mark wrapped in
 * U+0277 is a word of its own, so a number never runs across a mark. Every U+0239 is removed from
 * the result; U+0277 and U+0238 are left for Formatter. Words of a converted number lose the
 * spaces between them; all other text is kept as it is.
 * <p>
 * At each word the switched-on rules are tried in this order, and the first that matches wins:
 * <ul>
 * <li>phone numbers: two or more number groups below one thousand, with no "و" between groups,
 * starting with "صفر", or four or more single digits in a row. The groups' digits are joined:
 * "صفر نهصد و دوازده سیصد" gives ۰۹۱۲۳۰۰;</li>
 * <li>dates: a day from 1 to 31 (cardinal, or ordinal such as "پنجم", "بیست و یکم", "اول"), a
 * solar month name (optionally followed by "ماه") and a year, at least 1000 unless "سال" comes
 * before it ("پنجم مهر سال نود و نه"; "پنجم مهر دو نفر" is no date). They
 * become year, month number and day joined by dateDelimiter: "پنجم مهر هزار و چهارصد و دو" gives
 * ۱۴۰۲/۷/۵. Without a year nothing is a date;</li>
 * <li>times: the number right after the word "ساعت", at most 24, optionally followed by "و نیم",
 * "و ربع" or "و M دقیقه" and then "و S ثانیه". "ساعت" stays; the rest becomes H, H:MM or H:MM:SS:
 * "ساعت ده و سی دقیقه" gives "ساعت ۱۰:۳۰";</li>
 * <li>general numbers: words of Constants.basicForms joined by "و" where the place value allows it
 * (hundreds, then tens or teens or units, then units after tens), times the scales of
 * Constants.scaleForms in falling order. "بیست و پنج" gives ۲۵, "دو هزار و سی" gives ۲۰۳۰, but
 * "پنج و شش" gives "۵ و ۶". "صفر" is only a number alone; a lone "نه" stays a word, as it is
 * mostly "no" (inside a larger number, a time, a date or a phone number it is nine). Decimals,
 * with the separator U+066B:
 * "X ممیز Y" where Y may start with "صفر" words; "X و Y دهم|صدم|هزارم" and "Y دهم|صدم|هزارم" where
 * Y is below 10, 100 or 1000. A number followed by "و" and an ordinal ("صد و بیست و پنجم") or by
 * "ام" is an ordinal and stays in words.</li>
 * </ul>
 * The typeToWord flag changes nothing here: the only handling the "type in Word" setting needs
 * (a trailing newline) is done by RecordButtonController, and Persian digits need no direction
 * marks.
 */
public class WordToNumber {

    private static final char DECIMAL_SEPARATOR = '\u066B';

    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private static WordToNumber instance = null;

    private WordToNumber() {
    }

    public static synchronized WordToNumber getInstance() {
        if (instance == null)
            instance = new WordToNumber();
        return instance;
    }

    /**
     * A match covers words [start, end). Null text means the words stay as they are.
     */
    private static final class Match {
        final String text;
        final int end;

        Match(String text, int end) {
            this.text = text == null ? null : Utilities.normalizeDigits(text);
            this.end = end;
        }
    }

    private static final class Num {
        final long value;
        final int end;

        Num(long value, int end) {
            this.value = value;
            this.end = end;
        }
    }

    public String convert(String input, boolean convertGeneralNumber, boolean convertDateAndTime, boolean convertPhoneNumber, boolean typeToWord, char dateDelimiter) {
        // Each seps.get(j) is the text before words.get(j); the last one is the text after the last
        // word.
        List<String> words = new ArrayList<>();
        List<String> seps = new ArrayList<>();
        int pos = 0;
        while (true) {
            int start = pos;
            while (pos < input.length() && isSeparator(input.charAt(pos)))
                pos++;
            seps.add(input.substring(start, pos));
            if (pos == input.length())
                break;
            start = pos;
            while (pos < input.length() && !isSeparator(input.charAt(pos)))
                pos++;
            words.add(input.substring(start, pos));
        }

        StringBuilder out = new StringBuilder(input.length());
        out.append(seps.get(0));
        int i = 0;
        while (i < words.size()) {
            Match match = null;
            if (convertPhoneNumber)
                match = phoneNumber(words, i);
            if (match == null && convertDateAndTime)
                match = dateOrTime(words, i, dateDelimiter);
            if (match == null && convertGeneralNumber)
                match = generalNumber(words, i);

            if (match == null) {
                out.append(words.get(i));
                i++;
            } else if (match.text == null) {
                for (int j = i; j < match.end; j++) {
                    if (j > i)
                        out.append(seps.get(j));
                    out.append(words.get(j));
                }
                i = match.end;
            } else {
                out.append(match.text);
                i = match.end;
            }
            out.append(seps.get(i));
        }
        return out.toString().replace("\u0239", "");
    }

    private static boolean isSeparator(char character) {
        return Character.isWhitespace(character) || character == '\u0239';
    }

    private static long pow10(long exponent) {
        long result = 1;
        for (int i = 0; i < exponent; i++)
            result *= 10;
        return result;
    }

    private static String pad(long value, long width) {
        StringBuilder builder = new StringBuilder(String.valueOf(value));
        while (builder.length() < width)
            builder.insert(0, '0');
        return builder.toString();
    }

    /**
     * A whole number starting at words[start] and ending before limit, or null when words[start]
     * does not start one.
     */
    private static Num integer(List<String> words, int start, int limit, boolean allowScale) {
        if (start >= limit)
            return null;
        long total = 0;
        long group = 0;
        long last = -1;
        long lastScale = Long.MAX_VALUE;
        Long value = Constants.basicForms.get(words.get(start));
        Long scale = allowScale ? Constants.scaleForms.get(words.get(start)) : null;
        if (value != null) {
            if (value == 0)
                return new Num(0, start + 1);
            group = value;
            last = value;
        } else if (scale != null) {
            total = scale;
            lastScale = scale;
        } else {
            return null;
        }
        int position = start + 1;
        while (position < limit) {
            if (last > 0 && allowScale) {
                scale = Constants.scaleForms.get(words.get(position));
                if (scale != null && scale < lastScale) {
                    total += group * scale;
                    group = 0;
                    last = -1;
                    lastScale = scale;
                    position++;
                    continue;
                }
            }
            if (position + 1 < limit && words.get(position).equals("و")) {
                value = Constants.basicForms.get(words.get(position + 1));
                if (value != null && value > 0 && (last < 0 || (last >= 100 ? value < 100 : last >= 20 && value < 10))) {
                    group += value;
                    last = value;
                    position += 2;
                    continue;
                }
            }
            break;
        }
        return new Num(total + group, position);
    }

    /**
     * The value of an ordinal word ("اول", "سوم", "پنجم", "سی‌ام", "پنجمین"), or null.
     */
    private static Long ordinal(String word) {
        if (word.equals("اول"))
            return 1L;
        if (word.endsWith("مین"))
            word = word.substring(0, word.length() - 2);
        if (word.equals("سوم"))
            return 3L;
        String[] stems = {word.endsWith("ام") ? word.substring(0, word.length() - 2).replace("\u200C", "") : "",
                word.endsWith("م") ? word.substring(0, word.length() - 1) : ""};
        for (String stem : stems) {
            Long value = Constants.basicForms.get(stem);
            if (value == null)
                value = Constants.scaleForms.get(stem);
            if (value != null)
                return value;
        }
        return null;
    }

    private static Match phoneNumber(List<String> words, int start) {
        StringBuilder digits = new StringBuilder();
        int position = start;
        int groups = 0;
        boolean singles = true;
        Num group;
        while ((group = integer(words, position, words.size(), false)) != null) {
            digits.append(group.value);
            singles &= group.value < 10 && group.end == position + 1;
            groups++;
            position = group.end;
        }
        if ((groups >= 2 && words.get(start).equals("صفر")) || (groups >= 4 && singles))
            return new Match(digits.toString(), position);
        return null;
    }

    private static Match dateOrTime(List<String> words, int start, char dateDelimiter) {
        int wordCount = words.size();
        if (start > 0 && words.get(start - 1).equals("ساعت"))
            return time(words, start);

        long day;
        int position;
        Num cardinalDay = integer(words, start, wordCount, false);
        if (cardinalDay == null) {
            Long ordinalDay = ordinal(words.get(start));
            if (ordinalDay == null)
                return null;
            day = ordinalDay;
            position = start + 1;
        } else {
            day = cardinalDay.value;
            position = cardinalDay.end;
            Long ordinalUnit = position + 1 < wordCount && words.get(position).equals("و") ? ordinal(words.get(position + 1)) : null;
            if (ordinalUnit != null && day >= 20 && day % 10 == 0 && ordinalUnit < 10) {
                day += ordinalUnit;
                position += 2;
            } else if (position < wordCount && words.get(position).equals("ام")) {
                position++;
            }
        }
        if (day < 1 || day > 31 || position >= wordCount)
            return null;

        String monthWord = words.get(position);
        if (monthWord.endsWith("ماه") && monthWord.length() > 3)
            monthWord = monthWord.substring(0, monthWord.length() - 3).replace("\u200C", "");
        int month = 0;
        for (int j = 0; j < MONTHS.length; j++)
            if (MONTHS[j].equals(monthWord))
                month = j + 1;
        if (month == 0)
            return null;
        position++;
        if (position < wordCount && words.get(position).equals("ماه"))
            position++;
        boolean yearWord = position < wordCount && words.get(position).equals("سال");
        if (yearWord)
            position++;

        Num year = integer(words, position, wordCount, true);
        if (year == null || year.value < (yearWord ? 1 : 1000))
            return null;
        return new Match(year.value + "" + dateDelimiter + month + dateDelimiter + day, year.end);
    }

    private static Match time(List<String> words, int start) {
        int wordCount = words.size();
        Num hour = integer(words, start, wordCount, false);
        if (hour == null || hour.value > 24)
            return null;
        StringBuilder text = new StringBuilder().append(hour.value);
        int position = hour.end;
        if (position + 1 < wordCount && words.get(position).equals("و")) {
            String next = words.get(position + 1);
            if (next.equals("نیم") || next.equals("ربع")) {
                text.append(next.equals("نیم") ? ":30" : ":15");
                position += 2;
            } else {
                Num minute = integer(words, position + 1, wordCount, false);
                if (minute != null && minute.value < 60 && minute.end < wordCount && words.get(minute.end).equals("دقیقه")) {
                    text.append(':').append(pad(minute.value, 2));
                    position = minute.end + 1;
                    Num second = position + 1 < wordCount && words.get(position).equals("و") ? integer(words, position + 1, wordCount, false) : null;
                    if (second != null && second.value < 60 && second.end < wordCount && words.get(second.end).equals("ثانیه")) {
                        text.append(':').append(pad(second.value, 2));
                        position = second.end + 1;
                    }
                }
            }
        }
        return new Match(text.toString(), position);
    }

    private static Match generalNumber(List<String> words, int start) {
        int wordCount = words.size();
        Num number = integer(words, start, wordCount, true);
        if (number == null)
            return null;
        int position = number.end;

        if ((position + 1 < wordCount && words.get(position).equals("و") && ordinal(words.get(position + 1)) != null))
            return new Match(null, position + 2);
        if (position < wordCount && words.get(position).equals("ام"))
            return new Match(null, position + 1);

        Long places = position < wordCount ? Constants.decimalForms.get(words.get(position)) : null;
        if (places != null && places == 0) {
            // After "ممیز" come leading "صفر" words, then a number.
            int j = position + 1;
            StringBuilder fraction = new StringBuilder();
            while (j < wordCount && words.get(j).equals("صفر")) {
                fraction.append('0');
                j++;
            }
            Num afterZeros = integer(words, j, wordCount, false);
            if (afterZeros != null) {
                fraction.append(afterZeros.value);
                j = afterZeros.end;
            }
            if (fraction.length() > 0)
                return new Match(number.value + "" + DECIMAL_SEPARATOR + fraction, j);
        } else if (places != null) {
            if (number.value < pow10(places))
                return new Match("0" + DECIMAL_SEPARATOR + pad(number.value, places), position + 1);
            // In "دو هزار و پنج دهم" the fraction is the part after one of the "و" inside the number.
            for (int andIndex = start + 1; andIndex < position; andIndex++) {
                if (!words.get(andIndex).equals("و"))
                    continue;
                Num left = integer(words, start, andIndex, true);
                Num right = integer(words, andIndex + 1, position, true);
                if (left != null && left.end == andIndex && right != null && right.end == position && right.value < pow10(places))
                    return new Match(left.value + "" + DECIMAL_SEPARATOR + pad(right.value, places), position + 1);
            }
        } else if (position + 1 < wordCount && words.get(position).equals("و")) {
            // A whole number, "و" and a fraction word make a decimal, as in "دو و پنج دهم".
            Num numerator = integer(words, position + 1, wordCount, true);
            Long numeratorPlaces = numerator != null && numerator.end < wordCount ? Constants.decimalForms.get(words.get(numerator.end)) : null;
            if (numeratorPlaces != null && numeratorPlaces > 0 && numerator.value > 0 && numerator.value < pow10(numeratorPlaces))
                return new Match(number.value + "" + DECIMAL_SEPARATOR + pad(numerator.value, numeratorPlaces), numerator.end + 1);
        }
        // A lone "نه" is far more often "no" than nine.
        if (position == start + 1 && words.get(start).equals("نه"))
            return null;
        return new Match(String.valueOf(number.value), position);
    }
}
