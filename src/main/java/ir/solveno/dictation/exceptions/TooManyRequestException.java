/*
 * Checked exception that carries only the message given by its caller.
 */
package ir.solveno.dictation.exceptions;

public class TooManyRequestException extends Exception {

    public TooManyRequestException(String message) {
        super(message);
    }

}
