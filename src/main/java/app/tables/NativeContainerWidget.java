/*
 * Hosts a native container view inside the LuaWidget table model and builds it lazily on the first
 * getWidget. The LuaTable constructor copies the id, common entries, visibility, the three
 * callback functions and the type. getWidget then builds the container, wraps it in a V8 object
 * and passes that object as the first argument to the onCreated, onOrientationChange and onCleanup
 * callbacks. viewState gates view updates: setters always store their value in the table, but
 * touch the container only once it is built. cleanup runs onCleanup, releases the V8 handle and
 * returns to the unbuilt state, so the next getWidget rebuilds.
 */
package app.tables;

import android.view.View;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Widget that hosts a native container view and forwards its lifecycle
 * callbacks to the JS side.
 */
public class NativeContainerWidget extends LuaWidget {

	private RelativeLayout container = null;

	private String modelName = "NativeContainerModel";

	private static final String ON_CREATED = "onCreated";
	private static final String ON_ORIENTATION_CHANGE = "onOrientationChange";
	private static final String ON_CLEANUP= "onCleanup";
	private static final String TYPE_KEY = "type";

	public KonyJSObject jsObject = null;
	public boolean enabled;
	
	/**
	 * Copies the table's list and map into new collections; the entries themselves are shared with
	 * the source widget.
	 */
	public NativeContainerWidget(NativeContainerWidget load) {
		list = new Vector<>(load.list);
		map = new Hashtable<>(load.map);
	}

	public NativeContainerWidget(LuaTable table) {
		super.setTable(KEY_ID, table.getTable(KEY_ID));
		super.copyCommonEntries(table, null, null);
		Object obj;
		// An absent visibility entry defaults to visible.
		if((obj = table.getTable(KEY_IS_VISIBLE)) != LuaNil.nil)
			super.setTable(KEY_IS_VISIBLE, obj);
		else
			super.setTable(KEY_IS_VISIBLE, true);
		
		super.setTable(ON_CREATED, table.getTable(ON_CREATED));
		super.setTable(ON_ORIENTATION_CHANGE, table.getTable(ON_ORIENTATION_CHANGE));
		super.setTable(ON_CLEANUP, table.getTable(ON_CLEANUP));
		super.setTable(TYPE_KEY, table.getTable(TYPE_KEY));
	}

	private void createContainer() {
		container = new NativeContainer(KonyMain.getActContext());
		Object obj;
		if ((obj = super.getTable(KEY_IS_VISIBLE)) != LuaNil.nil) {
			boolean temp = ((Boolean) obj).booleanValue();
			container.setVisibility(toViewVisibility(temp));
		}
		// viewState is set before onViewBuilt, so anything that runs during it sees the widget as
		// built.
		viewState = VIEW_BUILT;
		onViewBuilt();
		if (KonyMain.reapplyLayoutParams) {
			applyContentDescription(container);
		}

	}

	/**
	 * jsObject is null until getWidget has built the view, and again after cleanup.
	 */
	public Object[] getCallbackArgs(){
		Object[] args = new Object[1];
		args[0] = jsObject;

		return args;
	}
	@Override
	public View getWidget() {

		if (widgetView != null)
			return widgetView;

		// Later calls return early above, because widgetView is set here before the callback runs.
		if (viewState == VIEW_NOT_BUILT) {
			createContainer();
			long temp = KonyJSVM.createV8Object(container);
			jsObject = new KonyJSObject();
			jsObject.setJSObject(temp);

			widgetView = container;

			//Execute onCreated Callback
			Object objectofCallBack;
			// Null and LuaNil both mean no callback. A LuaError is rethrown unchanged; any other
			// exception becomes a LuaError with code 605 and its message appended.
			if ((objectofCallBack = super.getTable(ON_CREATED)) != null) {
				if (objectofCallBack != LuaNil.nil) {
					try {
						((Function) objectofCallBack).execute(new Object[] { jsObject });
					} catch (Exception e) {
						if (e instanceof LuaError) {
							throw (LuaError) e;
						}
						throw new LuaError("Error in " + ON_CREATED + " callback." + e.getMessage(),
									605);
					}
				}
			}
		}
		widgetView = container;
		return widgetView;
	}

	@Override
	public void setWeight() {
		//Do Nothing
	}

	@Override
	public void setFocus() {

		// Focusable-in-touch-mode is enabled only around requestFocus, so the container takes
		// focus without staying focusable on touch.
		if (viewState == VIEW_BUILT) {
			container.setFocusableInTouchMode(true);
			container.requestFocus();
			container.setFocusableInTouchMode(false);
		}
	}

