/*
 * Models a Lua-scriptable box container that keeps its properties in the inherited table, builds
 * an AdaptiveLinearLayout from them the first time getWidget is called, and then keeps the view in
 * step as properties and children change. Adding or removing a child always updates the children
 * list, the running weight total, the enabled-child count and the id registrations up the parent
 * chain at once. View work happens only once the box is built, and is usually posted to the UI
 * thread. Clicks and context-menu picks become Messages sent to the app's UI handler. cleanup
 * drops the view and returns the box to VIEW_NOT_BUILT, so the next getWidget rebuilds it from the
 * stored properties.
 */
package tables;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.tables.*;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Most setters store their value unconditionally and touch the layout only while viewState is
 * VIEW_BUILT, so a box can be fully configured before it has a view; buildLayout then replays the
 * stored state in one pass.
 */
public class ManagedEntry extends PageItem implements ValueCallback2, GestureListener.GestureCallback, ScaleGestureHandler.DataProvider{
	/**
	 * These keys are not final so the static block can swap them to camelCase spellings; anything
	 * that reads them before class initialisation finishes would see the lower-case form.
	 */
	public static String ON_CLICK_KEY = "onclick";
	public static String POSITION_KEY = "position";
	public static String ORIENTATION_KEY = "orientation";
	public static String PERCENT_KEY = "percent";
	public static String LAYOUT_ALIGNMENT_KEY = "layoutalignment";
	/**
	 * Used only as the prefix in toString.
	 */
	private static final String TYPE_NAME = "LuaBox";

	public static String CONTEXT_MENU_KEY = "contextmenu";

	public  static String CONTAINER_HEIGHT_REFERENCE_KEY =  "containerheightreference";
	public  static String CONTAINER_HEIGHT_KEY =  "containerheight";

	public static String RIPPLE_BACKGROUND_KEY = "rippleBackground";

	/**
	 * Declared final, so these two keys keep one spelling whichever key style is active.
	 */
	public static final String WIDGET_DIRECTION_KEY = "widgetdirection";
	public static final String OVERRIDE_SKIN_PROPERTIES_KEY = "overrideskinproperties";

	/**
	 * These match the layout-alignment values 1 to 3 that buildLayout tests as plain numbers.
	 */
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_CENTER = 2;
	public static final int ALIGN_RIGHT = 3;
	public static final String ORIENTATION_HORIZONTAL = "horizontal";
	public static final String ORIENTATION_VERTICAL = "vertical";
	public static final String SPACING_KEY = "spacing";

	static {
		if(KonyMain.isCamelCaseKeys()) {
			ON_CLICK_KEY = "onClick";
			LAYOUT_ALIGNMENT_KEY = "layoutAlignment";
			CONTEXT_MENU_KEY = "contextMenu";
			CONTAINER_HEIGHT_REFERENCE_KEY =  "containerHeightReference";
			CONTAINER_HEIGHT_KEY =  "containerHeight";
		}
	}

	/**
	 * Stays null until buildLayout runs and is set back to null by cleanup, so any method that
	 * dereferences it expects the box to be built.
	 */
	public AdaptiveLinearLayout layout = null;

	public Object[] constructorArgs;
	/**
	 * Set to true only when position is 3 or 4.
	 */
	public boolean matchParentSize;
	/**
	 * Together with a layout orientation of 0, this decides whether each child gets setWeight; a
	 * PERCENT_KEY value can turn it off.
	 */
	public boolean weightEnabled = true;
	/**
	 * Running sum of the children's KEY_WEIGHT values, skipping box children with position 1 or 2;
	 * for example, children weighted 30 and 70 plus a position-1 box weighted 50 give 100.
	 * refreshTotalWeight recomputes it from every child.
	 */
	public float totalWeight = 0;

	/**
	 * Integer form of POSITION_KEY, for example 3.0 gives 3; the isFixedSize methods compare
	 * against it and buildLayout picks stretch, percentage or pressable mode from the stored key.
	 */
	public int position;

	/**
	 * Holds the Lua value stored under ON_CLICK_KEY; clickListener is attached only once a value
	 * has been stored.
	 */
	public Object onClickHandler = null;

	/**
	 * Set only in buildLayout and only when ORIENTATION_KEY is present; child boxes read it to
	 * decide whether their weight shrinks percentWidth.
	 */
	public  int orientation;
	/**
	 * Counts checked toggles, active checkables and the counts of nested boxes; every increase is
	 * also reported to a UiStateNotifier parent through notifyCount.
	 */
	public int enabledChildCount;
	/**
	 * Raised by markLayoutReady; notifyParentLayout does nothing while it is false.
	 */
	public boolean needsRelayout = false;

	/**
	 * On a click, the row table is looked up first when the box sits in a row source, so the
	 * handler receives both the box (key0) and its row data (key1). The message uses what = 1 and
	 * carries the handler as obj.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			LuaTable table = null;
			if (rowSource != null) {
				table = rowSource.getItemTable(view,
						rowContainer, true);
			}
			// A handler explicitly stored as nil suppresses the message.
			if (onClickHandler != LuaNil.nil) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = onClickHandler;
				Bundle bundle = new Bundle(2);
				bundle.putSerializable("key0", ManagedEntry.this);
				if (table != null) {
					bundle.putSerializable("key1", table);
				}
				// This flag travels with the message to the UI handler.
				bundle.putSerializable("DropMultipleTaps", true);
				msg.setData(bundle);
				KonyMain.getActContext();
				KonyMain.getUiHandler().sendMessage(msg);
			}
		}
	};

	/**
	 * Fraction of the display width this box spans, 1.0 by default. For example, under a
	 * horizontal parent whose base is 0.5, a weight of 40 gives 0.5 * 40 / 100 = 0.2. Child boxes
	 * and height reference 2 in applyContainerHeight both read it.
	 */
	public float percentWidth = 1.0F;

	/**
	 * Captured by setTable when OVERRIDE_SKIN_PROPERTIES_KEY is written; buildLayout merges its
	 * skin entry over the resolved skin.
	 */
	private LuaTable overrideSkinProperties;

	public ManagedEntry() {

	}

	/**
	 * Copies the container's list and map into new collections, so the entries are shared while
	 * the collections are separate; findGestureTarget builds its clone this way.
	 */
	public ManagedEntry(ManagedEntry container) {
		this.list = new Vector(container.list);
		this.map = new Hashtable(container.map);
	}

	/**
	 * Positional arguments are id, skin, orientation, spacing, layout alignment, visibility and
	 * weight, with an optional platform table in slot 7. The array must have at least seven slots,
	 * and any null or nil slot except the id is skipped.
	 */
	public ManagedEntry(Object[]args) {
		super(10, 2, false);
		this.constructorArgs = args;

		super.setTable(LuaWidget.KEY_ID, args[0]);
		if(args[1] != null && args[1] != LuaNil.nil)
			super.setTable(KEY_SKIN, args[1]);

		if(args[2] != null && args[2] != LuaNil.nil)
			super.setTable(ORIENTATION_KEY, args[2]);

		if(args[3] != null && args[3] != LuaNil.nil)
			super.setTable(SPACING_KEY, args[3]);

		if(args[4] != null && args[4] != LuaNil.nil)
			super.setTable(LAYOUT_ALIGNMENT_KEY, args[4]);

		if(args[5] != null && args[5] != LuaNil.nil)
			super.setTable(KEY_IS_VISIBLE, args[5]);

		if(args[6] != null && args[6] != LuaNil.nil)
			super.setTable(KEY_WEIGHT, args[6]);
		
		// The length check makes slot 7 optional; when present it is cast to LuaTable.
		if((args.length > 7) && (args[7] != null && args[7] != LuaNil.nil)) {
			super.setTable(KEY_PLATFORM_TABLE, args[7]);
			
			Object o = null;
			// The stored position must be a Double; it is truncated to int, so 2.0 gives 2.
			if((o = ((LuaTable)args[7]).getTable(POSITION_KEY)) != LuaNil.nil) {
				super.setTable(POSITION_KEY, o);
				this.position = (int)(double)(Double)o;
			}
		}
	}

	/**
	 * The table is combined with the box defaults, and position is read from the result, so a
	 * default position is cached too.
	 */
	public ManagedEntry(LuaTable data) {
		super(data, WidgetDefaults.getBoxDefaults());
		Object o = null;

		if((o = super.getTable(POSITION_KEY)) != LuaNil.nil) {
			this.position = (int)(double)(Double)o;
		}

	}

	/**
	 * position is not parsed here and stays 0 unless applyTables or a later write sets it.
	 */
	public ManagedEntry(LuaTable data, Hashtable master) {
		super(data, master);
	}

	/**
	 * The capacity hint is the total entry count of the three maps, counting 0 for a null table.
	 * applyTables reads argsTable directly, so it must not be null.
	 */
	public ManagedEntry(LuaTable argsTable, LuaTable paramsTable, LuaTable childTable) {
		super(0, ((argsTable!=null)?argsTable.map.size():0) +  ((paramsTable!= null)? paramsTable.map.size():0) +  ((childTable!= null)? childTable.map.size():0), 1.0F, true);

		// The three source tables are kept as given before their entries are copied into this
		// box's own table.
		this.mainProperties = argsTable;
		this.layoutProperties = paramsTable;
		this.platformProperties = childTable;
		applyTables(argsTable, paramsTable, childTable);
	}

