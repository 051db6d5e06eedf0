/*
 * Enumerates three plain states, STATE1 to STATE3, with no fields or methods.
 */
package ir.solveno.dictation.controller.enums;

public enum ForgetRegisterState {

    STATE1, STATE2, STATE3
}
