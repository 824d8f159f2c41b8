/*
 * Pooled, reusable task that shows one property value on a widget. obtain fills a pooled or new
 * instance, and run applies the value and then returns the task to the pool.
 */
package app.tables;

import com.solvavo.api.ui.LuaWidget;

public class WidgetTask extends ObjectPool.Poolable
{

    public LuaWidget widget;
    public Object key;
    public Object value;
    private static final ObjectPool pool = new ObjectPool();

    private WidgetTask()
    {
    }

    /**
     * All three fields are overwritten, so values left from an earlier use never leak through.
     */
    public static WidgetTask obtain(LuaWidget widget, Object key, Object value)
    {
        WidgetTask widgettask = (WidgetTask)pool.acquire();
        if(widgettask == null)
            widgettask = new WidgetTask();
        widgettask.widget = widget;
        widgettask.key = key;
        widgettask.value = value;
        return widgettask;
    }

    /**
     * After this returns, obtain may hand the task out again, so callers must not run or read it a
     * second time.
     */
    public void run()
    {
        widget.showProperty(key, value);
        // hand this task back to the pool for reuse
        pool.release(this);
    }

    @Override
    public void clear()
    {
        key = null;
        value = null;
        widget = null;
    }
}
