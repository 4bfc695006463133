// Stand-in replacement for the unserved SQL builder library.
package cz.lorvivex.blibs.impl.sql.api;

// Column names and the values for them, index by index.
public class DefsVals {

    private final String[] defs;
    private final Value[] vals;

    public DefsVals(String[] defs, Value[] vals) {
        this.defs = defs;
        this.vals = vals;
    }

    public String[] getDefs() {
        return defs;
    }

    public Value[] getVals() {
        return vals;
    }

    public record Value(Object value) {

        public Object get() {
            return value;
        }
    }
}
