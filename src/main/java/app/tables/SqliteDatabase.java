/*
 * Opens one SQLite database at a time into the db field and forwards queries, statements and
 * transactions to it. SQLException from opening, querying, executing and compiling becomes
 * DbException, while getVersion and the transaction calls pass their errors through unwrapped. One
 * of the two open methods must run first, because every other method except close reads db.
 */
package app.tables;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyMain;
import com.solvavo.api.db.IKonySQLCursor;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLStatement;

/**
 * The program's database: a database file of the app's (Context.getDatabasePath) through
 * android.database.sqlite. SQLite's errors come out as DbException. Plain SQLite does not encrypt,
 * so a password is not used.
 */
public class SqliteDatabase implements IKonySQLDatabase {
    /**
     * Null until an open call succeeds; a later open call replaces the reference.
     */
    private SQLiteDatabase db;

    public void openOrCreateDatabase(String name, String password) {
        try {
            db = KonyMain.getAppContext().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void openDatabase(String name, String password, boolean readOnly) {
        try {
            // Resolves the name to a path in the app's database directory, the same file that
            // openOrCreateDatabase makes; unlike that call, this one does not create a file that
            // is missing.
            db = SQLiteDatabase.openDatabase(KonyMain.getAppContext().getDatabasePath(name).getPath(), null,
                    readOnly ? SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void close() {
        // The null check makes close before any open a no-op.
        if (db != null) {
            db.close();
        }
    }

    public int getVersion() {
        return db.getVersion();
    }

    public IKonySQLCursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return new KonyCursorWrapper(db.rawQuery(sql, selectionArgs));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            db.execSQL(sql, bindArgs);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public int getLastChangeCount() {
        // changes() counts the rows touched by the latest INSERT, UPDATE or DELETE on this
        // connection, so an UPDATE matching three rows gives 3 here.
        return (int) DatabaseUtils.longForQuery(db, "SELECT changes()", null);
    }

    public IKonySQLStatement compileStatement(String sql) {
        try {
            return new SqlStatementWrapper(db.compileStatement(sql));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void beginTransaction() {
        // Android expects begin, then setTransactionSuccessful, then endTransaction; ending
        // without the middle call rolls the work back.
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }
}
