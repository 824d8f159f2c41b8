package com.solvavo.api.db;

/** A compiled statement as DatabaseHandler runs it: what Android's SQLiteStatement does for it. */
public interface IKonySQLStatement {
    /** Binds value to the 1-based parameter index. */
    void bindObjectToProgram(int index, Object value);

    /** Runs the statement; the row id of the row it inserted. */
    long executeInsert();

    /** Runs an UPDATE or DELETE with formatArgs bound; the number of rows it changed. */
    int executeUpdateDelete(IKonySQLDatabase db, String query, Object[] formatArgs);
}
