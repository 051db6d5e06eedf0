/*
 * Checked exception whose no-argument constructor supplies a fixed Persian message, while the
 * other takes any caller-supplied message.
 */
package ir.solveno.dictation.exceptions;

public class AlreadyExistException extends Exception{
    public AlreadyExistException(){
        super("برچسب وارد شده وجود دارد.");
    }

    public AlreadyExistException(String message) {
        super(message);
    }
}
