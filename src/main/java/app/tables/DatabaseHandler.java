package app.tables;

import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.api.db.IKonySQLCursor;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLException;
import com.solvavo.api.db.IKonySQLStatement;
import com.solvavo.js.api.JSTable;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Vector;

public class DatabaseHandler implements Serializable {
	private static boolean sqlInitialized = false;
	private static String logTag = StringCipher.decode("", ';', '\u0002');
	public static Hashtable<Double, DbSession> sessions;
	private String dbName = null;
	public IKonySQLDatabase database = null;
	public boolean autoCommit = false;
	
	public static DbWorker worker;
	private static LinkedHashMap<String, String> typeMap;
	private String dbPassword = null;
	
	public static int statementCount;
	public static int gcCounter;

	static {
		sessions = new Hashtable<Double, DbSession>();
		typeMap = new LinkedHashMap<String, String>();
		worker = new DbWorker();
		statementCount = 0;
		gcCounter = 0;
	}

	public DatabaseHandler(Object[] arg) {
		dbName = null;
		database = null;
		autoCommit = false;
		dbPassword = null;
		dbName = (String) arg[0];
		if (arg.length > 4 && arg[4] != LuaNil.nil && arg[4] != null) {
			dbPassword = arg[4].toString();
		}
		initDatabase();
	}

	private void initDatabase() {
		try {
			if (!sqlInitialized) {
				StoragePaths.getDatabaseDirPath();
				sqlInitialized = true;
			}
			database = createDatabase();
			database.openOrCreateDatabase(dbName, dbPassword);
			database.close();
		} catch (IKonySQLException e) {
			// Only errors carrying this message are logged; any other one is rethrown.
			if (!e.getMessage().contains(
					StringCipher.decode("", '\u00b2', '\u0004'))) {
				throw rethrow(e);
			}
			Log.d(StringCipher.decode("", '`', '\u0003'),
					StringCipher.decode("", '\u0019', '\u0004')
							+ e.getMessage());
		} catch (Exception e) {
			throw new DbException(e.toString());
		}
	}

	private IKonySQLDatabase createDatabase() {
		IKonySQLDatabase ret = null;
		if (dbPassword != null) {
			try {
				Class cls = null;
				cls = Class.forName(StringCipher.decode("", '|', '\0'));
				if (cls != null) {
					ret = (IKonySQLDatabase) cls.newInstance();
				}
			} catch (Exception e) {
				// Falls back to the default implementation below.
			}
		}
		return ret != null ? ret : new SqliteDatabase();
	}

