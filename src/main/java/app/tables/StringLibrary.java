/*
 * Exposes thirteen string functions under a string namespace, each run by a shared MathLibrary
 * delegate. execute turns the local index, its position in methodNames, into the delegate's own
 * index by looking up a name in methodIds, which is built from the delegate. The delegate and the
 * map are static and created together by the first constructor.
 */
package app.tables;

import com.solvavo.libintf.Library;

import java.util.HashMap;

public class StringLibrary implements Library {
	private static Library delegate;
	private static HashMap<String, Integer> methodIds;
	
	/**
	 * Later constructions return here, keeping the delegate and index map from the first one.
	 */
	public StringLibrary() {
		if(delegate!=null)
			return;
		delegate=new MathLibrary();
		// The lookups below use these keys, in lowercase from case 3 onward, so the delegate's
		// name map must hold those exact spellings.
		methodIds=CommonUtil.mapMethodIndexes(delegate);
	}

	/** The names. */
	public static final String[] methodNames = { "rep", "reverse", "trim",
			"equalsIgnoreCase", "startsWith", "endsWith", "isNumeric",
			"containsChars", "containsOnlyGivenChars", "containsNoGivenChars",
			"isAsciiAlpha", "isAsciiAlphaNumeric", "isValidEmail" };

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvavo.libintf.Library#getMethods()
	 */
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return "kony.string";
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		Object[] results = null;

		// Each case forwards the parameters unchanged and returns the delegate's result; an index
		// outside 0 to 12 matches no case and returns null.
		switch (methodIndex) {
		case 0:
			 results=delegate.execute(methodIds.get("rep"), params);
			 break;
	
		case 1:
			 results=delegate.execute(methodIds.get("reverse"), params);
			 break;
			
		case 2:
			 results=delegate.execute(methodIds.get("trim"), params);
			 break;
			
		case 3:
			 results=delegate.execute(methodIds.get("equalsignorecase"), params);
			 break;
			
		case 4:
			 results=delegate.execute(methodIds.get("startswith"), params);
			 break;
			
		case 5:
			 results=delegate.execute(methodIds.get("endswith"), params);
			 break;
			
		case 6:
			 results=delegate.execute(methodIds.get("isnumeric"), params);
			 break;
			
		case 7:
			 results=delegate.execute(methodIds.get("containschars"), params);
			 break;

		case 8:
			 results=delegate.execute(methodIds.get("containsonlygivenchars"), params);
			 break;
		case 9:
			 results=delegate.execute(methodIds.get("containsnogivenchars"), params);
			 break;
		case 10:
			 results=delegate.execute(methodIds.get("isasciialpha"), params);
			 break;

		case 11:
			 results=delegate.execute(methodIds.get("isasciialphanumeric"), params);
			 break;
			 
		case 12:
			 results=delegate.execute(methodIds.get("isvalidemail"), params);
			 break;
		}

		return results;
	}
	

}
