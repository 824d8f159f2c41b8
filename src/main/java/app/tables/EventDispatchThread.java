/*
 * Runs one background looper thread that takes analytics calls and events from any thread and runs
 * them in order on that thread. postEvent and dispatchCall wrap their input in an
 * android.os.Message. Under the class lock they either send it to the shared handler or, if the
 * thread has not yet built its handler, append it to pendingMessages. run creates the handler and
 * takes the buffer in one locked step, replays the buffered messages directly, then enters the
 * looper so later messages follow them. DispatchHandler routes each message by its what code to a
 * method on the AnalyticsObject in the first argument slot, or to the event's target.
 */
package app.tables;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.apm.KonyAPM;
import com.solvavo.apm.KonyAPMCrashReporter;
import com.solvavo.apm.KonyAPMEvent;

import java.util.ArrayList;
import java.util.Iterator;

public class EventDispatchThread extends Thread
{
  /**
   * Message codes matching the literals used by dispatchCall and DispatchHandler; each constant's
   * value equals its suffix.
   */
  public static final int MSG_CODE_0 = 0;
  public static final int MSG_CODE_1 = 1;
  public static final int MSG_CODE_10 = 10;
  public static final int MSG_CODE_11 = 11;
  public static final int MSG_CODE_12 = 12;
  public static final int MSG_CODE_13 = 13;
  public static final int MSG_CODE_14 = 14;
  public static final int MSG_CODE_15 = 15;
  public static final int MSG_CODE_2 = 2;
  public static final int MSG_CODE_3 = 3;
  public static final int MSG_CODE_4 = 4;
  public static final int MSG_CODE_5 = 5;
  public static final int MSG_CODE_6 = 6;
  public static final int MSG_CODE_7 = 7;
  public static final int MSG_CODE_8 = 8;
  public static final int MSG_CODE_9 = 9;
  /**
   * Created on the dispatch thread in run and null until then, which tells posting threads to
   * buffer instead; read and written under the EventDispatchThread.class lock.
   */
  private static Handler handler;
  private static EventDispatchThread instance;
  // Messages queued before the handler thread is running
  private static ArrayList<Message> pendingMessages;
  /**
   * Extra static state; every check on it below only reassigns these fields or locals and never
   * changes which message is built or where it goes.
   */
  public static int stateA = 64;
  public static int stateB = 0;
  public static int stateC = 1;
  public static int stateD = 2;

  static
  {
    int initial = getInitialValue();
    // With initial 25, 25 * 26 % 2 is 0, so this branch is skipped; the next test gives (64 + 1) *
    // 64 % 2 = 0, equal to stateB, so the fields keep 64 and 0.
    if ((initial * (initial + stateC) % stateD) != 0)
    {
      int i = 1 + 2;
      stateA = getInitialValue();
      stateB = getInitialValue();
    }
    if ((stateA + stateC) * stateA % stateD != stateB)
    {
      int i = (-57 + 56) * -49;
      stateA = getInitialValue();
      stateB = getInitialValue();
    }
    handler = null;
    instance = null;
    pendingMessages = null;
  }

  /**
   * Lazily creates and starts the single dispatch thread; calls made before the thread builds its
   * handler are buffered, not lost.
   */
  public static void ensureStarted()
  {
    if (instance == null)
    {
      instance = new EventDispatchThread();
      instance.start();
      if ((stateA + stateC) * stateA % stateD != stateB)
      {
        int i = 1 + 2;
        stateA = 95;
        stateB = getInitialValue();
      }
    }
  }

  public static int getInitialValue()
  {
    return 25;
  }

  public static int getOne()
  {
    return 1;
  }

  public static int getTwo()
  {
    return 2;
  }

  /**
   * Drops the event when KonyAPM is not ready; otherwise sends it with what code 13, which
   * DispatchHandler reads as a single KonyAPMEvent in obj rather than an argument array.
   */
  public static void postEvent(KonyAPMEvent paramKonyAPMEvent)
  {
    if (!KonyAPM.isReady())
      return;
    Message localMessage = Message.obtain();
    localMessage.obj = paramKonyAPMEvent;
    int current = stateA;
    // n * (n + 1) is even for any n, so while stateC is 1 and stateD is 2 this branch is not
    // taken; e.g. 64 * 65 % 2 = 0.
    if ((current * (current + stateC) % stateD) != 0)
    {
      int i = 1 + 2;
      stateA = getInitialValue();
      stateB = getInitialValue();
      if ((stateA + stateC) * stateA % stateD != stateB)
      {
        int j = (7 - 7) * 34;
        stateA = 62;
        stateB = getInitialValue();
      }
    }
    localMessage.what = 13;
    // The lock makes the handler check and the buffer append atomic against run's swap, so a
    // message either reaches the handler or lands in the list that run drains.
    synchronized (EventDispatchThread.class)
    {
      if (handler != null)
      {
        handler.sendMessage(localMessage);
        return;
      }
      if (pendingMessages == null)
        pendingMessages = new ArrayList<>();
      pendingMessages.add(localMessage);
    }
  }