	public void applyTables(LuaTable mainTable, LuaTable param, LuaTable layoutTable) {
		Object o = null;
		// The id is copied even when absent, unlike the other keys, which are copied only when not
		// nil.
		super.setTable(KEY_ID, mainTable.getTable(KEY_ID));
		super.copyCommonEntries(mainTable, param, layoutTable);

		if((o = mainTable.getTable(KEY_SKIN)) != LuaNil.nil)
			super.setTable(KEY_SKIN, o);

		if((o = mainTable.getTable(KEY_FOCUS_SKIN)) != LuaNil.nil) {
			super.setTable(KEY_FOCUS_SKIN, o);
		}

		if((o = mainTable.getTable(ManagedEntry.ON_CLICK_KEY)) != LuaNil.nil) {
			super.setTable(ManagedEntry.ON_CLICK_KEY, o);
		}

		if((o = mainTable.getTable(KEY_IS_VISIBLE)) != LuaNil.nil) {
			super.setTable(KEY_IS_VISIBLE, o);
		}

		if((o = mainTable.getTable(POSITION_KEY)) != LuaNil.nil) {
			super.setTable(POSITION_KEY, o);
			// position is cached at the same moment the key is copied, so isFixedSizeOne and the
			// others are already correct before any view exists.
			position = (int)(double)(Double)o;
		}

		if((o = mainTable.getTable(ORIENTATION_KEY)) != LuaNil.nil) {
			super.setTable(ORIENTATION_KEY, o);
		}

		if((o = mainTable.getTable(KEY_ACCESSIBILITY)) != LuaNil.nil) {
			super.setTable(KEY_ACCESSIBILITY, o);
		}

		if((o = mainTable.getTable("highlightOnParentFocus")) != LuaNil.nil) {
			super.setTable("highlightOnParentFocus", o);
		}

		if((o = mainTable.getTable(RIPPLE_BACKGROUND_KEY)) != LuaNil.nil) {
			super.setTable(RIPPLE_BACKGROUND_KEY, o);
		}

		// Layout keys come only from the second table; when it is null they keep whatever the
		// superclass copy or earlier writes left.
		if(param != null) {
			if((o = param.getTable(KEY_CONTENT_ALIGNMENT)) != LuaNil.nil)
				super.setTable(KEY_CONTENT_ALIGNMENT, o);

			if((o = param.getTable(KEY_PADDING)) != LuaNil.nil)
				super.setTable(KEY_PADDING,  o);

			if((o = param.getTable(KEY_MARGIN)) != LuaNil.nil)
				super.setTable(KEY_MARGIN, o);

			if((o = param.getTable(b042FЯЯЯЯЯЯ)) != LuaNil.nil)
				super.setTable(b042FЯЯЯЯЯЯ, o);

			if((o = param.getTable(bИ041804180418041804180418)) != LuaNil.nil)
				super.setTable(bИ041804180418041804180418, o);

			if((o = param.getTable(PERCENT_KEY)) != LuaNil.nil)
				super.setTable(PERCENT_KEY, o);

			if((o = param.getTable(KEY_WEIGHT)) != LuaNil.nil)
				super.setTable(KEY_WEIGHT, o);

			if((o = param.getTable(LAYOUT_ALIGNMENT_KEY)) != LuaNil.nil)
				super.setTable(LAYOUT_ALIGNMENT_KEY, o);

			if((o = param.getTable(KEY_MATCH_PARENT_HEIGHT)) != LuaNil.nil)
				super.setTable(KEY_MATCH_PARENT_HEIGHT, o);
		}

		// The platform table supplies only the context menu and one further key, and is then
		// stored whole under KEY_PLATFORM_TABLE.
		if(layoutTable != null) {
			if((o = layoutTable.getTable(CONTEXT_MENU_KEY)) != LuaNil.nil){
				super.setTable(CONTEXT_MENU_KEY, o);
			}

			if((o = layoutTable.getTable(bЯ042FЯЯЯЯЯ)) != LuaNil.nil){
				super.setTable(bЯ042FЯЯЯЯЯ, o);
			}
			super.setTable(KEY_PLATFORM_TABLE, layoutTable);
		}
	}

