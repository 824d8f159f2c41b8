/*
 * Tests the database from two sides. A script's kony.db.openDatabase is checked for the error
 * message that its catch receives. SqliteDatabase is also used directly: statements bind
 * parameters by position from 1, executeInsert gives the new row id, updates and deletes give
 * counts, and cursors report numeric columns as doubles. SQLite errors surface as DbException, and
 * a transaction that ends without being marked successful leaves no rows.
 */
package app.tables;

import static app.tables.AppHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.android.KonyMain;
import com.solvavo.api.db.IKonySQLCursor;
import com.solvavo.api.db.IKonySQLStatement;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The database: the scripts' kony.db, and the statements and cursors that its transactions run on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void openingADatabaseFromAScriptStopsAtTheHiddenFolderName() {
        Robolectric.buildActivity(KonyMain.class).setup();
        // Waits, for at most 250 steps, until kony.db is defined on the VM.
        settle(() -> "object".equals(KonyJSVM.evaluate("typeof kony.db", "t.js")), 250);
        // StoragePaths.getDatabaseDirPath asks for the database path of a hidden name ("").
        Object message = KonyJSVM.evaluate("try { kony.db.openDatabase('t.db', '1.0', 't', 1000); 'opened' }"
                + " catch (e) { e.message }", "t.js");
        // The script sees the Java exception's class and message as e.message.
        assertEquals("app.tables.DbException: java.lang.StringIndexOutOfBoundsException: String index out of range: 0",
                message);
    }

    @Test
    public void statementsBindParametersFromOneAndCursorsReadNumbersAsDoubles() {
        SqliteDatabase db = open();
        IKonySQLStatement insert = db.compileStatement("INSERT INTO person (id, name, age) VALUES (?, ?, ?)");
        // Numbers are Double, as they come from scripts; a null value binds SQL NULL.
        Object[][] rows = {{1.0, "Ann", 31.5}, {2.0, "Bob", null}, {3.0, "Cy", 23.0}};
        for (Object[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                insert.bindObjectToProgram(i + 1, row[i]);
            }
            // id is INTEGER PRIMARY KEY, so the row id returned equals the bound id: 1, 2, then 3.
            assertEquals(((Double) row[0]).longValue(), insert.executeInsert());
        }
        String update = "UPDATE person SET age = ? WHERE id = ?";
        assertEquals(1, db.compileStatement(update).executeUpdateDelete(db, update, new Object[] {32.0, 1.0}));
        String delete = "DELETE FROM person WHERE id = ?";
        assertEquals(1, db.compileStatement(delete).executeUpdateDelete(db, delete, new Object[] {3.0}));
        // Row 3 is already gone, so the same delete matches nothing and gives 0.
        assertEquals(0, db.compileStatement(delete).executeUpdateDelete(db, delete, new Object[] {3.0}));

        // rawQuery's arguments are strings, so the bound value is "0".
        IKonySQLCursor cursor = db.rawQuery("SELECT id, name, age FROM person WHERE id > ? ORDER BY id", new String[] {"0"});
        // Rows 1 and 2 remain once row 3 is deleted.
        assertEquals(2, cursor.getCount());
        assertTrue(cursor.isInstanceOfAbstractWindowedCursor());
        assertTrue(cursor.moveToFirst());
        assertEquals("id", cursor.getColumnName(0));
        assertTrue(cursor.isLong(0));
        // getLong gives a Double here: 1.0, not 1L.
        assertEquals(1.0, cursor.getLong(0));
        assertEquals("Ann", cursor.getString(1));
        assertTrue(cursor.isFloat(2));
        assertEquals(32.0, cursor.getFloat(2));
        assertTrue(cursor.moveToNext());
        // Bob's age was bound as null.
        assertTrue(cursor.isNull(2));
        assertFalse(cursor.moveToNext());
        cursor.close();
        db.close();
    }

    @Test
    public void sqliteErrorsComeOutAsDbExceptionAndAnUnfinishedTransactionRollsBack() {
        SqliteDatabase db = open();
        db.beginTransaction();
        IKonySQLStatement insert = db.compileStatement("INSERT INTO person (id, name) VALUES (?, ?)");
        insert.bindObjectToProgram(1, 4.0);
        insert.bindObjectToProgram(2, "Dee");
        // Inside the transaction the first insert of id 4 succeeds, and the second breaks the
        // primary key.
        insert.executeInsert();
        try {
            insert.executeInsert();
            fail("a second row with id 4");
        } catch (DbException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("UNIQUE constraint failed: person.id"));
        }
        try {
            // Fails already at compile, since SQLite prepares the statement there and finds no
            // table.
            db.compileStatement("INSERT INTO nosuchtable VALUES (1)");
            fail("no such table");
        } catch (DbException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no such table: nosuchtable"));
        }
        // The transaction was never marked successful, so ending it rolls back the insert of id 4.
        db.endTransaction();
        IKonySQLCursor cursor = db.rawQuery("SELECT * FROM person", null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        db.close();
    }

    private static SqliteDatabase open() {
        SqliteDatabase db = new SqliteDatabase();
        // The file is created and closed, then reopened through openDatabase, so the table below
        // is made on a reopened database.
        db.openOrCreateDatabase("people.db", null);
        db.close();
        db.openDatabase("people.db", null, false);
        db.execSQL("CREATE TABLE person (id INTEGER PRIMARY KEY, name TEXT, age REAL)");
        return db;
    }
}
