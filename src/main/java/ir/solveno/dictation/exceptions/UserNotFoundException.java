/*
 * Checked exception that takes a custom message, or a fixed Persian default when given no
 * arguments.
 */
package ir.solveno.dictation.exceptions;

public class UserNotFoundException extends Exception{
    public UserNotFoundException(String message){
        super(message);
    }

    public UserNotFoundException(){super("کاربری با این مشخصات یافت نشد");}
}
