/*
 * IOException subtype with a fixed English message, which serverExceptionHandling never displays.
 */
package ir.solveno.dictation.exceptions;

import java.io.IOException;

public class ServerException extends IOException {
    public ServerException(){
        super("the client could not connect to the server");
    }
}
