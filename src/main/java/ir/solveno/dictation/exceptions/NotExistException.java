/*
 * Checked exception that takes a custom message, or a fixed Persian one when given no arguments.
 */
package ir.solveno.dictation.exceptions;

public class NotExistException extends Exception {
    public NotExistException(String message){
        super(message);
    }
    public NotExistException(){super("عنصر مورد نظر موجود نیست");}
}