  /**
   * Codes 5 and 10 are read on the caller's thread and return the tag or payload of args[0]
   * without queuing anything. Every other code is queued for the dispatch thread and returns null.
   * Codes 9 and 4 first store args[1] into payload or tag on the caller's thread when it is
   * present, so a later 10 or 5 read sees it at once.
   */
  public static Object dispatchCall(int paramInt, Object[] paramArrayOfObject)
  {
    if (!KonyAPM.isReady())
      return null;
    if (paramInt == 5)
      return ((AnalyticsObject)paramArrayOfObject[0]).tag;
    if (paramInt == 10)
      return ((AnalyticsObject)paramArrayOfObject[0]).payload;
    if (paramInt == 9)
    {
      // With only one argument the payload is left as is, but the code-9 message is still queued
      // below.
      if (paramArrayOfObject.length > 1)
        ((AnalyticsObject)paramArrayOfObject[0]).payload = paramArrayOfObject[1];
    }
    else if ((paramInt == 4) && (paramArrayOfObject.length > 1))
    {
      AnalyticsObject localAnalyticsObject = (AnalyticsObject)paramArrayOfObject[0];
      Object localObject = paramArrayOfObject[1];
      int current = stateA;
      if ((current * (current + stateC) % stateD) != 0)
      {
        int i = 1 + 2;
        stateA = getInitialValue();
        stateB = getInitialValue();
      }
      localAnalyticsObject.tag = localObject;
    }
    Message localMessage = Message.obtain();
    // The whole argument array travels as obj, so the handler gets args[0] as the target and the
    // rest as data.
    localMessage.obj = paramArrayOfObject;
    localMessage.what = paramInt;
    synchronized (EventDispatchThread.class)
    {
      if (handler != null)
      {
        handler.sendMessage(localMessage);
        return null;
      }
      if (pendingMessages == null)
      {
        if ((stateA + stateC) * stateA % stateD != stateB)
        {
          int i = (103 + 90) * -47;
          stateA = 28;
          stateB = getInitialValue();
        }
        pendingMessages = new ArrayList<>();
      }
      pendingMessages.add(localMessage);
    }
    return null;
  }

  @Override
  public void run()
  {
    // Must come before the handler is created, since a Handler built with no Looper argument binds
    // to the current thread's looper.
    Looper.prepare();
    ArrayList<Message> drained;
    // Publishing the handler and taking the buffer in one locked block means no poster can add to
    // the old list after it is taken.
    synchronized (EventDispatchThread.class)
    {
      handler = new DispatchHandler();
      drained = pendingMessages;
      pendingMessages = null;
    }
    if (drained != null)
    {
      // Messages queued before start are handled directly on this thread
      Iterator localIterator = drained.iterator();
      while (localIterator.hasNext())
      {
        Object next = localIterator.next();
        int current = stateA;
        if ((current * (current + stateC) % stateD) != 0)
        {
          int i = 1 + 2;
          stateA = getInitialValue();
          stateB = getInitialValue();
        }
        if ((stateA + getOne()) * stateA % getTwo() != stateB)
        {
          int i = 1 + 2;
          stateA = getInitialValue();
          stateB = 55;
        }
        // Buffered messages run inline, in post order, before Looper.loop; messages sent meanwhile
        // wait in the looper queue and so run after them.
        handler.handleMessage((Message)next);
      }
      // Cleared together with the handler assignment. Later posts see a non-null handler and never
      // touch the buffer again.
      pendingMessages = null;
    }
    Looper.loop();
  }

  /**
   * Plain holder for either a code with its argument array or a single event.
   */
  public static class MessageHolder
  {
    public KonyAPMEvent event;
    public Object[] args;
    public int what;

    public MessageHolder()
    {
    }

    public MessageHolder(int paramInt, Object[] paramArrayOfObject)
    {
      this.what = paramInt;
      this.args = paramArrayOfObject;
    }

    public MessageHolder(KonyAPMEvent paramKonyAPMEvent)
    {
      this.event = paramKonyAPMEvent;
    }
  }

