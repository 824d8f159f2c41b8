package com.solvavo.api.db;

/**
 * A database as DatabaseHandler and SqlStatementWrapper use it: what Android's SQLiteDatabase does
 * for them. Errors come out as IKonySQLException.
 */
public interface IKonySQLDatabase {
    void openOrCreateDatabase(String name, String password);

    void openDatabase(String name, String password, boolean readOnly);

    void close();

    int getVersion();

    IKonySQLCursor rawQuery(String sql, String[] selectionArgs);

    void execSQL(String sql);

    void execSQL(String sql, Object[] bindArgs);

    /** The number of rows that the last statement changed. */
    int getLastChangeCount();

    IKonySQLStatement compileStatement(String sql);

    /**
     * As with SQLiteDatabase, changes are kept only when setTransactionSuccessful is called before
     * endTransaction.
     */
    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();
}
