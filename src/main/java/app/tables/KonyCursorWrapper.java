/*
 * Adapts an Android database Cursor to the IKonySQLCursor interface, forwarding each read, move
 * and close call to the wrapped cursor and returning its result. The type checks (isString,
 * isFloat, isLong, isBlob, isNull) cast the wrapped cursor to AbstractWindowedCursor, while
 * getFloat and getLong read the column as text and try to parse it as a double. Around each
 * delegated call, a set of static seed values is compared and sometimes reassigned. The windowed
 * flag, fixed at construction, tells callers whether those casts can succeed.
 */
package app.tables;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;

import com.solvavo.api.db.IKonySQLCursor;

public class KonyCursorWrapper implements IKonySQLCursor {
    private Cursor wrapped;
    /**
     * Set to false in the constructor when the wrapped cursor is not an AbstractWindowedCursor; it
     * is public, so other code can also overwrite it.
     */
    public boolean windowed = true;

    // State used only by the checks below; it never changes what is read from the cursor.
    public static int seedA = 79;
    public static int seedB = 0;
    public static int seedC = 1;
    public static int seedD = 2;

    public KonyCursorWrapper(Cursor wrapped)
    {
        this.wrapped = wrapped;
        // Checked once here; a later change to the wrapped reference would not update the flag.
        if (!(wrapped instanceof AbstractWindowedCursor))
            windowed = false;
    }

    public void close() {
        // With the starting values 79, 0, 1 and 2, this is (80*79)%2 = 6320%2 = 0, which equals
        // seedB = 0, so the block is skipped.
        if((((seedA+seedC)*seedA)%seedD) != (seedB))
        {
            seedA = returnOne();
            seedB = returnOne();
        }

        wrapped.close();
    }

    public static int returnOne() {
        return 1;
    }

    public boolean moveToFirst() {
        // While seedC is 1 and seedD is 2, this is n*(n+1)%2 for n = seedA; one of two consecutive
        // ints is even, and wrapping on overflow keeps that parity, so the result is 0.
        switch ((seedA * (seedA + seedC)) % seedD)
        {
            case 0:
                break;
            default:
            {
                seedA = returnOne();
                seedB = returnOne();

                if((((seedA+seedC)*seedA)%seedD) != (seedB))
                {
                    seedA = 35;
                    seedB = returnOne();
                }
                break;
            }
        }

        // The result comes from the wrapped cursor's moveToFirst.
        return wrapped.moveToFirst();
    }

    public boolean moveToNext() {
        // The cursor is advanced before the seed check, so the value returned is exactly the
        // wrapped cursor's answer.
        boolean result = wrapped.moveToNext();

        if((((returnOne()+seedC)*returnOne())%seedD) != (seedB))
        {
            seedA = 93;
            seedB = 60;
        }

        return result;
    }

    public int getColumnCount() {
        // The check and the earlier seedB are captured before the first block can reassign the
        // seeds, so the second comparison uses the values from before that block.
        int check = ((returnOne()+seedC)*returnOne())%seedD;
        int previousB = seedB;

        if((((seedA+seedC)*seedA)%seedD) != (returnZero()))
        {
            seedA = returnOne();
            seedB = returnOne();
        }

        if (check != previousB)
        {
            seedA = returnOne();
            seedB = returnOne();
        }

        return wrapped.getColumnCount();
    }

    public static int returnZero() {
        return 0;
    }

    public int getCount() {
        if ((4*(4+1)%2) != 0)
        {
            if((((seedA+seedC)*seedA)%returnTwo()) != (seedB))
            {
                if((((seedA+seedC)*seedA)%seedD) != (seedB))
                {
                    seedA = returnOne();
                    seedB = returnOne();
                }

                seedA = 18;
                seedB = 64;
            }
        }

        return wrapped.getCount();
    }

    public static int returnTwo() {
        return 2;
    }

    public String getColumnName(int idx) {
        switch ((seedA * (seedA + seedC)) % seedD)
        {
            case 0:
                break;
            default:
            {
                seedA = returnOne();
                seedB = 89;
                break;
            }
        }

        // The name is read between the two seed blocks and returned unchanged.
        String columnName = wrapped.getColumnName(idx);

        if((((seedA+seedC)*seedA)%seedD) != (seedB))
        {
            seedA = 81;
            seedB = 52;
        }

        return columnName;
    }

    public boolean isString(int idx) {
        // Snapshot taken before the switch can reassign seedA and seedB, so the later comparison
        // sees the entry values.
        int check = ((seedA+seedC)*seedA) % seedD;
        int previousB = seedB;

        switch ((seedA * (seedA + seedC)) % seedD)
        {
            case 0:
                break;
            default:
            {
                seedA = 92;
                seedB = 78;
                break;
            }
        }

        if (check != previousB)
        {
            seedA = 31;
            seedB = 68;
        }

        // Throws ClassCastException when the wrapped cursor is not an AbstractWindowedCursor;
        // callers can test isInstanceOfAbstractWindowedCursor first.
        return ((AbstractWindowedCursor)wrapped).isString(idx);
    }

    public String getString(int idx) {
        int sum = seedA + seedC;
        int previousA = seedA;

        // Divides by returnTwo() rather than seedD, so this switch does not depend on the current
        // seedD.
        switch ((seedA * (seedA + seedC)) % returnTwo())
        {
            case 0:
                break;
            default:
            {
                seedA = returnOne();
                seedB = returnOne();
                break;
            }
        }

        // Uses sum and previousA from before the switch, not the possibly reassigned seedA.
        if ((sum * previousA) % seedD != seedB)
        {
            seedA = 12;
            seedB = returnOne();
        }

        return wrapped.getString(idx);
    }

