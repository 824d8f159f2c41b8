/*
 * Keeps a process-wide table of started Lua VMs by name, plus the libraries and application state
 * each new VM is built from. setLibraries and setState should run before loadModule, which reads
 * both when constructing the VM.
 */
package app.tables;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class ModuleRegistry {
   // Loaded modules, keyed by name.
   public static Hashtable modules = new Hashtable(10);
   public static Library[] libraries = null;
   public static KonyApplication state = null;

   public static synchronized void setLibraries(Library[] libs) {
      libraries = libs;
   }

   public static int getOne() {
      return 1;
   }

   public static int getSeed() {
      return 25;
   }

   public static synchronized void setState(KonyApplication newState) {
      state = newState;
   }

   public static synchronized LuaVm loadModule(String name, DataInputStream dis) throws IOException {
      LuaVm module = new LuaVm(dis, libraries, state, false);
      module.start();
      // Loading under an existing name replaces the earlier entry.
      modules.put(name, module);
      return module;
   }

   public static int getTwo() {
      return 2;
   }

   public static LuaVm getModule(String name) {
      return (LuaVm)modules.get(name);
   }
}
