package app.tables;

import com.solvavo.libintf.Library;

/**
 * The scripts' database library (kony.db), over DatabaseHandler, whose argument arrays it passes on
 * as scripts give them: openDatabase(name, version, displayName, size[, password]) gives the
 * database; transaction(db, callback, errorCallback, successCallback) and readTransaction(…) run
 * callback(tx) in a transaction of their own; executeSql(tx, sql, args, callback, errorCallback)
 * queues a statement of that transaction, whose callback gets (tx, resultSet); fetchRows(tx,
 * resultSet, index) gives a selected row.
 */
public class DatabaseLibrary implements Library {
    public static final String[] methodNames = {"openDatabase", "transaction", "readTransaction", "executeSql",
        "fetchRows"};

    public String getNameSpace() {
        return "kony.db";
    }

    public String[] getMethods() {
        return methodNames;
    }

    /**
     * index follows methodNames: 0 openDatabase up to 4 fetchRows.
     */
    public Object[] execute(int index, Object[] args) {
        switch (index) {
        case 0:
            return new Object[] {new DatabaseHandler(args)};
        case 1:
        case 2:
            ((DatabaseHandler) args[0]).registerSession(args, index == 2);
            return null;
        case 3:
            // args[0] is the tx object, looked up in DatabaseHandler.sessions.
            DatabaseHandler.sessions.get(args[0]).queueOp(args);
            return null;
        default:
            // Reached for any index past 3, fetchRows included.
            return DatabaseHandler.fetchRows(args);
        }
    }
}