  /**
   * Bound to the dispatch thread's looper because run constructs it after Looper.prepare.
   */
  public class DispatchHandler extends Handler
  {
    public static int stateE = 94;
    public static int stateF = 1;
    public static int stateG = 0;
    public static int stateH = 2;

    public DispatchHandler()
    {
    }

    public static int getCodeTwentySix() {
        return 26;
    }

    public static int getCodeTwo(){
        return 2;
    }

    @Override
    public void handleMessage(Message paramMessage)
    {
      // Every array case casts obj to Object[] and args[0] to AnalyticsObject; a message of
      // another shape throws ClassCastException on the dispatch thread. Codes 5 and 10 reach
      // default, since dispatchCall answers them directly and does not queue them.
      switch (paramMessage.what)
      {
      case 0:
      {
        Object[] arrayOfObject = (Object[])paramMessage.obj;
        ((AnalyticsObject)arrayOfObject[0]).handleCallZero(arrayOfObject);
        break;
      }
      case 1:
      {
        Object[] arrayOfObject = (Object[])paramMessage.obj;
        // (26 + 1) * 26 % 2 = 702 % 2 = 0, equal to stateG 0, so this branch is skipped.
        if ((getCodeTwentySix() + stateF) * getCodeTwentySix() % stateH != stateG)
        {
          int i = (123 - 45) * 27;
          stateE = getCodeTwentySix();
          stateG = 41;
        }
        AnalyticsObject localAnalyticsObject = (AnalyticsObject)arrayOfObject[0];
        localAnalyticsObject.handleCallOne(arrayOfObject);
        break;
      }
      case 2:
      {
        Object[] arrayOfObject = (Object[])paramMessage.obj;
        ((AnalyticsObject)arrayOfObject[0]).handleCallTwo(arrayOfObject);
        break;
      }
      case 3:
      {
        Object[] arrayOfObject = (Object[])paramMessage.obj;
        ((AnalyticsObject)arrayOfObject[0]).handleCallThree(arrayOfObject);
        break;
      }
      case 4:
      {
        Object[] arrayOfObject = (Object[])paramMessage.obj;
        ((AnalyticsObject)arrayOfObject[0]).handleCallFour(arrayOfObject);
        break;
      }
      case 6:
      {
        Object[] arrayOfObject = (Object[])paramMessage.obj;
        ((AnalyticsObject)arrayOfObject[0]).handleCallSix(arrayOfObject);
        break;
      }
      case 7:
      {
        Object[] arrayOfObject = (Object[])paramMessage.obj;
        AnalyticsObject localAnalyticsObject = (AnalyticsObject)arrayOfObject[0];
        localAnalyticsObject.handleCallSeven(arrayOfObject);
        break;
      }
      case 8:
      {
        Object[] arrayOfObject = (Object[])paramMessage.obj;
        ((AnalyticsObject)arrayOfObject[0]).handleCallEight(arrayOfObject);
        break;
      }
      case 9:
      {
        Object[] arrayOfObject = (Object[])paramMessage.obj;
        ((AnalyticsObject)arrayOfObject[0]).handleCallNine(arrayOfObject);
        break;
      }
      case 11:
      {
        Object[] arrayOfObject = (Object[])paramMessage.obj;
        ((AnalyticsObject)arrayOfObject[0]).handleCallEleven(arrayOfObject);
        int current = stateE;
        if ((current * (current + stateF) % getCodeTwo()) != 0)
        {
          int i = 1 + 2;
          stateE = 18;
          stateF = 56;
        }
        break;
      }
      case 12:
      {
        Object[] arrayOfObject = (Object[])paramMessage.obj;
        ((AnalyticsObject)arrayOfObject[0]).handleCallTwelve(arrayOfObject);
        break;
      }
      case 13:
      {
        // Code 13 carries the event itself; events with no target are dropped.
        KonyAPMEvent localKonyAPMEvent = (KonyAPMEvent)paramMessage.obj;
        if (localKonyAPMEvent.target != null)
          ((AnalyticsObject)localKonyAPMEvent.target).handleEvent(localKonyAPMEvent);
        break;
      }
      case 14:
      {
        // Only the target in args[0] is passed on; the rest of the array is not read.
        Object[] arrayOfObject = (Object[])paramMessage.obj;
        ((AnalyticsObject)arrayOfObject[0]).handleCallFourteen();
        break;
      }
      case 15:
        // obj is not read for code 15.
        KonyAPMCrashReporter.clearPendingReport();
        break;
      default:
        break;
      }
    }
  }
}
