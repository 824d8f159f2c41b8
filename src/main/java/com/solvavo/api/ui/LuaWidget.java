/*
 * Holds a widget's properties as a script table and keeps them in step with an Android view that
 * is built only when first needed. setTableAndShow stores each value and, once getWidget has built
 * the view, sends it on the UI thread through showProperty, setTableField and setProperty.
 * Subclasses override each of those steps, and flex keys end in setFrame and updateFlexParams.
 * Helpers that touch the view first check that it is built, so calls made earlier only store
 * state, which the apply methods replay later. Touch and other callbacks go to the UI handler as
 * messages that carry the widget and its arguments. Containers track their children's views by
 * identity-hash id and skip views that are still animating out.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import app.tables.FlexLayout;
import app.tables.ItemTableSource;
import app.tables.PageItem;
import app.tables.ThemeManager;

import app.tables.AnimationFactory;
import app.tables.AnimationListener;
import app.tables.BaseSplitHandler;

/**
 * Base of every widget. The widget is a script table: its entries are the widget's properties,
 * which scripts set and read. A widget builds its view lazily (getWidget); until then a property
 * change is only stored, afterwards it is also passed to the view (showProperty).
 */
public abstract class LuaWidget extends LuaTable implements Serializable, Cloneable {

	/** The kinds of widget that templates tell apart. */
	public enum jbjbjj {
		/**
		 * getKind maps type names onto these: any name starting with "Flex" gives FLEX, "HBox" and
		 * "VBox" give BOX, "Line" gives LINE, and everything else, a null type included, gives
		 * WIDGET.
		 */
		BOX, FLEX, LINE, WIDGET
	}

	/* States of the widget's view. */
	/** The view is not built (the state after construction and after cleanup). */
	public static final int VIEW_NOT_BUILT = 0;
	/** The view is built. */
	public static final int VIEW_BUILT = 1;

	/** Container mode passed with a visibility change: -1 lets the view hide as GONE. */
	public static final int VISIBILITY_MODE_GONE = -1;

	/*
	 * Property keys. Only the names that the callers state are spelled out; every other key holds
	 * its own made-up name, so it stays distinct but is not a name that a script uses.
	 */
	public static final String KEY_ID = "id";
	/**
	 * setProperty compares an interned key with these constants by ==. That works only because
	 * each one is a compile-time string literal and so already interned; a constant built at run
	 * time would make its branch unreachable.
	 */
	public static final String KEY_IS_VISIBLE = "isVisible";
	public static final String KEY_SKIN = "skin";
	public static final String KEY_FOCUS_SKIN = "focusSkin";
	public static final String KEY_MARGIN = "margin";
	public static final String KEY_PADDING = "padding";
	/** The weight, a percentage of the parent's space. */
	public static final String KEY_WEIGHT = "weight";
	/** The enabled flag that setEnabled stores. */
	public static final String KEY_ENABLED = "b041804180418И041804180418";
	/** A second spelling of the enabled key in row data. */
	public static final String KEY_ROW_ENABLED = "bИИИ0418041804180418";
	/** The accessibility table (a LuaTable). */
	public static final String KEY_ACCESSIBILITY = "bЯЯ042FЯЯЯЯ";
	/** In the accessibility table: true hides the widget from accessibility. */
	public static final String KEY_A11Y_HIDDEN = "a11yHidden";
	/** The content alignment, 1 to 9 (top-left to bottom-right). */
	public static final String KEY_CONTENT_ALIGNMENT = "b0418И0418И041804180418";
	/** Layout-table keys stored beside margin and padding. */
	public static final String b042FЯЯЯЯЯЯ = "b042FЯЯЯЯЯЯ";
	public static final String bИ041804180418041804180418 = "bИ041804180418041804180418";
	/** Layout-table flag: the widget fills its parent's height. */
	public static final String KEY_MATCH_PARENT_HEIGHT = "bИ0418ИИ041804180418";
	/** Layout-table flag: a weighted flex container clips its children. */
	public static final String KEY_CLIP_CHILDREN = "b0418ИИИ041804180418";
	/**
	 * copyCommonEntries copies this key from the layout table into the widget's own entries, when
	 * it is present there.
	 */
	public static final String bИ04180418И041804180418 = "bИ04180418И041804180418";
	/** The whole platform (third) table of the constructor. */
	public static final String KEY_PLATFORM_TABLE = "b04180418ИИ041804180418";
	/** Platform-table key that bеее043504350435ее reapplies. */
	public static final String bЯ042FЯЯЯЯЯ = "bЯ042FЯЯЯЯЯ";
	/** The text property (a string). */
	public static final String KEY_WIDGET_TEXT = "text";
	/** In row data: a localization key whose string becomes the text. */
	public static final String KEY_I18N_TEXT = "bИ0418И0418041804180418";
	/** A second spelling of the visibility key in row data. */
	public static final String KEY_ROW_VISIBLE = "b0418041804180418И04180418";
	/** Cleared on a widget when it becomes a gesture target. */
	public static final String bЯЯЯ042FЯ042FЯ = "bЯЯЯ042FЯ042FЯ";
	/** Loading-screen accessibility text. */
	public static final String KEY_LOADING_A11Y_TEXT = "b042FЯ042FЯЯЯЯ";
	/** The container height: a percentage, which a segment takes from its parent when it has none. */
	public static final String KEY_CONTAINER_HEIGHT = "bЯЯ042FЯЯЯ042F";
	/** The container height reference (1 or 2, see containerHeightReference). */
	public static final String KEY_CONTAINER_HEIGHT_REFERENCE = "b042F042FЯЯЯЯ042F";
	/** A flex size that a segment is given. */
	public static final String b042F042F042FЯ042FЯЯ = "b042F042F042FЯ042FЯЯ";
	/* Main-table keys that a user widget passes on to its container. */
	public static final String b042F042FЯ042F042FЯЯ = "b042F042FЯ042F042FЯЯ";
	/**
	 * Like the entries around it, this key is copied from the main table by copyCommonEntries only
	 * when the main table holds a non-nil value for it.
	 */
	public static final String b042FЯЯЯЯ042FЯ = "b042FЯЯЯЯ042FЯ";
	public static final String bЯ042FЯЯЯ042FЯ = "bЯ042FЯЯЯ042FЯ";
	public static final String bЯЯЯЯЯ042FЯ = "bЯЯЯЯЯ042FЯ";
	public static final String bЯЯЯ042F042FЯЯ = "bЯЯЯ042F042FЯЯ";
	public static final String bЯ042F042F042F042FЯЯ = "bЯ042F042F042F042FЯЯ";
	public static final String b042F042F042F042F042FЯЯ = "b042F042F042F042F042FЯЯ";
	public static final String bЯЯ042F042F042FЯЯ = "bЯЯ042F042F042FЯЯ";
	public static final String b042FЯ042F042F042FЯЯ = "b042FЯ042F042F042FЯЯ";
	public static final String b042FЯЯ042F042FЯЯ = "b042FЯЯ042F042FЯЯ";
	public static final String bЯ042F042FЯ042FЯЯ = "bЯ042F042FЯ042FЯЯ";
	public static final String bЯ042FЯ042F042FЯЯ = "bЯ042FЯ042F042FЯЯ";
	public static final String b042F042FЯЯЯ042FЯ = "b042F042FЯЯЯ042FЯ";
	public static final String b042F042F042FЯЯ042FЯ = "b042F042F042FЯЯ042FЯ";
	/* Keys of animation tables. */
	/** Start frame: the distribution mode and the pattern of split animations. */
	public static final String KEY_SPLIT_MODE = "bЯЯ042FЯ042FЯЯ";
	public static final String KEY_SPLIT_PATTERN = "b042F042FЯЯ042FЯЯ";
	/** End frame: the three tables of split animations. */
	public static final String bЯЯ042F042FЯЯЯ = "bЯЯ042F042FЯЯЯ";
	public static final String b042F042FЯ042FЯЯЯ = "b042F042FЯ042FЯЯЯ";
	public static final String b042FЯ042F042FЯЯЯ = "b042FЯ042F042FЯЯЯ";
	/** The delay of an animation (its config, an add or remove animation), in seconds. */
	public static final String KEY_DELAY = "delay";
	/** The duration of an animation, in seconds. */
	public static final String KEY_DURATION = "duration";
	/** The table of an animation that a replace plays on the incoming widget only. */
	public static final String b042FЯ042F042FЯ042FЯ = "b042FЯ042F042FЯ042FЯ";
	/** The entry of that table that the outgoing widget must not play. */
	public static final String bЯ042FЯЯ042F042FЯ = "bЯ042FЯЯ042F042FЯ";
	/** Keys whose presence makes a template widget need its own clone. */
	public static final String KEY_FIRST = "KEY_FIRST";
	/**
	 * copyCommonEntries copies both keys from the main table when present, so a widget built from
	 * a template keeps them.
	 */
	public static final String KEY_SECOND = "KEY_SECOND";

