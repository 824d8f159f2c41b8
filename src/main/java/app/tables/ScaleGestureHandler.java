/*
 * Turns pinch gestures from a ScaleGestureDetector into Lua-table events posted to the UI handler.
 * Each callback builds a table holding gesture type 6, the setup parameters, the focus point, the
 * widget size, a state (1 began, 2 changed, 3 ended) and a scale. It then sends a message whose
 * obj is the registered scale handler, together with the widget, that table and optional extra
 * data, and it reports an analytics event tagged with eventId. onScaleBegin records initialSpan,
 * which the later callbacks divide by. The scaling flag limits non-continuous gestures to one
 * change event each.
 */
package app.tables;

import android.os.Bundle;
import android.os.Message;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.HashMap;

public class ScaleGestureHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public static final String TAG = "ScaleGestureListenerUtil";

    /**
     * Keyed by gesture type; only the GESTURE_TYPE_SCALE entry is read, and a null value there
     * turns every callback into a no-op.
     */
    public HashMap<Integer, Object> gestureHandlers = new HashMap<Integer, Object>();

    /**
     * The value under the scale key is cast to LuaTable in onScale, so it must be a table or
     * absent.
     */
    public HashMap<Integer, Object> gestureParams = new HashMap<Integer, Object>();

    public static final Integer GESTURE_TYPE_SCALE = 6;

    private final int STATE_BEGAN = 1;

    private final int STATE_CHANGED = 2;

    private final int STATE_ENDED = 3;

    /**
     * Must be set, through setWidget or copy, before any callback runs, because each callback
     * reads its view size.
     */
    private LuaWidget widget = null;

    private DataProvider dataProvider;

    public int eventId = 0;

    public boolean scaling = false;

    /**
     * Example: a span of 200 at begin and a current span of 300 give a scale of 1.5. A zero span
     * makes the float division yield Infinity or NaN.
     */
    public float initialSpan;

    public ScaleGestureHandler(int eventId2) {
        this.eventId = eventId2;
    }

    public interface DataProvider {
        Serializable getExtraData();
    }

    /**
     * The two maps are copied as new HashMaps, so adding or removing keys on the copy leaves this
     * instance alone, while the stored values are shared. dataProvider, scaling and initialSpan
     * are not carried over.
     */
    public ScaleGestureHandler copy(PageItem item) {
        ScaleGestureHandler target = new ScaleGestureHandler(this.eventId);
        target.gestureHandlers = new HashMap<Integer, Object>(this.gestureHandlers);
        target.gestureParams = new HashMap<Integer, Object>(this.gestureParams);
        target.widget = item;
        return target;
    }

    public void setWidget(LuaWidget luaWidget) {
        this.widget = luaWidget;
    }

    public void setDataProvider(DataProvider dataProvider2) {
        this.dataProvider = dataProvider2;
    }

    public boolean onScale(ScaleGestureDetector detector) {
        // Returning false leaves the event unhandled, so the detector keeps accumulating movement.
        if (this.gestureHandlers.get(GESTURE_TYPE_SCALE) == null) {
            return false;
        }
        LuaTable gesturesetUpParams = null;
        Boolean isContinuousEvent = null;
        if (this.gestureParams.get(GESTURE_TYPE_SCALE) != null) {
            gesturesetUpParams = (LuaTable) this.gestureParams.get(GESTURE_TYPE_SCALE);
            // continuousEvents is cast to Boolean, so any non-nil value must be a Boolean.
            if (gesturesetUpParams.getTable("continuousEvents") != LuaNil.nil) {
                isContinuousEvent = (Boolean) gesturesetUpParams.getTable("continuousEvents");
            }
        }
        // without continuous events only the first scale update of a gesture is reported
        if (isContinuousEvent == null || !isContinuousEvent.booleanValue()) {
            // Later updates in the same gesture are still reported to the detector as handled, but
            // nothing is posted for them.
            if (this.scaling) {
                return true;
            }
            this.scaling = true;
        }
        LuaTable targetTable = new LuaTable();
        targetTable.setTable("gestureType", Double.valueOf(6.0d));
        targetTable.setTable("gesturesetUpParams", gesturesetUpParams);
        targetTable.setTable("gestureX", Double.valueOf((double) detector.getFocusX()));
        targetTable.setTable("gestureY", Double.valueOf((double) detector.getFocusY()));
        View widgetView = this.widget.getWidget();
        targetTable.setTable("widgetWidth", Double.valueOf((double) widgetView.getWidth()));
        targetTable.setTable("widgetHeight", Double.valueOf((double) widgetView.getHeight()));
        targetTable.setTable("gestureState", Double.valueOf((double) this.STATE_CHANGED));
        // The scale is measured against the span recorded at begin, not frame to frame, so it
        // stays cumulative for the whole gesture.
        targetTable.setTable("scale", Double.valueOf((double) (detector.getCurrentSpan() / this.initialSpan)));
        Serializable extraData = null;
        if (this.dataProvider != null) {
            extraData = this.dataProvider.getExtraData();
        }
        // what = 1 together with the handler object tells the UI handler which callback to run;
        // the bundle keys key0 to key2 carry widget, event table and extra data.
        Message gestureHandlerMessage = Message.obtain();
        gestureHandlerMessage.what = 1;
        gestureHandlerMessage.obj = this.gestureHandlers.get(GESTURE_TYPE_SCALE);
        Bundle args = new Bundle(1);
        args.putSerializable("key0", this.widget);
        args.putSerializable("key1", targetTable);
        args.putSerializable("key2", extraData);
        gestureHandlerMessage.setData(args);
        KonyMain.getUiHandler().sendMessage(gestureHandlerMessage);
        // The analytics name joins the phase with eventId, for example SCALE_5 when eventId is 5.
        this.widget.reportAnalyticsEvent("Gesture", "SCALE_" + this.eventId);
        return true;
    }

    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning false makes the detector stop recognizing this gesture, so no onScale or
        // onScaleEnd follows for it.
        if (this.gestureHandlers.get(GESTURE_TYPE_SCALE) == null) {
            return false;
        }
        LuaTable targetTable = new LuaTable();
        targetTable.setTable("gestureType", Double.valueOf(6.0d));
        Object setupParams = this.gestureParams.get(GESTURE_TYPE_SCALE);
        if (setupParams != null || setupParams != LuaNil.nil) {
            targetTable.setTable("gesturesetUpParams", setupParams);
        }
        targetTable.setTable("gestureX", Double.valueOf((double) detector.getFocusX()));
        targetTable.setTable("gestureY", Double.valueOf((double) detector.getFocusY()));
        View widgetView = this.widget.getWidget();
        targetTable.setTable("widgetWidth", Double.valueOf((double) widgetView.getWidth()));
        targetTable.setTable("widgetHeight", Double.valueOf((double) widgetView.getHeight()));
        targetTable.setTable("gestureState", Double.valueOf((double) this.STATE_BEGAN));
        // Stored before any change event of the gesture, giving onScale and onScaleEnd their
        // divisor.
        this.initialSpan = detector.getCurrentSpan();
        // Unlike the other phases, the began event reports the detector's per-step scale factor
        // rather than a ratio to initialSpan.
        targetTable.setTable("scale", Double.valueOf((double) detector.getScaleFactor()));
        Serializable extraData = null;
        if (this.dataProvider != null) {
            extraData = this.dataProvider.getExtraData();
        }
        Message gestureHandlerMessage = Message.obtain();
        gestureHandlerMessage.what = 1;
        gestureHandlerMessage.obj = this.gestureHandlers.get(GESTURE_TYPE_SCALE);
        Bundle args = new Bundle(1);
        args.putSerializable("key0", this.widget);
        args.putSerializable("key1", targetTable);
        args.putSerializable("key2", extraData);
        gestureHandlerMessage.setData(args);
        KonyMain.getUiHandler().sendMessage(gestureHandlerMessage);
        this.widget.reportAnalyticsEvent("Gesture", "SCALEBEGIN_" + this.eventId);
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
        // Without a registered handler nothing is posted and scaling keeps its current value.
        if (this.gestureHandlers.get(GESTURE_TYPE_SCALE) != null) {
            LuaTable targetTable = new LuaTable();
            targetTable.setTable("gestureType", Double.valueOf(6.0d));
            Object setupParams = this.gestureParams.get(GESTURE_TYPE_SCALE);
            if (setupParams != null || setupParams != LuaNil.nil) {
                targetTable.setTable("gesturesetUpParams", setupParams);
            }
            targetTable.setTable("gestureX", Double.valueOf((double) detector.getFocusX()));
            targetTable.setTable("gestureY", Double.valueOf((double) detector.getFocusY()));
            View widgetView = this.widget.getWidget();
            targetTable.setTable("widgetWidth", Double.valueOf((double) widgetView.getWidth()));
            targetTable.setTable("widgetHeight", Double.valueOf((double) widgetView.getHeight()));
            targetTable.setTable("gestureState", Double.valueOf((double) this.STATE_ENDED));
            targetTable.setTable("scale", Double.valueOf((double) (detector.getCurrentSpan() / this.initialSpan)));
            Serializable extraData = null;
            if (this.dataProvider != null) {
                extraData = this.dataProvider.getExtraData();
            }
            Message gestureHandlerMessage = Message.obtain();
            gestureHandlerMessage.what = 1;
            gestureHandlerMessage.obj = this.gestureHandlers.get(GESTURE_TYPE_SCALE);
            Bundle args = new Bundle(1);
            args.putSerializable("key0", this.widget);
            args.putSerializable("key1", targetTable);
            args.putSerializable("key2", extraData);
            gestureHandlerMessage.setData(args);
            KonyMain.getUiHandler().sendMessage(gestureHandlerMessage);
            this.widget.reportAnalyticsEvent("Gesture", "SCALEEND_" + this.eventId);
            // Cleared only after the end event is posted, so the first update of the next gesture
            // is reported again.
            this.scaling = false;
        }
    }
}
