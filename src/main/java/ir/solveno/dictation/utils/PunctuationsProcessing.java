/*
 * Keeps a table of spoken word sequences and the punctuation text that replaces them, and rewrites
 * recognized text with that table. add normalizes both sides, compiles a regex for the words, and
 * inserts it into an ordered list so that a phrase containing another phrase is tried first. map
 * indexes the same entries by normalized words for replacement and removal. apply runs every
 * pattern in list order, each on the previous output. The two character sets record which
 * punctuation sits against its neighbour, and the isSpaceNeeded queries report that.
 */
package ir.solveno.dictation.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

public class PunctuationsProcessing {

    private static PunctuationsProcessing instance = null;

    private final HashMap<String, Tuple2<String, Pattern>> map = new HashMap<>();
    private final HashSet<Character> punctuationsWithoutSpaceAfter = new HashSet<>();
    private final HashSet<Character> punctuationsWithoutSpaceBefore = new HashSet<>();
    private final ArrayList<Tuple2<String, Pattern>> patterns = new ArrayList<>(64);

    private PunctuationsProcessing() {
    }

    public static synchronized PunctuationsProcessing getInstance() {
        if (instance == null)
            instance = new PunctuationsProcessing();
        return instance;
    }

    private static String normalizeWordSequence(String wordSequence) {
        // Collapses runs of whitespace and zero-width non-joiners to one space and trims, so
        // differently spaced forms of a phrase share one key.
        return wordSequence.replaceAll("[\\s\u200C]+", " ").trim();
    }

    /**
     * A bare "$" is escaped because the result is a replaceAll replacement, where "$" starts a
     * group reference. A literal backslash-n becomes a newline, and any other backslash not before
     * a "$" is doubled so that it stays in the output.
     */
    private static String normalizePunctuation(String punctuation) {
        if (punctuation.contains("$") && !punctuation.contains("\\$")) {
            punctuation = punctuation.replace("$", "\\$");
        }
        if (punctuation.contains("\\n")) {
            punctuation = punctuation.replace("\\n", "\n");
        }
        punctuation = punctuation.replaceAll("\\\\(?!\\$)", "\\\\\\\\");
        // Wraps the text in fixed marker characters that the pattern boundaries accept. Inner
        // spaces become another marker, so later patterns cannot treat them as word gaps.
        return "\u0239\u0277" + punctuation.replace(' ', '\u0238') + '\u0277' + '\u0239';
    }

    public boolean add(String wordSequence, String punctuation) {
        if (punctuation.length() == 0 || wordSequence.length() == 0)
            return false;
        // Uses the raw first and last characters. For ", " the comma is recorded as needing no
        // space before it, but nothing is added to the after set because the last character is a
        // space.
        char temp = punctuation.charAt(0);
        if (temp != ' ')
            punctuationsWithoutSpaceBefore.add(temp);
        temp = punctuation.charAt(punctuation.length() - 1);
        if (temp != ' ')
            punctuationsWithoutSpaceAfter.add(temp);

        punctuation = normalizePunctuation(punctuation);
        wordSequence = normalizeWordSequence(wordSequence);

        Tuple2<String, Pattern> value = map.get(wordSequence);

        if (value != null) {
            // Identical normalized punctuation is a no-op. Different punctuation replaces the old
            // entry.
            if (value.Item1.equals(punctuation))
                return false;
            patterns.remove(value);
        }

        String[] words = wordSequence.split(" ");
        StringBuilder builder = new StringBuilder(wordSequence.length() + 7 * words.length + 7);
        // For "new line" the pattern is: start, space or marker; "new"; an optional space or
        // zero-width non-joiner; "line"; then end, space or marker. The boundary characters are
        // part of the match, so they are replaced too.
        builder.append("(^| |\u0239)").append(words[0]);
        for (int i = 1; i < words.length; i++) {
            builder.append("( |\u200C)?").append(words[i]);
        }
        builder.append("($| |\u0239)");

        Tuple3<String, Pattern, String> tuple = new Tuple3<>(punctuation, Pattern.compile(builder.toString()), wordSequence);

        // lowerIdx ends at the last entry whose words contain the new words; upperIdx is the first
        // entry whose words are contained in them. Inserting after lowerIdx puts "new line" ahead
        // of "line". If no slot satisfies both limits, the add fails.
        int lowerIdx = -1, upperIdx = patterns.size();
        for (int i = 0; i < patterns.size(); i++) {
            Tuple3<String, Pattern, String> t = (Tuple3<String, Pattern, String>) patterns.get(i);
            if (t.Item3.contains(wordSequence))
                lowerIdx = i;
            if (wordSequence.contains(t.Item3)) {
                if (upperIdx > i) {
                    upperIdx = i;
                }
            }
        }

        if (lowerIdx >= upperIdx)
            return false;

        patterns.add(lowerIdx + 1, tuple);
        map.put(wordSequence, tuple);

        return true;
    }

    public boolean remove(String wordSequence) {
        wordSequence = normalizeWordSequence(wordSequence);

        Tuple2<String, Pattern> value = map.get(wordSequence);

        if (value == null)
            return false;

        patterns.remove(value);
        map.remove(wordSequence);

        return true;
    }


    public String apply(String input) {
        String output = input;
        // Order matters: once "new line" has been replaced, "line" no longer matches there.
        for (Tuple2<String, Pattern> tuple : patterns)
            output = tuple.Item2.matcher(output).replaceAll(tuple.Item1);

        return output;
    }


    public boolean isSpaceNeededBeforeCharacter(Character inputChar) {
        return !(punctuationsWithoutSpaceBefore.contains(inputChar));
    }

    public boolean isSpaceNeededAfterCharacter(Character inputChar) {
        return !(punctuationsWithoutSpaceAfter.contains(inputChar));
    }

}
