/*
 * Tracks a widget's child widgets and the gesture handlers registered on it, and leaves the
 * platform hooks to subclasses. addGesture stores a new listener and detector in gestureSlots or
 * multiTouchSlots and returns a "fingers-slot-type" id. removeGesture parses that id to drop the
 * callback, and it dismantles the slot once the slot is empty. The detector hooks run only while
 * viewState is VIEW_BUILT, and the child walks recurse through nested PageItem children.
 */
package app.tables;

import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class PageItem extends LuaWidget
{
	public static final String DEFAULT_UNIT_SIZE_KEY = "defaultUnitSize";
	
	public ArrayList<LuaWidget> children = new ArrayList<LuaWidget>();
    public ArrayList<LuaWidget> secondaryChildren = new ArrayList<LuaWidget>();
    public boolean interceptTouches = false;
	
	/**
	 * These are boxed Integers, so comparisons against int values unbox them. A single tap is
	 * stored under TYPE_TAP - 1, which is key 0, and a multi-tap under TYPE_TAP, which is key 1.
	 */
	public static final Integer TYPE_TAP = 1;
	public static final Integer TYPE_SWIPE = 2;
	public static final Integer TYPE_PAN = 3;
	public static final Integer TYPE_PINCH = 4;
	public static final Integer TYPE_LONG_PRESS = 5;
	public static final Integer TYPE_MULTI_FINGER = 6;
	
    /**
     *  Holds user defined data
     */
    private Object userData = null;
    
    /**
     *  Sets the user defined data
     */
    public void setUserData(Object userData)
    {
        this.userData = userData;
    }
    
    /**
     *  Returns the user defined data
     */
    public Object getUserData()
    {
        return userData;
    }
    
	/** default constructor */
	public PageItem(){
	}
	
	/** constructor with LuaTable */
	public PageItem(LuaTable widgetTableInstance, Hashtable properties) {
		super(widgetTableInstance, properties);
	}
	
	/** constructor with widgetId */
	public PageItem(int widgetID, int refID, boolean Create_Table) {
		super(widgetID, refID, Create_Table);
	}
    
	/** constructor with widgetId */
	public PageItem(int widgetID, int refID, float version, boolean Create_Table) {
		super(widgetID, refID, version, Create_Table);
	}
    
	/**
	 * Clears the entry named by each child's ID in the given parent's table, depth-first through
	 * nested PageItem children, so one call unbinds the whole subtree. A null children list ends
	 * the call without change.
	 */
	public void unbindChildren(LuaWidget parent)
	{
        if(children == null)
        {
            return;
        }
		int size = children.size();
		for(int i = 0; i < size; ++i)
		{
            LuaWidget child = children.get(i);
            parent.setTable(child.getID(), null);
            if(child instanceof PageItem)
            {
                ((PageItem) child).unbindChildren(parent);
            }
		}
	}
	
	abstract public void onGestureBound(Object target, Object options);
	abstract public void onGestureUnbound(Object target);
	abstract public LuaWidget findGestureTarget(LuaWidget target);
	abstract public void dispatchGesture(Object[] params, boolean active);
	
	synchronized public void registerTarget(final Object target, final Object options)
	{
		if(target == null || target == LuaNil.nil || !(target instanceof LuaWidget) )
		{
			return;
		}
		// Unbinding first means a repeated registration replaces the earlier binding instead of
		// stacking on it. The target's entry under bЯЯЯ042FЯ042FЯ is then reset to nil.
		onGestureUnbound(target);
		((LuaTable)target).setTable(bЯЯЯ042FЯ042FЯ, LuaNil.nil);
        if(viewState == VIEW_BUILT)
        {
            // Binding happens later on the UI thread. viewState is tested again inside the
            // Runnable because the view may leave VIEW_BUILT between posting and running.
            KonyMain.postToUi(new Runnable() {
				@Override
				public void run() {
                    if(viewState == VIEW_BUILT)
                    {
                        onGestureBound(target, options);
                    }
				}
			});
		}
	}
	
	public static final int MODE_ENABLED = 100;
	public static final int MODE_EXCLUSIVE = 101;
	
	/**
	 * The default value 0 is neither enabled nor exclusive, so isInteractive returns false until
	 * setMode is called.
	 */
	public int mode;
	
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	public boolean isInteractive()
	{
		return mode == MODE_EXCLUSIVE || mode == MODE_ENABLED;
	}
	
	public boolean isExclusive()
	{
		return mode == MODE_EXCLUSIVE;
	}
	
	public int getPriority() {
		return 0;
	}
	
	public void onAttachContainer(ViewGroup view) {
	}
	abstract public void onTapDetector(GestureDetector detector, int mode);
	abstract public void onSwipeDetector(GestureDetector detector, int mode);
	abstract public void onScaleBegin(ScaleGestureDetector detector, int mode);
	abstract public void onScaleEnd(ScaleGestureDetector detector, int mode);
	
	
	/**
	 * Returns the unit flag for the widget's "defaultUnitSize" setting
	 */
	public long getDefaultUnitSize()
	{
		// Coerces the "defaultUnitSize" entry and compares it case-insensitively with "%", "dp"
		// and "px" to pick a unit flag, so "DP" matches "dp". Nil or any other string keeps
		// FlexLayout.FlexValue.defaultUnit.
		Object table = super.getTable("defaultUnitSize");
		long defaultHandlingUnit = FlexLayout.FlexValue.defaultUnit;
		
		Object type = CommonUtil.coerceValue(table, 2);
		if(type != LuaNil.nil && type != null)
		{
			if(((String) type).equalsIgnoreCase("%"))
			{
				defaultHandlingUnit = 536870912L;
			}
			else if(((String) type).equalsIgnoreCase("dp"))
			{
				defaultHandlingUnit = 268435456L;
			}
			else if(((String) type).equalsIgnoreCase("px"))
			{
				defaultHandlingUnit = 805306368L;
			}
		}
		
		return defaultHandlingUnit;
	}
	
	/* GESTURES */
	public SparseArray<SparseArray<TouchHandler>> gestureSlots = new SparseArray<SparseArray<TouchHandler>>();
	/**
	 * Both maps are two-level: the outer key is the finger count and the inner key is a slot
	 * index. A gesture id's first two fields are exactly these keys.
	 */
	public SparseArray<SparseArray<ScaleGestureHelper>> multiTouchSlots = new SparseArray<SparseArray<ScaleGestureHelper>>();
	
	/**
	 * Remove a gesture from the widget
	 * 
	 * @param gestureId the id returned by addGesture
	 */
	public void removeGesture(Object gestureId) {
		String[] flurry;
		// The id must split into exactly three fields; any other count is ignored. A type field of
		// "3.0" parses to 3, and a non-numeric field throws NumberFormatException.
		if((flurry = gestureId.toString().split("-")).length != 3) return;
		
		int handlerKey = Integer.parseInt(flurry[0]);//fingers
		int handlerValue = Integer.parseInt(flurry[1]);//iterator location
		int handlerType = (int) Double.parseDouble(flurry[2].toString());//gesturetype
		
		if(handlerType == TYPE_MULTI_FINGER)
		{
			SparseArray<ScaleGestureHelper> x = multiTouchSlots.get(handlerKey);
			if(x==null)
				return;
			ScaleGestureHelper listener = x.get(handlerValue);
			if(listener==null)
				return;
			
			ScaleGestureHandler handler = listener.listener;
			if(handler==null)
				return;
			
			if(handler.gestureHandlers.get(handlerType) != null)
			{
				handler.gestureHandlers.remove(handlerType);
				handler.gestureParams.remove(handlerType);
			}
			
			// With no callbacks left, onScaleEnd gets the detector only if the view is built. The
			// slot is then cleared and removed, and the finger-count bucket is dropped once it is
			// empty.
			if(handler.gestureHandlers.isEmpty())
			{
				if(viewState == VIEW_BUILT)
				{
					onScaleEnd(listener.detector, handlerKey);
				}
				listener.detector = null;
				listener.listener = null;
                if(multiTouchSlots.indexOfKey(handlerKey) >= 0)
                {
                    multiTouchSlots.get(handlerKey).remove(handlerValue);
                    if(multiTouchSlots.get(handlerKey).size() == 0)
                    {
                        multiTouchSlots.remove(handlerKey);
                    }
                }
			}
		}
		else
		{
			SparseArray<TouchHandler> v = gestureSlots.get(handlerKey);
			if( v == null ) return;
			TouchHandler t = v.get(handlerValue);
			if(t == null) return;				
			
			GestureListener handler = t.listener;
			if(handler == null) return;
			
			// Single taps live under key 0, so this branch removes that key. It applies only when
			// gestureId itself is a Double and the parsed type is 1.
			if(gestureId instanceof Double && handlerType == 1 && handler.callbacks.get(handlerType-1) != null) {
				handler.callbacks.remove(handlerType - 1);
				handler.options.remove(handlerType - 1);
			}
			
			// The null check plus reset means the tracker is recycled at most once.
			if(handlerType == TYPE_PINCH && handler.velocityTracker != null)
			{
				handler.velocityTracker.recycle();
				handler.velocityTracker = null;
			}
			
			if(handler.callbacks.get(handlerType) != null) {
				handler.callbacks.remove(handlerType);
				handler.options.remove(handlerType);
			}
			
			// This is the same teardown as the multi-finger branch, but it calls onSwipeDetector.
			// A listener built by addGesture holds at most one callback, so removing it empties
			// the listener.
			if(handler.callbacks.isEmpty())
			{
				if(viewState == VIEW_BUILT)
				{
					onSwipeDetector(t.gestureDetector, handlerKey);
				}
				t.gestureDetector = null;
				t.listener = null;
                if(gestureSlots.indexOfKey(handlerKey) >= 0)
                {
                    // Slot indexes are one past the highest index in the bucket at insert time,
                    // so a later add never reuses an index that is still occupied.
                    gestureSlots.get(handlerKey).remove(handlerValue);
                    if(gestureSlots.get(handlerKey).size() == 0)
                    {
                        gestureSlots.remove(handlerKey);
                    }
                }
			}
		}
	}
	
	/**
	 * Add a gesture with the associated callback for the specified gesture type
	 * 
	 * @param gestureType one of the TYPE_ constants
	 * @param Params Optional param given for specific gesture types
	 * @param handler Callback function that will be invoked when the gesture occurs
	 * @return gestureId Unique Identifier for the added gesture
	 */
	public String addGesture(int gestureType, Object Params, Object handler)
	{
		String gestureId = null;
		if(gestureType == TYPE_MULTI_FINGER)
		{
			// The finger count defaults to 1. A "fingers" number in Params is truncated to an int,
			// so 2.7 gives 2.
			int numberFingers = 1;
			if (Params != LuaNil.nil) {
				Object options = ((LuaTable)Params).getTable("fingers");
				if (options != LuaNil.nil) {
					numberFingers = ((Double) options).intValue();
				}
			}

			ScaleGestureHelper sgh = null;

			ScaleGestureHandler listener = new ScaleGestureHandler(numberFingers);
			listener.setWidget(this);
			sgh = new ScaleGestureHelper(numberFingers, listener);
			
			SparseArray<ScaleGestureHelper> helper = null;
			
			if(multiTouchSlots.indexOfKey(numberFingers) < 0)
			{
				helper = new SparseArray<ScaleGestureHelper>();
			}
			else
			{
				helper = multiTouchSlots.get(numberFingers);
			}			
			
			
			// SparseArray keeps keys sorted, so keyAt(size - 1) is the largest key. An empty
			// bucket gives 0, keys {0, 1} give 2, and keys {1} left after slot 0 was removed also
			// give 2.
			int insertPoint = helper.size() == 0 ? 0 : helper.keyAt(helper.size() - 1) + 1;
			
			helper.put(insertPoint, sgh);
			multiTouchSlots.put(numberFingers, helper);
			
			if(viewState == VIEW_BUILT)
			{
				onScaleBegin(sgh.detector, sgh.mode);
			}
			ScaleGestureHandler handlerListener = sgh.listener;
			handlerListener.gestureHandlers.put(new Integer(gestureType), handler);
			handlerListener.gestureParams.put(new Integer(gestureType), Params);
		
			// removeGesture splits this id on "-", so the type key's string must contain no hyphen
			// for the id to keep three fields.
			gestureId = numberFingers + "-" + insertPoint + "-" + ScaleGestureHandler.GESTURE_TYPE_SCALE.toString();
		}
		else
		{
			int numberFingers = 1;
			if (Params != LuaNil.nil) {
				Object options = ((LuaTable)Params).getTable("fingers");
				if (options != LuaNil.nil) {
					numberFingers = ((Double) options).intValue();
				}
			}
			
			TouchHandler touchhandler = null;
			GestureListener handlerListener = null;
				
			GestureListener listener = new GestureListener(numberFingers);
			listener.setWidget(this);
			touchhandler = new TouchHandler(numberFingers, listener);
			
			SparseArray<TouchHandler> helper = null;
			
			if(gestureSlots.indexOfKey(numberFingers) < 0)
			{
				helper = new SparseArray<TouchHandler>();
			}
			else
			{
				helper = gestureSlots.get(numberFingers);
			}			
			
			
			int insertPoint = helper.size() == 0 ? 0 : helper.keyAt(helper.size() - 1) + 1;
			
			helper.put(insertPoint, touchhandler);
			gestureSlots.put(numberFingers, helper);
			
			if(viewState == VIEW_BUILT)
			{
				onTapDetector(touchhandler.gestureDetector, touchhandler.mode);
			}
			handlerListener = touchhandler.listener;
			
			// Taps default to 1. A "taps" value of 1 stores the callback under key 0 with the
			// single-tap id, and any other count stores it under key 1 with the multi-tap id.
			if (gestureType == TYPE_TAP) {
				int taps = 1;
	
				if (Params != LuaNil.nil) {
					Object options = ((LuaTable)Params).getTable("taps");
					if (options != LuaNil.nil) {
						taps = ((Double) options).intValue();
					}
				}
	
				if (taps == 1) {
					handlerListener.callbacks.put(new Integer(gestureType - 1), handler);
					handlerListener.options.put(new Integer(gestureType - 1), Params);
					
					gestureId = numberFingers + "-" + insertPoint + "-" + GestureListener.TAP_SINGLE_KEY.toString();
				} else {
					handlerListener.callbacks.put(new Integer(gestureType), handler);
					handlerListener.options.put(new Integer(gestureType), Params);

					gestureId = numberFingers + "-" + insertPoint + "-" + GestureListener.TAP_MULTI_KEY.toString();
				}
			} else if(gestureType == TYPE_SWIPE) {
				
				if (Params != LuaNil.nil) {
					Object options = ((LuaTable)Params).getTable("swipedistance");
					if (options != LuaNil.nil) {
						handlerListener.setSwipeDistance(((Double)options).intValue());
					}
					
					options = ((LuaTable)Params).getTable("swipevelocity");
					if (options != LuaNil.nil) {
						handlerListener.setSwipeVelocity(((Double)options).intValue());
					}
				}
				
				handlerListener.callbacks.put(new Integer(gestureType), handler);
				handlerListener.options.put(new Integer(gestureType), Params);
				
				gestureId = numberFingers + "-" + insertPoint + "-" + GestureListener.SWIPE_KEY.toString();
			} else if(gestureType == TYPE_PAN) {
				handlerListener.callbacks.put(new Integer(gestureType), handler);
				handlerListener.options.put(new Integer(gestureType), Params);
				
				gestureId = numberFingers + "-" + insertPoint + "-" + GestureListener.PAN_KEY.toString();
			} else if(gestureType == TYPE_PINCH) {
				handlerListener.callbacks.put(new Integer(gestureType), handler);
				handlerListener.options.put(new Integer(gestureType), Params);
				
				gestureId = numberFingers + "-" + insertPoint + "-" + GestureListener.PINCH_KEY.toString();
			}
		}

		// Stays null for a gestureType outside the known types, even though a slot was already
		// added for it.
		return gestureId;
	}
	
	/**
	 * Passes create to every child first, using the PageItem override for nested items, and then
	 * runs the inherited implementation for this widget.
	 */
	@Override
	public void bе0435е04350435е04350435(boolean create) {
		int size = children.size();
		if (size > 0) {
			for(int i = 0; i < size; ++i)
			{
				LuaWidget child = children.get(i);
				if(child instanceof PageItem)
				{
					((PageItem)child).bе0435е04350435е04350435(create);
				}
				else
				{
					child.bе0435е04350435е04350435(create);
				}
			}
		}
		super.bе0435е04350435е04350435(create);
	}
	
	/**
	 * Returns true when this widget or any descendant has an animation handler, and stops at the
	 * first one found. A child that is not a PageItem is checked only by itself.
	 */
	public boolean hasActiveGesture()
	{
		if(getAnimationHandler() != null)
		{
			return true;
		}
		int size = children.size();
		for(int i = 0; i < size; ++i)
		{
			LuaWidget child = children.get(i);
			if(child instanceof PageItem)
			{
				if(((PageItem)child).hasActiveGesture())
				{
					return true;
				}
			}
			else
			{
				if(child.getAnimationHandler() != null)
				{
					return true;
				}
			}
		}
		return false;
	}
    
    public void onReset()
    {
    }
    
    /**
     * Subclasses opt in to each gesture kind; the base type allows none of them.
     */
    public boolean allowsLongPress() {
        return false;
    }
    
    public boolean allowsRotate() {
        return false;
    }
    
    public boolean allowsPan() {
        return false;
    }
    
    public boolean allowsTap() {
        return false;
    }
    
    public boolean allowsSwipe() {
        return false;
    }
	
}
