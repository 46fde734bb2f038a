/*
 * Each method appends its clause to one StringBuilder in the order called and returns the builder,
 * so callers must chain select, from, joins, where, groupBy and limit in SQL order; nothing checks
 * the order. Conditions go into the SQL as written and execute binds no arguments, so any values
 * must already be in the condition text.
 */
package sqldb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * Builds one SELECT statement clause by clause and runs it as a raw query. The name only labels
 * the query in the log.
 */
public class SqlSelectBuilder {

    private final String name;
    private final StringBuilder sql = new StringBuilder("SELECT ");

    public SqlSelectBuilder(String name) {
        this.name = name;
    }

    public SqlSelectBuilder select(String... columns) {
        // No columns gives "SELECT *".
        sql.append(columns.length == 0 ? "*" : String.join(", ", columns));
        return this;
    }

    public SqlSelectBuilder from(String table) {
        sql.append(" FROM ").append(table);
        return this;
    }

    public SqlSelectBuilder leftJoin(String table) {
        sql.append(" LEFT JOIN ").append(table);
        return this;
    }

    public SqlSelectBuilder on(String condition) {
        sql.append(" ON ").append(condition);
        return this;
    }

    public SqlSelectBuilder where(String condition) {
        sql.append(" WHERE ").append(condition);
        return this;
    }

    public SqlSelectBuilder groupBy(String column) {
        sql.append(" GROUP BY ").append(column);
        return this;
    }

    public SqlSelectBuilder limit(int count, int offset) {
        // limit(20, 40) appends " LIMIT 20 OFFSET 40": twenty rows after skipping forty.
        sql.append(" LIMIT ").append(count).append(" OFFSET ").append(offset);
        return this;
    }

    /**
     * The SQL is not reset, so calling execute again runs the same statement; the caller owns the
     * returned Cursor and must close it.
     */
    public Cursor execute(SQLiteDatabase db) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "SqlSelectBuilder:" + name + " " + sql);
        return db.rawQuery(sql.toString(), null);
    }
}
