/*
 * Stores and reads a global handler on KonyMain under the "kony.lang" namespace. execute
 * dispatches on the index into methodNames: 0 sets the handler, 1 returns it.
 */
package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

public class KonyLangLibrary implements Library
{
	public final static String methodNames[] = {"setUncaughtExceptionHandler", "getUncaughtExceptionHandler"};

	public String[] getMethods()
	{
		return methodNames;
	}

	public String getNameSpace()
	{
		return "kony.lang";
	}

	public Object[] execute(int methodIndex, Object parameters[])
	{
		switch(methodIndex)
		{
			case 0:
				// A null or LuaNil argument clears the handler. An argument that is neither nil
				// nor a Function leaves it unchanged.
				if(parameters != null && parameters.length > 0)
					if(parameters[0] == null || parameters[0] == LuaNil.nil)
						KonyMain.setGlobalHandler(null);
					else if(parameters[0] instanceof Function)
						KonyMain.setGlobalHandler((Function)parameters[0]);
				
				break;
				
			case 1:
				Function func = KonyMain.getGlobalHandler();
				if(func != null)
					return new Object[]{func};
				
				break;
		}
		
		// Null is returned after a set, when no handler is stored, and for any unknown index.
		return null;
	}
}
