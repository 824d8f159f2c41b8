/*
 * Runs a delayed UI task that, unless cancelled, sends a wrapped script callback to the VM
 * handler, and can repeat itself. schedule captures the handler that run uses, so it must come
 * before run. The wrapper's execute then either reschedules the task or removes it from
 * CryptoLibrary.tasks by widgetId.
 */
package app.tables;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

public class ProgressTask implements Runnable {
  public String widgetId;
  public long delay;
  public CallbackWrapper callback;
  public boolean autoRepeat = false;
  private volatile boolean cancelled = false;
  public HandlerWrapper handler = null;


  @Override
  public void run() {
    // Holding the task's lock makes the cancelled check and the send atomic with respect to
    // cancel, so no message goes out once cancel has returned.
    synchronized (this) {
      if (!cancelled) {
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = callback;
        Bundle data = new Bundle(2);
        data.putSerializable("hideProgress", Boolean.valueOf(true));
        data.putSerializable("keepVKBOpen", Boolean.valueOf(true));
        msg.setData(data);
        handler.sendMessage(msg);
      }
    }
  }

  public void schedule() {
    handler = KonyMain.getVmHandler();
    KonyMain.postToUiDelayed(this, widgetId, delay);
  }

  public synchronized void cancel() {
    KonyMain.removeFromUi(this, widgetId);
    cancelled = true;
  }

  public synchronized void setCallback(Function callback) {
    if (callback != null) {
      // Wrapping the callback lets its completion drive the repetition or removal of this task.
      this.callback = new CallbackWrapper(callback);
    } else
      this.callback = null;
  }

  public static boolean isCancelled(ProgressTask task) {
    return task.cancelled;
  }

  private class CallbackWrapper extends Function {
    private Function callBack;

    public CallbackWrapper(Function callback) {
      this.callBack = callback;
    }

    @Override
    public synchronized Object[] execute(Object[] arg) throws Exception {
      callBack.execute(arg);
      // The task repeats only after the callback has run, so each cycle waits another full delay
      // from the callback's completion.
      if (autoRepeat && !isCancelled(ProgressTask.this)) {
        ProgressTask.this.schedule();
      } else {
          CryptoLibrary.tasks.remove(ProgressTask.this.widgetId);
      }
      return null;
    }
  }

}
