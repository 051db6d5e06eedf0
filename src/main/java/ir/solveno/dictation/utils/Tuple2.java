/*
 * Immutable pair whose two final fields are read directly.
 */
package ir.solveno.dictation.utils;

public class Tuple2<A, B> {
    public final A Item1;
    public final B Item2;

    public Tuple2(A item1, B item2) {
        Item1 = item1;
        Item2 = item2;
    }
}
