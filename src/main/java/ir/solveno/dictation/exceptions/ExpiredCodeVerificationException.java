/*
 * Checked exception that carries only a caller-supplied message and has no default.
 */
package ir.solveno.dictation.exceptions;

public class ExpiredCodeVerificationException extends Exception {

    public ExpiredCodeVerificationException(String message) {
        super(message);
    }

}
