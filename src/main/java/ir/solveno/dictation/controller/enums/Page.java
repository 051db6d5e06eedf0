/*
 * Lists four page kinds, NORMAL, ARCHIVE, TRASH and SEARCH, as plain constants.
 */
package ir.solveno.dictation.controller.enums;

public enum Page {

    NORMAL, ARCHIVE, TRASH, SEARCH
}
