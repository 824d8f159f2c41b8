/*
 * Exposes container widget operations to script under the kony.ui.FlexContainer namespace by
 * forwarding each call to a shared box library. The first constructor call fetches that library
 * from LibraryFactory and builds a name-to-id table for it. Both are static, so every later
 * instance reuses them. execute maps this class's own method index, its position in METHOD_NAMES,
 * to the box library's id by name and passes the parameters through unchanged.
 */
package app.tables;

import com.solvavo.libintf.Library;

import java.util.HashMap;

public class FlexContainerLib implements Library
{
  /**
   * Static and set only by the first constructor. execute depends on a constructor having run
   * first, because until then library and methodIds are null.
   */
  private static Library library = null;
  /**
   * Keys are the delegate library's method names as looked up in execute, so each key string used
   * there must match a name that library reports.
   */
  private static HashMap<String, Integer> methodIds = null;
  public static final String LIB_NAME = "JSBoxLib";
  public static final String[] METHOD_NAMES =
  { "add", "addAt", "remove", "removeAt", "widgets", "replaceAt", "addAll", "removeAll", "setDefaultUnit",
      "forceLayout", "scrollToBeginning", "scrollToEnd", "scrollToWidget", "setContentOffset", "executeOnParent" };

  public FlexContainerLib()
  {
    if (library != null)
    {
      return;
    }
    library = LibraryFactory.getBoxLibrary();
    methodIds = CommonUtil.mapMethodIndexes(library);
  }

  @Override
  public String getNameSpace()
  {
    return "kony.ui.FlexContainer";
  }

  @Override
  public String[] getMethods()
  {
    return METHOD_NAMES;
  }

  @Override
  public final Object[] execute(int methodId, Object[] params)
  {
    Object[] retval = null;

    // Case numbers follow the order of METHOD_NAMES, so methodId 12 is index 12, "scrollToWidget".
    // An id outside 0 to 14 matches no case and returns null.
    switch (methodId)
    {
      case 0: // add
        retval = library.execute(methodIds.get("add"), params);
        break;
      case 1: // addAt
        retval = library.execute(methodIds.get("addat"), params);
        break;
      case 2: // remove
        retval = library.execute(methodIds.get("remove"), params);
        break;
      case 3: // removeAt
        retval = library.execute(methodIds.get("removeat"), params);
        break;
      case 4: // widgets
        retval = library.execute(methodIds.get("widgets"), params);
        break;
      case 5: // replaceAt
        retval = library.execute(methodIds.get("replaceat"), params);
        break;
      case 6: // addAll
        retval = library.execute(methodIds.get("addAll"), params);
        break;
      case 7: // removeAll
        retval = library.execute(methodIds.get("removeAll"), params);
        break;
      case 8: // setDefaultUnit
        retval = library.execute(methodIds.get("setDefaultUnit"), params);
        break;
      case 9: // forceLayout
        retval = library.execute(methodIds.get("forceLayout"), params);
        break;
      case 10: // scrollToBeginning
        retval = library.execute(methodIds.get("scrollToBeginning"), params);
        break;
      case 11: // scrollToEnd
        retval = library.execute(methodIds.get("scrollToEnd"), params);
        break;
      case 12: // scrollToWidget
        retval = library.execute(methodIds.get("scrollToWidget"), params);
        break;
      case 13: // setContentOffset
        retval = library.execute(methodIds.get("setContentOffset"), params);
        break;
      case 14: // executeOnParent
        retval = library.execute(methodIds.get("executeOnParent"), params);
        break;
    }
    return retval;
  }
}
