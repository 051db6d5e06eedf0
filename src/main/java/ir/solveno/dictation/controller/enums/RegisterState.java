/*
 * Enumerates three plain states, STATE1 to STATE3, carrying no fields or methods.
 */
package ir.solveno.dictation.controller.enums;

public enum RegisterState {

    STATE1, STATE2, STATE3
}
