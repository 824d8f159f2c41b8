package app.tables;

import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

/**
 * Timers for scripts: schedule(id, callback, seconds, repeat) runs the callback on the script
 * thread after the delay, again after each delay while repeat is true, until cancel(id). The live
 * timers are kept in CryptoLibrary.tasks by id.
 */
public class TimerLibrary implements Library {
    public static final String[] methodNames = {"schedule", "cancel"};

    public TimerLibrary() {
    }

    @Override
    public Object[] execute(int methodIndex, Object[] params) {
        // Indexes follow methodNames: 0 is schedule, 1 is cancel. Any other index returns null, as
        // both methods do.
        switch (methodIndex) {
            case 0:
                schedule(params);
                return null;
            case 1:
                cancel(params);
                return null;
        }
        return null;
    }

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public String getNameSpace() {
        return "timer";
    }

    private void schedule(Object[] params) {
        if (params == null || params.length < 4) {
            // Code 100 is for a wrong argument count, 101 for a wrong type.
            throw new LuaError(100, "Error", "Invalid number of arguments to timer.schedule()");
        }
        // The delay must be a Double, that is, a Lua number.
        if (!(params[0] instanceof String) || !(params[1] instanceof Function)
                || !(params[2] instanceof Double) || !(params[3] instanceof Boolean)) {
            throw new LuaError(101, "Error", "Invalid type of parameters to timer.schedule()");
        }
        String id = (String) params[0];
        // An id that is still live is replaced: its timer is cancelled first.
        ProgressTask old = (ProgressTask) CryptoLibrary.tasks.remove(id);
        if (old != null) {
            old.cancel();
        }
        ProgressTask task = new ProgressTask();
        task.widgetId = id;
        // Seconds become milliseconds with the fraction truncated: 1.5 gives 1500, and 0.0004
        // gives 0.
        task.delay = (long) (((Double) params[2]).doubleValue() * 1000);
        task.autoRepeat = ((Boolean) params[3]).booleanValue();
        task.setCallback((Function) params[1]);
        // Stored before it is scheduled, so a cancel(id) from then on finds it.
        CryptoLibrary.tasks.put(id, task);
        task.schedule();
    }

    private void cancel(Object[] params) {
        if (params == null || params.length < 1) {
            throw new LuaError(100, "Error", "Invalid number of arguments to timer.cancel()");
        }
        if (!(params[0] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of parameters to timer.cancel()");
        }
        // An id that is not live is ignored.
        ProgressTask task = (ProgressTask) CryptoLibrary.tasks.remove(params[0]);
        if (task != null) {
            task.cancel();
        }
    }
}
