package app.tables;

import java.io.Serializable;
import java.util.Hashtable;

public class Interpreter implements Serializable
{
	public static final String keyPrefix = StringCipher.decode("", '\u00c3', '\u0082', '\u0003');
	public static Boolean enabledFlag = Boolean.valueOf(true);
	public static Boolean disabledFlag = Boolean.valueOf(false);
	public static Hashtable functionsByName = new Hashtable();

	public static Hashtable<Object, String> labels = new Hashtable<>();

	public Scope context = null;
	public boolean initialized = false;

	public static Object lock = new Object();

	public Interpreter(Scope scope, Hashtable table)
	{
		functionsByName = table;
		this.context = scope;
	}

	public Interpreter(Scope scope)
	{
		this.context = scope;
	}

	public static Interpreter create(Scope scope)
	{
		return (Interpreter) (DebugSettings.debugInfo ? new BytecodeInterpreter(scope) : new Interpreter(scope));
	}

	// Constant operands used by the class's always-true/always-false branch conditions.
	public static int opaqueBase()
	{
		return 34;
	}

	public static int opaqueZero()
	{
		return 0;
	}

	public static int opaqueOne()
	{
		return 1;
	}

	public static int opaqueModulus()
	{
		return 2;
	}

	public static Interpreter createWithTable(Scope scope, Hashtable table)
	{
		return DebugSettings.debugInfo ? new BytecodeInterpreter(scope, table) : new Interpreter(scope, table);
	}
}