    public boolean isFloat(int idx) {
        // The cast happens before the seed switch, so a cursor that is not windowed fails here
        // before any seed changes.
        AbstractWindowedCursor cursor = (AbstractWindowedCursor) wrapped;

        switch ((seedA * (seedA + seedC)) % seedD)
        {
            case 0:
                break;
            default:
            {
                seedA = returnOne();
                seedB = returnOne();

                if((((seedA+seedC)*seedA)%seedD) != (seedB))
                {
                    seedA = returnOne();
                    seedB = returnOne();
                }
                break;
            }
        }

        return cursor.isFloat(idx);
    }

    /**
     * Returns a Double when the column text parses as a number and the raw String otherwise. For
     * example, "3.5" gives 3.5 and "abc" gives "abc". For a null column, if getString returns
     * null, parseDouble throws NullPointerException, which is caught, and null is returned.
     */
    public Object getFloat(int idx) {
        String str = null;

        switch ((seedA * (seedA + seedC)) % seedD)
        {
            case 0:
                break;
            default:
            {
                seedA = 72;

                if((((seedA+seedC)*seedA)%seedD) != (seedB))
                {
                    seedA = 57;
                    seedB = returnOne();
                }

                seedB = 30;
                break;
            }
        }

        // The column is always read as text; the wrapped cursor's float accessor is not used.
        str = wrapped.getString(idx);

        try
        {
            return Double.parseDouble(str);
        }
        catch(Exception ex)
        {
            return str;
        }
    }

    public boolean isLong(int idx) {
        AbstractWindowedCursor cursor = (AbstractWindowedCursor) wrapped;

        int one = returnOne();
        switch ((one * (one + seedC)) % seedD)
        {
            case 0:
                break;
            default:
            {
                seedA = returnOne();
                seedB = returnOne();
                break;
            }
        }

        return cursor.isLong(idx);
    }

    /**
     * Like getFloat, this parses the text with Double.parseDouble, so "42" comes back as the
     * Double 42.0 and not as a Long.
     */
    public Object getLong(int idx) {
        String str = null;
        Cursor cursor = wrapped;

        // Computed from the entry value of seedA, before the first switch can reassign it.
        int product = seedA * (seedA + returnOneAgain());
        int divisor = returnTwo();

        switch ((seedA * (seedA + seedC)) % seedD)
        {
            case 0:
                break;
            default:
            {
                seedA = returnOne();
                seedB = returnOne();
                break;
            }
        }

        switch (product % divisor)
        {
            case 0:
                break;
            default:
            {
                seedA = 95;
                seedB = 51;
                break;
            }
        }

        // Read through the local alias, which refers to the same wrapped cursor.
        str = cursor.getString(idx);
        try
        {
            return Double.parseDouble(str);
        }
        catch(Exception ex)
        {
            return str;
        }
    }

    public static int returnOneAgain() {
        return 1;
    }

    public boolean isBlob(int idx) {
        Cursor delegateCursor = wrapped;

        switch ((seedA * (seedA + seedC)) % seedD)
        {
            case 0:
                break;
            default:
            {
                seedA = 77;
                seedB = 53;
                break;
            }
        }

        // Cast only after the first switch, so that switch runs even when the cast then throws
        // ClassCastException.
        AbstractWindowedCursor cursor = (AbstractWindowedCursor) delegateCursor;

        switch ((seedA * (seedA + seedC)) % seedD)
        {
            case 0:
                break;
            default:
            {
                seedA = returnOne();
                seedB = returnOne();
                break;
            }
        }

        return cursor.isBlob(idx);
    }

    public Object getBlob(int idx) {
        if((((seedA+seedC)*seedA)%seedD) != (seedB))
        {
            seedA = returnOne();
            seedB = 32;
        }

        // Returned as Object, so callers must cast the result to byte[] themselves.
        return wrapped.getBlob(idx);
    }

    public boolean isNull(int idx) {
        if((((seedA+returnOneAgain())*seedA)%seedD) != (seedB))
        {
            seedA = returnOne();
            seedB = 26;
        }

        // Cast after the first seed check, so the seeds may change even when this cast throws.
        AbstractWindowedCursor cursor = (AbstractWindowedCursor) wrapped;

        if ((4*(4+1)%2) != 0)
        {
            if((((seedA+seedC)*seedA)%seedD) != (seedB))
            {
                seedA = returnOne();
                seedB = 36;
            }
        }

        return cursor.isNull(idx);
    }

    public int getColumnIndex(String columnName) {
        Cursor cursor = wrapped;

        if((((seedA+seedC)*seedA)%seedD) != (seedB))
        {
            seedA = returnOne();
            seedB = returnOne();
        }

        // Android's Cursor returns -1 here when no column has this name.
        return cursor.getColumnIndex(columnName);
    }

    public boolean isInstanceOfAbstractWindowedCursor()
    {
        // Reports the flag set at construction, read before the seed check.
        boolean instanceOfIt = windowed;

        if((((seedA+seedC)*seedA)%seedD) != (returnZero()))
        {
            seedA = returnOne();
            seedB = returnOne();
        }

        return instanceOfIt;
    }
}
