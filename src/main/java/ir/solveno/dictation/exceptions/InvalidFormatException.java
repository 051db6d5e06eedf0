/*
 * Checked exception whose single constructor requires the caller to provide the message.
 */
package ir.solveno.dictation.exceptions;

public class InvalidFormatException extends Exception {

    public InvalidFormatException(String message) {
        super(message);
    }

}
