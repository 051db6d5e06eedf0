/*
 * Adds a third final field, so a triple also passes as a Tuple2.
 */
package ir.solveno.dictation.utils;

public class Tuple3<A, B, C> extends Tuple2<A, B> {
    public final C Item3;

    public Tuple3(A item1, B item2, C item3) {
        super(item1, item2);
        Item3 = item3;
    }
}
