/*
 * Gives script one method, getContainerView, which returns the callback arguments held by the
 * NativeContainerWidget passed as the first parameter.
 */
package app.tables;

import com.solvavo.libintf.Library;

import java.util.HashMap;

public class NativeContainerLib implements Library
{
  private static final String LIB_NAME = "JSNativeContainerLib";
  public static final String[] METHOD_NAMES =
  { "getContainerView" };
  private Object[] cachedArgs = null;
  private HashMap<String, Integer> methodIds = CommonUtil.mapMethodIndexes(this);

  @Override
  public String[] getMethods()
  {
    return METHOD_NAMES;
  }

  @Override
  public String getNameSpace()
  {
    return "kony.ui.NativeContainer";
  }

  @Override
  public Object[] execute(int methodId, Object[] parameters)
  {
    Object[] retVal = null;
    // The id is looked up by name in the table built from this library's own methods. Any other id
    // returns null.
    if (methodId == methodIds.get("getContainerView"))
    {
      retVal = ((NativeContainerWidget) parameters[0]).getCallbackArgs();
    }

    return retVal;
  }
}
