/*
 * Builds one of three tab views for a set of boxes and keeps the pane's "activeTabs" in step with
 * it in both directions. Boxes added through addTabs are kept in the tabs list. buildView picks
 * the view from viewType, adds a view per box through addTabView, applies the skins and opens the
 * tabs named by activeTabs. The views call back into this object: onPropertySet stores their
 * report of the selected tabs, and the touch and change callbacks post onTabClick through
 * runOnTabClick. The tabs list outlives cleanup, so a rebuilt view gets the same boxes again.
 */
package app.tables;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab widget (the library's TabPane), whose view is a TabContainer, a TabBarView or a TabPager,
 * picked by "viewType" (ConstantsLibrary's TABPANE_VIEW_TYPE_: 1 the collapsible sections of a
 * TabContainer, 3 the pages of a TabPager with their dot indicators, any other the tabs of a
 * TabBarView). Its tabs are the boxes added to it, each holding the app's widgets: the box's id is
 * the tab's key and its "tabName" the tab's title. "activeTabs" is the list of the open tabs'
 * indices (as the app counts them): the script sets it, and the views report the user's choice
 * into it under their event keys. A tap on a tab, a click on a section's header or the page the
 * pager moves to runs "onTabClick" with the pane and the tab's index, through the UI handler.
 * "activeSkin", "inactiveSkin" and "focusSkin" style the selected, the other and the pressed tab;
 * "allowMultiSelect" lets several sections of a TabContainer be open at once. A box inside a tab
 * tells the pane when its layout changed (notifyLayoutChanged).
 */
public class EventType2 extends LuaWidget implements PropertyCallback, TabSelectionListener, TabChangeListener {

	public static final String KEY_VIEW_TYPE = "viewType";
	public static final String KEY_ACTIVE_TABS = "activeTabs";
	public static final String KEY_ON_TAB_CLICK = "onTabClick";
	public static final String KEY_ACTIVE_SKIN = "activeSkin";
	public static final String KEY_INACTIVE_SKIN = "inactiveSkin";
	public static final String KEY_ALLOW_MULTI_SELECT = "allowMultiSelect";
	/** A tab's (its box's) title. */
	public static final String KEY_TAB_NAME = "tabName";
	/** The keys under which the views report the selected tabs; each is the pane's activeTabs. */
	public static final String TAB_CHANGED = KEY_ACTIVE_TABS;
	public static final String SELECTION_CHANGED = KEY_ACTIVE_TABS;
	public static final String SCROLL_CHANGED = KEY_ACTIVE_TABS;
	public static final int VIEW_TYPE_COLLAPSIBLE = 1;
	public static final int VIEW_TYPE_PAGE = 3;

	/** The tabs' boxes, in order. */
	private final ArrayList<LuaWidget> tabs = new ArrayList<LuaWidget>();
	/** The tab view, built by getWidget. */
	private transient ScrollableView tabView;

	/** A tab pane of the constructor's one table. */
	public EventType2(LuaTable main) {
		super(main, null);
	}

	/** A tab pane of the constructor's main, layout and platform tables. */
	public EventType2(LuaTable main, LuaTable layoutTable, LuaTable platform) {
		super(main, layoutTable, platform);
	}

	/** Adds the boxes args[1..] as tabs (args[0] is the pane), as a container's add does. */
	public void addTabs(Object[] args) {
		// Index 0 is skipped and arguments that are not widgets are ignored; a box added twice
		// sits in the list twice.
		for (int i = 1; i < args.length; i++) {
			if (args[i] instanceof LuaWidget) {
				final LuaWidget tab = (LuaWidget) args[i];
				tabs.add(tab);
				tab.setParent(this);
				tab.onContainerChanged(this);
				// Before the view is built the box is only listed, and buildView adds it later;
				// once built, its view is added on the UI thread, with the index looked up when
				// that task runs.
				if (viewState == VIEW_BUILT) {
					KonyMain.postToUi(new Runnable() {
						@Override
						public void run() {
							addTabView(tab, tabs.indexOf(tab));
						}
					});
				}
			}
		}
	}

	@Override
	protected View buildView(Context context) {
		Object type = CommonUtil.coerceValue(super.getTable(KEY_VIEW_TYPE), CommonUtil.TYPE_NUMBER);
		// A viewType that is not a number after coercion counts as 2, which, like every value but
		// 1 and 3, gives a TabBarView.
		int viewType = type instanceof Double ? ((Double) type).intValue() : 2;
		if (viewType == VIEW_TYPE_COLLAPSIBLE) {
			TabContainer container = new TabContainer(context);
			// Only an explicit Boolean true allows several open sections; a missing value or any
			// other type does not.
			container.setAllowMultiSelect(Boolean.TRUE.equals(super.getTable(KEY_ALLOW_MULTI_SELECT)));
			tabView = container;
		} else if (viewType == VIEW_TYPE_PAGE) {
			TabPager pager = new TabPager(context, this, this);
			pager.setIndicatorsEnabled(true);
			tabView = pager;
		} else {
			tabView = new TabBarView(context, this, this);
			// A tab bar takes its styles before its tabs, so that they are built as styled tabs.
			applySkins();
		}
		for (int i = 0; i < tabs.size(); i++) {
			addTabView(tabs.get(i), i);
		}
		// The container and the pager get their skins after their tabs are in place.
		if (!(tabView instanceof TabBarView)) {
			applySkins();
		}
		tabView.setTabListener(this);
		// The view gets its listener before the initial selection is applied; a missing or
		// non-table activeTabs opens nothing here.
		if (super.getTable(KEY_ACTIVE_TABS) instanceof LuaTable) {
			tabView.fillOffset(indices(super.getTable(KEY_ACTIVE_TABS)));
		}
		// The pane's view is the tab view's scroll view, not the tab view itself.
		return tabView.getScrollView();
	}

	private void applySkins() {
		tabView.setScrollRange(ThemeManager.resolveStyle(super.getTable(KEY_ACTIVE_SKIN)),
				ThemeManager.resolveStyle(super.getTable(KEY_INACTIVE_SKIN)),
				ThemeManager.resolveStyle(super.getTable(KEY_FOCUS_SKIN)));
	}

	/** Adds the tab's view to the tab view, in the form that the view takes. */
	private void addTabView(LuaWidget tab, int index) {
		String key = tab.getID();
		Object name = tab.getTable(KEY_TAB_NAME);
		// A tabName that is not a string falls back to the box's id, so a box without one shows
		// its id as the title.
		String title = name instanceof String ? (String) name : key;
		TabContent content = new BoxContent(tab);
		if (tabView instanceof TabContainer) {
			TabContainer container = (TabContainer) tabView;
			TabContainer.TabItem item = container.new TabItem(key, title, null);
			TabContainer.TabPanel panel = container.new TabPanel(item);
			// The box's view must be a ViewGroup for the panel; the cast fails otherwise.
			panel.attachView((ViewGroup) content.createView());
			panel.setAnimationHost(this);
			item.setPanel(panel);
			item.setClickListener(this);
			container.addItem(item);
		} else if (tabView instanceof TabPager) {
			TabPager.TabItem item = new TabPager.TabItem(key, title, null, 0);
			item.setContent(content);
			((TabPager) tabView).addTab(item);
		} else {
			TabBarView bar = (TabBarView) tabView;
			// Only the tab bar's TabInfo is given the box's index.
			TabBarView.TabInfo info = bar.new TabInfo(key, title, null, index);
			info.setContentProvider(content);
			bar.addTab(info);
		}
	}

	/** A tab's content: its box's view, taken out of the page that held it when the pager drops it. */
	private static class BoxContent implements TabContent {
		private final LuaWidget box;

		BoxContent(LuaWidget box) {
			this.box = box;
		}

		/**
		 * Both methods hand back box.getWidget(), so the pager gets the box's own view rather than
		 * a view of its own.
		 */
		public View createView() {
			return box.getWidget();
		}

		public View getView() {
			return box.getWidget();
		}

		public boolean isScrollable() {
			return false;
		}

		public void onDestroyed() {
			// Detaching matters because an Android view can have only one parent; a view left
			// inside a dropped page could not be added to the next one.
			View view = box.getWidget();
			if (view != null && view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
	}

	/** The zero-based indices of a table of indices as the app counts them. */
	static int[] indices(Object value) {
		// Entries that are not numbers are dropped before conversion, so a non-table, or a table
		// of strings only, gives an empty array.
		List<Double> numbers = new ArrayList<Double>();
		if (value instanceof LuaTable) {
			for (Object item : ((LuaTable) value).list) {
				if (item instanceof Double) {
					numbers.add((Double) item);
				}
			}
		}
		List<Integer> zeroBased = CommonUtil.toZeroBasedIndexes(numbers);
		int[] result = new int[zeroBased.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = zeroBased.get(i);
		}
		return result;
	}

	/** A view's report of the selected tabs: kept as activeTabs, as the app counts them. */
	public void onPropertySet(String key, Object val) {
		List<Integer> selected = new ArrayList<Integer>();
		// val must be an int array of zero-based indices. It is stored through LuaWidget's
		// setTable, not this class's override, so the report does not run showProperty and
		// fillOffset back into the view that sent it.
		for (int index : (int[]) val) {
			selected.add(index);
		}
		super.setTable(key, CommonUtil.toLuaTable(selected));
	}

	public void onTabTouched(int index) {
		runOnTabClick(index);
	}

	public void onTabChanged(TabContainer.TabItem item, boolean selected) {
		// The index is the item's position in the container's items; it is reported whether the
		// section was opened or closed, since selected is not read.
		runOnTabClick(((TabContainer) tabView).getItems().indexOf(item));
	}

	public void onTabChanged(int index) {
		runOnTabClick(index);
	}

	/** The tab bar builds a tab's content, or the pager selects a page: nothing more to do. */
	public void onTabSelected(int index) {
	}

	/** A section's panel shows for the first time: its box is built already. */
	public void onPanelInit(TabContainer.TabItem item) {
	}

	/** Runs onTabClick with the pane and the tab's index, as the widgets post their events (what 1). */
	private void runOnTabClick(int index) {
		// The zero-based index from the view is passed through adjustIndexForBase in increment
		// mode, the opposite direction to indices, before it reaches the script.
		postEvent(getTable(KEY_ON_TAB_CLICK), Double.valueOf(CommonUtil.adjustIndexForBase(index, CommonUtil.MODE_INCREMENT)));
	}

	/** The value stored; a built pane opens the tabs of a changed activeTabs. */
	@Override
	public void setTable(Object key, Object value) {
		setTableAndShow(key, value);
	}

	@Override
	public void showProperty(Object key, Object value) {
		// Before the view exists nothing is shown, for activeTabs or any other key; buildView
		// reads the stored values instead.
		if (tabView == null) {
			return;
		}
		if (KEY_ACTIVE_TABS.equals(key)) {
			tabView.fillOffset(indices(value));
		} else {
			super.showProperty(key, value);
		}
	}

	/** Lays the widget's view out again, on the UI thread; nothing is done before it is built. */
	public void notifyLayoutChanged() {
		KonyMain.postToUi(new Runnable() {
			@Override
			public void run() {
				// widgetView is read when the task runs, so a view built after the call is still
				// laid out.
				View view = widgetView;
				if (view != null) {
					view.requestLayout();
				}
			}
		});
	}

	@Override
	public String getType() {
		return "TabPane";
	}

	@Override
	public void cleanup() {
		if (tabView != null) {
			tabView.resetScroll();
			tabView = null;
		}
		// Each box is cleaned up too, but stays in tabs for a later build.
		for (LuaWidget tab : tabs) {
			tab.cleanup();
		}
		viewState = VIEW_NOT_BUILT;
		super.cleanup();
	}
}
