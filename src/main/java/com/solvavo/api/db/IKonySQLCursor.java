package com.solvavo.api.db;

/** The rows of a query as DatabaseHandler reads them: what Android's Cursor does for it. */
public interface IKonySQLCursor {
    int getCount();

    boolean moveToFirst();

    boolean moveToNext();

    int getColumnCount();

    int getColumnIndex(String columnName);

    String getColumnName(int index);

    /** True when the column type checks below can be asked (a windowed cursor). */
    boolean isInstanceOfAbstractWindowedCursor();

    /**
     * Ask these only when isInstanceOfAbstractWindowedCursor is true.
     */
    boolean isLong(int index);

    boolean isFloat(int index);

    boolean isBlob(int index);

    boolean isNull(int index);

    String getString(int index);

    /**
     * Typed Object, so the caller gets the boxed value as the implementation gives it.
     */
    Object getLong(int index);

    Object getFloat(int index);

    Object getBlob(int index);

    void close();
}
