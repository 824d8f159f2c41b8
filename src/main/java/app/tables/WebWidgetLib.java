/*
 * Forwards web-widget operations, picked by index into methodNames, to the WebNavigationKeys
 * object in args[0]. Query operations 3 to 8 run on the calling thread so their value can be
 * returned at once; the other operations are posted to the UI thread. Every result passes through
 * the lastResult field.
 */
package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class WebWidgetLib implements Library {
  public static final String libraryName = "JSCordovaWebWidgetLib";
  public static final String[] methodNames = new String[]{"reload", "goForward", "goBack", "canGoBack", "canGoForward", "clearHistory", "loadData", "evaluateJavaScript", "evaluateJavaScriptAsync"};
  /**
   * Written by whichever thread runs runOperation and read by execute just after.
   */
  private Object[] lastResult = null;

  public String getNameSpace() {
    return "kony.ui.CordovaWebWidget";
  }

  public String[] getMethods() {
    return methodNames;
  }

  public Object[] execute(final int operation, final Object[] args) {
    // reload, goForward, goBack and any unknown index are posted to the UI thread; execute then
    // reads lastResult at once, before the posted runnable has necessarily run.
    if(operation != 3 && operation != 4 && operation != 5 && operation != 6 && operation != 7 && operation != 8) {
      KonyMain.postToUi(new Runnable() {
        public void run() {
          lastResult = runOperation(operation, args);
        }
      });
    } else {
      lastResult = this.runOperation(operation, args);
    }
    return this.lastResult;
  }

  private Object[] runOperation(int operation, Object[] args) {

    Object[] res = null;

    // A null or empty argument array, or a nil widget in args[0], makes every operation return
    // null without touching the widget.
    if(args != null && args.length != 0 && args[0] != LuaNil.nil) {
      if(operation == 0) {
        ((WebNavigationKeys)args[0]).reload();
      } else if(operation == 1) {
        ((WebNavigationKeys)args[0]).goForward();
      } else if(operation == 2) {
        ((WebNavigationKeys)args[0]).goBack();
      } else {
        // Holds the Boolean for both operation 3 and operation 4, each returned as a one-element
        // array.
        boolean canGoForward;
        if(operation == 3) {
          canGoForward = ((WebNavigationKeys)args[0]).canGoBack();
          res = new Object[]{canGoForward};
        } else if(operation == 4) {
          canGoForward = ((WebNavigationKeys)args[0]).canGoForward();
          res = new Object[]{canGoForward};
        } else if(operation == 5) {
          ((WebNavigationKeys)args[0]).clearHistory();
        } else if(operation == 6) {
          // Unlike the other operations, loadData checks its arguments: a missing content argument
          // raises code 101, and a wrong type raises code 100.
          if (args == null || args.length <= 1) {
            throw new LuaError(101, "Error", "Invalid number of arguments");
          }
          if (!(args[1] instanceof String) && !(args[1] instanceof ImageSource)) {
            throw new LuaError(100, "Error", "Invalid type of parameters");
          } 
          LuaTable optionsTbl = null;
          // The options table is optional; when a third argument is present it must be a LuaTable,
          // otherwise null is passed.
          if (args.length > 2) {
            if (!(args[2] instanceof LuaTable)) {
              throw new LuaError(100, "Error", "Invalid type of parameters");
            } 
            optionsTbl = (LuaTable)args[2];
          }
          ((WebNavigationKeys)args[0]).loadData(args[1], optionsTbl);
        } else if(operation == 7) {
          // args[1] is converted with toString, so a non-string script value is passed on as its
          // string form.
          String result = ((WebNavigationKeys)args[0]).evaluateJavaScript(args[1].toString());
          res = new Object[]{result};
        } else if(operation == 8) {
          ((WebNavigationKeys)args[0]).evaluateJavaScriptAsync(args[1].toString(), args[2]);
        }

        // Operations 5, 6 and 8 leave res null, so only 3, 4 and 7 yield a value.
        return res;
      }

      // Reached only by reload, goForward and goBack, which return nothing.
      return null;
    } else {
      return null;
    }
  }
}
