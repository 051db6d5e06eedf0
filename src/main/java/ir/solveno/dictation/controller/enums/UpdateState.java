/*
 * Defines three update modes, SYNC, SOFT and FORCE, as plain constants with no data.
 */
package ir.solveno.dictation.controller.enums;

public enum UpdateState {

    SYNC, SOFT, FORCE
}
