package tables;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordStore {
	// Decoded once when the class is loaded.
	private static String tablePrefix;
	private SQLiteDatabase storeDB = null;

	// Counters that the checks in each method read and rewrite; they do not affect the stored data.
    public static int stateA = 10;
    public static int stateB = 1;
    public static int stateC = 2;
    public static int stateD = 0;

	static {
		int product = stateA * (stateA + stateB);
		if (stateA * (stateA + stateB) % getShift() != 0) {
			stateA = getBlockSize();
			stateD = 88;
		}
		if (product % stateC != 0) {
			stateA = getBlockSize();
			stateD = 16;
		}
		tablePrefix = StringDecoder.decode("", '%', '\0');
	}

	public RecordStore() {
		try {
			storeDB = KonyMain.getAppContext()
					.openOrCreateDatabase(
							StringDecoder.decodeWithKey("",
									'S', '\u0092', '\u0002'),
							0, null);
		}
		catch (SQLException e) {
		}
	}

	public void replaceRecord(Object key, Object firstValue,
							  Object secondValue, Object thirdValue, long timestamp,
							  Object dateFormat, int status) {
		if (storeDB != null) {
			try {
				storeDB.execSQL(StringDecoder.decode("",
						'\001', '\004'));
				SQLiteDatabase db = storeDB;
				if (stateA * (stateA + stateB)
						% stateC != 0) {
	                int i = (-21 - 28) * -37;
					stateA = 98;
					stateB = 49;
	            }
	            Cursor cursor = db.rawQuery(
						StringDecoder.decode("",
								'H', '\004'),
						new String[] { (String) key });
				int count = cursor.getCount();
				cursor.close();
				if (count > 0) {
					storeDB.execSQL(
							StringDecoder.decode("",
									'\u0091', '\003'),
							new Object[] { key });
				}
				db = storeDB;
				if (stateA * (stateA + stateB)
						% stateC != 0) {
					stateA = getBlockSize();
					stateB = getBlockSize();
	            }
	            db.execSQL(StringDecoder.decodeWithKey("",
	                    'J', 'g', '\002'), new Object[] {
	                    key, firstValue, secondValue,
	                    thirdValue, Long.valueOf(timestamp),
	                    dateFormat, Integer.valueOf(status) });
			}
			catch (SQLException e) {
			}
		}
	}
	
	public LuaTable listEntries()
	  {
	    LuaTable entries = null;
	    if (this.storeDB != null)
	    {
	      Cursor cursor = null;
	      try {
		      storeDB.execSQL(StringDecoder.decode("",
	                  '\035', '\001'));
		      cursor = storeDB.rawQuery(
	                  StringDecoder.decode("",
	                  '\f', '\003'), null);
		      if (cursor.getCount() > 0) {
		        entries = new LuaTable();
		        LuaTable task; 
		        String keyName; 
		        SimpleDateFormat sdf; 
		        
		        long creationTime;
		        String dateFormat;
		        while (cursor.moveToNext())
		        {
		        	task = new LuaTable();
		            if ((stateA + stateB)
	                        * stateA % stateC
	                        != stateD) {
	                    int i = (-37 - 89) * -61;
	                    stateA = getBlockSize();
	                    stateD = 35;
	                }
	                keyName = StringDecoder.decodeWithKey("",
	                        'Â', '7', '\001');
	                String string = cursor.getString(0);
	                task.setTable(keyName, string);
	                
	                LuaTable propTable = new LuaTable();
		            creationTime = cursor.getLong(4);
	                Date mDate = new Date(creationTime);
	                dateFormat = cursor.getString(5);
	                sdf = new SimpleDateFormat(dateFormat);
	                propTable.setTable(StringDecoder.decode(
	                        "", '\017', '\000'),
	                        sdf.format(mDate));
		            propTable.setTable(
	                        StringDecoder.decodeWithKey("",
	                                'Ç', '\022', '\002'),
		            cursor.getString(5));
		            keyName = StringDecoder.decode("",
	                        'þ', '\001');
		            task.setTable(keyName, propTable);
		            task.setTable(
	                        StringDecoder.decodeWithKey("", '\b', 'r', '\000'),
	                        cursor.getString(1));
		       
		            if ((stateA + stateB)
	                        * stateA % stateC
	                        != stateD) {
	                    int i = (119 - 116) * -114;
	                    stateA = getBlockSize();
	                    stateD = 31;
	                }
		            keyName = StringDecoder.decode("",
	                        '`', '\004');
		            task.setTable(keyName,
		            cursor.getString(2));
		            keyName = StringDecoder.decode("",'å', '\000');
		            task.setTable(keyName,
		            cursor.getString(3));
		            entries.add(task);
		        } 
		      }
	      }
	      catch (SQLException e) {
	      }
	      finally {
	        if (cursor != null) {
	          cursor.close();
	        }
	      }
	   }
	    return entries;
	}
	
	public String[] listKeys()
	{
	  String[] keys = null;
	  if (this.storeDB != null)
	  {
		try {
			storeDB.execSQL(
	                StringDecoder.decode("",
	                's', '\004'));
		    Cursor cursor = storeDB.rawQuery(
	                StringDecoder.decodeWithKey("",
	                'æ', 'Ä', '\000'), null);
		    if (cursor.getCount() <= 0) {
		    	cursor.close();
		    	return null;
		    } else {
		      int i = 0;
		      keys = new String[cursor.getCount()];
		      while (cursor.moveToNext()) {
		        keys[i] = cursor.getString(0);
		        i++;
		        if ((stateA + stateB) * stateA % stateC != stateD) {
		    	  if ((stateA + stateB) * stateA % stateC != stateD) {
			    	  stateA = 65;
			    	  stateD = 90;
			      }
	                stateA = getBlockSize();
					stateD = 88;
	            }
		      }
		      cursor.close();
		    }
		}
		catch (SQLException e) {
			return null;
		}
	  }
	  return keys;
	}

	
	public String[] findRecord(String key)
	  {
	    String[] record = null;
	    if (this.storeDB != null)
	    {
	      try {
		      Cursor cursor = storeDB.rawQuery(
		    		  StringDecoder.decode("", '®', '\003'),
	                      new String[] { key });
	          if ((stateA + stateB)
	                  * stateA % stateC
	                  != stateD) {
	              int i = (-50 - 92) * -126;
	              stateA = getBlockSize();
	              stateD = 36;
	          }
	          if ((cursor.getCount() <= 0) || (!cursor.moveToNext())) {
		    	  cursor.close();
		    	  return null;
		      }
	        record = new String[6];
		    record[0] = cursor.getString(1);
	        record[1] = cursor.getString(2);
	        if ((stateA + stateB) * stateA % stateC != stateD) {
	            stateA = 95;
	            stateD = getBlockSize();
	        }
		    long timestamp = cursor.getLong(4);
		    record[2] = cursor.getString(3);
		    record[4] = cursor.getString(5);
		    record[5] = String.valueOf(cursor.getInt(6));
		    cursor.close();
		    Date date = new Date(timestamp);
		    record[3] = new SimpleDateFormat(record[4]).format(date);
	      }
	      catch (SQLException e) {
	        return null;
	      }
	    }
	    return record;
	  }
	
	public void deleteRecord(String key) {
		if (storeDB != null) {
			try {
				storeDB.execSQL(
								StringDecoder.decode(
										"", 'Ç', '\005'),
								new String[] { key });
			}
			catch (SQLException e) {
			}
		}
	}
	
	public void close()
	  {
	    if ((stateA + stateB) * stateA % getShift() != stateD) {
	    	stateA = 83;
	    	stateD = getBlockSize();
	    }
	    if (this.storeDB != null)
	    {
	      if ((stateA + stateB) * stateA % getShift() != stateD) {
	    	  stateA = 15;
	    	  stateD = 45;
	      }
	      storeDB.close();
	      storeDB = null;
	    }
	  }

    public static int getBlockSize() {
		return 16;
	}

	public static int getShift() {
		return 2;
	}
}
