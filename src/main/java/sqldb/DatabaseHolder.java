package sqldb;

/**
 * Holds the app's shared SQLite database (the messaging store), handed on when the app starts,
 * for code that needs it outside the messaging stores (e.g. the QA log export).
 */
public final class DatabaseHolder {

    private static volatile DatabaseHelper databaseHelper;

    private DatabaseHolder() {
    }

    public static void set(DatabaseHelper helper) {
        databaseHelper = helper;
    }

    public static DatabaseHelper get() {
        return databaseHelper;
    }
}
