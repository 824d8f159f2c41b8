/*
 * Bridges script calls to ServiceClientBridge instances. createInstance wraps the constructor
 * parameters in a bridge bound to the script object's address. execute dispatches by index in
 * METHOD_NAMES and expects that bridge as parameters[0].
 */
package app.tables;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public class ServiceDocLib extends JSLibrary
{
  public static final String[] METHOD_NAMES =
  { "initWithServiceDoc", "getMetricsService", "setClientParams" };

  @Override
  public String getNameSpace()
  {
    return null;
  }

  @Override
  public String[] getMethods()
  {
    return METHOD_NAMES;
  }

  @Override
  public Object createInstance(Object[] params, long thisObjAddr)
  {
    KonyJSObject obj = new ServiceClientBridge(params);
    obj.setJSObject(thisObjAddr);
    return obj;
  }

  @Override
  public Object[] execute(int methodId, Object[] parameters)
  {
    switch (methodId)
    {
      // Needs at least four parameters, with the fourth a LuaTable. Fewer raises error code 100,
      // and a wrong type raises 101.
      case 0: // initWithServiceDoc
        if (parameters.length > 3)
        {
          if (!(parameters[3] instanceof LuaTable))
          {
            throw new LuaError(101, "Error", "Invalid type of parameters to initWithServiceDoc()");
          }
          ((ServiceClientBridge) parameters[0]).initService(parameters);
        }
        else
        {
          throw new LuaError(100, "Error", "Invalid number of arguments to initWithServiceDoc()");
        }
        break;

      // The only method that returns a value, the new controller in a one-element array. With no
      // parameters it returns null.
      case 1: // getMetricsService
        if (parameters.length > 0)
        {
          KonyJSObject controller = ((ServiceClientBridge) parameters[0]).createController(parameters);
          return new Object[]
          { controller };
        }
        break;

      case 2: // setClientParams
        // A second parameter that is not a LuaTable is ignored without error.
        if (parameters.length > 1 && parameters[1] instanceof LuaTable)
        {
          ((ServiceClientBridge) parameters[0]).setParams(((LuaTable) parameters[1]).map);
        }
        break;
    }
    return null;
  }
}