	private static final String KEY_CLONE_ID = "cloneId";
	/**
	 * hasTouchCallback, runTouchCallback and setProperty read the three touch keys. Any non-nil
	 * value attaches the forwarder, but only a Function value is ever called.
	 */
	private static final String KEY_TOUCH_START = "onTouchStart";
	private static final String KEY_TOUCH_MOVE = "onTouchMove";
	private static final String KEY_TOUCH_END = "onTouchEnd";
	/**
	 * Label and hint are read from the accessibility table, not from the widget itself.
	 * accessibilityText puts the label before the widget's text and the hint after it.
	 */
	private static final String KEY_A11Y_LABEL = "a11yLabel";
	private static final String KEY_A11Y_HINT = "a11yHint";

	/** The state of the view: VIEW_NOT_BUILT or VIEW_BUILT. */
	public int viewState = VIEW_NOT_BUILT;
	/** The parent widget, null for a top-level widget. */
	public LuaWidget parentWidget;
	/** The built view, cached by getWidget. */
	public transient View widgetView;
	/** The constructor's tables: main properties, layout properties, platform properties. */
	public LuaTable mainProperties;
	/**
	 * Set only by the three-table constructor or by copyLayoutState; the other constructors leave
	 * them null.
	 */
	public LuaTable layoutProperties;
	public LuaTable platformProperties;
	/** Set once setWeight was asked for, so that a view built later applies the weight. */
	public boolean weightRequested;
	/** The enabled state, replayed on a view built later when false. */
	public boolean enabledState = true;
	/** The source of row tables of the segment the widget is bound in (for click events). */
	public transient ItemTableSource rowSource;
	/** The row container the widget is bound in. */
	public PageItem rowContainer;
	/** The segment's listener for changes of a bound widget. */
	public transient Object rowChangeListener;
	/** The row event the widget is bound to. */
	public transient Object rowEvent;
	/** The flex layout values (position and size) of the widget. */
	public transient Object flexParams;
	/** The base transform of the view. */
	public transient Matrix baseTransform;
	/** Container height reference: 1 the parent's height, 2 the parent's width. */
	public int containerHeightReference;
	/** Container height, a percentage of the reference; negative when not set. */
	public float containerHeight = -1;
	/** The reference height in pixels, -1 for the screen's. */
	public int referenceHeight = -1;
	/** Set once a container height was given. */
	public boolean containerHeightSet;
	/** The listener that forwards the view's touches, once attached. */
	public transient View.OnTouchListener touchForwarder;
	/** Ids of the child views, in view order. */
	public ArrayList<Integer> childViewIds;
	/** The number of child views placed. */
	public int childViewCount;
	/** Ids of children whose views stay while they animate out. */
	public ArrayList<Integer> animatingOutIds = new ArrayList<Integer>();

	/**
	 * decreaseReferenceCount keeps it at zero or above, and createClone resets it through
	 * resetInstanceState, so a clone starts unreferenced.
	 */
	private int referenceCount;
	/**
	 * Also reset to false on every clone.
	 */
	private boolean jsObjectCloneCreated;
	/** The kept animation request, read by the animation support. */
	protected transient Object animationDefinition;
	/**
	 * keepAnimation stores the config and callbacks beside the definition, and prepareAnimation
	 * hands all three to AnimationFactory.split.
	 */
	protected transient Object animationConfig;
	protected transient Object animationCallbacks;
	/** The handler of the prepared animation, set by the animation support. */
	protected transient Object animationHandler;

	public LuaWidget() {
		super();
	}

	/** A widget of the script table's entries over the given defaults. */
	public LuaWidget(LuaTable table, Hashtable defaults) {
		// Capacities are sized up front from the script table's list and map plus the defaults; a
		// null table or null defaults count as zero.
		super(table != null ? table.list.size() : 0,
				(table != null ? table.map.size() : 0) + (defaults != null ? defaults.size() : 0));
		// Defaults go in first, so any key the script table also holds overwrites its default,
		// e.g. a default skin is replaced by the script's skin.
		if (defaults != null) {
			map.putAll(defaults);
		}
		if (table != null) {
			mainProperties = table;
			// The script table's array part is appended and its map merged in; the table object
			// itself is also kept as mainProperties.
			list.addAll(table.list);
			map.putAll(table.map);
		}
	}

	/** An empty widget with room for the given numbers of list and map entries. */
	public LuaWidget(int listSize, int mapSize, boolean unused) {
		super(listSize, mapSize, unused);
	}

	public LuaWidget(int listSize, int mapSize, float unused, boolean unused2) {
		super(listSize, mapSize);
	}

	/** A widget of the constructor's main, layout and platform tables (see copyCommonEntries). */
	public LuaWidget(LuaTable main, LuaTable layout, LuaTable platform) {
		// this(main, null) has already copied all of main's entries. copyCommonEntries then sets a
		// subset again through the base setTable, takes the enabled flag into enabledState and
		// stores the platform table whole.
		this(main, null);
		layoutProperties = layout;
		platformProperties = platform;
		copyCommonEntries(main, layout, platform);
	}

	/**
	 * The view of the widget, built on first use: buildView makes it in the activity (none while
	 * there is no activity), and the widget keeps it, built.
	 */
	public View getWidget() {
		// Repeated calls return the same view until cleanup sets it to null; the next call after
		// that builds a new one.
		if (widgetView != null) {
			return widgetView;
		}
		Context context = KonyMain.getActContext();
		// With no activity nothing changes, not even viewState, so a later call made while an
		// activity exists still builds the view.
		if (context == null) {
			return null;
		}
		widgetView = buildView(context);
		// The state must be VIEW_BUILT before onViewBuilt runs, because its posted task checks
		// viewState, and setProperty ignores a widget that is not built.
		viewState = VIEW_BUILT;
		onViewBuilt();
		return widgetView;
	}

	/** Makes the view that getWidget keeps; widgets with a getWidget of their own make none here. */
	protected View buildView(Context context) {
		// In the base class this is null, so getWidget stores null, sets VIEW_BUILT and returns
		// null. isBuilt also needs a non-null view, so the helpers still do nothing in that case.
		return null;
	}

	/** The widget's type name. */
	public abstract String getType();

