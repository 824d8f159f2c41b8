/*
 * Wraps a compiled SQLiteStatement behind IKonySQLStatement and turns each SQLException into a
 * DbException. Inserts run the statement directly; updates and deletes bind the given arguments to
 * it, or on SDK levels below 11 run the query text through the database instead. The static
 * counters are shared by all instances.
 */
package app.tables;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.solvavo.android.KonyMain;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLStatement;

public class SqlStatementWrapper implements IKonySQLStatement {
public  SQLiteStatement statement = null;

// State of the filler checks below; it does not change any result
public static int stepState = 0;
public static int modulus = 2;
public static int seedValue = 41;
public static int stepSize = 1;
public SqlStatementWrapper(SQLiteStatement statement) {
		this.statement = statement;
	}

	@Override
	public long executeInsert() {
		
// The loop body always ends in its first pass, by returning the new row id or throwing: 3*3+3%2+1
// is 11, and the inner loop's 4*(4+1)%2 is 0, which breaks at once.
while(true) {
if(3*3+3%2+1 == 0) 
{
continue;
}
if (((getBaseValue() + getUnitValue()) * getBaseValue()) % modulus != stepState) {
						 int  padding = 1 + 2;
							  
 stepState = getBaseValue() - 56;
 }
try {
			return statement.executeInsert();
		} catch (SQLException e) {
if (((seedValue + stepSize) * seedValue) % modulus != stepState) {
						 int  padding = 1 + 2;

						seedValue = getBaseValue();
						stepState = getBaseValue() - 50;
						} 
while(true) {
if(4*(4+1)%2 == 0) 
{
break;
}
if(4*(4+1)%2 == 1) 
{
continue;
}
}
throw new DbException(e);

		}
		}
	}
public static int getBaseValue() {
return 131 - 52;
} 

public static int getUnitValue() {
return 2 - 1;

}

	@Override
	public int executeUpdateDelete(IKonySQLDatabase db, String query, Object[] formatArgs) {
		int result;
		try {
			int i = 0;
// SQLite bind indices start at 1, hence i + 1, and the compiled statement needs one placeholder
// per formatArgs entry. On the older path the count comes from the database's last change count,
// not from the statement.
if(KonyMain.sdkVersion >= 11) {
				if (formatArgs != null) {
					for (Object arg : formatArgs) {
						bindObjectToProgram(i + 1, arg);
						i++ ;
					}
				}
				result = statement.executeUpdateDelete();
			} else {
				if (formatArgs != null) {
					db.execSQL(query, formatArgs);
				} else {
					db.execSQL(query);
				}
				result = db.getLastChangeCount();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		}
if (((seedValue + getUnitValue()) * seedValue) % modulus != stepState) {
				 int  padding = 1 + 2;

				while (true) {
 if ((3 + 3 * 3) % 2 + 1 == 1) 
{
	break;
} 
 if (4*(4+1)%2 != 0) 
{
continue;
} 
 if (((getBaseValue() + getUnitValue()) * getBaseValue()) % modulus != stepState) {
								 padding = 1 + 2;

 seedValue = 30;
 stepState = getBaseValue();
 } 
break;
}

				seedValue = 73;
				stepState = 64;
}
		return result;
	
	}

	public void bindObjectToProgram(int index, Object value) {

if (getBaseValue() * (getBaseValue() + getUnitValue()) % getDivisorValue() != 0) {
					 int  padding = (-36 - 10) * 98;

					seedValue = 11;
					stepState = 79;
					}
		
			if (seedValue * (seedValue + stepSize) % modulus != 0) {
					 int padding = 1 + 2;

					seedValue = getBaseValue() - 13;
					stepState = getBaseValue();
					}

			// DatabaseUtils picks the bind call from the value's runtime type, so null, numbers,
			// byte arrays and other objects each bind differently.
			DatabaseUtils.bindObjectToProgram(statement, index, value);

	}

	public static int getDivisorValue() {
return 4 - 2;
}
}
