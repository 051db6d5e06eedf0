/*
 * Checked exception with a caller message, which ExceptionHandling answers by attempting an access
 * renewal.
 */
package ir.solveno.dictation.exceptions;

public class InvalidTokenException extends Exception {

    public InvalidTokenException(String message) {
        super(message);
    }

}
