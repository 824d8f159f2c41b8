package app.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Kony library that keeps Lua key/value entries in a SQLite table.
 */
@SuppressWarnings("unused")
public class SqliteLuaStore implements com.solvavo.libintf.Library {
	
	public static final String DB_NAME;
	public static final String DB_TABLE;
	public static final String CREATE_SQL;
	public static final String KEY_COLUMN;
	public static final String VALUE_COLUMN;
	public static final String TYPE_COLUMN;
	
	private static final String BLOB_COLUMN;
	private static final String DOUBLE_COLUMN;
	private static final String BOOLEAN_COLUMN;
	
	private static final String STRING_COLUMN;
	
	private static final String WHERE_CLAUSE;
	
	private static final String ID_COLUMN;
	private static final String DELETE_CLAUSE;

	private static final String SCHEMA_SQL;
	
	private SQLiteDatabase database;
	private LinkedHashMap<String, Object> entries;
	private String[] keyCache;
	
	private static final int TYPE_NUMBER = 0;
	private static final int TYPE_STRING = 1;
	private static final int TYPE_BOOLEAN = 3;
	private static final int TYPE_TABLE = 4;
	
	private static final String[] METHOD_NAMES;
	// Cache marker for entries whose value lives only in the database
	private static final Object NULL_SENTINEL;
	
	static {
		DB_NAME = StringDecoder.decodeDual("", '\u00c8', '\u00d5', '\u0003');
		DB_TABLE = StringDecoder.decodeDual("", '\u00d5', '\u00cf', '\u0003');
		CREATE_SQL = StringDecoder.decode("", 'p', '\0');
		KEY_COLUMN = StringDecoder.decodeDual("", '\u00f4', '\u00fe', '\u0003');
		VALUE_COLUMN = StringDecoder.decode("", '\u0001', '\u0004');
		TYPE_COLUMN = StringDecoder.decode("", '\f', '\u0005');
		BLOB_COLUMN = StringDecoder.decode("", 'F', '\u0001');
		DOUBLE_COLUMN = StringDecoder.decode("", '\u00a5', '\u0005');
		BOOLEAN_COLUMN = StringDecoder.decode("", 'z', '\u0001');
		STRING_COLUMN = StringDecoder.decode("", '4', '\u0003');
		WHERE_CLAUSE = StringDecoder.decodeDual("", '\u00c1', '\u00ca', '\u0002');
		ID_COLUMN = StringDecoder.decodeDual("", 'e', '\u00cc', '\u0002');
		DELETE_CLAUSE = StringDecoder.decodeDual("", '\u00d4', 'J', '\u0002');
		SCHEMA_SQL = StringDecoder.decode("", '\r', '\0');
		METHOD_NAMES = new String[] {
				StringDecoder.decode("", '\u00f5', '\u0002'),
				StringDecoder.decode("", '\u001b', '\u0004'),
				StringDecoder.decodeDual("", ',', '\u001c', '\u0003'),
				StringDecoder.decodeDual("", ':', '\u00b9', '\0'),
				StringDecoder.decode("", 'J', '\u0003'),
				StringDecoder.decodeDual("", '\u001f', '\u00cf', '\u0002') };
		NULL_SENTINEL = null;
	}
	
	private void openDatabase() {
		Context context = KonyMain.getAppContext();
		database = context.openOrCreateDatabase(StringDecoder.decode("", '\u00f7', '\0'), Context.MODE_PRIVATE, null);
		database.execSQL(StringDecoder.decode("", '`', '\u0002'));
	}

