/*
 * Two plain constants naming which of two web view contents is meant.
 */
package ir.solveno.dictation.controller.enums;

public enum WebViewState {

    PRIVACY_AND_POLICY, CONDITION_AND_TERM
}
