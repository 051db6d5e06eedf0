/*
 * Checked exception that holds only a caller-supplied message, with no default constructor.
 */
package ir.solveno.dictation.exceptions;

public class InvalidCodeVerificationException extends Exception {

    public InvalidCodeVerificationException(String message) {
        super(message);
    }

}
