package sqldb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Builds LIKE patterns for search queries and splits long value lists into IN-clause batches that
 * stay within SQLite's limit of bound parameters per statement.
 */
public class SqlQueryTools {

    /** SQLite's default maximum number of host parameters in one statement. */
    static final int MAX_PARAMETERS = 999;

    /** One IN clause of placeholders, "(?,?,?)", with the values bound to it in order. */
    public static class ParameterBatch {
        private final String clause;
        private final String[] args;

        ParameterBatch(String clause, String[] args) {
            this.clause = clause;
            this.args = args;
        }

        public String getClause() {
            return clause;
        }

        public String[] getArgs() {
            return args;
        }
    }

    /** "abc" gives "abc%": values that start with the sequence. */
    public String startsWithPattern(String sequence) {
        return (sequence == null ? "" : sequence) + "%";
    }

    /** "abc" gives "% abc%": a later word inside the value starts with the sequence. */
    public String wordStartsWithPattern(String sequence) {
        return "% " + startsWithPattern(sequence);
    }

    /** "abc" gives "%abc%": the sequence anywhere in the value. */
    public String containsPattern(String sequence) {
        return "%" + startsWithPattern(sequence);
    }

    /**
     * Splits the values into batches of at most MAX_PARAMETERS, in their iteration order. An empty
     * collection gives one batch with an empty clause "()", so callers can always take the first.
     */
    public List<ParameterBatch> createParametersForInQuery(Collection<String> values) {
        List<ParameterBatch> batches = new ArrayList<>();
        Iterator<String> it = values.iterator();
        do {
            List<String> args = new ArrayList<>();
            StringBuilder clause = new StringBuilder("(");
            while (it.hasNext() && args.size() < MAX_PARAMETERS) {
                clause.append(args.isEmpty() ? "?" : ",?");
                args.add(it.next());
            }
            batches.add(new ParameterBatch(clause.append(')').toString(), args.toArray(new String[0])));
        } while (it.hasNext());
        return batches;
    }
}