	/**
	 * Turns the stored properties into a new layout; only getWidget calls it, and only while
	 * VIEW_NOT_BUILT. Properties are applied before the children are added, and the children
	 * before the gesture detectors and enabled state.
	 */
	private void buildLayout() {
		layout = new AdaptiveLinearLayout(KonyMain.getActContext());
		layout.setLabel(getID());
		Object o = null;
		// On API 21 and later a ripple background wins over both skins, and the skin keys are
		// cleared so later reads and rebuilds see nil; on older versions the ripple key is ignored
		// and the skins are used.
		if((o = super.getTable(RIPPLE_BACKGROUND_KEY)) != LuaNil.nil && KonyMain.sdkVersion >= 21) {
			setBackgroundProvider((LuaTable) o);
			super.setTable(KEY_SKIN, LuaNil.nil);
			super.setTable(KEY_FOCUS_SKIN, LuaNil.nil);
		} else {
			// Skins are applied only when isInteractive() returns false; otherwise the layout's
			// styles are left untouched.
			if(!isInteractive()) {
				if((o = super.getTable(KEY_SKIN)) != LuaNil.nil) {
					CellStyle style = ThemeManager.resolveStyle(o);
					// The base style is set at once, below; the merged style replaces it only
					// after the posted runnable runs, and only if the override table holds a skin
					// entry.
					if(overrideSkinProperties != null
							&& overrideSkinProperties.getTable(KEY_SKIN) != LuaNil.nil) {
						// re-apply the skin merged with its overrides once the view is posted
						layout.post(new Runnable() {
							@Override
							public void run() {
								Object skin;
								if((skin = getTable(LuaWidget.KEY_SKIN)) != LuaNil.nil) {
									CellStyle merged = CommonUtil.applyTableStyle(ThemeManager.resolveStyle(skin),
											(LuaTable) overrideSkinProperties.getTable(LuaWidget.KEY_SKIN));
									layout.setNormalStyle(merged);
								}
							}
						});
					}
					// Applied immediately, so the view has a style before any posted merge
					// replaces it.
					layout.setNormalStyle(style);
				} else {
					layout.setNormalStyle(null);
				}
			}

			if(!isInteractive()) {
				if((o = super.getTable(KEY_FOCUS_SKIN)) != LuaNil.nil) {
					CellStyle style = ThemeManager.resolveStyle(o);
					// A focus skin that resolves to null leaves the focus style as it was, whereas
					// a missing key clears it.
					if(style != null) {
						layout.setFocusStyle(style);
					}
				}else {
					layout.setFocusStyle(null);
				}
			}
		}
							
		if ((o = super.getTable(KEY_MATCH_PARENT_HEIGHT)) != LuaNil.nil) {
			layout.setMatchParentHeight((Boolean) o);
		}

		if((o = super.getTable(ORIENTATION_KEY)) != LuaNil.nil) {
			// Any value other than "vertical", compared ignoring case, means horizontal; for
			// example "Vertical" gives vertical and "grid" gives horizontal. The value must be a
			// String.
			if(((String)o).compareToIgnoreCase("vertical") == 0) {
				this.orientation = AdaptiveLinearLayout.VERTICAL;
				layout.setOrientation(orientation);

				// A vertical box nested directly in another box wraps its children's width.
				if(parentWidget instanceof ManagedEntry) {
					layout.setChildWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			}
			else {
				this.orientation = AdaptiveLinearLayout.HORIZONTAL;
				layout.setOrientation(orientation);
			}
		}

		if((o = super.getTable(SPACING_KEY)) != LuaNil.nil) {
			// Spacing is truncated to int and negative values are ignored; for example 4.7 gives 4
			// and -1 changes nothing.
			int i = (int)(double)(Double)o;
			if(i >= 0)
				layout.setChildSpacing(i);
		}

		if((o = super.getTable(LAYOUT_ALIGNMENT_KEY)) != LuaNil.nil) {
			// Only 1, 2 and 3 change gravity; any other number leaves the container gravity as it
			// was.
			int alignment = (int)(double)(Double)o;

			if(alignment == 1)
				layout.setContainerGravity(AdaptiveLinearLayout.DEFAULT_GRAVITY);
			else if(alignment == 2)
				layout.setContainerGravity(AdaptiveLinearLayout.GRAVITY_CENTER);
			else if(alignment == 3)
				layout.setContainerGravity(AdaptiveLinearLayout.GRAVITY_RIGHT);
		}

		if((o = super.getTable(KEY_IS_VISIBLE)) != LuaNil.nil){
			boolean b = (boolean) (Boolean) o;
			layout.setVisibilityValue(isVisibleValue(b));
		}

		if((o = super.getTable(CONTEXT_MENU_KEY)) != LuaNil.nil){
			setContextMenuItems((LuaTable) o);

		} else {
			layout.setMenuItems(null);
			layout.setMenuClickListener(null);
		}

		if((o = super.getTable(KEY_MARGIN)) != LuaNil.nil){
			layout.setMargins2(getMarginPixels(o, parentWidget));
		}

		if((o = super.getTable(KEY_PADDING)) != LuaNil.nil){
			layout.setPaddingValues(getPaddingPixels(o, parentWidget));
		}

		// Position 1 stretches, 2 follows percentages, and 3 and 4 both make the layout pressable
		// and set matchParentSize; other values do nothing.
		if((o = super.getTable(POSITION_KEY)) != LuaNil.nil){
			int positionType = ((Double)(Double) o).intValue();

			if(positionType == 1)
				layout.setStretchEnabled(true);
			else if(positionType == 2)
				layout.setAdherePercentage(true);
			else if(positionType == 3){ 
				layout.setPressable(true);
				matchParentSize = true;
			}else if(positionType == 4){ 
				layout.setPressable(true);
				matchParentSize = true;
			}
		}

		// Accepts a Boolean or a String ("true", ignoring case, is true and anything else false);
		// for any other type weightEnabled keeps its value, which is still pushed to the layout.
		if((o = super.getTable(PERCENT_KEY)) != LuaNil.nil){
			if(o instanceof Boolean)
				this.weightEnabled = ((Boolean)o);
			else if(o instanceof String)
				this.weightEnabled = (((String)o).equalsIgnoreCase("true"));

			layout.setPercentEnabled(weightEnabled);
		}

		// The click listener is installed only when a handler is stored; without one the layout's
		// clickable state is not changed here.
		if((o = super.getTable(ON_CLICK_KEY)) != LuaNil.nil){
			this.onClickHandler = o;
			layout.setClickable(true);
			layout.setOnClickListener(clickListener);
		}

		if((o = super.getTable("highlightOnParentFocus")) != LuaNil.nil){
			layout.setDuplicateParentState((Boolean) o);
		}

		// The weight narrows percentWidth only under a box parent, starting from the parent's own
		// base, and only when that parent is horizontal; under a vertical parent the box inherits
		// the parent's fraction unchanged. The parent sets its orientation before it builds its
		// children, so the value read here is current.
		if((o = super.getTable(LuaWidget.KEY_WEIGHT)) != LuaNil.nil && parentWidget instanceof ManagedEntry) {
			percentWidth = ((ManagedEntry)parentWidget).getPercentWidthBase();
			float baseWeight = (float)(double)(Double)o;
			if (((ManagedEntry)parentWidget).orientation == AdaptiveLinearLayout.HORIZONTAL) {
				percentWidth = percentWidth * baseWeight / 100.0F;
			}
		}

		// Values 1 to 9 walk a 3x3 grid row by row: 1 to 3 are top, 4 to 6 are centred vertically
		// and 7 to 9 are bottom, each left, centre or right. For example 6 gives right with
		// vertical centre; any other number gives centre.
		if((o = super.getTable(KEY_CONTENT_ALIGNMENT)) != LuaNil.nil) {
			switch(((Double)(Double)o).intValue()) {
			case 1: layout.applyGravity(Gravity.LEFT  | Gravity.TOP); break;
			case 2: layout.applyGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP); break;
			case 3: layout.applyGravity(Gravity.RIGHT | Gravity.TOP); break;
			case 4: layout.applyGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL); break;
			case 5: layout.applyGravity(Gravity.CENTER); break;
			case 6: layout.applyGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL); break;
			case 7: layout.applyGravity(Gravity.LEFT | Gravity.BOTTOM); break;
			case 8: layout.applyGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM); break;
			case 9: layout.applyGravity(Gravity.RIGHT | Gravity.BOTTOM); break;
			default: layout.applyGravity(Gravity.CENTER); break;
			}
		}

		// containerHeightReference must be stored before CONTAINER_HEIGHT_KEY is handled, because
		// applyContainerHeight branches on it.
		if((o = super.getTable(CONTAINER_HEIGHT_REFERENCE_KEY)) != LuaNil.nil){
			containerHeightReference = ((Double)(Double)o).intValue();
			layout.setChildHeight(containerHeightReference);
		}

		// applyContainerHeight may replace the child height set just above with a computed value.
		if((o = super.getTable(CONTAINER_HEIGHT_KEY)) != LuaNil.nil){
			containerHeight = 	((Double)(Double)o).floatValue();
			applyContainerHeight();
		}

		// addChildArray and insertChild hold the same lock. So a concurrent child either lands in
		// the list before this loop or sees VIEW_BUILT and posts its own view attach, never both
		// and never neither.
		synchronized(this){
			viewState = VIEW_BUILT;
			for (int i = 0; i < this.children.size(); i++) {
				LuaWidget child = this.children.get(i);

				// Weights are applied per child only for a layout orientation of 0 with weights
				// enabled.
				if(layout.getOrientation() == 0 && weightEnabled) {
					child.setWeight();
				}

				addChildViewId(child, childViewCount);

				child.onContainerChanged(this);
				// child.getWidget builds the child's view if needed, so building the root builds
				// the whole subtree.
				layout.addChildView(child.getWidget());
			}
		}
		// Replays a setWeight call made before the view existed, which only recorded
		// weightRequested.
		if(weightRequested)
			setWeight();

		// Passes a pending relayout request up to the parent once this box has a view.
		if(needsRelayout)
			notifyParentLayout();

		// Detectors stored per mode in gestureSlots are reattached to the new layout; without
		// this, a box rebuilt after cleanup would lose its gestures.
		int size = this.gestureSlots.size();

		for (int i = 0; i < size; i++) {
			SparseArray<TouchHandler> slots = (SparseArray<TouchHandler>) this.gestureSlots.valueAt(i);
			for(int j = 0; j < slots.size(); j++) {
				TouchHandler handler = (TouchHandler) slots.valueAt(j);
				layout.addGestureDetector(handler.gestureDetector, handler.mode);
			}
		}

		// Scale detectors are reattached the same way from multiTouchSlots.
		size = this.multiTouchSlots.size();
		for (int i = 0; i < size; i++) {
			SparseArray<ScaleGestureHelper> slots = (SparseArray<ScaleGestureHelper>) this.multiTouchSlots.valueAt(i);
			for(int j = 0; j < slots.size(); j++) {
				ScaleGestureHelper helper = (ScaleGestureHelper) slots.valueAt(j);
				layout.addScaleGestureDetector(helper.detector, helper.mode);
			}
		}

		// A disabled state set before the build is applied now; enabled is the view's default, so
		// it is not re-applied.
		if(enabledState==false)
			setEnabled(enabledState);

		if((o = super.getTable(KEY_ACCESSIBILITY)) != LuaNil.nil) {
			if (o instanceof LuaTable) {
				layout.setAccessibilityDescription(describeTable((LuaTable) o));
			}
		}

		// onViewBuilt runs after everything above, and layout params are re-applied afterwards
		// only when the global reapply flag is set.
		onViewBuilt();
		if (KonyMain.reapplyLayoutParams) {
			applyLayoutParams(layout);
		}
	}

	/**
	 * Requires a built box; layout is null otherwise.
	 */
	public int getLayoutHeight() {

		return layout.getHeight();
	}

	@Override
	public int getViewState() {

		return viewState;
	}

	/**
	 * Focusable-in-touch-mode is switched on just long enough for requestFocus to succeed, then
	 * switched off so later touches do not take focus. Does nothing before the view is built.
	 */
	@Override
	public void setFocus() {

		if(viewState == VIEW_BUILT){
			layout.setFocusableInTouchMode(true);
			layout.requestFocus();
			layout.setFocusableInTouchMode(false);
		}

	}

	@Override
	public void setFontColor(Object[] parameters) {

	}

	/**
	 * The visibility is always stored, so a later build picks it up, but the view is changed only
	 * when it exists.
	 */
	@Override
	public void setVisibility(boolean visible) {
		super.setTable(KEY_IS_VISIBLE, new Boolean(visible));
		if(viewState == VIEW_BUILT){
			layout.setVisibilityValue(isVisibleValue(visible));
		}

	}

	/**
	 * Registers each given widget, plus the children and secondaryChildren of any PageItem among
	 * them, in the parent's child map (and with a UiStateNotifier parent when reportsChild allows)
	 * and in this box's map. It then repeats on the parent with ignoreCheckForChildren false, so
	 * the ids reach every ancestor. Null, nil and this box itself are skipped.
	 */
	@Override
	public void dispatchGesture(final Object[] widgets, boolean ignoreCheckForChildren) {
		for(int i = 0; i < widgets.length; i++) {
			if(widgets[i] != LuaNil.nil && widgets[i] != null) {
				final LuaWidget widget = (LuaWidget) widgets[i];
				if (widget == this) {
					continue;
				}
				if(parentWidget != null && reportsChild(widget)){
					if (parentWidget instanceof UiStateNotifier)
						((UiStateNotifier)parentWidget).registerChild(widget);
				}
				if (parentWidget != null) {
					parentWidget.putChildEntry(widget.getID(),
							widget);
				}
				// addChildArray and addChildOnMain pass true because those widgets already sit in
				// children; nested children below are still added to secondaryChildren.
				if (!ignoreCheckForChildren) {
					putChildWidget(widget.getID(), widget);
				}
				if(widget instanceof PageItem) {
					PageItem pageItem = (PageItem)widget;
					for(int j = 0; j < pageItem.children.size(); j++) {
						LuaWidget child = pageItem.children.get(j);
						if(parentWidget != null){
							if(reportsChild(child))
								if(parentWidget instanceof UiStateNotifier)
									((UiStateNotifier)parentWidget).registerChild(child);
							parentWidget.putChildEntry(
									child.getID(), child);
						}
						putChildWidget(
								child.getID(), child);
					}
					// Get Secondary Children
					if (!pageItem.secondaryChildren.isEmpty()) {
						for(int j = 0; j < pageItem.secondaryChildren.size(); j++) {
							LuaWidget child = pageItem.secondaryChildren.get(j);
							if (parentWidget != null) {
								if (reportsChild(child))
									if (parentWidget instanceof UiStateNotifier)
										((UiStateNotifier) parentWidget)
												.registerChild(child);
								parentWidget.putChildEntry(child.getID(),
										child);
							}
							putChildWidget(child.getID(),
									child);
						}
					}
				}
			}
		}

		// Each ancestor receives ignoreCheckForChildren false, so it records the top-level widgets
		// in its secondaryChildren as well.
		if(parentWidget instanceof PageItem)
			((PageItem)parentWidget).dispatchGesture(widgets, false);
	}

	/**
	 * Appends to secondaryChildren and records the id in the child map; getChildWidgets lists
	 * these after the direct children.
	 */
	public void putChildWidget(String id, LuaWidget widget) {
		secondaryChildren.add(widget);
		super.putChildEntry(id, widget);
	}

	/**
	 * The reverse of putChildWidget: drops the entry from secondaryChildren and clears the id in
	 * the child map.
	 */
	public void removeChildFromMap(String key, LuaTable value) {
		secondaryChildren.remove(value);
		super.putChildEntry(key, null);
	}

	/**
	 * Appends each non-nil child, updates weight, touch and enabled-count bookkeeping, and
	 * registers ids up the tree, all under the lock. If the view already exists, the view attach
	 * is posted to the UI thread, where addChildArrayDeferred re-reads the same array.
	 */
	public synchronized void addChildArray(final Object[] childData) {

		if (childData == null)
			return;
		// Slot 0 of childData is skipped and the children start at index 1; the copied array keeps
		// nil slots as null, and dispatchGesture then skips them.
		Object[] children = new Object[childData.length - 1];
		for (int i = 1; i < childData.length; i++) {
			if (childData[i] != LuaNil.nil) {
				children[i - 1] = childData[i];
				LuaWidget b = ((LuaWidget) childData[i]);
				Object o = null;
				if ((o = b.getTable(KEY_WEIGHT)) != LuaNil.nil
						&& o != null) {
					if (b instanceof ManagedEntry) {
						if (!(((ManagedEntry) b).isFixedSizeOne() || ((ManagedEntry) b)
								.isFixedSizeTwo())) {
							// Boxes with position 1 or 2 add nothing; for example, a position-1
							// box weighted 30 and a label weighted 70 raise totalWeight by 70.
							totalWeight += ((Double) o).floatValue();
						}
					} else {
						totalWeight += ((Double) o).floatValue();
					}
				}
				this.children.add(b);
				b.setParent(this);
				b.onContainerChanged(this);
				// Cache the touch interception and the enabledChildCount of the added child
				if(b instanceof ListWidget) {
					// Each matching child overwrites interceptTouches, so after the loop the flag
					// reflects the last such child in the array.
					interceptTouches = ((ListWidget)b).isInterceptTouches();
				}else if(b instanceof PagerItemWidget) {
					interceptTouches = ((WidgetModel) b).hasInterceptor()
							&& !((WidgetModel) b).isNotInterceptor();
				}else if(b instanceof PagerWidget) {
					interceptTouches = ((PagerWidget) b).hasInterceptor();
				}else if(b instanceof ViewTypeTwoWidget) {
					interceptTouches = ((ViewTypeTwoWidget) b).hasInterceptor();
				} else if (b instanceof WebNavigationKeys) {
					interceptTouches = ((WebNavigationKeys)b).getInterceptTouches();
				} else if (b instanceof MapWidget) {
					interceptTouches = ((MapWidget) b).getInterceptTouches();
				} else if (b instanceof ManagedEntry) {
					// A nested box's whole enabled count is added and reported upward as one
					// amount.
					int c = ((ManagedEntry) b).getEnabledChildCount();
					if (c > 0) {
						enabledChildCount += c;
						if (parentWidget instanceof UiStateNotifier)
							((UiStateNotifier) parentWidget).notifyCount(c);
					}
				}else if (b instanceof ToggleWidget) {
					if(((ToggleWidget)b).isChecked()) {
						enabledChildCount++;
						if(parentWidget instanceof UiStateNotifier) {
							((UiStateNotifier)parentWidget).notifyCount(1);
						}
					}
				}else if(b instanceof CheckableWidget && ((CheckableWidget)b).isActive()) {
					enabledChildCount++;
					if(parentWidget instanceof UiStateNotifier) {
						((UiStateNotifier)parentWidget).notifyCount(1);
					}
				}
			}
		}
		// Passing true keeps these widgets out of this box's secondaryChildren, since they are now
		// in children.
		dispatchGesture(children, true);
		// Read under the lock, so a box built just before this call always gets the deferred view
		// attach.
		if (viewState == VIEW_BUILT) {
			KonyMain.postToUi(new Runnable() {
				@Override
				public void run() {
					addChildArrayDeferred(childData);
				}
			});
		}
	}

	/**
	 * Called after weight changes; it does nothing in this class.
	 */
	public void notifyWeightChanged() {
	}

	/**
	 * View half of addChildArray; it must run on the UI thread. Slot 0 is skipped as before, and
	 * each child's view id is taken from childViewCount before its view is appended.
	 */
	public void addChildArrayDeferred(Object[] childData) {

		if (childData == null)
			return;

		for(int i = 1;i < childData.length; i++) {
			if (childData[i] != null && childData[i] != LuaNil.nil) {
				LuaWidget child = (LuaWidget)childData[i];

				if(layout.getOrientation() == 0 && weightEnabled) {
					child.setWeight();
					notifyWeightChanged();
				}

				addChildViewId(child, childViewCount);
				layout.addChildView(child.getWidget());
			}
		}
	}

	/**
	 * Model half of an insert. The index from adjustIndexForBase is clamped to 0..size; with 3
	 * children, a result of 7 becomes 3 (append) and -2 becomes 0. Returns the slot used, so the
	 * view side inserts at the same place. Only list, web and map widgets update interceptTouches
	 * here.
	 */
	private int addChildOnMain(Object child, int index) {
		int slotIndex;
		LuaWidget childWidget = (LuaWidget)child;
		int size = children.size();
		if ((slotIndex = CommonUtil.adjustIndexForBase(index, 0)) < 0) {
			slotIndex = 0;
		} else if (slotIndex > size) {
			slotIndex = size;
		}

		Object o = null;
		if((o = childWidget.getTable(KEY_WEIGHT)) != LuaNil.nil) {
			if(childWidget instanceof ManagedEntry) {
				if (!(((ManagedEntry) childWidget).isFixedSizeOne() || ((ManagedEntry) childWidget).isFixedSizeTwo())) {
					totalWeight += (float)(double)(Double)o;
				}
			} else {
				totalWeight += (float)(double)(Double)o;
			}
		}

		// Inserting rather than appending keeps children in the same order as the views that
		// addChildHelper later places at this slot.
		children.add(slotIndex, childWidget);
		childWidget.setParent(this);
		childWidget.onContainerChanged(this);

		// Cache the touch interception and the enabledChildCount of the added child
		if(childWidget instanceof ListWidget) {
			interceptTouches = ((ListWidget)childWidget).isInterceptTouches();
		}else if(childWidget instanceof WebNavigationKeys) {
			interceptTouches = ((WebNavigationKeys)childWidget).getInterceptTouches();
		} else if (childWidget instanceof MapWidget) {
			interceptTouches = ((MapWidget) childWidget).getInterceptTouches();
		} else {
			if (childWidget instanceof ManagedEntry) {
				int c = ((ManagedEntry) childWidget).getEnabledChildCount();
				if (c > 0) {
					enabledChildCount += c;
					if (parentWidget instanceof UiStateNotifier)
						((UiStateNotifier) parentWidget).notifyCount(c);
				}
			} else if (childWidget instanceof ToggleWidget) {
				if (((ToggleWidget) childWidget).isChecked()) {
					enabledChildCount++;
					if (parentWidget instanceof UiStateNotifier)
						((UiStateNotifier) parentWidget).notifyCount(1);
				}
			} else if (childWidget instanceof CheckableWidget) {
				if (((CheckableWidget) childWidget).isActive()) {
					enabledChildCount++;
					if (parentWidget instanceof UiStateNotifier)
						((UiStateNotifier) parentWidget).notifyCount(1);
				}
			}

		}
		// Registers the new child's ids with every ancestor.
		dispatchGesture(new Object[]{child}, true);
		return slotIndex;
	}

	/**
	 * The model changes at once on the calling thread; the view insert is posted with the clamped
	 * slot from addChildOnMain, so both sides agree on the position.
	 */
	public synchronized void insertChild(final Object child, int index, final Object params) {
		if(child != null && child != LuaNil.nil){
			final int insertIndex = addChildOnMain(child, index);
			if (viewState == VIEW_BUILT) {
				KonyMain.postToUi(new Runnable() {
					@Override
					public void run() {
						addChildHelper(child, insertIndex, params);
					}
				});
			}
		}
	}

	/**
	 * Places the child's view at the given slot, converted by toViewPosition; it runs on the UI
	 * thread. With an animation table it waits for the table's delay, attaches the view, and plays
	 * the add animation at the next pre-draw.
	 */
	private void addChildHelper(Object widget, final int index, final Object params) {
		if(widget != null && widget != LuaNil.nil) {
			final LuaWidget child = (LuaWidget) widget;
			if(isAnimationTable(params)) {
				if(layout.getOrientation() == 0 && weightEnabled) {
					child.setWeight();
					notifyWeightChanged();
				}

				long delay = 0;
				Object unit = CommonUtil.coerceValue(((LuaTable) params).getTable(KEY_DELAY), 1);
				if(unit != null){
					// The delay is given in seconds; for example 0.5 gives 500 ms. It is then
					// zeroed in the table so the animation played later does not wait a second
					// time.
					delay = (long) (((double)(Double) unit)* 1000.0);
					((LuaTable) params).setTable(KEY_DELAY, 0.0);
				}

				// Animations on the other children are stopped before this one begins.
				stopAnimationUnless(child);

				layout.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The box may have been cleaned up during the delay; the attach is skipped
						// then.
						if (viewState == LuaWidget.VIEW_NOT_BUILT) {
							return;
						}
						addChildViewId(child, index);
						layout.addChildViewAt(child.getWidget(), toViewPosition(index));
						layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {
								// Returning false cancels the current draw pass. The listener
								// stays registered if the box was cleaned up in the meantime.
								if (viewState == LuaWidget.VIEW_NOT_BUILT) {
									return false;
								}
								child.playAddRemoveAnimation((LuaTable) params, null);
								if (viewState == LuaWidget.VIEW_BUILT) {
									layout.getViewTreeObserver().removeOnPreDrawListener(this);
								}
								return false;
							}
						});
					}
				}, delay);

			} else {
				if(layout.getOrientation() == 0 && weightEnabled) {
					child.setWeight();
					notifyWeightChanged();
				}
				addChildViewId(child, index);
				layout.addChildViewAt(child.getWidget(), toViewPosition(index));
			}
		}
	}

	/**
	 * Removes a child from the model. A widget not found in children is handed to its current box
	 * parent through registerTarget, and nothing else happens. Otherwise its weight is subtracted,
	 * interception and enabled counts are rolled back, and its ids are removed up the tree.
	 */
	@Override
	public void onGestureUnbound(Object o) {
		LuaWidget w = (LuaWidget)o;
		if(!children.remove(w)) {
			// the child may still be pending in another box
			LuaWidget w2 = w.getParent();
			if(w2 != null && w2 instanceof ManagedEntry) {
				((ManagedEntry)w2).registerTarget(w, null);
			}
			return;
		}
		Object o1 = null;
		// The child's full weight is subtracted whatever its position.
		if((o1 = w.getTable(KEY_WEIGHT)) != LuaNil.nil) {
			totalWeight -= (float)(double)(Double)o1;
		}
		// Interception is cleared only when the removed child itself had it on.
		if( (w instanceof ListWidget && ((ListWidget)w).isInterceptTouches()) ||
				(w instanceof WebNavigationKeys && ((WebNavigationKeys)w).getInterceptTouches()) ||
				(w instanceof MapWidget && ((MapWidget)w).getInterceptTouches())) {
			interceptTouches = false;
		} else if(w instanceof ToggleWidget) {
			// The count is decremented only while positive, so it cannot go below zero here.
			if(((ToggleWidget)w).isChecked() && (enabledChildCount > 0)) {
				enabledChildCount--;
				if(parentWidget instanceof UiStateNotifier) {
					((UiStateNotifier)parentWidget).unregisterOne(1);
				} else if (WidgetRegistry.getInstance().getTable(getTable(KEY_ID)) != LuaNil.nil || ObjectRegistry.getInstance().getTable(getTable(KEY_ID)) != LuaNil.nil) {
					UiStateNotifier.getInstance().unregisterOne(1);
				}
			}
		} else if(w instanceof CheckableWidget) {
			if(((CheckableWidget)w).isActive() && (enabledChildCount > 0)) {
				enabledChildCount--;
				if(parentWidget instanceof UiStateNotifier) {
					((UiStateNotifier)parentWidget).unregisterOne(1);
				} else if (WidgetRegistry.getInstance().getTable(getTable(KEY_ID)) != LuaNil.nil || ObjectRegistry.getInstance().getTable(getTable(KEY_ID)) != LuaNil.nil) {
					UiStateNotifier.getInstance().unregisterOne(1);
				}
			}
		} else if(w instanceof ManagedEntry) {
			int c = ((ManagedEntry)w).getEnabledChildCount();
			if(c > 0) {
				enabledChildCount -= c;
				if(parentWidget instanceof UiStateNotifier) {
					((UiStateNotifier)parentWidget).unregisterOne(c);
				} else if (WidgetRegistry.getInstance().getTable(getTable(KEY_ID)) != LuaNil.nil || ObjectRegistry.getInstance().getTable(getTable(KEY_ID)) != LuaNil.nil) {
					UiStateNotifier.getInstance().unregisterOne(c);
				}
			}
		}
		super.putChildEntry(w.getID(), null);
		// true leaves this box's secondaryChildren entry for the widget alone; the parent chain
		// still clears its own entries.
		removeChildMap(new Object[]{o}, true);
	}

	/**
	 * 1) Check for the Animation Table
	 * 2) Assign proper params to be sent to the animation
	 */
	@Override
	public void onGestureBound(Object child, final Object params) {
		// View half of a removal. Without an animation table the view goes at once. With one,
		// after the delay, the child's view id is held in animatingOutIds while the remove
		// animation plays, and the view is removed when it ends.
		if (child != null && child != LuaNil.nil) {
			final LuaWidget widget = (LuaWidget)child;

			if(isAnimationTable(params)) {
				long delay = 0;
				Object unit = CommonUtil.coerceValue(((LuaTable) params).getTable(KEY_DELAY), 1);
				if(unit != null){
					delay = (long) (((double)(Double) unit)* 1000.0);
					((LuaTable) params).setTable(KEY_DELAY, 0.0);
				}
				stopAnimationUnless(widget);
				layout.postDelayed(new Runnable() {
					@Override
					public void run() {
						// add id to the pending Animation Nodes
						int widgetId = getChildViewId(widget);
						// -1 means no view id was assigned, so nothing is tracked.
						if (widgetId != -1) {
							animatingOutIds.add(Integer.valueOf(widgetId));
						}
						widget.playAddRemoveAnimation((LuaTable) params, new AnimationListener() {

							@Override
							public void onAnimationStart() {
							}

							@Override
							public void onAnimationEnd() {
								if (viewState == LuaWidget.VIEW_BUILT) {
									// Above SDK 11 the view is removed from the animation callback
									// directly; otherwise the removal is posted, and the build
									// state is checked again when it runs.
									if (KonyMain.sdkVersion > 11) {
										removeChildHelper(widget);
									} else {
										layout.post(new Runnable() {
											@Override
											public void run() {
												if (viewState == LuaWidget.VIEW_BUILT) {
													removeChildHelper(widget);
												}
											}
										});
									}
								}
							}
						});
					}
				}, delay);
			}else {
				removeChildHelper(widget);
			}
		}
	}

	/**
	 * Drops the view id and the view. The parent link is cleared only if the child still points
	 * here and has not been put back into children, so a child re-inserted meanwhile keeps its
	 * parent; the child is then detached and cleaned up.
	 */
	private void removeChildHelper(LuaWidget child) {
		Integer id = getChildViewId(child);
		animatingOutIds.remove(id);
		removeChildViewId(id);
		notifyWeightChanged();
		layout.removeChildView(child.getWidget());
		if (child.getParent() == this &&
				!children.contains(child)) {
			child.setParent(null);
		}
		child.onContainerChanged(null);
		child.cleanup();
	}

	/**
	 * Returns null for an out-of-range index; otherwise hands the child and params to
	 * registerTarget and returns the child in a one-element array.
	 */
	public synchronized Object[] removeChildAt(int index, Object params) {
		Object[] removed = null;
		int slotIndex = CommonUtil.adjustIndexForBase(index, 0);
		int size = children.size();
		if (slotIndex >= 0 && slotIndex < size) {
			LuaWidget toBeRemoved = children.get(slotIndex);
			if (toBeRemoved != null) {
				registerTarget(toBeRemoved, params);
				removed = new Object[] {toBeRemoved};
			}
		}

		return removed;
	}

	/**
	 * Returns a snapshot: the children in a new LuaTable's list, wrapped in a one-element array.
	 * With no children, the single element is an empty Vector instead.
	 */
	public synchronized Object[] getChildrenArray() {

		if(this.children != null && this.children.size() > 0) {
			ArrayList<LuaWidget> dup = new ArrayList<LuaWidget>(children);
			Collections.copy(dup, this.children);
			Vector<LuaWidget> copyOfChildren = new Vector<LuaWidget>(dup);
			LuaTable childrenTable = new LuaTable();
			childrenTable.list.addAll(copyOfChildren);
			return new Object[]{childrenTable};
		}

		return new Object[]{new Vector<LuaWidget>()};
	}

	/**
	 * Clears ids for the given widgets up the tree. The parent is updated first with ignoreRems
	 * false, then this box unregisters each widget and, for box widgets, their children and
	 * secondaryChildren. Grandchildren always leave this box's secondaryChildren; the top-level
	 * widgets leave it only when ignoreRems is false.
	 */
	public void removeChildMap(Object[] children, boolean ignoreRems) {
		if (parentWidget instanceof ManagedEntry) {
			((ManagedEntry)parentWidget).removeChildMap(children, false);
		}
		for(int i = 0; i < children.length; i++) {
			if (children[i] != LuaNil.nil && children[i] != null) {
				LuaWidget child = (LuaWidget)children[i];
				if(child == this) {
					continue;
				}
				if (reportsChild(child))
					if (parentWidget instanceof UiStateNotifier)
						((UiStateNotifier) parentWidget)
								.unregisterChild(child);
				if (parentWidget != null) {
					parentWidget.putChildEntry(child.getID(), null);
				}

				if (!ignoreRems) {
					removeChildFromMap(child.getID(), child);
				}

				if (child instanceof ManagedEntry) {
					ManagedEntry entry = (ManagedEntry) child;

					for (int j = 0; j < entry.children.size(); j++) {
						LuaWidget childchild = (LuaWidget) entry.children
								.get(j);
						if (reportsChild(childchild))
							if (parentWidget instanceof UiStateNotifier)
								((UiStateNotifier) parentWidget)
										.unregisterChild(childchild);
						if (parentWidget != null) {
							parentWidget.putChildEntry(
									childchild.getID(), null);
						}
						removeChildFromMap(
								childchild.getID(), childchild);
					}

					if (!entry.secondaryChildren.isEmpty()) {
						for (int j = 0; j < entry.secondaryChildren.size(); j++) {
							LuaWidget childchild = entry.secondaryChildren.get(j);
							if (reportsChild(childchild))
								if (parentWidget instanceof UiStateNotifier)
									((UiStateNotifier) parentWidget).unregisterChild(childchild);
							if (parentWidget != null) {
								parentWidget.putChildEntry(childchild.getID(), null);
							}
							removeChildFromMap(
									childchild.getID(), childchild);
						}
					}
				}
			}
		}
	}

	public int getEnabledChildCount() {

		return enabledChildCount;
	}

	public boolean isInterceptTouches() {

		return interceptTouches;
	}

	public AdaptiveLinearLayout getLayout() {

		return layout;
	}

	@Override
	public View getWidget() {

		// The view is built lazily on first request; applyLayoutOnce runs on every call.
		if(viewState == VIEW_NOT_BUILT) {
			buildLayout();
		}
		layout.applyLayoutOnce();
		return layout.asView();
	}

	@Override
	public String toString() {

		// For example "LuaBox: header" for a box whose id is header.
		return TYPE_NAME + ": "+ super.getTable(KEY_ID);
	}

	/**
	 * Builds a detached copy for gesture use. The copy shares this box's entries, takes its layout
	 * state and resets its instance state, then gets clones of the children (PageItems through
	 * this same method, others through createClone). It also copies visibility and mode, and every
	 * touch and scale handler rebound to the copy.
	 */
	@Override
	public LuaWidget findGestureTarget(LuaWidget parent) {
		ManagedEntry box = new ManagedEntry(this);
		box.copyLayoutState(this);
		box.resetInstanceState();

		if(children.size() > 0) {
			// Slot 0 stays null because addChildArray starts reading at index 1.
			Object[] container = new Object[children.size() + 1];
			for (int i = 0; i < children.size(); i++) {
				LuaWidget child = children.get(i);
				if (child instanceof PageItem) {
					container[i + 1] = ((PageItem)child).findGestureTarget(parent);
				}else {
					container[i + 1] = child.createClone();
				}
			}
			box.addChildArray(container);
		}

		Object o = null;
		if((o = super.getTable(KEY_IS_VISIBLE)) != LuaNil.nil && o != null)
			box.setVisibility((boolean)(Boolean)o);

		box.mode = this.mode;
		SparseArray<SparseArray<TouchHandler>> touchArray = box.gestureSlots;

		int size = this.gestureSlots.size();
		for (int i = 0; i < size; i++) {
			SparseArray<TouchHandler> array = (SparseArray<TouchHandler>) this.gestureSlots.valueAt(i);
			SparseArray<TouchHandler> holder = null;
			TouchHandler touchHandler = null;
			// Each handler is rebound to the copy and keeps its original key; the group is stored
			// under the mode of the last handler in it.
			for(int j = 0, asize = array.size(); j < asize; j++) {
				touchHandler = ((TouchHandler) array.valueAt(j)).withTouchSource(box);
				touchHandler.dispatchEvent(box);
				int key = array.keyAt(j);
				if(holder == null) {
					holder = new SparseArray<TouchHandler>();
				}
				holder.put(key, touchHandler);
			}
			// A group with no handlers is not copied.
			if (touchHandler != null)
				touchArray.put(touchHandler.mode, holder);
		}

		SparseArray<SparseArray<ScaleGestureHelper>> scaleArray = box.multiTouchSlots;

		size = this.multiTouchSlots.size();
		for (int i = 0; i < size; i++) {
			SparseArray<ScaleGestureHelper> array = (SparseArray<ScaleGestureHelper>) this.multiTouchSlots.valueAt(i);
			SparseArray<ScaleGestureHelper> holder = null;
			ScaleGestureHelper helper = null;
			for(int j = 0, asize = array.size(); j < asize; j++) {
				helper = ((ScaleGestureHelper) array.valueAt(j)).withOptions(box);
				helper.addListener(box);
				int key = array.keyAt(j);
				if(holder == null) {
					holder = new SparseArray<ScaleGestureHelper>();
				}
				holder.put(key, helper);
			}
			if (helper != null)
				scaleArray.put(helper.mode, holder);
		}


		return box;
	}

	@Override
	public LuaWidget getParent() {

		return parentWidget;
	}

	@Override
	public void onAttachContainer(ViewGroup parent) {

		// Only a built box whose layout sits in this exact parent is detached; cleanup then
		// returns it to VIEW_NOT_BUILT so the next getWidget rebuilds it.
		if(viewState == VIEW_BUILT && layout.getParent() == parent) {
			if(parent != null) {
				parent.removeView(layout);
				cleanup();
			}
		}
	}

	@Override
	public void onContainerChanged(LuaWidget parent) {
		super.onContainerChanged(parent);
		// Only the listed container types receive this box's children and secondaryChildren ids;
		// other parents only get the relayout notice below.
		if(parent != null) {
			if(parent instanceof UiStateNotifier ||
					parent instanceof ContainerWidget ||
					parent instanceof EventType2 || parent instanceof ListWidget || parent instanceof WidgetModel) {
				for(LuaWidget child : children) {
					if(reportsChild(child))
						if(parent instanceof UiStateNotifier)
							((UiStateNotifier)parent).registerChild(child);
					parent.putChildEntry(child.getID(), child);
				}

				for(LuaWidget s : secondaryChildren) {
					if(reportsChild(s))
						if(parent instanceof UiStateNotifier)
							((UiStateNotifier)parent).registerChild(s);
					parent.putChildEntry(s.getID(), s);
				}
			}
			// A pending relayout is passed on only when the box has children.
			if(this.children.size() > 0 && needsRelayout)
				notifyParentLayout();
		}
	}

	/**
	 * Always records the request, so buildLayout can replay it; once built, it clamps the stored
	 * weight to 0..100 and passes it as a fraction. For example 25 gives 0.25 and 150 gives 1.0,
	 * while a negative weight is ignored.
	 */
	@Override
	public void setWeight() {
		weightRequested = true;
		if(viewState == VIEW_BUILT) {
			Object o = null;
			if((o = super.getTable(LuaWidget.KEY_WEIGHT)) != LuaNil.nil) {
				final float v = (float)(double)(Double)o;
				if(v >= 0) {
					final float weight = v > 100? 100 : v;
					layout.setChildWeight(weight/100);
				}
			}
		}
	}

	@Override
	public void cleanup() {
		super.cleanup();
		// Only children still parented here are cleaned, so a child already moved to another box
		// is left alone.
		for (int i = 0; i < children.size(); i++) {
			LuaWidget child = children.get(i);
			if (child.getParent() == this) {
				child.cleanup();
				child.onContainerChanged(null);
			}
		}
		// View ids and the pending-animation set belong to the old view and are reset with it.
		childViewIds = null;
		childViewCount = 0;
		animatingOutIds.clear();
		if(layout != null) {
			layout.releaseResources();
		}
		layout = null;
		// Back to VIEW_NOT_BUILT, so getWidget rebuilds from the stored properties.
		viewState = VIEW_NOT_BUILT;
	}

	/**
	 * Sets the flag that notifyParentLayout and onContainerChanged check before passing a relayout
	 * upward.
	 */
	public void markLayoutReady() {
		needsRelayout = true;
	}

	public boolean isRelayoutNeeded() {
		return needsRelayout;
	}

	/**
	 * The four isFixedSize methods each compare the cached position with 1, 2, 3 or 4.
	 */
	public boolean isFixedSizeOne() {
		return position == 1;
	}

	public boolean isFixedSizeTwo() {
		return position == 2;
	}

	public boolean isFixedSizeThree() {
		return position == 3;
	}

	public boolean isFixedSizeFour() {
		return position == 4;
	}

	/**
	 * Takes the parent's width, so a parent must be set.
	 */
	@Override
	public int getWidth() {
		return parentWidget.getWidth();
	}

	/**
	 * Every write is stored first, so a box that is not built still keeps it for buildLayout; once
	 * built, the key and value are also handed to showPropertyOnUiThread.
	 */
	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if(key.equals(ManagedEntry.OVERRIDE_SKIN_PROPERTIES_KEY)) {
			overrideSkinProperties = (LuaTable) value;
		}
		if (viewState == VIEW_BUILT) {
			showPropertyOnUiThread(key, value);
		}
	}

	/**
	 * Applies one changed property to the built view and does nothing before the build.
	 */
	@Override
	public void setProperty(Object key, Object value) {
		if(viewState == VIEW_NOT_BUILT)
			return;
		// Interning makes the == comparisons below work, because the key constants are string
		// literals and share identity with the interned name.
		final String name = ((String) key).intern();
		if(name == KEY_SKIN && !isInteractive()) {
			if(value != LuaNil.nil && value != null) {
				// A new skin removes the ripple background provider and clears the ripple key,
				// since the two are exclusive; a skin that resolves to null leaves the current
				// style.
				layout.setListener(null);
				super.setTable(RIPPLE_BACKGROUND_KEY, LuaNil.nil);
				CellStyle style = ThemeManager.resolveStyle(value);
				if(style != null){
					setNormalStyleValue(style);
				}
			}
			else{
				setNormalStyleValue(null);
			}
		}
		else if(name == KEY_FOCUS_SKIN && !isInteractive()) {
			if(value != LuaNil.nil && value!= null) {
				layout.setListener(null);
				super.setTable(RIPPLE_BACKGROUND_KEY, LuaNil.nil);
				CellStyle style = ThemeManager.resolveStyle(value);
				if(style != null)
					setFocusStyleValue(style);
			}
			else
				setFocusStyleValue(null);
		}

		if(name == CONTEXT_MENU_KEY && (viewState == VIEW_BUILT)) {
			if(value != LuaNil.nil) {
				setContextMenuItems((LuaTable) value);

			} else {
				layout.setMenuItems(null);
				layout.setMenuClickListener(null);
			}
		}

		// The click listener is installed for any stored value; when that value is nil,
		// clickListener sends no message.
		if(name == ON_CLICK_KEY) {
			this.onClickHandler = value;
			layout.setClickable(true);
			layout.setOnClickListener(clickListener);
		}

		if(name == KEY_IS_VISIBLE ){
			// A value that coerceValue turns into null leaves visibility unchanged.
			value = CommonUtil.coerceValue(value, 0);
			if(value != null) {
				boolean b = (boolean) (Boolean) value;

				layout.setVisibilityValue(isVisibleValue(b));
			}
		}

		// From here the keys form one else-if chain, so exactly one of these branches runs for a
		// given name.
		if(name == KEY_MATCH_PARENT_HEIGHT) {
			if ((value != LuaNil.nil)) {
				layout.setMatchParentHeight((Boolean) value);
				layout.applyLayoutOnce();
			}
		}
		else if (name == KEY_MARGIN && value != LuaNil.nil) {
			// The new margin or padding in pixels takes effect through applyLayoutParams.
			layout.setMargins2(getMarginPixels(value, parentWidget));
			layout.applyLayoutParams();
		} else if (name == KEY_PADDING && value != LuaNil.nil) {
			layout.setPaddingValues(getPaddingPixels(value, parentWidget));
			layout.applyLayoutParams();
		}else if(viewState == VIEW_BUILT && name == KEY_WEIGHT
				&& value != LuaNil.nil && weightRequested) {
			// A weight change is applied only after setWeight has been requested. It recomputes
			// percentWidth as buildLayout does, re-applies the weight, and then asks a box parent
			// to recompute its total.
			if(parentWidget instanceof ManagedEntry) {
				percentWidth = ((ManagedEntry)parentWidget).getPercentWidthBase();
				float baseWeight = (float)(double)(Double)value;
				if (((ManagedEntry)parentWidget).orientation == AdaptiveLinearLayout.HORIZONTAL) {
					percentWidth = percentWidth * baseWeight / 100.0F;
				}
			}
			setWeight();
			layout.applyLayoutParams();
			if (parentWidget instanceof ManagedEntry)
				((ManagedEntry) parentWidget).refreshTotalWeight();
		}else if (name == bЯ042FЯЯЯЯЯ) {
			bеее043504350435ее();
		}else if(name == CONTAINER_HEIGHT_REFERENCE_KEY && value != LuaNil.nil) {
			// Changing the reference re-applies the stored containerHeight under the new rule.
			containerHeightReference = ((Double)(Double)value).intValue();
			layout.setChildHeight(containerHeightReference);
			applyContainerHeight();
		}else if(name == CONTAINER_HEIGHT_KEY && value != LuaNil.nil) {
			containerHeight = 	((Double)(Double)value).floatValue();
			applyContainerHeight();
			requestViewLayout();
		}else if(name == "highlightOnParentFocus") {
			boolean highlightOnParentFocus = false;
			if (value != null && value != LuaNil.nil) {
				highlightOnParentFocus = (boolean)(Boolean)value;
			}
			layout.setDuplicateParentState(highlightOnParentFocus);
		}else if(name == KEY_ACCESSIBILITY) {
			String description;
			// A table becomes a description through describeTable, and null or nil clears it to an
			// empty string; any other type is ignored.
			if (value != null && value instanceof LuaTable) {
				description = describeTable((LuaTable) value);
				layout.setAccessibilityDescription(description);
			}
			else
				if(value ==null || value == LuaNil.nil){
					description = "";
					layout.setAccessibilityDescription(description);
				}
		} else if (name == RIPPLE_BACKGROUND_KEY && KonyMain.sdkVersion >= 21) {
			// Only on API 21 and later; nil removes the provider, and a real value clears both
			// skin keys because the ripple replaces them.
			setBackgroundProvider(value != LuaNil.nil ? (LuaTable) value : null);
			// clear skin and focus skin since the ripple background replaces them
			if(value != null && value != LuaNil.nil) {
				super.setTable(KEY_SKIN, LuaNil.nil);
				super.setTable(KEY_FOCUS_SKIN, LuaNil.nil);
			}
		}
	}

	/**
	 * The state is always stored for buildLayout to replay. While built, disabling also stops
	 * descendants from taking focus, and enabling lets them take it after the box.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		enabledState = enabled;
		if(viewState == VIEW_BUILT) {
			layout.setEnabled(enabled);

			if(enabled==true)
				layout.setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
			else
				layout.setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
	}

	/**
	 * updateBackground makes a new style visible at once instead of at the next state change.
	 */
	public void setFocusStyleValue(CellStyle style){
		layout.setFocusStyle(style);
		layout.updateBackground();
	}

	public void setNormalStyleValue(CellStyle style){
		layout.setNormalStyle(style);
		layout.updateBackground();
	}

	/**
	 * Does nothing unless needsRelayout is set. A box parent only raises its own flag, while
	 * list-style and notifier parents are told to lay out.
	 */
	public void notifyParentLayout() {
		if(needsRelayout) {
			if(parentWidget instanceof ManagedEntry)
				((ManagedEntry)parentWidget).markLayoutReady();
			else if(parentWidget instanceof EventType2)
				((EventType2)parentWidget).notifyLayoutChanged();
			else if(parentWidget instanceof UiStateNotifier)
				((UiStateNotifier)parentWidget).notifyLayout();
		}
	}

	/**
	 * A null table or an empty list returns without touching any existing menu. Every entry must
	 * build a MenuItem2, or the whole call fails with LuaError 605. This box becomes the menu's
	 * click listener, so a pick reaches onResult.
	 */
	public void setContextMenuItems(LuaTable menuValue) {
		if(menuValue == null) {
			return;
		}
		Vector<LuaTable> menuItems = menuValue.list;
		if(menuItems.isEmpty()) {
			return;
		}
		MenuItem2 item = null;
		Vector<MenuItem2> tempList = new Vector<MenuItem2>();

		for(LuaTable luaTable : menuItems) {
			try {
				item = new MenuItem2(luaTable, 0);
				tempList.add(item);
			} catch (Exception e) {
				throw new LuaError("Invalid Context menu item arguments for HBox/VBox widget", 605);
			}
		}
		layout.setMenuItems(tempList);
		layout.setMenuClickListener(this);
	}

	/**
	 * Sends the picked item's onClick function as the message object with what = 1, and the item's
	 * menuId as key0.
	 */
	@Override
	public void onResult(MenuItem2 arg) {
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = (Function) arg.onClick;
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("key" + 0, arg.menuId);
		msg.setData(bundle);
		KonyMain.getActContext();
		KonyMain.getUiHandler().sendMessage(msg);
	}

	/**
	 * Returns the value stored under the key only if it is a widget, otherwise null.
	 */
	@Override
	public LuaWidget getChildWidget(String key) {
		Object o = super.getTable(key);

		return (o instanceof LuaWidget) ? (LuaWidget) o : null;
	}

	/**
	 * Direct children come first, followed by secondaryChildren, in a new list that callers may
	 * change freely.
	 */
	@Override
	public ArrayList<LuaWidget> getChildWidgets() {
		ArrayList<LuaWidget> dup = new ArrayList<LuaWidget>(children);
		Collections.copy(dup, this.children);
		for (int i = 0; i < secondaryChildren.size(); i++) {
			dup.add((LuaWidget) secondaryChildren.get(i));
		}
		return dup;
	}


	/**
	 * Marks these three properties as table-valued.
	 */
	@Override
	public Hashtable getProperties() {
		Hashtable p = new Hashtable();
		p.put(KEY_FOCUS_SKIN, "table");
		p.put(KEY_SKIN, "table");
		p.put(ManagedEntry.CONTEXT_MENU_KEY, "table");
		return p;
	}

	@Override
	public Object getTable(Object key) {
		return super.getTable(key);
	}

    @Override
    public Object getProperty(String key) {
        return super.getTable(key);
    }


    @Override
	public String getID() {
		return super.getTable(KEY_ID).toString();
	}

	/**
	 * "VBox" when the orientation is "vertical", ignoring case, otherwise "HBox"; the orientation
	 * key must be set.
	 */
	@Override
	public String getType() {
		if (super.getTable(ORIENTATION_KEY).toString()
				.compareToIgnoreCase("vertical") == 0) {
			return "VBox";
		}
		return "HBox";
	}

	public float getPercentWidthBase() {
		return percentWidth;
	}

	/**
	 * Padding and margin pixels are recomputed from the stored values and the parent and applied,
	 * then every child receives the same orientation.
	 */
	@Override
	public void handleOrientationChange(int orientation) {
		if (viewState == VIEW_NOT_BUILT) {
			return;
		}

		Object o = null;
		o = super.getTable(KEY_PADDING);
		if (o != null && o != LuaNil.nil) {
			layout.setPaddingValues(getPaddingPixels(o, parentWidget));
		}

		o = null;
		o = super.getTable(KEY_MARGIN);
		if (o != null && o != LuaNil.nil) {
			layout.setMargins2(getMarginPixels(o, parentWidget));
		}
		layout.applyLayoutParams();
		for (LuaWidget w: children) {
			w.handleOrientationChange(orientation);
		}
	}

	/**
	 * The two hooks below do nothing in this class.
	 */
	public void onPaddingHook(int paddingRight) {
	}

	public void onMarginHook(int marginLeft) {
	}

	/**
	 * Children run first, then this box's superclass behaviour.
	 */
	@Override
	public void bеее043504350435ее() {
		for (LuaWidget w: children) {
			w.bеее043504350435ее();
		}
		super.bеее043504350435ее();
	}

	/**
	 * Every child except the given one is asked to stop animating, and each passes the request on
	 * to its own children.
	 */
	@Override
	public void stopAnimationUnless(LuaWidget map) {
		setChildrenEnabled(children.toArray(), map);
	}

	public void setChildrenEnabled(Object[] array, LuaWidget map) {
		for (Object o: array) {
			if (o != map) {
				((LuaWidget)o).stopAnimationUnless(map);
			}
		}
	}

	/**
	 * Both size setters act only on a built view; earlier calls are dropped, not stored.
	 */
	@Override
	public void setViewWidth(int value) {
		if (viewState == VIEW_BUILT) {
			layout.setChildWidth(value);
		}
	}

	@Override
	public void setViewHeight(int value) {
		if (viewState == VIEW_BUILT) {
			layout.setChildHeight(value);
		}
	}

	/**
	 * Reference 1 sizes against referenceHeight, or the display height less screenHeightOffset
	 * when referenceHeight is -1. Reference 2 sizes against the display width scaled by the parent
	 * box's percentWidth. Any other reference leaves the height alone.
	 */
	@Override
	public void applyContainerHeight(){
		switch ( containerHeightReference ) {
		case 1:
			if(containerHeight >= 0.0f) {
				int height;
				// For example, with referenceHeight -1, a display height of 2000, an offset of 100
				// and containerHeight 25, the height is 1900 * 25 / 100 = 475.
				if(referenceHeight != -1)
					height = (int) (referenceHeight * containerHeight / 100.0F);
				else{
					height = (int) ((KonyMain.getActContext().getDisplayHeight() -  KonyMain.screenHeightOffset) * containerHeight / 100.0F);
				}
				layout.setChildHeight(height);
				break;
			}
			// A negative containerHeight falls back to wrap content, except for positions 3 and 4,
			// which keep their current height.
			if(!isFixedSizeThree() && !isFixedSizeFour())
				layout.setChildHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			break;

		case 2:
			if(containerHeight >= 0.0f) {
				// For example, a display width of 1080, a parent base of 0.5 and containerHeight
				// 50 give 540 * 50 / 100 = 270.
				int screenHeight = KonyMain.getActContext().getDisplayWidth();
				int baseHeight;

				if (parentWidget instanceof ManagedEntry) {
					baseHeight = (int) (((ManagedEntry) parentWidget).getPercentWidthBase() * screenHeight);
				} else {
					baseHeight = screenHeight;
				}
				int viewHeight = (int) (baseHeight * containerHeight / 100.0F);
				layout.setChildHeight(viewHeight);
				break;
			}
			if(!isFixedSizeThree() && !isFixedSizeFour())
				layout.setChildHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			break;

		default:
			break;
		}
	}

	/**
	 * Replaces the child at the slot and returns the old one in a one-element array; an
	 * out-of-range index returns null and inserts nothing. When built, the swap is posted as
	 * animateInsert; otherwise the model swap happens at once.
	 */
	public synchronized Object[] insertChildWithAnimation(final Object child, int index, final Object params) {
		Object[] replaced = null;
		if(child != null && child != LuaNil.nil){
			final int slotIndex = CommonUtil.adjustIndexForBase(index, 0);
			int size = children.size();
			if(slotIndex >= 0 && slotIndex < size) {
				final LuaWidget widget = children.get(slotIndex);
				if(widget != null) {
					replaced = new Object[] {widget};
					if (viewState == VIEW_BUILT) {
						KonyMain.postToUi(new Runnable() {
							@Override
							public void run() {
								animateInsert(widget, child, slotIndex, params);
							}
						});
					}
					else {
						// Unbinding first frees the slot, so the new child is inserted where the
						// old one was.
						onGestureUnbound(widget);
						addChildOnMain(child, slotIndex);
					}
				}
			}
			return replaced;
		}
		return replaced;
	}

	/**
	 * Swaps an old child for a new one at the index. With an animation table, after the delay, the
	 * old child plays the first half; when it ends, the model swap and view swap are made and the
	 * new child plays at the next pre-draw. Without one, the swap happens at once.
	 */
	public void animateInsert(final LuaWidget animChild, final Object entry, final int index, final Object params) {
		if (animChild == null) {
			return;
		}

		if(isAnimationTable(params)) {
			long delay = 0;
			Object unit = CommonUtil.coerceValue(((LuaTable) params).getTable(KEY_DELAY), 1);
			if(unit != null){
				// The delay is converted from seconds to milliseconds, for example 0.25 gives 250
				// ms, and then zeroed so the second half does not wait again.
				delay = (long) (((double)(Double) unit)* 1000.0);
				((LuaTable) params).setTable(KEY_DELAY, 0.0);
			}

			stopAnimationUnless(animChild);
			layout.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The duration is halved for each half; for example 1.0 gives 0.5 for the old
					// child and then 0.5 for the new one, since the same table is reused.
					Object unit = CommonUtil.coerceValue(((LuaTable) params).getTable(
							LuaWidget.KEY_DURATION), 1);
					if(unit != null && unit != LuaNil.nil){
						double duration = ((Double)(Double) unit) / 2.0;
						((LuaTable)params).setTable(LuaWidget.KEY_DURATION, duration);
					}

					// the old child runs the first half, the new child replays the stashed entry
					final LuaTable tmpTable = new LuaTable();
					Object stashed = ((LuaTable) params).getTable(LuaWidget.b042FЯ042F042FЯ042FЯ);
					if ((stashed != null) && (stashed != LuaNil.nil)) {
						tmpTable.setTable(LuaWidget.bЯ042FЯЯ042F042FЯ, ((LuaTable) stashed).getTable(LuaWidget.bЯ042FЯЯ042F042FЯ));
						((LuaTable) stashed).setTable(LuaWidget.bЯ042FЯЯ042F042FЯ, LuaNil.nil);
					}

					animChild.playAddRemoveAnimation((LuaTable) params, new AnimationListener() {
						@Override
						public void onAnimationStart() {

						}

						@Override
						public void onAnimationEnd() {
							onGestureUnbound(animChild);
							// The model swap happens even if the box was cleaned up meanwhile; the
							// view work below happens only while it is still built.
							int slotIndex = addChildOnMain(entry, index);
							if (viewState == LuaWidget.VIEW_BUILT) {
								onGestureBound(animChild, null);
								addChildHelper(entry, slotIndex, null);
								// The stashed entry is put back and the delay zeroed before the
								// new child plays with the same table.
								if (tmpTable != null) {
									((LuaTable) params).setTable(LuaWidget.b042FЯ042F042FЯ042FЯ, tmpTable);
									((LuaTable)params).setTable(LuaWidget.KEY_DELAY, 0.0);
								}

								layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
									@Override
									public boolean onPreDraw() {
										if (viewState == LuaWidget.VIEW_NOT_BUILT) {
											return false;
										}
										((LuaWidget) entry).playAddRemoveAnimation((LuaTable) params, null, true);
										layout.getViewTreeObserver().removeOnPreDrawListener(this);
										return false;
									}
								});
							}
						}
					});
				}
			}, delay);

		}else {
			// The swap follows the same order as the animated path: drop the old child from the
			// model and view, then add the new one at the slot.
			onGestureUnbound(animChild);
			onGestureBound(animChild, null);
			addChildHelper(entry, addChildOnMain(entry, index), null);
		}
	}

	public void animateNoop(){
	}

	public void noOperation(){
	}

	/**
	 * Returns the row table for this box's view when it belongs to a row source and has been
	 * built, otherwise null.
	 */
	public Serializable getExtraData(){
		if (this.rowSource != null && layout != null) {
			return this.rowSource.getItemTable(layout, rowContainer,
					true);
		}
		return null;
	}

	/**
	 * Works only while built. It tells the layout the children changed, then recomputes the weight
	 * total from every child that has a weight and calls notifyWeightChanged only when the total
	 * differs.
	 */
	public void refreshTotalWeight() {
		if (viewState != VIEW_BUILT) {
			return;
		}

		layout.notifyChildrenChanged();

		if(layout instanceof AdaptiveLinearLayout) {
			float tmpTotal = 0.0f;
			Object weight = null;
			for(int i = 0; i <children.size(); i++) {
				weight = children.get(i).getTable(KEY_WEIGHT);
				if(weight != LuaNil.nil) {
					tmpTotal += (float)(double)(Double)weight;
				}
			}

			if(totalWeight != tmpTotal) {
				totalWeight = tmpTotal;
				notifyWeightChanged();
			}
		}
	}

	public void setMenuNoop(Object action) {
	}

	/**
	 * These four callbacks add or remove the given detectors on the layout, so they expect a built
	 * box.
	 */
	@Override
	public void onTapDetector(GestureDetector detector, int modes) {
		layout.addGestureDetector(detector, modes);
	}

	@Override
	public void onSwipeDetector(GestureDetector detector, int modes) {
		layout.removeGestureDetector(detector, modes);
	}

	@Override
	public void onScaleBegin(ScaleGestureDetector detector, int mode) {
		layout.addScaleGestureDetector(detector, mode);
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector, int mode) {
		layout.removeScaleGestureDetector(detector, mode);
	}

	@Override
	public String describeProperty(int defaultIndex, Object keyname, Object value){
		return super.describeProperty(defaultIndex, keyname, value);
	}

	/**
	 * A null table removes the background provider; the background is redrawn now only when built,
	 * because during buildLayout the build finishes first.
	 */
	private void setBackgroundProvider(LuaTable value) {
		BackgroundProvider backgrundPr = null;
		if (value != null) {
			backgrundPr = BackgroundProvider.create(value.map, this);
		}
		layout.setListener(backgrundPr);
		if (viewState == VIEW_BUILT) {
			layout.updateBackground();
		}
	}
}
