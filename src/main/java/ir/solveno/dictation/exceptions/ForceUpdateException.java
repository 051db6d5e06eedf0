/*
 * Checked exception with no message or fields, so its type alone carries the meaning.
 */
package ir.solveno.dictation.exceptions;

public class ForceUpdateException extends Exception {}
