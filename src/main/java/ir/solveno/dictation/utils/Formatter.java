/*
 * Runs text through an optional punctuation pass and an optional number conversion pass, then,
 * only if a pass ran, removes or replaces certain characters and converts "\n" to the platform
 * line separator. isSafeToFinalize reports whether text ends in a way that a number phrase could
 * still continue.
 */
package ir.solveno.dictation.utils;

import java.util.HashSet;
import java.util.regex.Pattern;

public class Formatter {

    /**
     * True where the separator is not "\n", e.g. "\r\n", which turns on the line ending conversion
     * below.
     */
    private static final boolean fixLineSeparator = !System.lineSeparator().equals("\n");
    private static final String lineSeparator = System.lineSeparator();

    private static final PunctuationsProcessing punctuations = PunctuationsProcessing.getInstance();
    private static final WordToNumber wordToNumber = WordToNumber.getInstance();
    private static final Pattern spacePattern = Pattern.compile("( \u0277|\u0277 |\u0277)");
    private static final HashSet<String> knownWords = new HashSet<>();

    static {
        knownWords.addAll(Constants.basicForms.keySet());
        knownWords.addAll(Constants.decimalForms.keySet());
        knownWords.addAll(Constants.scaleForms.keySet());
    }

    public static String apply(
            final String input,
            final boolean convertPunctuations,
            final boolean convertGeneralNumber,
            final boolean convertDateAndTime,
            final boolean convertPhoneNumber
    ) {
        // Defaults to typeToWord false and '/' as the date delimiter.
        return apply(
                input,
                convertPunctuations,
                convertGeneralNumber,
                convertDateAndTime,
                convertPhoneNumber,
                false,
                '/'
        );
    }

    public static String apply(
            String input,
            final boolean convertPunctuations,
            final boolean convertGeneralNumber,
            final boolean convertDateAndTime,
            final boolean convertPhoneNumber,
            final boolean typeToWord,
            final char dateDelimiter
    ) {
        // With all flags false, no cleanup runs and the input is returned unchanged.
        boolean changed = false;

        if (convertPunctuations) {
            input = punctuations.apply(input);
            changed = true;
        }

        if (convertGeneralNumber || convertDateAndTime || convertPhoneNumber) {
            input = wordToNumber.convert(
                    input,
                    convertGeneralNumber,
                    convertDateAndTime,
                    convertPhoneNumber,
                    typeToWord,
                    dateDelimiter
            );
            changed = true;
        } else {
            // This character is removed only on the punctuation-only path; after the number pass
            // this replacement is not applied.
            if (changed) {
                input = input.replace("\u0239", "");
            }
        }

        if (changed) {
            // The pattern removes the character together with one adjoining space on either side,
            // or alone; then a second character becomes a plain space.
            input = spacePattern.matcher(input).replaceAll("");
            input = input.replace("\u0238", " ");

            if (fixLineSeparator) {
                input = input.replace("\n", lineSeparator);
            }
        }

        return input;
    }

    /**
     * Returns false when the last word is a known number word, or when it is "و" right after a
     * known number word. For example, if "x" is a known word, "a x" and "x و" return false. A
     * trailing space does not matter, because split drops trailing empty strings, and a string of
     * only spaces splits to an empty array and returns false.
     */
    public static boolean isSafeToFinalize(String inputString) {
        String[] words = inputString.split(" ");
        if (words.length > 0) {
            if (words.length > 1) {
                if (words[words.length - 1].equals("و") && knownWords.contains(words[words.length - 2])) {
                    return false;
                }
            }
            return !knownWords.contains(words[words.length - 1]);
        }
        return false;
    }
}
