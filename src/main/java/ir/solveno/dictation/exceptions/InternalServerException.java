/*
 * IOException subtype whose only constructor sets a fixed message naming status 500.
 */
package ir.solveno.dictation.exceptions;

import java.io.IOException;

public class InternalServerException extends IOException {

    public InternalServerException(){
        super("server returned 500 code");
    }
}
