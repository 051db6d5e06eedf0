/*
 * Checked exception with either a fixed Persian default message or any caller-supplied one.
 */
package ir.solveno.dictation.exceptions;

public class InvalidDataException extends Exception {
    public InvalidDataException(){
        super("اطلاعات ورودی غلط است");
    }

    public InvalidDataException(String message) {
        super(message);
    }
}