	@Override
	public void finalize() throws Throwable {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	private IKonySQLDatabase openDatabase(boolean ro) {
		if (database == null) {
			database = createDatabase();
		}
		KonyMain.getAppContext().getDatabasePath(dbName).getPath();
		try {
			database.openDatabase(dbName, dbPassword, ro);
		} catch (Exception e) {
			throw rethrow(e);
		}
		return database;
	}

	public Object getVersion(Object dbName) {
		try {
			boolean isName = ((String) dbName)
					.endsWith(StringCipher.decode("", 'a', '\u0005'));
			if (!isName) {
				return null;
			}
			return (new StringBuilder()).append("").append(database.getVersion())
					.toString();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public void registerSession(Object[] lpr, boolean readOnly) {
		Object connCallback = null;
		Object errorCallback = null;
		if (lpr.length > 2 && lpr[2] != null && lpr[2] != LuaNil.nil) {
			connCallback = lpr[2];
		}

		if (lpr.length > 3 && lpr[3] != null && lpr[3] != LuaNil.nil) {
			errorCallback = lpr[3];
		}

		DbSession session = new DbSession(this, lpr[1], connCallback,
				errorCallback, readOnly);
		sessions.put(Double.valueOf((double) session.hashCode()), session);
		synchronized (sessions) {
			if (!worker.isAlive() || worker.done) {
				worker = new DbWorker();
				worker.enqueue(session);
				worker.start();
			} else {
				worker.enqueue(session);
			}
		}
	}

	public DatabaseHandler.ResultTable runStatement(IKonySQLDatabase conn,
			Object[] args, IKonySQLStatement stmtCompiled) {
		try {
			String query = ((String) args[1]).toLowerCase();
			Object[] stmtArgs = null;
			if (args.length > 2 && args[2] != null) {
				if (args[2] != LuaNil.nil) {
					LuaTable argsTable = (LuaTable) args[2];
					int argCount = argsTable.list.size();
					stmtArgs = new Object[argCount];
					for (int row = 0; row < argCount; ++row) {
						Object value = argsTable.list.elementAt(row);
						value = value == LuaNil.nil ? null : value;
						stmtArgs[row] = value;
					}
				}
			}

			String[] selectArgs = null;
			LuaTable infoTable = new LuaTable();
			infoTable.setTable(StringCipher.decodeWithKey("", '\u00f7', 'A', '\u0001'),
					new Double(0.0D));
			DatabaseHandler.ResultTable resultTable = new ResultTable();
			resultTable.setTable(StringCipher.decodeWithKey("", '\u00e4', '@', '\u0002'),
					LuaNil.nil);
			resultTable.setTable(StringCipher.decode("", '\u00eb', '\u0004'),
					new Double(0.0D));
			resultTable.setTable(StringCipher.decode("", '\u0001', '\u0002'), infoTable);
			if (query.startsWith(StringCipher.decodeWithKey("", '\u00e1', '*', '\u0003'))) {
				if (stmtArgs != null) {
					for (int arg = 0; arg < stmtArgs.length; ++arg) {
						stmtCompiled.bindObjectToProgram(arg + 1, stmtArgs[arg]);
					}
				}

				long lastRowId = stmtCompiled.executeInsert();
				resultTable.setTable(StringCipher.decodeWithKey("", '\u00d4', 'u', '\u0001'),
						new Double(lastRowId));
				resultTable.setTable(StringCipher.decode("", '[', '\0'),
						new Double(1.0D));
				return resultTable;
			} else if (query.startsWith(StringCipher.decode("", '\u00f0', '\0'))) {
				if (stmtArgs != null) {
					selectArgs = new String[stmtArgs.length];

					for (int arg = 0; arg < stmtArgs.length; ++arg) {
						selectArgs[arg] = stmtArgs[arg].toString();
					}
				}

				IKonySQLCursor cursor = conn.rawQuery((String) args[1], selectArgs);
				if (args.length > 3 && args[3] != LuaNil.nil || autoCommit) {
					infoTable.setTable(StringCipher.decode("", 'U', '\u0002'),
							new Double(cursor.getCount()));
					resultTable.setTable(StringCipher.decode("", '\u00a9', '\u0005'),
							infoTable);

					LuaTable rows = new LuaTable();
					if (cursor.moveToFirst()) {
						int columnCount = cursor.getColumnCount();
						boolean useTypeMap = false;
						if (!cursor.isInstanceOfAbstractWindowedCursor()) {
							this.bindRows(conn, (String) args[1]);
							useTypeMap = true;
						}

						String col;
						do {
							LuaTable row = new LuaTable();

							for (int index = 0; index < columnCount; ++index) {
								if (useTypeMap) {
									try {
										col = typeMap.get(cursor.getColumnName(index));
										Double value;
										if (col.equalsIgnoreCase(
												StringCipher.decode("", '\u00d8', '\u0003'))) {
											row.setTable(cursor.getColumnName(index),
													cursor.getString(index));
										} else if (col.equalsIgnoreCase(
												StringCipher.decode("", '\u001e', '\u0004'))
												|| col.equalsIgnoreCase(
														StringCipher.decodeWithKey("", 'L', 'r', '\u0002'))) {
											value = Double.parseDouble(cursor.getString(index));
											row.setTable(cursor.getColumnName(index), value);
										} else if (col.equalsIgnoreCase(
												StringCipher.decodeWithKey("", '\u000e', '\u00c9', '\u0003'))) {
											row.setTable(cursor.getColumnName(index),
													cursor.getBlob(index));
										} else if (col.equalsIgnoreCase(
												StringCipher.decodeWithKey("", '\u00a9', '\u00ec', '\u0002'))) {
											row.setTable(cursor.getColumnName(index),
													JSNull.jsNull);
										} else {
											row.setTable(cursor.getColumnName(index),
													cursor.getString(index));
										}
									} catch (Exception e) {
										row.setTable(cursor.getColumnName(index),
												cursor.getString(index));
									}
									continue;
								}

								try {
									if (cursor.isLong(index)) {
										row.setTable(cursor.getColumnName(index),
												cursor.getLong(index));
									} else if (cursor.isFloat(index)) {
										row.setTable(cursor.getColumnName(index),
												cursor.getFloat(index));
									} else if (cursor.isBlob(index)) {
										row.setTable(cursor.getColumnName(index),
												cursor.getBlob(index));
									} else if (cursor.isNull(index)) {
										row.setTable(cursor.getColumnName(index),
												JSNull.jsNull);
									} else {
										row.setTable(cursor.getColumnName(index),
												cursor.getString(index));
									}
								} catch (Exception e) {
									row.setTable(cursor.getColumnName(index),
											cursor.getString(index));
								}
							}

							rows.add(row);
						} while (cursor.moveToNext());
					}

					resultTable.setRows(rows);
				}
				cursor.close();
				return resultTable;
			} else if (query.startsWith(StringCipher.decodeWithKey("", '\u001d', 'z', '\u0002'))
					|| query.startsWith(StringCipher.decode("", '0', '\u0004'))) {
				try {
					int numRowsUpdated = stmtCompiled.executeUpdateDelete(conn,
							(String) args[1], stmtArgs);
					resultTable.setTable(StringCipher.decode("", '\u00f0', '\u0002'),
							(double) numRowsUpdated);
					return resultTable;
				} catch (Exception e) {
					Log.d(StringCipher.decodeWithKey("", 'G', '\u00e4', '\u0003'),
							StringCipher.decode("", 'z', '\u0003')
									+ KonyMain.sdkVersion
									+ StringCipher.decode("", '\u009f', '\0'));
					e.printStackTrace();
					throw rethrow(e);
				}
			} else {
				if (stmtArgs == null) {
					conn.execSQL((String) args[1]);
				} else {
					conn.execSQL((String) args[1], stmtArgs);
				}
				if (KonyMain.sdkVersion < 11) {
					int changeCount = conn.getLastChangeCount();
					resultTable.setTable(StringCipher.decode("", '\u00d6', '\u0004'),
							(double) changeCount);
				}
				return resultTable;
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private void bindRows(IKonySQLDatabase conn, String query) {
		String tableName = query.toLowerCase();
		tableName = tableName.substring(tableName
				.indexOf(StringCipher.decodeWithKey("", '\u00c8', '(', '\u0002'))
				+ StringCipher.decode("", 'Q', '\u0003').length()).trim();
		int endIndex = tableName.indexOf(StringCipher.decodeWithKey("", 'v', '&', '\u0003'));
		if (endIndex > 0) {
			tableName = tableName.substring(0, endIndex).trim();
		}

		typeMap.clear();
		IKonySQLCursor schemaCursor = null;

		try {
			schemaCursor = conn.rawQuery(StringCipher.decodeWithKey("", '!', ' ', '\0')
					+ tableName
					+ StringCipher.decode("", '\u00bc', '\u0002'), null);
			int nameIndex = schemaCursor
					.getColumnIndex(StringCipher.decode("", '\u00e1', '\u0005'));
			int typeIndex = schemaCursor
					.getColumnIndex(StringCipher.decode("", '\u0080', '\u0005'));

			while (schemaCursor.moveToNext()) {
				typeMap.put(schemaCursor.getString(nameIndex),
						this.mapSqlType(schemaCursor.getString(typeIndex)));
			}
		} catch (Exception e) {
			// Column types stay unresolved on failure.
		}

		if (schemaCursor != null) {
			schemaCursor.close();
		}
	}

	private String mapSqlType(String sqlType) {
		String upperType = sqlType.toUpperCase();
		String[] firstTypeGroup = new String[] {
				StringCipher.decode("", 'H', '\u0003'),
				StringCipher.decode("", '\u00ac', '\0'),
				StringCipher.decode("", 'x', '\u0002'),
				StringCipher.decodeWithKey("", '\u0018', '"', '\u0001'),
				StringCipher.decodeWithKey("", '\u00bd', '<', '\0'),
				StringCipher.decode("", ' ', '\u0004'),
				StringCipher.decodeWithKey("", 's', '&', '\u0001'),
				StringCipher.decode("", 'g', '\u0005'),
				StringCipher.decode("", '\u00bf', '\u0005'),
				StringCipher.decodeWithKey("", '\u00f7', 'A', '\u0002'),
				StringCipher.decodeWithKey("", '\u00b5', 'V', '\u0003') };
		String[] secondTypeGroup = new String[] {
				StringCipher.decode("", '\u0016', '\0'),
				StringCipher.decodeWithKey("", '\u00a4', '\\', '\u0003'),
				StringCipher.decodeWithKey("", '\f', '\u00fc', '\u0003'),
				StringCipher.decodeWithKey("", '\u009a', '\u00f1', '\u0003'),
				StringCipher.decodeWithKey("", 'U', 't', '\0'),
				StringCipher.decodeWithKey("", '\u00a6', ':', '\0'),
				StringCipher.decodeWithKey("", 'w', '\\', '\u0002'),
				StringCipher.decodeWithKey("", '\u00a3', '.', '\u0001'),
				StringCipher.decode("", '\u0080', '\u0003'),
				StringCipher.decode("", '\u000e', '\u0002') };
		String[] thirdTypeGroup = new String[] {
				StringCipher.decodeWithKey("", '\u00b9', 'o', '\u0002'),
				StringCipher.decode("", '\u001b', '\u0005'),
				StringCipher.decode("", '\u0095', '\u0002'),
				StringCipher.decode("", '_', '\0'),
				StringCipher.decodeWithKey("", '\u00cf', 'C', '\0') };

		for (String type : firstTypeGroup) {
			if (upperType.contains(type)) {
				return StringCipher.decode("", '\u00f5', '\u0002');
			}
		}

		for (String type : secondTypeGroup) {
			if (upperType.contains(type)) {
				return StringCipher.decode("", '\u00ee', '\u0002');
			}
		}

		for (String type : thirdTypeGroup) {
			if (upperType.contains(type)) {
				return StringCipher.decode("", '\u00aa', '\u0001');
			}
		}

		return upperType;
	}

	public void fetchRowsUnused(Object[] arg) {
		// No operation.
	}

	public static Object[] fetchRows(Object[] args) {
		DatabaseHandler.ResultTable resultTable = (DatabaseHandler.ResultTable) args[1];
		Double startIndex = (Double) args[2];
		LuaTable rows = resultTable.getRow(startIndex.intValue());
		Object[] ret = new Object[1];
		ret[0] = rows;
		return ret;
	}

	public static IKonySQLDatabase getConnection(DatabaseHandler dbHandle,
			boolean dbReadOnly) {
		IKonySQLDatabase dbInstance = dbHandle.openDatabase(dbReadOnly);
		return dbInstance;
	}

	// Rethrows any throwable without having to declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public class ResultTable extends JSTable {
		private LuaTable rows = null;

		private ResultTable() {
		}

		public void setRows(LuaTable rows) {
			this.rows = rows;
		}

		public LuaTable getRow(int num) {
			Vector rows = this.rows.list;
			return (LuaTable) rows.elementAt(num);
		}
	}

	private static class DbWorker extends Thread {
		private static Queue<DbSession> taskQueue = new LinkedList<DbSession>();
		// Set under the sessions lock when the queue is found empty: the worker ends, so
		// registerSession starts a new one for the next session.
		private boolean done;

		private DbWorker() {
		}

		public synchronized void enqueue(DbSession dbSession) {
			++DatabaseHandler.gcCounter;
			if (DatabaseHandler.gcCounter % 10 == 0) {
				KonyMain.getWidgetBridge().freeMemory(dbSession.context);
				System.gc();

				// The null dereference throws at once, which resets the counter.
				try {
					String emptyStr = null;

					while (true) {
						emptyStr.length();
					}
				} catch (Exception e) {
					DatabaseHandler.gcCounter = 0;
				}
			}

			taskQueue.add(dbSession);
		}

		public DbSession dequeue() {
			synchronized (DatabaseHandler.sessions) {
				try {
					return taskQueue.remove();
				} catch (NoSuchElementException e) {
					done = true;
					return null;
				}
			}
		}

		@Override
		public void run() {
			final DbSession[] dbSession = new DbSession[] { this.dequeue() };

			while (true) {
				if (dbSession[0] != null) {
					if (!dbSession[0].isAutoCommit()) {
						dbSession[0].close();
					} else {
						SyncTask task = new SyncTask(new Runnable() {
							public void run() {
								dbSession[0].close();
							}
						});
						dbSession[0].context.post(task);
						task.await();
					}

					synchronized (DatabaseHandler.sessions) {
						dbSession[0] = this.dequeue();
						if (dbSession[0] == null) {
							return;
						}
					}
				} else {
					return;
				}
			}
		}
	}

	public class DbSession implements Serializable {
		private static final byte STATE_READY = 0;
		private static final byte STATE_PENDING = 1;
		public DatabaseHandler owner;
		public Object callback;
		public Object errorCallback;
		public Object finishCallback;
		public boolean readOnly;
		public IKonySQLDatabase connection;
		public String sessionName;
		public HandlerWrapper context;
		public Hashtable<String, IKonySQLStatement> statementCache;
		public Queue<Object[]> pendingOps;
		public byte state;
		public boolean closed;

		public DbSession(DatabaseHandler owner, Object callback, Object errorCallback,
				Object finishCallback, boolean readOnly) {
			this.owner = null;
			this.callback = null;
			this.errorCallback = null;
			this.finishCallback = null;
			this.readOnly = false;
			this.connection = null;
			this.sessionName = null;
			this.context = null;
			this.statementCache = null;
			this.pendingOps = null;
			this.state = 1;
			this.closed = false;
			this.owner = owner;
			this.callback = callback;
			this.errorCallback = errorCallback;
			this.finishCallback = finishCallback;
			this.readOnly = readOnly;
			this.statementCache = new Hashtable<String, IKonySQLStatement>();
			this.pendingOps = new LinkedList<Object[]>();
			this.context = KonyMain.getVmHandler();
		}

		public boolean isAutoCommit() {
			boolean flag = this.owner.autoCommit;
			return flag;
		}

		public void queueOp(Object[] op) {
			if (this.closed) {
				Log.d(StringCipher.decode("", '\u0099', '\u0002'),
						StringCipher.decode("", '\u0002', '\u0003'));
				throw new DbException(
						StringCipher.decodeWithKey("", '\u00f6', 'U', '\u0002'));
			}

			if (this.state != 0) {
				this.pendingOps.add(op);
			}
		}

		public DatabaseHandler.ResultTable execute(Object[] inputTable) {
			try {
				if (this.closed) {
					Log.d(StringCipher.decode("", '\u00b3', '\u0002'),
							StringCipher.decodeWithKey("", '\r', '\u00ec', '\0'));
					throw new DbException(StringCipher.decode("", '\u00e3', '\u0005'));
				}

				if (this.state == 0) {
					return null;
				}

				DatabaseHandler.ResultTable result;
				try {
					String sql = inputTable[1].toString();
					IKonySQLStatement stmt = statementCache.get(sql);
					if (stmt == null) {
						stmt = this.connection.compileStatement(sql);
						statementCache.put(sql, stmt);
					}

					++DatabaseHandler.statementCount;
					if (DatabaseHandler.statementCount % 1000 == 0) {
						KonyMain.getWidgetBridge().freeMemory(context);
						DatabaseHandler.statementCount = 0;
					}

					result = this.owner.runStatement(this.connection, inputTable, stmt);
					if (this.isAutoCommit()) {
						return result;
					}

					if (inputTable.length <= 3 || inputTable[3] == null
							|| inputTable[3] == LuaNil.nil) {
						return null;
					}

					try {
						callWithRetry((Function) inputTable[3], new Object[] {
								new Double(this.hashCode()), result });
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				} catch (IllegalStateException e) {
					if (this.isAutoCommit()) {
						if (inputTable.length > 3 && inputTable[3] != null
								&& inputTable[3] != LuaNil.nil) {
							if (!this.invokeHandler((Function) inputTable[3],
									StringCipher.decodeWithKey("", '\u00aa', '\u0015', '\u0001'),
									e.getMessage())) {
								this.state = 1;
							} else {
								this.state = 0;
							}
							return null;
						}
						this.state = 0;
						return null;
					}

					if (inputTable.length <= 4 || inputTable[4] == null
							|| inputTable[4] == LuaNil.nil) {
						this.state = 0;
					} else if (this.invokeHandler((Function) inputTable[4],
							StringCipher.decode("", 'V', '\0'), e.getMessage())) {
						this.state = 0;
					} else {
						this.state = 1;
					}

					if (this.state == 0) {
						pendingOps.clear();
						pendingOps = null;
					}
					return null;
				} catch (IKonySQLException e) {
					if (this.isAutoCommit()) {
						if (inputTable.length > 3 && inputTable[3] != null
								&& inputTable[3] != LuaNil.nil) {
							if (!this.invokeHandler((Function) inputTable[3],
									StringCipher.decode("", '\u000f', '\u0005'),
									e.getMessage())) {
								this.state = 1;
							} else {
								this.state = 0;
							}
							return null;
						}
						this.state = 0;
						return null;
					}

					if (inputTable.length > 4 && inputTable[4] != null
							&& inputTable[4] != LuaNil.nil) {
						if (!this.invokeHandler((Function) inputTable[4],
								StringCipher.decode("", '3', '\u0004'), e.getMessage())) {
							this.state = 1;
						} else {
							this.state = 0;
						}
					} else {
						this.state = 0;
					}

					if (this.state == 0) {
						pendingOps.clear();
						pendingOps = null;
					}
					return null;
				}
			} catch (Throwable t) {
				throw rethrow(t);
			}
		}

		public void close() {
			boolean callbackInvoked = false;

			try {
				try {
					this.connection = DatabaseHandler.getConnection(
							this.owner, this.readOnly);
					if (!this.readOnly) {
						this.connection.beginTransaction();
					}

					callWithRetry((Function) this.callback,
							new Object[] { new Double(this.hashCode()) });

					while (this.pendingOps != null && !this.pendingOps.isEmpty()) {
						this.execute(this.pendingOps.remove());
					}

					this.statementCache = null;
					this.closed = true;
					if (this.state != 0) {
						if (!this.readOnly) {
							this.connection.setTransactionSuccessful();
						}
						if (this.finishCallback != null) {
							callbackInvoked = true;
							callWithRetry((Function) this.finishCallback, null);
						}
					} else if (this.errorCallback != null) {
						callbackInvoked = true;
						LuaTable errorTable = new LuaTable();
						errorTable.setTable(
								StringCipher.decodeWithKey("", '\u0004', 'i', '\u0002'),
								StringCipher.decode("", '\u0007', '\0'));
						errorTable.setTable(
								StringCipher.decode("", '\u0096', '\u0004'), this.sessionName);
						callWithRetry((Function) this.errorCallback,
								new Object[] { new Double(this.hashCode()), errorTable });
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callbackInvoked || this.errorCallback == null) {
						if (this.closed) {
							if (e instanceof LuaError) {
								throw (LuaError) e;
							}
							throw new LuaError(StringCipher.decode("", '\u009d', '\u0003')
									+ e.getMessage(), 12004);
						}
					} else {
						this.closed = true;
						LuaTable errorTable = new LuaTable();
						errorTable.setTable(
								StringCipher.decode("", '\u00f3', '\u0004'),
								StringCipher.decode("", '\u0090', '\u0001'));
						errorTable.setTable(
								StringCipher.decode("", '\\', '\u0001'), e.getMessage());

						try {
							callWithRetry((Function) this.errorCallback,
									new Object[] { new Double(this.hashCode()), errorTable });
						} catch (Exception callbackError) {
							callbackError.printStackTrace();
							if (callbackError instanceof LuaError) {
								throw (LuaError) callbackError;
							}
							throw new LuaError(StringCipher.decode("", '\u00e9', '\u0002')
									+ callbackError.getMessage(), 12004);
						}
					}
				} finally {
					try {
						if (!this.readOnly) {
							try {
								this.connection.endTransaction();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						this.connection.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					this.connection = null;
					DatabaseHandler.sessions.remove(Double.valueOf(this.hashCode()));
				}
			} catch (Throwable t) {
				throw rethrow(t);
			}
		}

		private boolean invokeHandler(Function callback, String keyword,
				String message) {
			if (callback == null) {
				return false;
			}

			LuaTable lpr = new LuaTable();
			lpr.setTable(StringCipher.decode("", '\u009e', '\u0005'), keyword);
			lpr.setTable(StringCipher.decodeWithKey("", '\u00ba', '\u0015', '\u0002'), message);
			this.sessionName = message;

			try {
				Object[] ret = callWithRetry(callback,
						new Object[] { new Double(this.hashCode()), lpr });
				if (ret != null && ret.length > 0) {
					return (Boolean) ret[0];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		// Runs the callback directly in auto-commit mode, otherwise on the session context and waits for it.
		private Object[] callWithRetry(final Function f, final Object[] args)
				throws Exception {
			if (isAutoCommit()) {
				return f.execute(args);
			}

			final Object[][] result = new Object[1][];
			final Exception[] err = new Exception[] { null };
			SyncTask task = new SyncTask(new Runnable() {
				public void run() {
					try {
						result[0] = f.execute(args);
					} catch (Exception e) {
						err[0] = e;
					}
				}
			});
			context.post(task);
			task.await();
			if (err[0] != null) {
				throw err[0];
			}
			return result[0];
		}
	}
}
