/*
 * Checked exception whose only constructor sets a fixed English message about a failed login sync.
 */
package ir.solveno.dictation.exceptions;

public class LoginExceptionSyncing extends Exception {
    public LoginExceptionSyncing(){
        super("Sync in login failed!");
    }
}