	private void loadEntries() {
		entries = new LinkedHashMap<String, Object>();
		Cursor cursor = database.rawQuery(StringDecoder.decodeDual("", '{', '*', '\0'), null);
		while (cursor.moveToNext()) {
			String key = cursor.getString(0);
			int type = cursor.getInt(1);
			Object val = null;
			switch (type) {
			case TYPE_STRING:
				val = cursor.getString(2);
				break;
			case TYPE_BOOLEAN:
				val = cursor.getInt(2) != 0;
				break;
			case TYPE_NUMBER:
				val = cursor.getDouble(2);
				break;
			case TYPE_TABLE:
				val = NULL_SENTINEL;
			}
			entries.put(key, val);
		}
		cursor.close();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String[] getMethods() {
		return METHOD_NAMES;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getNameSpace() {
		return StringDecoder.decode("", '~', '\u0005');
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized Object[] execute(int index, Object[] params) {
		if (database == null) {
			openDatabase();
		}
		if (entries == null) {
			loadEntries();
		}
		Object result = null;
		switch(index){
			case 0:
			if(params != null && params.length >= 1){
				if(!(params[0] instanceof Double)){
					throw new LuaError(100,
							StringDecoder.decodeDual("", '\n', '\'', '\0'),
							StringDecoder.decode("", '8', '\u0001'));
				}
				int i = ((Double)params[0]).intValue();
				result = keyAt(i);
			}
			else{
				throw new LuaError(101, StringDecoder.decode("", ':', '\u0004'),
						StringDecoder.decode("", ']', '\u0002'));
			}
			break;
			case 1:
			if(params != null && params.length >= 1){
				if(!(params[0] instanceof String)){
					throw new LuaError(100,
							StringDecoder.decodeDual("", 'k', 'y', '\0'),
							StringDecoder.decodeDual("", '\u00d1', '\u001b', '\0'));
				}
				result = loadValue((String)params[0]);
			}
			else{
				throw new LuaError(101, StringDecoder.decode("", 'B', '\u0003'),
						StringDecoder.decode("", '\u00d7', '\u0002'));
			}
			break;
			case 2:
			if(params != null && params.length >= 2){
				if(!(params[0] instanceof String)){
					throw new LuaError(100,
							StringDecoder.decodeDual("", '\n', 'T', '\u0003'),
							StringDecoder.decodeDual("", '/', '\u0095', '\u0001'));
				}
				putValue((String) params[0], params[1]);
				break;
			}
			else{
				throw new LuaError(101, StringDecoder.decode("", '\u0010', '\u0004'),
						StringDecoder.decode("", '\u00fa', '\u0004'));
			}
			case 3:
			if(params != null && params.length >= 1){
				if(!(params[0] instanceof String)){
					throw new LuaError(100,
							StringDecoder.decode("", 'V', '\u0003'),
							StringDecoder.decode("", 'G', '\u0003'));
				}
				removeValue((String) params[0]);
			}
			else{
				throw new LuaError(101, StringDecoder.decode("", 'y', '\u0001'),
						StringDecoder.decodeDual("", '\u00a4', '\u0086', '\0'));
			}
			break;
			case 4:
				clearEntries();
				break;
			case 5:
				result = new Double(entries.size());
				break;
		}
		return result != null? new Object[] { result }: null;
	}
	
	private String keyAt(int num) {
		num = CommonUtil.adjustIndexForBase(num, 0);
		if(num < 0){
			return null;
		}
		String result = null;
		if (keyCache != null && num < keyCache.length) {
			result = keyCache[num];
		}
		else {
			Set<String> keySet = entries.keySet();
			int size = keySet.size();
			if(num < size){
				keyCache = new String[size];
				keyCache = keySet.toArray(keyCache);
				result = keyCache[num];
			}
		}			
		return result;
	}
	
	private Object loadValue(String key) {
		Object value = entries.get(key);
		if (value == NULL_SENTINEL) {
			String[] columns = {
				StringDecoder.decodeDual("", 's', '\u0098', '\u0002')
			};
			String selection = StringDecoder.decode("", '\u00f1', '\u0002');
			String[] selectionArgs = { key };
			Cursor cursor = database.query(StringDecoder.decode("", '\u00dc', '\u0001'), columns, selection, selectionArgs, null, null, null);
			if (cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				ByteArrayInputStream bais = null;
				ObjectInputStream ois = null;
				try {
					bais = new ByteArrayInputStream(data);
					ois = new ObjectInputStream(bais);
					value = ois.readObject();
				} catch (Exception ex) {
					// ignored
				}
				finally {
					try {
						if (ois != null) {
							ois.close();
						}
					}
					catch (IOException ex) {
						// ignored
					}
				}
			}
			cursor.close();
		}
		return value;
	}
	
	private void putValue(String key, Object value) {
		if (key == null || value == null) {
			return;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put(StringDecoder.decodeDual("", '\u00bd', 'm', '\u0002'), key);
		if (value instanceof String) {
			contentValues.put(StringDecoder.decode("", '#', '\u0005'),  TYPE_STRING);
			contentValues.put(StringDecoder.decode("", '\u00fc', '\u0003'), (String) value);
		}
		else {
			if (value instanceof Boolean) {
				contentValues.put(StringDecoder.decode("", '\u00e6', '\u0004'),  TYPE_BOOLEAN);
				contentValues.put(StringDecoder.decode("", ';', '\u0002'), (Boolean) value);
			}
			else {
				if (value instanceof Number) {
					contentValues.put(StringDecoder.decode("", '\u0087', '\u0002'),  TYPE_NUMBER);
					contentValues.put(StringDecoder.decodeDual("", 'W', '\u00b3', '\u0003'), (Double) value);
				}
				else {
					if (value instanceof LuaTable) {
						contentValues.put(StringDecoder.decodeDual("", '\u0016', 'x', '\u0002'),  TYPE_TABLE);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						ObjectOutputStream oos = null;
						try {
							oos = new ObjectOutputStream(baos);
							oos.writeObject(value);
						} catch (IOException ex) {
							// the table could not be serialized, so nothing is stored
							return;
						} finally {
							if (oos != null) {
								try {
									oos.close();
								} catch (IOException ex) {
									// ignored
								}
							}
						}
						byte[] data = baos.toByteArray();
						contentValues.put(StringDecoder.decode("", 'Q', '\u0003'), data);
					}
					else {
						throw new LuaError(100, StringDecoder.decode("", 'e', '\u0004'),
								StringDecoder.decodeDual("", '&', 'C', '\0'));
					}
				}
			}
		}
		if (database.insert(StringDecoder.decode("", '\u0097', '\u0001'), StringDecoder.decode("", '\u00ea', '\0'), contentValues) != -1) {
			if(value instanceof LuaTable)
				entries.put(key, NULL_SENTINEL);
			else
				entries.put(key, value);
		}
	}
	
	private void removeValue(String key) {
		String selection = StringDecoder.decode("", '\u00f1', '\u0002');
		String[] selectionArgs = { key };
		int delCount = database.delete(StringDecoder.decodeDual("", '\u00c6', '\u0019', '\u0002'), selection, selectionArgs);
		if (delCount != 0) {
			entries.remove(key);
			keyCache = null;
		}
	}
	
	private void clearEntries() {
		int delCount = database.delete(StringDecoder.decode("", '\u0011', '\u0003'), StringDecoder.decode("", '\b', '\u0004'), null);
		if (delCount != 0) {
			entries.clear();
			keyCache = null;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finalize() throws Throwable {
		database.close();
		super.finalize();
	}
	
	public static int getSeedValue(){
		int seed = 36;
		return seed;
	}

	public static int getZero(){
		int zero = 0;
		return zero;
	}

	public static int getOne(){
		int one = 1;
		return one;
	}

	public static int getTwo(){
		int two = 2;
		return two;
	}
	
}
