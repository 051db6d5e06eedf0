/*
 * IOException subtype whose only constructor sets a fixed English failure message.
 */
package ir.solveno.dictation.exceptions;

import java.io.IOException;

public class DownloadAvatarException extends IOException {


    public DownloadAvatarException(){
        super("download avatar failed!");
    }
}
