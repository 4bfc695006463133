// Stand-in replacement for the unserved SQL builder library.
package cz.lorvivex.blibs.impl.sql.internal.query;

// SQL text with its positional ('?') parameters.
public class QueryNode {

    private final String query;
    private final Object[] params;

    private QueryNode(String query, Object[] params) {
        this.query = query;
        this.params = params == null ? new Object[0] : params;
    }

    public static QueryNode fromRawQuery(String query, Object... params) {
        return new QueryNode(query, params);
    }

    public String getQuery() {
        return query;
    }

    public Object[] getParams() {
        return params;
    }
}
