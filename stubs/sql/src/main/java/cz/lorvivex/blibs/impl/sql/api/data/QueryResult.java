// Stand-in replacement for the unserved SQL builder library.
package cz.lorvivex.blibs.impl.sql.api.data;

public class QueryResult {

    private final boolean successful;
    private final String rejectMessage;

    public QueryResult(boolean successful, String rejectMessage) {
        this.successful = successful;
        this.rejectMessage = rejectMessage;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getRejectMessage() {
        return rejectMessage;
    }
}
