// Stand-in replacement for the unserved SQL builder library.
package cz.lorvivex.blibs.impl.sql.util;

public record Pair<A, B>(A first, B second) {

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
