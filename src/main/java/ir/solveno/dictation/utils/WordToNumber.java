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
 * mostly "no" (inside a larger number, a time, a date or a phone number it is nine). Decimals, with the separator U+066B:
 * "X ممیز Y" where Y may start with "صفر" words; "X و Y دهم|صدم|هزارم" and "Y دهم|صدم|هزارم" where
 * Y is below 10, 100 or 1000. A number followed by "و" and an ordinal ("صد و بیست و پنجم") or by
 * "ام" is an ordinal and stays in words.</li>
 * </ul>
 * typeToWord changes nothing here: the only handling the "type in Word" setting needs (a trailing
 * newline) is done by RecordButtonController, and Persian digits need no direction marks.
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
        // seps.get(j) is the text before words.get(j); the last one is the text after the last word.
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
            Match m = null;
            if (convertPhoneNumber)
                m = phoneNumber(words, i);
            if (m == null && convertDateAndTime)
                m = dateOrTime(words, i, dateDelimiter);
            if (m == null && convertGeneralNumber)
                m = generalNumber(words, i);

            if (m == null) {
                out.append(words.get(i));
                i++;
            } else if (m.text == null) {
                for (int j = i; j < m.end; j++) {
                    if (j > i)
                        out.append(seps.get(j));
                    out.append(words.get(j));
                }
                i = m.end;
            } else {
                out.append(m.text);
                i = m.end;
            }
            out.append(seps.get(i));
        }
        return out.toString().replace("\u0239", "");
    }

    private static boolean isSeparator(char c) {
        return Character.isWhitespace(c) || c == '\u0239';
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
     * A whole number starting at words[i] and ending before limit, or null when words[i] does not
     * start one.
     */
    private static Num integer(List<String> w, int i, int limit, boolean allowScale) {
        if (i >= limit)
            return null;
        long total = 0, group = 0, last = -1, lastScale = Long.MAX_VALUE;
        Long value = Constants.basicForms.get(w.get(i));
        Long scale = allowScale ? Constants.scaleForms.get(w.get(i)) : null;
        if (value != null) {
            if (value == 0)
                return new Num(0, i + 1);
            group = value;
            last = value;
        } else if (scale != null) {
            total = scale;
            lastScale = scale;
        } else {
            return null;
        }
        int k = i + 1;
        while (k < limit) {
            if (last > 0 && allowScale) {
                scale = Constants.scaleForms.get(w.get(k));
                if (scale != null && scale < lastScale) {
                    total += group * scale;
                    group = 0;
                    last = -1;
                    lastScale = scale;
                    k++;
                    continue;
                }
            }
            if (k + 1 < limit && w.get(k).equals("و")) {
                value = Constants.basicForms.get(w.get(k + 1));
                if (value != null && value > 0 && (last < 0 || (last >= 100 ? value < 100 : last >= 20 && value < 10))) {
                    group += value;
                    last = value;
                    k += 2;
                    continue;
                }
            }
            break;
        }
        return new Num(total + group, k);
    }

    /**
     * The value of an ordinal word ("اول", "سوم", "پنجم", "سی‌ام", "پنجمین"), or null.
     */
    private static Long ordinal(String t) {
        if (t.equals("اول"))
            return 1L;
        if (t.endsWith("مین"))
            t = t.substring(0, t.length() - 2);
        if (t.equals("سوم"))
            return 3L;
        String[] stems = {t.endsWith("ام") ? t.substring(0, t.length() - 2).replace("\u200C", "") : "",
                t.endsWith("م") ? t.substring(0, t.length() - 1) : ""};
        for (String stem : stems) {
            Long value = Constants.basicForms.get(stem);
            if (value == null)
                value = Constants.scaleForms.get(stem);
            if (value != null)
                return value;
        }
        return null;
    }

    private static Match phoneNumber(List<String> w, int i) {
        StringBuilder digits = new StringBuilder();
        int k = i, groups = 0;
        boolean singles = true;
        Num group;
        while ((group = integer(w, k, w.size(), false)) != null) {
            digits.append(group.value);
            singles &= group.value < 10 && group.end == k + 1;
            groups++;
            k = group.end;
        }
        if ((groups >= 2 && w.get(i).equals("صفر")) || (groups >= 4 && singles))
            return new Match(digits.toString(), k);
        return null;
    }

    private static Match dateOrTime(List<String> w, int i, char dateDelimiter) {
        int n = w.size();
        if (i > 0 && w.get(i - 1).equals("ساعت"))
            return time(w, i);

        long day;
        int k;
        Num d = integer(w, i, n, false);
        if (d == null) {
            Long o = ordinal(w.get(i));
            if (o == null)
                return null;
            day = o;
            k = i + 1;
        } else {
            day = d.value;
            k = d.end;
            Long o = k + 1 < n && w.get(k).equals("و") ? ordinal(w.get(k + 1)) : null;
            if (o != null && day >= 20 && day % 10 == 0 && o < 10) {
                day += o;
                k += 2;
            } else if (k < n && w.get(k).equals("ام")) {
                k++;
            }
        }
        if (day < 1 || day > 31 || k >= n)
            return null;

        String monthWord = w.get(k);
        if (monthWord.endsWith("ماه") && monthWord.length() > 3)
            monthWord = monthWord.substring(0, monthWord.length() - 3).replace("\u200C", "");
        int month = 0;
        for (int j = 0; j < MONTHS.length; j++)
            if (MONTHS[j].equals(monthWord))
                month = j + 1;
        if (month == 0)
            return null;
        k++;
        if (k < n && w.get(k).equals("ماه"))
            k++;
        boolean yearWord = k < n && w.get(k).equals("سال");
        if (yearWord)
            k++;

        Num year = integer(w, k, n, true);
        if (year == null || year.value < (yearWord ? 1 : 1000))
            return null;
        return new Match(year.value + "" + dateDelimiter + month + dateDelimiter + day, year.end);
    }

    private static Match time(List<String> w, int i) {
        int n = w.size();
        Num hour = integer(w, i, n, false);
        if (hour == null || hour.value > 24)
            return null;
        StringBuilder text = new StringBuilder().append(hour.value);
        int k = hour.end;
        if (k + 1 < n && w.get(k).equals("و")) {
            String next = w.get(k + 1);
            if (next.equals("نیم") || next.equals("ربع")) {
                text.append(next.equals("نیم") ? ":30" : ":15");
                k += 2;
            } else {
                Num minute = integer(w, k + 1, n, false);
                if (minute != null && minute.value < 60 && minute.end < n && w.get(minute.end).equals("دقیقه")) {
                    text.append(':').append(pad(minute.value, 2));
                    k = minute.end + 1;
                    Num second = k + 1 < n && w.get(k).equals("و") ? integer(w, k + 1, n, false) : null;
                    if (second != null && second.value < 60 && second.end < n && w.get(second.end).equals("ثانیه")) {
                        text.append(':').append(pad(second.value, 2));
                        k = second.end + 1;
                    }
                }
            }
        }
        return new Match(text.toString(), k);
    }

    private static Match generalNumber(List<String> w, int i) {
        int n = w.size();
        Num x = integer(w, i, n, true);
        if (x == null)
            return null;
        int k = x.end;

        if ((k + 1 < n && w.get(k).equals("و") && ordinal(w.get(k + 1)) != null))
            return new Match(null, k + 2);
        if (k < n && w.get(k).equals("ام"))
            return new Match(null, k + 1);

        Long places = k < n ? Constants.decimalForms.get(w.get(k)) : null;
        if (places != null && places == 0) {
            // "ممیز": leading "صفر" words, then a number.
            int j = k + 1;
            StringBuilder fraction = new StringBuilder();
            while (j < n && w.get(j).equals("صفر")) {
                fraction.append('0');
                j++;
            }
            Num y = integer(w, j, n, false);
            if (y != null) {
                fraction.append(y.value);
                j = y.end;
            }
            if (fraction.length() > 0)
                return new Match(x.value + "" + DECIMAL_SEPARATOR + fraction, j);
        } else if (places != null) {
            if (x.value < pow10(places))
                return new Match("0" + DECIMAL_SEPARATOR + pad(x.value, places), k + 1);
            // "دو هزار و پنج دهم": the fraction is the part after one of the "و" inside x.
            for (int m = i + 1; m < k; m++) {
                if (!w.get(m).equals("و"))
                    continue;
                Num left = integer(w, i, m, true);
                Num right = integer(w, m + 1, k, true);
                if (left != null && left.end == m && right != null && right.end == k && right.value < pow10(places))
                    return new Match(left.value + "" + DECIMAL_SEPARATOR + pad(right.value, places), k + 1);
            }
        } else if (k + 1 < n && w.get(k).equals("و")) {
            // "دو و پنج دهم"
            Num y = integer(w, k + 1, n, true);
            Long yPlaces = y != null && y.end < n ? Constants.decimalForms.get(w.get(y.end)) : null;
            if (yPlaces != null && yPlaces > 0 && y.value > 0 && y.value < pow10(yPlaces))
                return new Match(x.value + "" + DECIMAL_SEPARATOR + pad(y.value, yPlaces), y.end + 1);
        }
        // A lone "نه" is far more often "no" than nine.
        if (k == i + 1 && w.get(i).equals("نه"))
            return null;
        return new Match(String.valueOf(x.value), k);
    }
}
