/*
 * Checked exception whose only constructor sets a fixed, generic English message.
 */
package ir.solveno.dictation.exceptions;

public class IgnoreException extends Exception {

    public IgnoreException() {
        super("an exception");
    }
}
