/*
 * Runs a Lua Function with arguments taken from a LuaTable's list part, either by handing a task
 * to KonyMain.postToUi or by running on, or posting to, the thread of KonyMain's VM handler.
 * Params that are null or not a LuaTable give the function a null argument array. Any exception
 * raised while copying arguments or executing is caught and dropped, so callers learn neither a
 * result nor a failure.
 */
package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

public class LuaCallDispatcher {

  // Check counters; they are only read and rewritten by the checks below.
  public static int checkRemainder = 0, checkIncrement = 1, checkModulus = 2, checkSeed = 44;

  public static void executeInBackground(final Function function, final Object params) {
    // (44 + 1) * 44 = 1980 is even, so with checkRemainder at 0 this branch is skipped; the
    // product of two consecutive integers is always even.
    if ((checkSeed + checkIncrement) * checkSeed % checkModulus != checkRemainder) {
      checkSeed = 89;
      checkRemainder = 76;
    }
    Runnable task = new Runnable() {

      public static int taskSeed = 37, taskRemainder = 0, taskIncrement = 1, taskModulus = 2;

      public void run() {

        int rem = taskSeed * (taskSeed + taskIncrement);
        if (rem % taskModulus != 0) {
          taskSeed = nextTaskSeed();
          taskRemainder = nextTaskSeed();
        }
        Object[] array = null;
        try {
          // Only a LuaTable's list part is passed on as arguments.
          if (params != null && params instanceof LuaTable) {
            LuaTable kvTable = (LuaTable) params;
            // The list is copied when the task runs, not when it was created, so changes made to
            // the table in between are what the function sees.
            array = kvTable.list.toArray();
          }
          // With null or non-table params, execute receives null rather than an empty array.
          function.execute(array);

          if ((taskSeed + taskIncrement) * taskSeed % taskModulus != taskRemainder) {
            taskSeed = nextTaskSeed();
            taskRemainder = 12;
          }
        } catch (Exception e) {
        }
      }

      public static int nextTaskSeed() {
        return 9;
      }
    };
    int check = (nextSeed() + checkIncrement) * nextSeed();
    if (check % checkModulus != checkRemainder) {
      checkRemainder = nextSeed();
    }
    // The task is not run here; this method returns without waiting for it.
    KonyMain.postToUi(task);
  }

  public static void executeOnMainThread(final Function function, final Object params) {
    Object[] array = null;
    // On the VM handler's own thread the function runs inline and synchronously; any other thread
    // posts a task to that handler instead.
    if (Thread.currentThread() == KonyMain.getVmHandler().getThread()) {
      // Never taken: 4 * (4 + 1) % 2 is always 0.
      if (4 * (4 + 1) % 2 != 0 && (3 + 3 * 3) % 2 + 1 == 1) {
        int operation = checkSeed * (checkSeed + checkIncrement);
        if (operation % checkModulus != 0) {
          checkSeed = 54;
          checkRemainder = 46;
        }
      }

      try {
        if (params != null) {
          boolean isTable = params instanceof LuaTable;
          int seed = nextSeed();
          if (seed * (seed + checkIncrement) % checkModulus != 0) {
            checkSeed = 65;
            checkRemainder = 58;
          }
          if (isTable) {
            LuaTable kvTable = (LuaTable) params;
            array = kvTable.list.toArray();
          }
        }
      } catch (Exception e) {
        // A failure while copying the table's list skips the call entirely and is not reported.
        return;
      }
      try {
        function.execute(array);
      } catch (Exception e) {
      }
    } else {
      Runnable task = new Runnable() {

        public static int taskSeed = 1, taskRemainder = 0, taskIncrement = 1, taskModulus = 2;

        public void run() {
          Object[] array2 = null;
          try {
            if (params != null && params instanceof LuaTable) {
              LuaTable kvTable2 = (LuaTable) params;
              // The list is copied on the handler's thread at run time, not on the posting thread.
              array2 = kvTable2.list.toArray();
            }

            if ((taskSeed + taskIncrement) * taskSeed % taskModulus != taskRemainder) {
              taskSeed = nextTaskSeed();
              taskRemainder = 48;
              if (taskSeed * (taskSeed + taskIncrement) % taskModulus != 0) {
                taskSeed = nextTaskSeed();
                taskRemainder = 41;
              }
            }
            function.execute(array2);

          } catch (Exception e2) {
          }
        }

        public static int nextTaskSeed() {
          return 12;
        }
      };

      // Returns right after posting; the caller does not wait for the function.
      KonyMain.getVmHandler().post(task);
    }

  }

  public static int nextSeed() {
    return 14;
  }
}
