/*
 * Checked exception with a fixed Persian default message, which ExceptionHandling reports to
 * Sentry.
 */
package ir.solveno.dictation.exceptions;

public class GeneralException extends Exception {
    public GeneralException() {
        super("خطایی رخ داده است");
    }

    public GeneralException(String message) {
        super(message);
    }
}