	/** The view's width, 0 before it is built. */
	public int getWidth() {
		return widgetView != null ? widgetView.getWidth() : 0;
	}

	/** The widget's properties, name to type name. */
	public Hashtable getProperties() {
		return new Hashtable();
	}

	public String getID() {
		Object id = super.getTable(KEY_ID);
		// A stored id becomes text through toString, so a number id of 5.0 reads "5.0"; only the
		// nil marker gives null.
		return id == LuaNil.nil ? null : id.toString();
	}

	public LuaWidget getParent() {
		return parentWidget;
	}

	public void setParent(LuaWidget parent) {
		parentWidget = parent;
	}

	public Object getProperty(String key) {
		return getTable(key);
	}

	/** A child by id; a widget without children has none. */
	public LuaWidget getChildWidget(String id) {
		return null;
	}

	public ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	/** Text widgets take the font colour; others ignore it. */
	public void setFontColor(Object[] color) {
	}

	public void handleOrientationChange(int orientation) {
	}

	public void setVisibility(boolean visible) {
		// The value is stored even without a view, so applyVisibility can replay it on a view
		// built later. A built view gets VISIBLE or GONE, never INVISIBLE.
		super.setTable(KEY_IS_VISIBLE, Boolean.valueOf(visible));
		if (isBuilt()) {
			widgetView.setVisibility(toViewVisibility(visible));
		}
	}

	/** setVisibility with an animation config, which a plain widget ignores. */
	public void setVisibilityAnimated(boolean visible, Object config) {
		setVisibility(visible);
	}

	/** Same as setVisibilityAnimated, by the name that UserWidgetLibrary calls. */
	public void setVisibilityWithConfig(Boolean visible, Object config) {
		// visible is unboxed, so a null Boolean throws NullPointerException before anything is
		// stored.
		setVisibilityAnimated(visible.booleanValue(), config);
	}

	public void setEnabled(boolean enabled) {
		// Both the field and the table entry are updated, so readers of either agree; only a built
		// view gets setEnabled.
		enabledState = enabled;
		super.setTable(KEY_ENABLED, Boolean.valueOf(enabled));
		if (isBuilt()) {
			widgetView.setEnabled(enabled);
		}
	}

	/** Gives the view focus, focusable in touch mode only for the request. */
	public void setFocus() {
		if (isBuilt()) {
			View view = widgetView;
			// Focusable-in-touch-mode is turned on only for this request, because in touch mode a
			// view that is not focusable there refuses requestFocus. It is turned back off
			// afterwards.
			view.setFocusableInTouchMode(true);
			view.requestFocus();
			view.setFocusableInTouchMode(false);
		}
	}

