/*
 * Exposes a single script function, unzip, in the kony.io namespace. execute maps method id 0,
 * which is its index in getMethods, to a validated call into AppFiles.unzipFile, and it always
 * returns null.
 */
package app.tables;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import java.io.File;

public class UnzipLibrary implements Library {

  @Override
  public String[] getMethods() {
    return new String[]{"unzip"};
  }

  @Override
  public String getNameSpace() {
    return "kony.io";
  }

  @Override
  public Object[] execute(int methodID, Object[] params) {
    switch (methodID) {
      case 0:
        unzip(params);
        break;
    }
    return null;
  }

  private void unzip(Object[] params) {
    String source = null;
    String destination = null;

    // Fewer than two arguments fail with code 100 before any types are checked, and arguments
    // beyond the second are ignored.
    if (params.length < 2) {
      // Invalid number of arguments
      throw new LuaError(100, "Error", "Invalid number of arguments for kony.io.unzip()");
    }

    if (params.length > 0 && params[0] instanceof String) {
      source = (String) params[0];
    }

    if (params.length > 1 && params[1] instanceof String) {
      destination = (String) params[1];
    }

    // A non-string in either position leaves that value null and ends in code 101, for example
    // ("a.zip", 5).
    if (source != null && destination != null) {

      //Source file check
      File srcFile = new File(source);
      if (!srcFile.exists()) {
        throw new LuaError(100, "Error", "Source file missing for kony.io.unzip()");
      }

      //Destination location of file.
      File destFolder = new File(destination);
      // The destination folder must already exist, because nothing here creates it.
      if (!destFolder.exists()) {
        throw new LuaError(100, "Error", "Destination folder missing for kony.io.unzip()");
      }

      //Actual unzip with destination location.
      AppFiles.unzipFile(srcFile, destination);

    } else {
      // Invalid type of arguments.
      throw new LuaError(101, "Error", "Invalid type of arguments for kony.io.unzip()");
    }
  }

}
