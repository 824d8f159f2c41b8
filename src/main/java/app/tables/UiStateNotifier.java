/*
 * Keeps a static registry of forms by name and tracks which one KonyMain shows. show swaps the
 * shown form, builds its view on first use, and runs the hide and show callbacks. Children added
 * before the view exists wait in formChildren and get their views when getWidget builds the
 * FormLayout; children added later are posted to the UI thread. Callbacks are posted to KonyMain's
 * UI handler with the form as their argument, and event sinks hear of show and resume. cleanup
 * drops only the view, while reset also forgets registrations, counts and sinks.
 */
package app.tables;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The form: the top-level widget that KonyMain shows, one at a time (KonyMain.getCurrentForm()
 * is the form shown now). Its view is a FormLayout. Boxes and flex containers placed in it report
 * to it the children that hold a user value (registerChild, unregisterChild), the counts that they
 * gather from their children (notifyCount, unregisterOne) and layout changes (notifyLayout). The
 * loading screen attaches to the shown form as an EventSink, and StatusBarStyle tells the shown form
 * that a bar setting changed, so that it applies it.
 */
public class UiStateNotifier extends LuaWidget {

	/** The form's name, its id. */
	public static final String KEY_NAME = KEY_ID;
	/*
	 * The other keys hold their own field names (see LuaWidget): none of their script names is
	 * stated by the callers.
	 */
	public static final String KEY_MODE = "KEY_MODE";
	public static final String KEY_GET_TABLE = "KEY_GET_TABLE";
	public static final String KEY_CACHE = "KEY_CACHE";
	public static final String KEY_CACHE_ALT = "KEY_CACHE_ALT";
	public static final String KEY_LOADED_CHECK = "KEY_LOADED_CHECK";
	public static final String KEY_PARAMS = "KEY_PARAMS";
	/* Callbacks of the main table. */
	public static final String KEY_ON_CLOSE = "KEY_ON_CLOSE";
	public static final String KEY_ON_SHOW = "KEY_ON_SHOW";
	public static final String KEY_ON_HIDE = "KEY_ON_HIDE";
	public static final String KEY_ON_DESTROY = "KEY_ON_DESTROY";
	public static final String KEY_ON_RESUME = "KEY_ON_RESUME";
	/** Callback of the platform table. */
	public static final String KEY_ON_PAUSE = "KEY_ON_PAUSE";

	/* Event types passed to the event sinks. */
	private static final int EVENT_SHOW = 1;
	private static final int EVENT_RESUME = 2;

	/** The forms by name. */
	private static final Hashtable<String, UiStateNotifier> forms = new Hashtable<String, UiStateNotifier>();

	/** The form's view, built by getWidget. */
	public transient FormLayout layout;
	/** The layout and form type of the form that was shown before this one, set by show. */
	public transient FormLayout previousLayout;
	public int previousType;
	/** The previous values of previousLayout and previousType. */
	public transient FormLayout savedLayout;
	public int savedType;

	/** The widgets added to the form (add), in their order; their views fill the form's content. */
	private final Vector<LuaWidget> formChildren = new Vector<LuaWidget>();
	/** The children, at any depth, that hold a user value. */
	private final Vector<LuaWidget> valueChildren = new Vector<LuaWidget>();
	/** The sum of the counts that the containers report. */
	private int reportedCount;
	/**
	 * Sinks are kept in insertion order without duplicates, and dispatchEvent iterates over a
	 * copy, so a sink may remove itself while it handles an event.
	 */
	private final transient Vector<EventSink> eventSinks = new Vector<EventSink>();
	/**
	 * Set when getWidget builds the view and cleared by cleanup; saveState reads it.
	 */
	private boolean loaded;

	public UiStateNotifier(LuaTable main, int numOfArgs) {
		this(main, null, null, numOfArgs);
	}

	/** A form of the constructor's main, layout and platform tables. */
	public UiStateNotifier(LuaTable main, LuaTable layoutTable, LuaTable platform, int numOfArgs) {
		super(main, null);
		// Only main goes to super, and the form stores the layout and platform tables itself.
		layoutProperties = layoutTable;
		platformProperties = platform;
		copyCommonEntries(main, layoutTable, platform);
		// A form without an id is not registered, so find cannot return it; a later form with the
		// same name replaces the earlier one.
		addToForms();
	}

	/** A form of positional arguments; the first is the form's name. */
	public UiStateNotifier(Object[] inputs) {
		super();
		if (inputs != null && inputs.length > 0 && inputs[0] instanceof String) {
			// Only a String first argument names the form.
			super.setTable(KEY_NAME, inputs[0]);
		}
		addToForms();
	}

	private void addToForms() {
		String name = getID();
		if (name != null) {
			forms.put(name, this);
		}
	}

