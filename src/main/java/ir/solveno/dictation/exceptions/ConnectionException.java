/*
 * Checked exception whose no-argument constructor supplies a fixed Persian message, which
 * ExceptionHandling shows as the body of a warning notification.
 */
package ir.solveno.dictation.exceptions;

public class ConnectionException extends Exception {
    public ConnectionException() {
        super("اتصال اینترنت خود را بررسی کنید");
    }

    public ConnectionException(String message) {
        super(message);
    }
}
