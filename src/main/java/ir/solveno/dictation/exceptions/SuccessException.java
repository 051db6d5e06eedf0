package ir.solveno.dictation.exceptions;

/**
 * Thrown by DoActions to report that a call that returns nothing succeeded; the message, when
 * given, is the text shown to the user.
 */
public class SuccessException extends Exception {
    public SuccessException() {
        super("");
    }

    public SuccessException(String message) {
        super(message);
    }
}
