/*
 * Forwards numbered calls to one shared AppContextLibrary and lists the method names callers may
 * use. execute turns the caller's index into a name chosen by a switch case. It then looks up that
 * name's index in a map built from the delegate and passes the parameters through unchanged. A
 * constructor must run before execute, because it sets the static delegate and the map that every
 * instance shares.
 */
package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

import java.util.HashMap;

public class LibraryBridge2 implements Library {
    private static Library delegate;

    private static HashMap<String, Integer> methodIndex;

    /**
     * Eight entries, one for each switch case 0 to 7 in execute; getMethods returns this same
     * array.
     */
    public static final String methods[] = {
       StringDecoder.decodeThree("",'@', 'i', (char)3),
       StringDecoder.decodeTwo("",'k', (char)2)	,
	   StringDecoder.decodeThree("",(char)168, (char)15, (char)3)	,
	   StringDecoder.decodeTwo("",(char)236, (char)5)	,
	   StringDecoder.decodeTwo("",'g', (char)0)	,
	   StringDecoder.decodeTwo("",'?', (char)0)	,
	   StringDecoder.decodeTwo("",'t', (char)1)	,
	   StringDecoder.decodeTwo("",(char)140, (char)4)	,
    } ;
  

	  public String getNameSpace() {
		    return StringDecoder.decodeTwo("",'m', (char)0)	;
		}
		  
   

  /**
   * Indexes outside 0 to 7 skip the delegate and return null. If a decoded name is missing from
   * methodIndex, get returns null and intValue throws NullPointerException.
   */
  public Object[] execute(int methodIndexX, Object[] parameters) {
    // guard check that runs before every dispatch
    DebugGuard.checkDebugger();
    Object[] returnVal = null;
    switch (methodIndexX) {
    case 0:
      returnVal = (Object[]) delegate.execute(methodIndex.get(StringDecoder.decodeTwo("",';', (char)1)	).intValue(),
          parameters);
      break;
    case 1:
      returnVal = (Object[]) delegate.execute(methodIndex.get(StringDecoder.decodeTwo("",(char)162, (char)1)	).intValue(),
          parameters);
      break;
    case 2:
      returnVal = (Object[]) delegate.execute(methodIndex.get(StringDecoder.decodeTwo("",'[', (char)0)	).intValue(),
          parameters);
      break;
    case 3:
      returnVal = (Object[]) delegate.execute(methodIndex.get(StringDecoder.decodeTwo("",(char)151, (char)2)	).intValue(),
          parameters);
      break;
    case 4:
      returnVal = (Object[]) delegate.execute(methodIndex.get(StringDecoder.decodeThree("",'s', 'P', (char)2)).intValue(),
          parameters);
      break;
    case 5:
      returnVal = (Object[]) delegate.execute(methodIndex.get(StringDecoder.decodeTwo("",'H', (char)5)	).intValue(),
          parameters);
      break;
    case 6:
     returnVal = (Object[]) delegate.execute(methodIndex.get(StringDecoder.decodeTwo("",(char)134, (char)5)		).intValue(),
          parameters);
      break;
    case 7:
      returnVal = (Object[]) delegate.execute(methodIndex.get(StringDecoder.decodeTwo("",(char)129, (char)1)	).intValue(),
          parameters);
      break;
    }

    return returnVal;
  }

  public String[] getMethods() {
    return methods;
  }

  /**
   * Only a construction that finds delegate still null builds it and the index map; later
   * instances reuse both.
   */
  public LibraryBridge2() {
    if (delegate == null) {
      delegate = new AppContextLibrary(KonyMain.getAppContext());
      methodIndex = CommonUtil.mapMethodIndexes(delegate);
    }
  }

}