	/** Applies the weight (a percentage, at most 100) to a view in a linear layout. */
	public void setWeight() {
		// The flag is set even when nothing can be applied yet, so setProperty reapplies the
		// weight whenever the weight property changes later.
		weightRequested = true;
		Object weight = super.getTable(KEY_WEIGHT);
		// Only a positive Double counts; zero, a negative value, nil or a non-number leaves the
		// layout params untouched.
		if (isBuilt() && weight instanceof Double && (Double) weight > 0) {
			ViewGroup.LayoutParams params = widgetView.getLayoutParams();
			// Only LinearLayout params have a weight. The percentage becomes a fraction: 40 gives
			// 0.4, and 150 is capped at 100 and gives 1.0.
			if (params instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) params).weight = Math.min(((Double) weight).floatValue(), 100) / 100;
				widgetView.setLayoutParams(params);
			}
		}
	}

	/** Sets the view's width in pixels. */
	public void setViewWidth(int width) {
		// A view without layout params is left alone, and so is one that is not built.
		if (isBuilt() && widgetView.getLayoutParams() != null) {
			ViewGroup.LayoutParams params = widgetView.getLayoutParams();
			params.width = width;
			widgetView.setLayoutParams(params);
		}
	}

	/** Sets the view's height in pixels. */
	public void setViewHeight(int height) {
		if (isBuilt() && widgetView.getLayoutParams() != null) {
			ViewGroup.LayoutParams params = widgetView.getLayoutParams();
			params.height = height;
			widgetView.setLayoutParams(params);
		}
	}

	/** Scrolls the view's content to x (a slide animation's step). */
	public void scrollViewToX(int x) {
		if (isBuilt()) {
			// Only the horizontal offset changes; the current vertical scroll is kept.
			widgetView.scrollTo(x, widgetView.getScrollY());
		}
	}

	/** Scrolls the view's content to y. */
	public void scrollViewToY(int y) {
		if (isBuilt()) {
			widgetView.scrollTo(widgetView.getScrollX(), y);
		}
	}

	/** Sets the view's visibility (View.VISIBLE, INVISIBLE or GONE), as an animation ends. */
	public void setViewVisibility(int visibility) {
		if (isBuilt()) {
			widgetView.setVisibility(visibility);
		}
	}

	/** Sets the view's opacity, 0 to 1 (a fade animation's step). */
	public void setViewOpacity(float opacity) {
		if (isBuilt()) {
			widgetView.setAlpha(opacity);
		}
	}

	/** The view visibility for a visible flag. */
	public int toViewVisibility(boolean visible) {
		// A hidden widget is GONE, so it takes no space in its parent's layout.
		return visible ? View.VISIBLE : View.GONE;
	}

	/** Same as toViewVisibility, by the name that ManagedEntry calls. */
	public int isVisibleValue(boolean visible) {
		return toViewVisibility(visible);
	}

	/** Same as toViewVisibility, by the name that ItemLayout calls. */
	public int toFlexFlag(boolean visible) {
		return toViewVisibility(visible);
	}

	/** The state of the view. */
	public int getViewState() {
		return viewState;
	}

	private boolean isBuilt() {
		// Needs both the state and a non-null view, so the helpers do nothing when either one says
		// the view is missing.
		return viewState == VIEW_BUILT && widgetView != null;
	}

	/**
	 * Passes a stored property change to the built view, on the UI thread.
	 */
	public void showPropertyOnUiThread(final Object key, final Object value) {
		// On the main thread the change is applied at once. From any other thread it is posted, so
		// it runs later, after whatever the caller does next.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showProperty(key, value);
		} else {
			KonyMain.postToUi(new Runnable() {
				@Override
				public void run() {
					showProperty(key, value);
				}
			});
		}
	}

	/** Stores the property; a built view takes it too (the setTable of the widgets that show changes). */
	public void setTableAndShow(Object key, Object value) {
		// The value is stored first, so getTable already returns it when showProperty runs; before
		// the view is built the change is only stored.
		super.setTable(key, value);
		if (viewState == VIEW_BUILT) {
			showPropertyOnUiThread(key, value);
		}
	}

	/** Applies one changed property to the built view; widgets handle their own keys first. */
	public void showProperty(Object key, Object value) {
		// The override chain is showProperty, then setTableField, then setProperty. A subclass
		// that handles a key at an earlier step and does not call up stops the base handling for
		// that key.
		setTableField(key, value);
	}

	/** The next step of showProperty, by the name that ItemLayout overrides. */
	public void setTableField(Object key, Object value) {
		setProperty(key, value);
	}

	/**
	 * The last step of showProperty (the name that ManagedEntry overrides): the keys
	 * that every widget's view takes, visibility, enabled, weight, accessibility, touch and the flex frame.
	 */
	public void setProperty(Object key, Object value) {
		// A non-String key, such as an array index, and a widget with no view are both ignored
		// here; the value stays stored anyway.
		if (viewState == VIEW_NOT_BUILT || !(key instanceof String)) {
			return;
		}
		// Interning returns the one shared instance of the text, so the == tests below match the
		// constant keys by identity; e.g. a key built at run time as "isVis" + "ible" still
		// matches after intern.
		String name = ((String) key).intern();
		// nil covers both Java null and the script nil marker.
		boolean nil = value == null || value == LuaNil.nil;
		if (name == KEY_IS_VISIBLE) {
			// A visibility value that is not a Boolean is ignored, not converted.
			if (value instanceof Boolean) {
				setVisibility((Boolean) value);
			}
		} else if (name == KEY_ENABLED) {
			if (value instanceof Boolean) {
				setEnabled((Boolean) value);
			}
		} else if (name == KEY_WEIGHT) {
			// The weight is reapplied only when setWeight was asked for earlier; a nil weight
			// never clears an earlier one.
			if (!nil && weightRequested) {
				setWeight();
			}
		} else if (name == KEY_ACCESSIBILITY) {
			if (widgetView != null) {
				// A value that is not a table clears the description. A table gives the label and
				// hint text, or null when the table hides the widget from accessibility.
				widgetView.setContentDescription(value instanceof LuaTable
						? accessibilityText((LuaTable) value, null) : null);
			}
		} else if (name == KEY_TOUCH_START || name == KEY_TOUCH_MOVE || name == KEY_TOUCH_END) {
			// Clearing a touch callback leaves the forwarder attached; runTouchCallback then finds
			// no Function and posts nothing.
			if (!nil) {
				attachTouchForwarder();
			}
		} else {
			// Every other key goes to setFrame, which acts only on the flex frame names.
			setFrame(name, value);
		}
	}

	/**
	 * Hands a changed flex property to its frame setter (as an encoded flex value, config -1), which
	 * a flex container overrides; a widget in a flex container takes its new flex layout values.
	 * Either lays out again. Other keys are left alone.
	 */
	private void setFrame(String name, Object value) {
		// The value is parsed before the key is checked. The setters get it boxed as a Long with
		// config -1, which marks an encoded layout value.
		Long flex = Long.valueOf(FlexLayout.FlexValue.parseFlexValue(value));
		switch (name) {
		case "left": setFlexLeft(flex, -1); break;
		case "top": setFlexTop(flex, -1); break;
		case "right": setFlexRight(flex, -1); break;
		case "bottom": setFlexBottom(flex, -1); break;
		case "width": setFlexWidth(flex, -1); break;
		case "height": setFlexHeight(flex, -1); break;
		case "minWidth": setFlexMinWidth(flex, -1); break;
		case "maxWidth": setFlexMaxWidth(flex, -1); break;
		case "minHeight": setFlexMinHeight(flex, -1); break;
		case "maxHeight": setFlexMaxHeight(flex, -1); break;
		case "centerX": setFlexCenterX(flex, -1); break;
		case "centerY": setFlexCenterY(flex, -1); break;
		case "zIndex":
			// zIndex needs a Double; any other value passes -1.
			setZIndex(value instanceof Double ? ((Double) value).floatValue() : -1f);
			if (widgetView != null && widgetView.getParent() instanceof FlexLayout) {
				((FlexLayout) widgetView.getParent()).childOrderDirty = true; // the drawing order anew
			}
			break;
		// Unknown keys return here, so they cause no flex update and no relayout.
		default: return;
		}
		// Only a child of a flex container rebuilds flexParams from all its stored flex
		// properties; other widgets only get their params set again.
		if (isInFlexContainer()) {
			updateFlexParams();
		}
		// Setting the same params back makes the view take the changed values in a new layout
		// pass.
		resetLayoutParams();
	}

	/** Finishes a newly built view: attaches touch forwarding when touch callbacks are set. */
	public void onViewBuilt() {
		// When no touch callback is stored at build time nothing is posted; setProperty attaches
		// the forwarder later if one is set.
		if (hasTouchCallback()) {
			// Posted, so that getWidget has returned and cached the view first.
			KonyMain.postToUi(new Runnable() {
				@Override
				public void run() {
					// The check covers the gap between posting and running. attachTouchForwarder
					// returns early when a forwarder exists, so a second run adds nothing.
					if (viewState == VIEW_BUILT) {
						attachTouchForwarder();
					}
				}
			});
		}
	}

	/** True when the script set a touch callback (onTouchStart, onTouchMove or onTouchEnd). */
	public boolean hasTouchCallback() {
		// A stored value of any kind counts here, not only a Function.
		return super.getTable(KEY_TOUCH_START) != LuaNil.nil || super.getTable(KEY_TOUCH_MOVE) != LuaNil.nil
				|| super.getTable(KEY_TOUCH_END) != LuaNil.nil;
	}

	/** Forwards the view's touches to runTouchCallback, without consuming them (once). */
	public void attachTouchForwarder() {
		View view;
		// One forwarder per view. cleanup clears it, so a rebuilt view gets a new one. The
		// getWidget call may build the view here.
		if (touchForwarder != null || (view = getWidget()) == null) {
			return;
		}
		touchForwarder = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				runTouchCallback(event);
				// Returning false leaves the event unconsumed, so the view's own click and scroll
				// handling still sees it.
				return false;
			}
		};
		view.setOnTouchListener(touchForwarder);
	}

	/**
	 * Runs the touch callback of the event's action with this widget and the point (x, y), in
	 * pixels, through the UI handler.
	 */
	public void runTouchCallback(MotionEvent event) {
		String key;
		// The masked action drops the pointer-index bits. Secondary-pointer down and up, and all
		// other actions, fall to the default and are ignored.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			key = KEY_TOUCH_START;
			break;
		case MotionEvent.ACTION_MOVE:
			key = KEY_TOUCH_MOVE;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture is reported as a touch end, so the script sees every started
			// touch end.
			key = KEY_TOUCH_END;
			break;
		default:
			return;
		}
		Object callback = getTable(key);
		if (callback instanceof Function) {
			// what 1 marks a callback call: the handler gets the Function in obj and the arguments
			// in the bundle, the same layout postEvent uses.
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;
			Bundle data = new Bundle(3);
			data.putSerializable("key0", this);
			// The coordinates are the event's pixel position relative to the view, boxed as Double
			// for the script.
			data.putSerializable("key1", Double.valueOf(event.getX()));
			data.putSerializable("key2", Double.valueOf(event.getY()));
			msg.setData(data);
			KonyMain.getUiHandler().sendMessage(msg);
		}
	}

	/**
	 * Runs the callback, when it is a Function, with the widget and the arguments, through the UI
	 * handler, as the widgets post their events (what 1, the arguments under "key0", "key1"…).
	 */
	public void postEvent(Object callback, Object... args) {
		// A callback that is not a Function, such as nil or a string, posts nothing.
		if (callback instanceof Function) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;
			Bundle data = new Bundle(args.length + 1);
			data.putSerializable("key0", this);
			for (int i = 0; i < args.length; i++) {
				// Parcelable is tested first. Any other argument is cast to Serializable, so an
				// argument of neither kind throws ClassCastException, while null is stored as a
				// null Serializable. Two arguments go under key1 and key2, with the widget under
				// key0.
				if (args[i] instanceof Parcelable) {
					data.putParcelable("key" + (i + 1), (Parcelable) args[i]);
				} else {
					data.putSerializable("key" + (i + 1), (Serializable) args[i]);
				}
			}
			msg.setData(data);
			KonyMain.getUiHandler().sendMessage(msg);
		}
	}

	/** Redraws the view. */
	public void invalidateView() {
		if (isBuilt()) {
			widgetView.invalidate();
		}
	}

	/** Sets the view's layout params again, so that changed values take effect. */
	public void resetLayoutParams() {
		if (isBuilt() && widgetView.getLayoutParams() != null) {
			// Setting the same params object again makes the view request a new layout that uses
			// its changed values.
			widgetView.setLayoutParams(widgetView.getLayoutParams());
		}
	}

	/** Asks for a new layout pass. */
	public void requestViewLayout() {
		if (isBuilt()) {
			widgetView.requestLayout();
		}
	}

	/**
	 * Applies the container height: a percentage of the reference height (mode 1) or of the
	 * screen width (mode 2); without a height the view wraps its content.
	 */
	public void applyContainerHeight() {
		// Does nothing unless the view is built with layout params and the reference is 1 or 2;
		// the default reference of 0 leaves the height alone.
		if (!isBuilt() || widgetView.getLayoutParams() == null
				|| (containerHeightReference != 1 && containerHeightReference != 2)) {
			return;
		}
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Example: reference 1 with height 25 and no reference height, on a 1920-pixel-high
		// screen, gives 480. Reference 2 with height 50, on a 1080-pixel-wide screen, gives 540. A
		// negative height keeps WRAP_CONTENT.
		if (containerHeight >= 0) {
			int base = containerHeightReference == 1
					? (referenceHeight != -1 ? referenceHeight : KonyMain.getScreenHeight())
					: KonyMain.getScreenWidth();
			// The cast truncates, so 33.3 percent of 1000 gives 333.
			height = (int) (base * containerHeight / 100);
		}
		ViewGroup.LayoutParams params = widgetView.getLayoutParams();
		params.height = height;
		widgetView.setLayoutParams(params);
	}

	/** Applies the visibility property to a new view. */
	public void applyVisibility() {
		Object visible = super.getTable(KEY_IS_VISIBLE);
		// Only a Boolean is applied; a missing or other value leaves the view's current visibility
		// as it is.
		if (widgetView != null && visible instanceof Boolean) {
			widgetView.setVisibility(toViewVisibility((Boolean) visible));
		}
	}

	/** Applies the accessibility table to a new view. */
	public void applyAccessibility() {
		if (widgetView != null) {
			applyContentDescription(widgetView);
		}
	}

	/** Sets the view's content description from the accessibility table. */
	public void applyContentDescription(View view) {
		Object config = super.getTable(KEY_ACCESSIBILITY);
		if (view != null && config instanceof LuaTable) {
			String description = accessibilityText((LuaTable) config, null);
			// A hiding table gives null here and leaves any earlier description in place, whereas
			// setProperty sets it to null.
			if (description != null) {
				view.setContentDescription(description);
			}
		}
	}

	/** Same as applyContentDescription, by the name that ManagedEntry calls. */
	public void applyLayoutParams(View view) {
		applyContentDescription(view);
	}

	/**
	 * The accessibility text of an accessibility table: the label, then text, then the hint; null
	 * when the table hides the widget, the text alone without a table.
	 */
	public String accessibilityText(LuaTable config, String text) {
		if (config == null) {
			// Without a table the text is returned unchanged, null included.
			return text;
		}
		Object hidden = config.getTable(KEY_A11Y_HIDDEN);
		// Only Boolean true hides the widget; any other value, or none, builds the text.
		if (hidden instanceof Boolean && (Boolean) hidden) {
			return null;
		}
		StringBuilder description = new StringBuilder();
		Object label = config.getTable(KEY_A11Y_LABEL);
		if (label != LuaNil.nil) {
			// The parts are joined with no separator: label "Pay", text null and hint " now" give
			// "Pay now". Any spacing must be in the parts themselves.
			description.append(label);
		}
		if (text != null) {
			description.append(text);
		}
		Object hint = config.getTable(KEY_A11Y_HINT);
		if (hint != LuaNil.nil) {
			description.append(hint);
		}
		return description.toString();
	}

	/** The accessibility text of config alone, by the name that ManagedEntry calls. */
	public String describeTable(LuaTable config) {
		return accessibilityText(config, null);
	}

	/** The accessibility text of config alone, by the name that ItemLayout calls. */
	public String toBackgroundString(LuaTable config) {
		return accessibilityText(config, null);
	}

	/** Announces text for accessibility on the given view, or on the current screen. */
	public static void announceForAccessibility(String text, View view) {
		// View.announceForAccessibility exists from API level 16, so older releases skip the call;
		// null text is never announced.
		if (text == null || KonyMain.sdkVersion < 16) {
			return;
		}
		if (view == null && KonyMain.getActContext() != null) {
			// With no view given, the decor view of the current activity's window announces the
			// text; with no activity either, nothing is announced.
			view = KonyMain.getActContext().getWindow().getDecorView();
		}
		if (view != null) {
			view.announceForAccessibility(text);
		}
	}

	/**
	 * Copies the main, layout and platform tables' common entries into the widget: the platform
	 * table is also kept whole.
	 */
	public void copyCommonEntries(LuaTable main, LuaTable layout, LuaTable platform) {
		if (main != null) {
			// Only keys present with a non-nil value are copied, so an absent key never overwrites
			// an entry the widget already has.
			copyPresent(main, KEY_TOUCH_START, KEY_TOUCH_MOVE, KEY_TOUCH_END, KEY_FIRST, KEY_SECOND,
					b042F042FЯ042F042FЯЯ, b042FЯЯЯЯ042FЯ, bЯ042FЯЯЯ042FЯ, bЯЯЯЯЯ042FЯ, b042F042F042FЯ042FЯЯ,
					bЯЯЯ042F042FЯЯ, bЯ042F042F042F042FЯЯ, b042F042F042F042F042FЯЯ, bЯЯ042F042F042FЯЯ,
					b042FЯ042F042F042FЯЯ, b042FЯЯ042F042FЯЯ, bЯ042F042FЯ042FЯЯ, bЯ042FЯ042F042FЯЯ,
					b042F042FЯЯЯ042FЯ, b042F042F042FЯЯ042FЯ, KEY_CONTAINER_HEIGHT, "width", "height", "left", "top", "right",
					"bottom", "minWidth", "minHeight", "maxWidth", "maxHeight", "centerX", "centerY", "zIndex");
			Object enabled = main.getTable(KEY_ENABLED);
			// A non-Boolean enabled value is ignored, and enabledState keeps its current value.
			if (enabled instanceof Boolean) {
				enabledState = (Boolean) enabled;
				super.setTable(KEY_ENABLED, enabled);
			}
		}
		if (layout != null) {
			copyPresent(layout, bИ04180418И041804180418);
		}
		if (platform != null) {
			// The platform table is stored as a single entry, not merged into the widget.
			super.setTable(KEY_PLATFORM_TABLE, platform);
		}
	}

	private void copyPresent(LuaTable from, String... keys) {
		for (String key : keys) {
			Object value = from.getTable(key);
			if (value != LuaNil.nil) {
				// super.setTable skips any subclass setTable, so copying never triggers
				// showProperty.
				super.setTable(key, value);
			}
		}
	}

	/** Margins, as left, top, right, bottom pixels. */
	public int[] getMarginPixels(Object margin, LuaWidget parent) {
		// Margins are always treated as percentages here (inPixels is false).
		return toPixelBounds(margin, parent, false);
	}

	/** Paddings, as left, top, right, bottom pixels. */
	public int[] getPaddingPixels(Object padding, LuaWidget parent) {
		return toPixelBounds(padding, parent, false);
	}

	/**
	 * Four values (left, top, right, bottom) as pixels: given in pixels, or as percentages of the
	 * parent's width (the screen's when the parent's view is not measured).
	 */
	public int[] toPixelBounds(Object values, LuaWidget parent, boolean inPixels) {
		int[] result = new int[4];
		// A non-table value gives four zeros.
		if (!(values instanceof LuaTable)) {
			return result;
		}
		int base = 0;
		if (!inPixels) {
			View parentView = parent != null ? parent.widgetView : null;
			// The percent base is the parent view's measured width, or the screen width when there
			// is no parent, no parent view, or its width is 0.
			base = parentView != null && parentView.getWidth() > 0 ? parentView.getWidth() : KonyMain.getScreenWidth();
		}
		LuaTable table = (LuaTable) values;
		for (int i = 0; i < 4; i++) {
			// Entries are read at script indices 1 to 4 as Double keys, and a missing or
			// non-number entry stays 0. Example: {10, 5, 10, 5} with a 400-pixel-wide parent gives
			// 40, 20, 40, 20; with inPixels true it gives 10, 5, 10, 5.
			Object value = table.getTable(Double.valueOf(i + 1));
			if (value instanceof Double) {
				double d = (Double) value;
				// The cast truncates toward zero.
				result[i] = (int) (inPixels ? d : base * d / 100);
			}
		}
		return result;
	}

	/** Same as toPixelBounds, by the name that OutlineProviders calls. */
	public int[] resolveBounds(Object bounds, LuaWidget parent, boolean inPixels) {
		return toPixelBounds(bounds, parent, inPixels);
	}

	/** The parent view's width in pixels, the base of width-like flex values. */
	public int getParentWidth() {
		View view = parentWidget != null ? parentWidget.widgetView : null;
		// Falls back to the screen width when the parent has no view or has not been measured yet
		// (width 0).
		return view != null && view.getWidth() > 0 ? view.getWidth() : KonyMain.getScreenWidth();
	}

	/** The parent view's height in pixels, the base of height-like flex values. */
	public int getParentHeight() {
		View view = parentWidget != null ? parentWidget.widgetView : null;
		return view != null && view.getHeight() > 0 ? view.getHeight() : KonyMain.getScreenHeight();
	}

	/** Drops the view, its touch listener and the animation handler; widgets release their own too. */
	public void cleanup() {
		if (widgetView != null) {
			// The running animation is cleared before the view reference is dropped.
			widgetView.clearAnimation();
		}
		widgetView = null;
		touchForwarder = null;
		// Table entries, row binding and viewState are left as they are.
		animationHandler = null;
	}

	/** A copy of the widget: its own list and map, sharing their values, with no view. */
	public LuaWidget createClone() {
		LuaWidget clone;
		try {
			// Object.clone makes a shallow copy, so each field below that must not be shared with
			// the original is replaced.
			clone = (LuaWidget) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		// New list and map containers, so keys added to the clone do not change the original; the
		// values inside are still shared.
		clone.list = new Vector(list);
		clone.map = new Hashtable(map);
		// The matrix is copied because Matrix is mutable, and both widgets would otherwise change
		// the same one.
		clone.baseTransform = baseTransform != null ? new Matrix(baseTransform) : null;
		clone.flexParams = null;
		clone.animatingOutIds = new ArrayList<Integer>();
		clone.childViewIds = null;
		clone.childViewCount = 0;
		clone.parentWidget = null;
		clone.viewState = VIEW_NOT_BUILT;
		clone.widgetView = null;
		clone.touchForwarder = null;
		// Also drops the reference count, the clone flag, the row binding and the animation state.
		clone.resetInstanceState();
		return clone;
	}

	/** A clone whose id (and clone id) is prefix followed by this widget's id. */
	public LuaWidget cloneWithIdPrefix(String prefix) {
		LuaWidget clone = createClone();
		// Example: prefix "row1_" and id "btn" give "row1_btn" for both the id and the clone id.
		String id = prefix != null ? prefix + getID() : getID();
		clone.setTable(KEY_ID, id);
		clone.setTable(KEY_CLONE_ID, id);
		return clone;
	}

	/** Takes the source's construction tables and layout state (for a clone). */
	public void copyLayoutState(LuaWidget source) {
		// The tables are shared with the source, not copied.
		mainProperties = source.mainProperties;
		layoutProperties = source.layoutProperties;
		platformProperties = source.platformProperties;
		weightRequested = source.weightRequested;
		enabledState = source.enabledState;
		containerHeightReference = source.containerHeightReference;
		containerHeight = source.containerHeight;
		referenceHeight = source.referenceHeight;
		containerHeightSet = source.containerHeightSet;
	}

	/** Forgets the per-instance state (references, clone, row binding, animation) of a copy. */
	public void resetInstanceState() {
		referenceCount = 0;
		jsObjectCloneCreated = false;
		rowSource = null;
		rowContainer = null;
		rowChangeListener = null;
		rowEvent = null;
		animationDefinition = null;
		animationConfig = null;
		animationCallbacks = null;
		animationHandler = null;
	}

	/** Sets the template's values of the given keys on this widget (a row widget). */
	public void copyTemplateValues(LuaWidget template, Set keys) {
		// A null template or null keys make this a no-op.
		if (template == null || keys == null) {
			return;
		}
		for (Object key : keys) {
			// Goes through setTable, so a subclass's setTable override runs for each copied value.
			setTable(key, template.getTable(key));
		}
	}

	/** Binds the widget to a segment row: the source of row tables and the row container. */
	public void bindToRow(Object source, LuaWidget row) {
		// The casts throw ClassCastException when source is not an ItemTableSource or row is not a
		// PageItem; null passes.
		rowSource = (ItemTableSource) source;
		rowContainer = (PageItem) row;
	}

	/** Binds the widget to the segment's change listener and the row event. */
	public void bindRowListener(Object listener, Object event) {
		rowChangeListener = listener;
		rowEvent = event;
	}

	/** The widget's kind, from its type name. */
	public jbjbjj getKind() {
		String type = getType();
		if (type == null) {
			return jbjbjj.WIDGET;
		}
		// Prefix match: any type name beginning with "Flex" counts as a flex container.
		if (type.startsWith("Flex")) {
			return jbjbjj.FLEX;
		}
		if (type.equals("HBox") || type.equals("VBox")) {
			return jbjbjj.BOX;
		}
		if (type.equals("Line")) {
			return jbjbjj.LINE;
		}
		return jbjbjj.WIDGET;
	}

	/** True when the parent is a flex container. */
	public boolean isInFlexContainer() {
		// Reads the parent's kind on every call; setFrame uses it to decide whether to rebuild
		// flexParams.
		return parentWidget != null && parentWidget.getKind() == jbjbjj.FLEX;
	}

	/** True when the parent is a box. */
	public boolean isInBox() {
		return parentWidget != null && parentWidget.getKind() == jbjbjj.BOX;
	}

	/** True when the widget holds a value that the user changes (a switch, for one). */
	public boolean holdsUserValue() {
		return false;
	}

	/** The key of the widget's data value: the text, unless the widget says otherwise. */
	public String getDataKey() {
		return KEY_WIDGET_TEXT;
	}

	/** The current value of a property. */
	public Object getCurrentValue(String key) {
		return getTable(key);
	}

	/** True when a container reports the child to its form (it holds a user value). */
	public boolean reportsChild(LuaWidget child) {
		// A null child gives false.
		return child != null && child.holdsUserValue();
	}

	/** True when the widget's children are registered with its parents. */
	public boolean canPropagateChildrenToParent() {
		return true;
	}

	/** Registers a widget under its id in this widget's table (null removes it), not in the view. */
	public void putChildEntry(String id, LuaWidget widget) {
		if (id != null) {
			// Writes through super.setTable, so the entry never reaches a view; a null id is
			// ignored.
			super.setTable(id, widget);
		}
	}

	/**
	 * Hook run when the widget joins a container, or leaves it (null): the container holds its
	 * children by id (removeFromParent takes the entry out).
	 */
	public void onContainerChanged(LuaWidget container) {
		// A widget without an id is not registered, and leaving (null) does nothing in the base.
		if (container != null && getID() != null) {
			container.putChildEntry(getID(), this);
		}
	}

	/** Hook that containers pass on to their children. */
	public void bе0435е04350435е04350435(boolean create) {
	}

	/** Hook that reapplies the platform property bЯ042FЯЯЯЯЯ; containers pass it to children. */
	public void bеее043504350435ее() {
	}

	/** Stops the view's running animation unless this is the widget about to animate. */
	public void stopAnimationUnless(LuaWidget animating) {
		if (animating != this && widgetView != null) {
			// Also clears the animation when animating is null.
			widgetView.clearAnimation();
		}
	}

	/** The style (a CellStyle) of a skin value, from ThemeManager. */
	public Object resolveSkinStyle(Object skin) {
		return ThemeManager.resolveStyle(skin);
	}

	/** The style of the widget's skin; see resolveSkinStyle. */
	public Object getSkinStyle() {
		return resolveSkinStyle(super.getTable(KEY_SKIN));
	}

	/** The text of the widget (for an alert). */
	public String getAlertText() {
		return toString();
	}

	/** The clone id, set on a clone; null for a widget that is not one. */
	public Object getCloneId() {
		Object cloneId = super.getTable(KEY_CLONE_ID);
		// The nil marker becomes null, so callers only need to test for null.
		return cloneId == LuaNil.nil ? null : cloneId;
	}

	/** Reports an event of the widget (category and detail) for analytics; not joined here. */
	public void reportAnalyticsEvent(String category, String detail) {
	}

	/** Text of a property value, null for nil. */
	public String describeProperty(int index, Object key, Object value) {
		// Example: a Double 3.0 gives "3.0"; nil and null give null.
		return value == null || value == LuaNil.nil ? null : value.toString();
	}

	public int getReferenceCount() {
		return referenceCount;
	}

	public void increaseReferenceCount() {
		referenceCount++;
	}

	public void decreaseReferenceCount() {
		// Never drops below zero; an extra decrease is ignored.
		if (referenceCount > 0) {
			referenceCount--;
		}
	}

	public boolean isJsObjectCloneCreated() {
		return jsObjectCloneCreated;
	}

	public void setJsObjectCloneCreated(boolean created) {
		jsObjectCloneCreated = created;
	}

	/* Animations. */

	/** True when params is an animation table. */
	public boolean isAnimationTable(Object params) {
		return params instanceof LuaTable;
	}

	/** Keeps an animation request: its definition, config and callbacks. */
	public void keepAnimation(Object definition, Object config, Object callbacks, boolean replay) {
		animationDefinition = definition;
		animationConfig = config;
		animationCallbacks = callbacks;
		// The handler of any earlier request is dropped, so prepareAnimation must run again before
		// getAnimationHandler gives a handler for the new definition.
		animationHandler = null;
	}

	/**
	 * Prepares the kept animation: its handler, whose animator plays the definition's steps on
	 * the view (AnimationFactory.split), for a segment row's animation (RowAnimator).
	 */
	public void prepareAnimation() {
		if (animationDefinition instanceof LuaTable) {
			// A definition that is not a table leaves the handler null.
			animationHandler = AnimationFactory.split(this, (LuaTable) animationDefinition, animationConfig, animationCallbacks);
		}
	}

	/** The handler of the prepared animation, null when there is none. */
	public BaseSplitHandler getAnimationHandler() {
		// Null until prepareAnimation has run after the latest keepAnimation.
		return (BaseSplitHandler) animationHandler;
	}

	/** The script's animate(definition, config, callbacks): the widget's view plays it. */
	public void playAnimation(Object definition, Object config, Object callbacks) {
		// The request is kept first, so prepareAnimation can later build a handler for it;
		// AnimationFactory.animate starts it on the view right away.
		keepAnimation(definition, config, callbacks, false);
		AnimationFactory.animate(this, definition, config, callbacks);
	}

	/** Same as playAnimation, by the name that UserWidgetLibrary calls. */
	public void animate(Object definition, Object config, Object callbacks) {
		playAnimation(definition, config, callbacks);
	}

	/** Plays an add or remove animation; without an animation handler it completes at once. */
	public void playAddRemoveAnimation(LuaTable params, AnimationListener callback) {
		playAddRemoveAnimation(params, callback, false);
	}

	public void playAddRemoveAnimation(LuaTable params, AnimationListener callback, boolean replay) {
		if (callback != null) {
			// Nothing animates here: start and end are reported at once, so a caller that finishes
			// its add or remove in onAnimationEnd goes on immediately. A null callback does
			// nothing.
			callback.onAnimationStart();
			callback.onAnimationEnd();
		}
	}

	/* Child views of containers, by id. */

	/** The id of a child widget, -1 for none. */
	public int getChildViewId(LuaWidget child) {
		// The identity hash serves as the id, so the same widget object always gives the same id.
		return child == null ? -1 : System.identityHashCode(child);
	}

	/** Records the child's view at the view position of index. */
	public void addChildViewId(LuaWidget child, int index) {
		if (childViewIds == null) {
			childViewIds = new ArrayList<Integer>();
		}
		// The index is mapped past views still animating out and then clamped to the list size, so
		// an index that is too large appends.
		int position = Math.min(toViewPosition(index), childViewIds.size());
		childViewIds.add(position, Integer.valueOf(getChildViewId(child)));
		// childViewCount matches the list size after every add or remove.
		childViewCount = childViewIds.size();
	}

	/** Forgets the child view of the id. */
	public void removeChildViewId(Integer id) {
		// The Integer parameter selects ArrayList.remove(Object), so the id value is removed, not
		// the element at that index; an unknown id changes nothing.
		if (childViewIds != null && childViewIds.remove(id)) {
			childViewCount = childViewIds.size();
		}
	}

	/** The view position of the child index: views still animating out are skipped over. */
	public int toViewPosition(int index) {
		// With no children animating out, the index already is the view position.
		if (childViewIds == null || animatingOutIds.isEmpty()) {
			return index;
		}
		int position = 0;
		int remaining = index;
		// Example: ids [A, B, C] with B animating out and index 1. A uses up the one remaining
		// step, B is skipped, and C is reached with nothing left, which gives position 2.
		for (Iterator<Integer> i = childViewIds.iterator(); i.hasNext(); position++) {
			if (!animatingOutIds.contains(i.next())) {
				if (remaining == 0) {
					return position;
				}
				remaining--;
			}
		}
		// Past the end the remainder is added on: index 3 in that example gives 3 + 1 = 4, which
		// addChildViewId clamps to the list size.
		return position + remaining;
	}

	/* Script methods of every widget. */

	/** removeFromParent: unregisters the widget from its parent and takes its view out. */
	public LuaWidget detachFromParent() {
		LuaWidget parent = parentWidget;
		if (parent != null) {
			// The parent's entry under this widget's id is cleared first; a widget without an id
			// leaves the parent's table unchanged.
			parent.putChildEntry(getID(), null);
		}
		View view = widgetView;
		ViewParent viewParent = view != null ? view.getParent() : null;
		// The view is removed from whatever ViewGroup holds it, which need not be the parent
		// widget's view.
		if (viewParent instanceof ViewGroup) {
			((ViewGroup) viewParent).removeView(view);
		}
		setParent(null);
		// Called last, with null, once the parent link is gone.
		onContainerChanged(null);
		return this;
	}

	/** Same as detachFromParent, by the name that UserWidgetLibrary calls. */
	public LuaWidget removeFromParent() {
		return detachFromParent();
	}

	/** convertPointToWidget: the point {x, y} (dp) in this widget as a point in the other. */
	public LuaTable convertPointTo(Object point, Object widget) {
		// If the other object is not a widget, the result is null.
		return convertPoint(this, widget instanceof LuaWidget ? (LuaWidget) widget : null, point);
	}

	/** convertPointFromWidget: the point {x, y} (dp) in the other widget as a point in this. */
	public LuaTable convertPointFrom(Object point, Object widget) {
		return convertPoint(widget instanceof LuaWidget ? (LuaWidget) widget : null, this, point);
	}

	/** Same as convertPointTo, by the name that UserWidgetLibrary calls. */
	public LuaTable convertPointToWidget(Object point, Object widget) {
		return convertPointTo(point, widget);
	}

	/** Same as convertPointFrom, by the name that UserWidgetLibrary calls. */
	public LuaTable convertPointFromWidget(Object point, Object widget) {
		return convertPointFrom(point, widget);
	}

	private static LuaTable convertPoint(LuaWidget from, LuaWidget to, Object point) {
		// The result is null when either widget is missing, the point is not a table, or either
		// view cannot be built.
		if (from == null || to == null || !(point instanceof LuaTable)) {
			return null;
		}
		// getWidget builds either view if it does not exist yet.
		View fromView = from.getWidget();
		View toView = to.getWidget();
		if (fromView == null || toView == null) {
			return null;
		}
		float density = density();
		Object x = ((LuaTable) point).getTable("x");
		Object y = ((LuaTable) point).getTable("y");
		int[] fromOrigin = new int[2];
		int[] toOrigin = new int[2];
		fromView.getLocationOnScreen(fromOrigin);
		toView.getLocationOnScreen(toOrigin);
		// dp is turned into pixels, then shifted by the difference between the two views' screen
		// origins. Example: density 2, x 10 dp, origins 100 and 40 give 20 + 100 - 40 = 80 px,
		// returned as 40 dp. A missing x counts as 0.
		double px = (x instanceof Double ? (Double) x : 0) * density + fromOrigin[0] - toOrigin[0];
		double py = (y instanceof Double ? (Double) y : 0) * density + fromOrigin[1] - toOrigin[1];
		LuaTable result = new LuaTable();
		// The result is a new table holding x and y as Doubles, in dp.
		result.setTable("x", Double.valueOf(px / density));
		result.setTable("y", Double.valueOf(py / density));
		return result;
	}

	private static float density() {
		DisplayMetrics metrics = KonyMain.getActContext() != null
				? KonyMain.getActContext().getResources().getDisplayMetrics() : null;
		// The density is 1 when there is no activity or the metrics give no positive density, so
		// values pass through unscaled.
		return metrics != null && metrics.density > 0 ? metrics.density : 1;
	}

	/* Flex frame. Flex containers keep it; a plain widget has none, so getters give -1. */

	/** Sets width; config -1 takes an encoded layout long, any other a unit. */
	public void setFlexWidth(Object value, long config) {
	}

	public Object getFlexWidth(long config) {
		// Returns a boxed Integer -1, not a Long.
		return -1;
	}

	/** Height. */
	public void setFlexHeight(Object value, long config) {
	}

	public Object getFlexHeight(long config) {
		return -1;
	}

	/** Top. */
	public void setFlexTop(Object value, long config) {
	}

	public Object getFlexTop(long config) {
		return -1;
	}

	/** Bottom. */
	public void setFlexBottom(Object value, long config) {
	}

	public Object getFlexBottom(long config) {
		return -1;
	}

	/** Left. */
	public void setFlexLeft(Object value, long config) {
	}

	public Object getFlexLeft(long config) {
		return -1;
	}

	/** Right. */
	public void setFlexRight(Object value, long config) {
	}

	public Object getFlexRight(long config) {
		return -1;
	}

	/** Maximum width. */
	public void setFlexMaxWidth(Object value, long config) {
	}

	public Object getFlexMaxWidth(long config) {
		return -1;
	}

	/** Minimum width. */
	public void setFlexMinWidth(Object value, long config) {
	}

	public Object getFlexMinWidth(long config) {
		return -1;
	}

	/** Maximum height. */
	public void setFlexMaxHeight(Object value, long config) {
	}

	public Object getFlexMaxHeight(long config) {
		return -1;
	}

	/** Minimum height. */
	public void setFlexMinHeight(Object value, long config) {
	}

	public Object getFlexMinHeight(long config) {
		return -1;
	}

	/** Centre x. */
	public void setFlexCenterX(Object value, long config) {
	}

	public Object getFlexCenterX(long config) {
		return -1;
	}

	/** Centre y. */
	public void setFlexCenterY(Object value, long config) {
	}

	public Object getFlexCenterY(long config) {
		return -1;
	}

	/** Z-index. */
	public void setZIndex(float value) {
	}

	public float getZIndex() {
		return -1f;
	}

	/**
	 * Builds the flex layout values (flexParams) from the flex properties: the frame (left, top,
	 * right, bottom, width, height) and the minimum and maximum sizes, each a flex value
	 * (FlexLayout.FlexValue); a property not given stays not set. centerX and centerY go where the
	 * measures read them (flexGrow, flexShrink), zIndex to the drawing order.
	 */
	public void updateFlexParams() {
		// An existing params object is reused, so fields not set below keep their values; a new
		// one starts as WRAP_CONTENT in both directions.
		FlexLayout.FlexLayoutParams params = flexParams instanceof FlexLayout.FlexLayoutParams
				? (FlexLayout.FlexLayoutParams) flexParams
				: new FlexLayout.FlexLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.left = FlexLayout.FlexValue.parseFlexValue(getTable("left"));
		params.top = FlexLayout.FlexValue.parseFlexValue(getTable("top"));
		params.right = FlexLayout.FlexValue.parseFlexValue(getTable("right"));
		params.bottom = FlexLayout.FlexValue.parseFlexValue(getTable("bottom"));
		params.flexWidth = FlexLayout.FlexValue.parseFlexValue(getTable("width"));
		params.flexHeight = FlexLayout.FlexValue.parseFlexValue(getTable("height"));
		params.minWidth = FlexLayout.FlexValue.parseFlexValue(getTable("minWidth"));
		params.minHeight = FlexLayout.FlexValue.parseFlexValue(getTable("minHeight"));
		params.maxWidth = FlexLayout.FlexValue.parseFlexValue(getTable("maxWidth"));
		params.maxHeight = FlexLayout.FlexValue.parseFlexValue(getTable("maxHeight"));
		params.flexGrow = FlexLayout.FlexValue.parseFlexValue(getTable("centerX"));
		params.flexShrink = FlexLayout.FlexValue.parseFlexValue(getTable("centerY"));
		Object zIndex = getTable("zIndex");
		// zIndex is truncated toward zero, so 2.7 gives order group 2; a non-number gives -1.
		params.orderGroup = zIndex instanceof Double ? ((Double) zIndex).intValue() : -1;
		// Stored back, so the next update reuses this object.
		flexParams = params;
	}
}