	@Override
	public void setVisibility(boolean visibility) {
		// The value is stored even before build, so createContainer applies it when the view is
		// made.
		super.setTable(KEY_IS_VISIBLE, new Boolean(visibility));
		if (viewState == VIEW_BUILT) {
			container.setVisibility(toViewVisibility(visibility));
		}
	}

	@Override
	public void setTable(Object key, Object val) {
		super.setTable(key, val);
		if (viewState == VIEW_BUILT) {
			// Changes reach the view only after build; before that, they live only in the table.
			showPropertyOnUiThread(key, val);
		}

	}

	@Override
	public void showProperty(Object key, Object val) {

		if (viewState == VIEW_NOT_BUILT)
			return;
		// Interning lets the == test below match equal strings, provided KEY_IS_VISIBLE is itself
		// interned.
		final String key1 = ((String) key).intern();

		if (key1 == KEY_IS_VISIBLE)
		{
			// A null or nil visibility leaves the view unchanged; other keys go to the superclass.
			if ((val == null) || (val == LuaNil.nil))
				return;
			boolean temp = ((Boolean) val).booleanValue();
			container.setVisibility(toViewVisibility(temp));
		} else
			super.showProperty(key1, val);

	}

	@Override
	public String toString() {
		return "NativeContainer: " + getTable(KEY_ID);
	}

	@Override
	public LuaWidget createClone() {

		Object obj = null;
		NativeContainerWidget l = new NativeContainerWidget(this);
		l.copyLayoutState(this);
		// Visibility is re-applied through setVisibility, so the clone's table holds a fresh
		// Boolean.
		if ((obj = super.getTable(KEY_IS_VISIBLE)) != LuaNil.nil && obj != null) {
			boolean temp = ((Boolean) obj).booleanValue();
			l.setVisibility(temp);
		}

		return l;
	}

	@Override
	public LuaWidget getParent() {
		return parentWidget;
	}

	@Override
	public void cleanup() {
		// The superclass cleanup runs first; jsObject is still set when onCleanup receives it.
		super.cleanup();

		//Execute onCleanup Callback
		Object objectofCallBack;
		if ((objectofCallBack = super.getTable(ON_CLEANUP)) != null) {
			if (objectofCallBack != LuaNil.nil) {
				try {
					((Function) objectofCallBack).execute(new Object[] {jsObject});
				} catch (Exception e) {
					if (e instanceof LuaError) {
						throw (LuaError) e;
					}
					throw new LuaError("Error in " + ON_CLEANUP + " callback." + e.getMessage(),
								605);
				}
			}
		}

		//Release the JS object and reset the view state
		if (jsObject != null)
			KonyJSVM.disposePersistent(jsObject.getJSObject());
		jsObject = null;

		widgetView = null;
		// Back in the unbuilt state, the next getWidget creates a new container and V8 object and
		// fires onCreated again.
		viewState = VIEW_NOT_BUILT;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// The enabled field and the table entry are both kept in step with the argument.
		super.setTable(KEY_ENABLED, new Boolean(enabled));
		if (viewState == VIEW_BUILT) {
			//Set this on the native platform specific view
			container.setEnabled(enabled);
		}
	}

	@Override
	public void setFontColor(Object[] value) {

	}

	@Override
	public LuaWidget getChildWidget(String id) {
		return null;
	}

	@Override
	public ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	@Override
	public Hashtable getProperties() {
		return new Hashtable();
	}

	@Override
	public Object getProperty(String key) {
		return super.getTable(key);
	}

	@Override
	public String getID() {
		return super.getTable(KEY_ID).toString();
	}

	/* No-op overrides */
	@Override
	public void setViewWidth(int top) {

	}

	@Override
	public void setViewHeight(int bottom) {

	}

	@Override
	public String getType() {
		//Type from the model if set, else the default NativeContainer type
		Object temp = null;
		// A type stored in the table overrides the default; null and nil fall through to it.
		if((temp = super.getTable(TYPE_KEY)) != null && temp != LuaNil.nil){
			return temp.toString();
		}else{
			return "kony.ui.NativeContainer";
		}

	}
	@Override
	public void handleOrientationChange(int orientationType) {
		// No callback runs before the view exists; once it does, it receives the JS object and the
		// orientation value.
		if (viewState == VIEW_NOT_BUILT) {
			return;
		}

		//Execute onOrientationChange Callback
		Object objectofCallBack;
		if ((objectofCallBack = super.getTable(ON_ORIENTATION_CHANGE)) != null) {
			if (objectofCallBack != LuaNil.nil) {
				try {
					((Function) objectofCallBack).execute(new Object[] { jsObject, orientationType });
				} catch (Exception e) {
					if (e instanceof LuaError) {
						throw (LuaError) e;
					}
					throw new LuaError("Error in " + ON_ORIENTATION_CHANGE + " callback." + e.getMessage(),
							605);
				}
			}
		}
	}

}
