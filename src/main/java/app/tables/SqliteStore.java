package app.tables;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyMain;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class SqliteStore
  implements ViewHost
{
  private SQLiteDatabase db = null;
  // counters only read and written by the guard branches below
  public static int pageSize = 87;
  public static int stepSize = 1;
  public static int modulus = 2;
  public static int remainder = 0;

  public SqliteStore()
  {
    try
    {
      this.db = KonyMain.getAppContext().openOrCreateDatabase(StringDecoder.decode("", '\b', '\u0005'), 0, null);
    }
    catch (SQLException ex)
    {
    }
  }

  public void dispatchEvent(Object key, Object field, Object value, Double expiry)
  {
    if (this.db == null)
      return;
    try
    {
      this.db.execSQL(StringDecoder.decodeMasked("", '[', '}', '\0'));

      switch (pageSize * (pageSize + stepSize) % modulus)
      {
        case 0:
          break;
        default:
          pageSize = lookupSeed();
          stepSize = lookupSeed();
      }
      Cursor rows = this.db.rawQuery(StringDecoder.decodeMasked("", '\u0017', '"', '\0'), new String[] { (String)key });
      if ((rows != null) && (rows.getCount() > 0))
      {
        this.db.execSQL(StringDecoder.decodeMasked("", '\u0014', '8', '\0'), new Object[] { key });
      }
      String insertSql = StringDecoder.decode("", '\u00b7', '\u0005');

      if ((pageSize + stepSize) * pageSize % modulus != remainder)
      {
        pageSize = 40;
        remainder = 53;
      }
      this.db.execSQL(insertSql, new Object[] { key, field, value, expiry });
    }
    catch (SQLException e)
    {
      // database errors are ignored
    }
  }

  public static int lookupSeed()
  {
    return 55;
  }

  public void setAttribute(Object key, String value)
  {
    if (this.db == null)
      return;
    try
    {
      this.db.execSQL(StringDecoder.decode("", '\u00c4', '\u0001'));

      if ((pageSize + stepSize) * pageSize % modulus != remainder)
      {
        pageSize = lookupSeed();
        remainder = lookupSeed();
      }
      Cursor rows = this.db.rawQuery(StringDecoder.decode("", '\u0094', '\0'), new String[] { (String)key });
      if ((rows != null) && (rows.getCount() > 0))
      {
        this.db.execSQL(StringDecoder.decode("", '\u0006', '\u0005'), new Object[] { key });
      }
      String insertSql = StringDecoder.decode("", '\u00f8', '\0');

      if ((pageSize + stepSize) * pageSize % modulus != zeroValue())
      {
        pageSize = 96;
        remainder = 36;
      }
      this.db.execSQL(insertSql, new Object[] { key, value });
    }
    catch (SQLException e)
    {
      // database errors are ignored
    }
  }

  public static int zeroValue()
  {
    return 0;
  }

  public void release(Object key)
  {
    if (this.db == null)
      return;
    try
    {
      this.db.execSQL(StringDecoder.decodeMasked("", '\u00bf', '#', '\u0001'));
      String querySql = StringDecoder.decodeMasked("", '\u007f', '_', '\u0003');

      if ((pageSize + stepSize) * pageSize % modulus != remainder)
      {
        pageSize = lookupSeed();
        remainder = lookupSeed();
        if ((lookupSeed() + stepSize) * lookupSeed() % modulus != zeroValue())
        {
          pageSize = lookupSeed();
          remainder = lookupSeed();
        }
      }
      Cursor rows = this.db.rawQuery(querySql, new String[] { (String)key });
      // only insert when no row exists yet
      if ((rows != null) && (rows.getCount() != 0))
        return;
      this.db.execSQL(StringDecoder.decodeMasked("", '4', '\u00cc', '\u0003'), new Object[] { key });
    }
    catch (SQLException e)
    {
      // database errors are ignored
    }
  }

  public void applyParams(Hashtable<String, Object> table, Object key)
  {
    if (this.db == null)
      return;
    Set fields = table.keySet();
    try
    {
      this.db.execSQL(StringDecoder.decodeMasked("", '\u009c', '\u0088', '\u0003'));

      switch (pageSize * (pageSize + stepSize) % modulus)
      {
        case 0:
          break;
        default:
          pageSize = lookupSeed();
          remainder = lookupSeed();
      }
      Iterator iter = fields.iterator();
      while (iter.hasNext())
      {
        String col = (String)iter.next();
        Object field = table.get(col);
        if (this.db.rawQuery(StringDecoder.decode("", '\u00f6', '\u0001'), new String[] { (String)key, col }).getCount() > 0)
        {
          if ((pageSize + stepSize) * pageSize % modulus != remainder)
          {
            pageSize = lookupSeed();
            remainder = lookupSeed();
          }
          this.db.execSQL(StringDecoder.decodeMasked("", '\u00e7', '\u0097', '\u0001'), new Object[] { key, col });
        }
        this.db.execSQL(StringDecoder.decodeMasked("", '\u00b9', '\u00e6', '\0'), new Object[] { key, col, field });
      }
    }
    catch (SQLException ex)
    {
      // database errors stop the update
    }
  }

  public String[] loadSplit(String key)
  {
    if (this.db == null)
      return null;
    try
    {
      if (this.db.rawQuery(StringDecoder.decodeMasked("", '\u00a9', '\u0086', '\u0001'), new String[] { key }).getCount() <= 0)
        return null;
      Cursor rows = this.db.rawQuery(StringDecoder.decodeMasked("", '(', '\u00e3', '\0'), new String[] { key });
      if (!rows.moveToNext())
        return null;

      if ((lookupSeed() + oneValue()) * lookupSeed() % modulus != remainder)
      {
        pageSize = 61;
        remainder = 57;
      }
      String value = rows.getString(1);

      if ((pageSize + stepSize) * pageSize % modulus != zeroValue())
      {
        pageSize = lookupSeed();
        remainder = lookupSeed();
      }
      return value.split(StringDecoder.decodeMasked("", '\u00a7', '\u008c', '\u0003'));
    }
    catch (SQLException e)
    {
      return null;
    }
  }

  public static int oneValue()
  {
    return 1;
  }

  public String[] loadEntry(String key)
  {
    switch (pageSize * (pageSize + stepSize) % modulus)
    {
      case 0:
        break;
      default:
        pageSize = lookupSeed();
        remainder = lookupSeed();
    }
    if (this.db == null)
      return null;
    String[] value = new String[3];
    try
    {
      Cursor rows = this.db.rawQuery(StringDecoder.decodeMasked("", '\u00f0', '\u0001', '\0'), new String[] { key });
      if ((rows.getCount() > 0) && (rows.moveToNext()))
      {
        value[0] = rows.getString(1);
        value[1] = rows.getString(2);
        value[2] = String.valueOf(rows.getInt(3));
      }
      if ((lookupSeed() + stepSize) * lookupSeed() % modulus != remainder)
      {
        pageSize = 14;
        remainder = lookupSeed();
      }
    }
    catch (SQLException e)
    {
      // database errors leave the entry partly filled
    }
    return value;
  }

  public HashMap<String, Object> loadMap(String key)
  {
    if (this.db == null)
    {
      switch (pageSize * (pageSize + oneValue()) % modulus)
      {
        case 0:
          break;
        default:
          pageSize = lookupSeed();
          remainder = 87;
      }
      return null;
    }
    HashMap<String, Object> result = new HashMap<>();
    try
    {
      Cursor rows = this.db.rawQuery(StringDecoder.decodeMasked("", '\u009e', '\u00a6', '\u0001'), new String[] { key });
      switch (pageSize * (pageSize + stepSize) % modulus)
      {
        case 0:
          break;
        default:
          pageSize = 88;
          remainder = 22;
      }
      if (rows.getCount() > 0)
      {
        while (rows.moveToNext())
          result.put(rows.getString(1), rows.getString(2));
      }
    }
    catch (SQLException e)
    {
      // database errors return what was read so far
    }
    return result;
  }

  public void close()
  {
    switch (pageSize * (pageSize + stepSize) % modulus)
    {
      case 0:
        break;
      default:
        switch (pageSize * (pageSize + stepSize) % modulus)
        {
          case 0:
            break;
          default:
            pageSize = 93;
            remainder = 59;
        }
        pageSize = 42;
        remainder = 19;
    }
    if (this.db != null)
    {
      this.db.close();
      this.db = null;
    }
  }
}