	/** The form that KonyMain shows, null when none is. */
	public static UiStateNotifier getInstance() {
		KonyMain activity = KonyMain.getActContext();
		return activity == null ? null : activity.getCurrentForm();
	}

	/** The form of the name, null when there is none. */
	public static UiStateNotifier find(String name) {
		// Hashtable rejects null keys, so a null name returns before the lookup.
		return name == null ? null : forms.get(name);
	}

	private boolean isShownForm() {
		return getInstance() == this;
	}

	@Override
	public View getWidget() {
		// The view is built once, and later calls return the same layout until cleanup clears it.
		if (layout == null) {
			KonyMain activity = KonyMain.getActContext();
			if (activity == null) {
				// Without an activity nothing is built, and show then stops before making the form
				// current.
				return null;
			}
			layout = new FormLayout(activity);
			// The header mode builds the content holder, which the other calls use.
			layout.setHeaderMode(FormLayout.HEADER_MODE_0);
			layout.setHasBackground(false);
			layout.setFormId(getID());
			layout.setContentHeightListener(new CustomScrollView.ScrollPositionListener() {
				@Override
				public void onScrollPosition(int height) {
					// The content height is the reference height of the children's container
					// heights.
					for (LuaWidget child : getChildWidgets()) {
						child.referenceHeight = height;
						child.applyContainerHeight();
					}
				}
			});
			widgetView = layout;
			ArrayList<LuaWidget> builtChildren;
			// viewState is set and formChildren copied under the form's lock, the same lock
			// addWidgets holds, so a child added during the build is either in the copy or sees
			// VIEW_BUILT and has its view posted.
			synchronized (this) {
				viewState = VIEW_BUILT;
				builtChildren = new ArrayList<LuaWidget>(formChildren);
			}
			loaded = true;
			for (LuaWidget child : builtChildren) {
				addChildView(child);
			}
		}
		return layout;
	}

	/**
	 * Adds the widgets args[1..] to the form (args[0] is the form, as the library's add passes
	 * them): each becomes the form's child, registered under its id with the form (its own
	 * children too, when it is a container), and is retained; its view goes into the form's
	 * content now on the UI thread when the form's view is built, else when it is built.
	 */
	public synchronized void addWidgets(Object[] args) {
		if (args == null) {
			return;
		}
		final ArrayList<LuaWidget> added = new ArrayList<LuaWidget>();
		for (int i = 1; i < args.length; i++) {
			// Arguments that are not widgets, and the form itself, are skipped.
			if (!(args[i] instanceof LuaWidget) || args[i] == this) {
				continue;
			}
			LuaWidget child = (LuaWidget) args[i];
			// Removing the child before adding it moves a re-added child to the end instead of
			// listing it twice.
			formChildren.remove(child);
			formChildren.add(child);
			child.setParent(this);
			child.onContainerChanged(this);
			registerWidget(child);
			if (child instanceof PageItem) {
				// A PageItem's own children are also registered with the form, one level deep.
				for (LuaWidget secondaryChild : ((PageItem) child).children) {
					registerWidget(secondaryChild);
				}
			}
			added.add(child);
		}
		if (added.isEmpty()) {
			return;
		}
		CommonUtil.retainWidgets(this, added);
		if (viewState == VIEW_BUILT) {
			KonyMain.postToUi(new Runnable() {
				@Override
				public void run() {
					// This is checked again on the UI thread because cleanup may have dropped the
					// view after the post.
					if (viewState == VIEW_BUILT && layout != null) {
						for (LuaWidget child : added) {
							addChildView(child);
						}
					}
				}
			});
		}
	}

	/** Registers the widget under its id in the form, and as a value child when it holds one. */
	private void registerWidget(LuaWidget widget) {
		if (widget == null) {
			return;
		}
		// A widget that holds no user value is still registered under its id.
		if (reportsChild(widget)) {
			registerChild(widget);
		}
		putChildEntry(widget.getID(), widget);
	}

	/** Puts the child's view into the form's content. */
	private void addChildView(LuaWidget child) {
		child.updateFlexParams();
		View view = child.getWidget();
		if (view != null) {
			layout.addViewToLayout(view);
		}
		if (holdsScreenLevelSegment(child)) {
			layout.setScrollableEnabled(false);
		}
	}

	/**
	 * True when the widget is, or holds, a screen-level recycler segment without a height of its
	 * own: that segment fills its parent (DefaultWidget's container height), which a scrolling
	 * form's content cannot give it, so the form does not scroll.
	 */
	private static boolean holdsScreenLevelSegment(LuaWidget widget) {
		if (widget instanceof DefaultWidget) {
			return ((DefaultWidget) widget).isPendingRefresh() && !((DefaultWidget) widget).hasCustomHeight();
		}
		ArrayList<LuaWidget> children = widget.getChildWidgets();
		// The search goes depth-first through every nested child and stops at the first match; a
		// null child list counts as empty.
		for (int i = 0; children != null && i < children.size(); i++) {
			if (holdsScreenLevelSegment(children.get(i))) {
				return true;
			}
		}
		return false;
	}

