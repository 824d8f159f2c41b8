/*
 * Routes map calls from the "kony.map" namespace to static MapApi methods by the index of the name
 * in methodNames. searchRoutes returns nothing, while the other three wrap their single result in
 * a one-element array.
 */
package app.tables;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

public class MapServiceLib implements Library {

  public static final String libraryName = "JSMapServiceLib";
  public static final String[] methodNames = new String[]{"searchRoutes", "containsLocation", "decode", "distanceBetween"};

  public String getNameSpace() {
    return "kony.map";
  }

  public String[] getMethods() {
    return methodNames;
  }

  public final Object[] execute(int index, Object[] args) {
    Object[] result = null;

    switch(index) {
    case 0:
      MapApi.searchRoutes(args);
      break;
    case 1:
      Boolean contains = MapApi.containsLocation(args);
      result = new Object[]{contains};
      break;
    case 2:
      LuaTable decodePath = MapApi.decode(args);
      result = new Object[]{decodePath};
      break;
    case 3:

      // The primitive distance is boxed into a Double, the numeric type returned to scripts.
      double func = MapApi.distanceBetween(args);
      result = new Object[]{Double.valueOf(func)};
    }

    // Any index other than 0 to 3, and searchRoutes itself, leaves result null.
    return result;
  }

}