	/** The view that the form shows: its drawer layout when it has one, else its FormLayout. */
	public View getShownView() {
		if (layout == null) {
			return null;
		}
		DrawerLayout drawer = FormLayout.getDrawerLayoutOf(layout);
		return drawer != null ? drawer : layout;
	}

	@Override
	public String getType() {
		return "Form";
	}

	@Override
	public int getWidth() {
		// A layout that is not yet measured reports width 0, so the screen width is used until
		// then.
		return layout != null && layout.getWidth() > 0 ? layout.getWidth() : KonyMain.getScreenWidth();
	}

	@Override
	public Hashtable getProperties() {
		return new Hashtable();
	}

	/** The widgets that the form's containers registered under their ids and whose parent it is. */
	@Override
	public ArrayList<LuaWidget> getChildWidgets() {
		ArrayList<LuaWidget> children = new ArrayList<LuaWidget>();
		// Only entries whose parent is this form are returned, so registered widgets nested in
		// other containers are left out.
		for (Enumeration e = map.elements(); e.hasMoreElements();) {
			Object value = e.nextElement();
			if (value instanceof LuaWidget && ((LuaWidget) value).getParent() == this) {
				children.add((LuaWidget) value);
			}
		}
		return children;
	}

	/** True once the form's view was built (until cleanup or reset). */
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Shows the form in KonyMain: the form shown so far hides, this one builds its view and becomes
	 * KonyMain's current form, its layout is refreshed (FormLayout.refreshLayout hands it to
	 * KonyMain) and the bar settings of StatusBarStyle are applied. Runs on the UI thread.
	 */
	public void show() {
		// Off the UI thread, show posts itself and returns at once, so the caller does not wait
		// for the form to appear.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			KonyMain.postToUi(new Runnable() {
				@Override
				public void run() {
					show();
				}
			});
			return;
		}
		KonyMain activity = KonyMain.getActContext();
		if (activity == null) {
			return;
		}
		UiStateNotifier shown = activity.getCurrentForm();
		// savedLayout and savedType keep one step of history, taken before previousLayout is
		// replaced; showing the same form again leaves previousLayout as it is, while savedLayout
		// takes its value.
		savedLayout = previousLayout;
		savedType = previousType;
		if (shown != null && shown != this) {
			previousLayout = shown.layout;
			// 0 when the shown form never built its layout.
			previousType = shown.layout != null ? shown.layout.formType : 0;
			shown.runCallback(KEY_ON_HIDE);
		}
		if (getWidget() == null) {
			return;
		}
		// The form becomes current first, so getInstance and isShownForm already return this form
		// when the callbacks and sinks run.
		activity.setCurrentForm(this);
		layout.refreshLayout();
		applyBarSettings();
		runCallback(KEY_ON_SHOW);
		dispatchEvent(EVENT_SHOW);
	}

	/** Shows the form's layout again and resumes the form. */
	public void update() {
		if (layout != null) {
			layout.refreshLayout();
		}
		// onResume does nothing unless this form is the one shown.
		onResume(false);
	}

	/**
	 * The activity resumed with this form shown: the bar settings are applied again (and the layout
	 * handed to KonyMain again when the activity was created anew), then the resume callback runs
	 * and the event sinks hear of it.
	 */
	public void onResume(boolean createMode) {
		// A form that is not shown ignores the resume, so its resume callback runs only while it
		// is shown.
		if (!isShownForm()) {
			return;
		}
		if (createMode && layout != null) {
			layout.refreshLayout();
		}
		applyBarSettings();
		runCallback(KEY_ON_RESUME);
		dispatchEvent(EVENT_RESUME);
	}

	/** The form leaves the screen, or the app is suspended: the pause callback runs. */
	public void onPause(boolean suspendMode) {
		// This runs whether or not the form is shown, and suspendMode is not read.
		runCallback(KEY_ON_PAUSE);
	}

	/**
	 * Writes the form's current values into the given tables (the keys that each holds), so that a
	 * form made of them again has the current state. A form whose view was never built has nothing
	 * new to save unless forceSave is not 0.
	 */
	public void saveState(LuaTable main, LuaTable layoutTable, LuaTable platform, int forceSave) {
		if (!loaded && forceSave == 0) {
			return;
		}
		saveInto(main);
		saveInto(layoutTable);
		saveInto(platform);
	}

	private void saveInto(LuaTable table) {
		if (table == null) {
			return;
		}
		// Only keys that the table already has are written, and a key whose current value is nil
		// keeps the table's old value.
		for (Enumeration e = table.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Object value = super.getTable(key);
			if (value != LuaNil.nil) {
				table.setTable(key, value);
			}
		}
	}

	/** Drops the form's view; the form builds it again when shown. */
	@Override
	public void cleanup() {
		if (layout != null) {
			layout.clearContent();
		}
		layout = null;
		// With loaded false, saveState skips an unforced save until the view is built again.
		loaded = false;
		viewState = VIEW_NOT_BUILT;
		super.cleanup();
	}

	/** Forgets the view, the registered children, the reported counts and the event sinks. */
	public void reset() {
		// These are cleared first because cleanup clears only the view.
		valueChildren.clear();
		reportedCount = 0;
		eventSinks.clear();
		cleanup();
	}

	/** Shows (true) or hides the form's progress indicator. */
	public void setActive(final boolean active) {
		// This is always posted, even from the UI thread, so the indicator changes after the
		// current UI task; a form without a view ignores it.
		KonyMain.postToUi(new Runnable() {
			@Override
			public void run() {
				if (layout != null) {
					layout.setLoading(active);
				}
			}
		});
	}

	/** Hides the form's progress indicator. */
	public void dismiss() {
		setActive(false);
	}

	/* What the containers report. */

	/** A child that holds a user value was placed in the form. */
	public void registerChild(LuaWidget child) {
		// Duplicates are ignored, so a child reported twice is held once.
		if (child != null && !valueChildren.contains(child)) {
			valueChildren.add(child);
		}
	}

	/** A child that holds a user value left the form. */
	public void unregisterChild(LuaWidget child) {
		valueChildren.remove(child);
	}

	/** A container gained count counted children. */
	public void notifyCount(int count) {
		// Counts are summed as reported: 3 and then 2 give 5.
		reportedCount += count;
	}

	/** A container lost count counted children; the sum does not go below 0. */
	public void unregisterOne(int count) {
		// Removing 5 from a sum of 3 leaves 0, not -2.
		reportedCount = Math.max(0, reportedCount - count);
	}

	/** A container's layout changed: the form's content is laid out again. */
	public void notifyLayout() {
		KonyMain.postToUi(new Runnable() {
			@Override
			public void run() {
				if (layout != null) {
					// Without a view the layout request is dropped.
					layout.requestContentLayout();
				}
			}
		});
	}

	/* Event sinks (the loading screen). */

	public void addEventSink(EventSink sink) {
		if (sink != null && !eventSinks.contains(sink)) {
			eventSinks.add(sink);
		}
	}

	public void removeEventSink(EventSink sink) {
		eventSinks.remove(sink);
	}

	private void dispatchEvent(int eventType) {
		for (EventSink sink : new ArrayList<EventSink>(eventSinks)) {
			sink.dispatchEvent(eventType);
		}
	}

	/* StatusBarStyle's settings: the shown form applies a changed one. */

	public void notifyStatusBarChanged() {
		// Only the shown form reapplies a changed setting; other forms apply all four through
		// applyBarSettings when they are shown or resumed.
		if (isShownForm()) {
			StatusBarStyle.restoreStatusBarColor();
		}
	}

	public void notifyNavigationBarChanged() {
		if (isShownForm()) {
			StatusBarStyle.restoreNavigationBarColor();
		}
	}

	public void notifyFullScreenChanged() {
		if (isShownForm()) {
			StatusBarStyle.restoreFullScreen();
		}
	}

	public void notifySystemUiChanged() {
		if (isShownForm()) {
			StatusBarStyle.restoreSystemUiFlags();
		}
	}

	private void applyBarSettings() {
		StatusBarStyle.restoreStatusBarColor();
		StatusBarStyle.restoreNavigationBarColor();
		StatusBarStyle.restoreFullScreen();
		StatusBarStyle.restoreSystemUiFlags();
	}

	/**
	 * Runs the form's callback of the key (looked up in the form, then in its platform table) with
	 * the form as its argument, through the UI handler.
	 */
	private void runCallback(String key) {
		Object callback = super.getTable(key);
		// The form's own value wins, and the platform table is searched only when the form holds
		// no Function there.
		if (!(callback instanceof Function)) {
			Object platform = super.getTable(KEY_PLATFORM_TABLE);
			if (platform instanceof LuaTable) {
				callback = ((LuaTable) platform).getTable(key);
			}
		}
		if (callback instanceof Function) {
			Message msg = Message.obtain();
			// The Function goes in obj and the form under "key0", and sendMessage only queues the
			// message, so the callback has not run when this method returns.
			msg.what = 1;
			msg.obj = callback;
			Bundle data = new Bundle(1);
			data.putSerializable("key0", this);
			msg.setData(data);
			KonyMain.getUiHandler().sendMessage(msg);
		}
	}
}
