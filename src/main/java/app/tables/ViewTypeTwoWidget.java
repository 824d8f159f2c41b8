package app.tables;

import com.solvavo.vm.LuaTable;

/**
 * The segment of view type 2 (SEGUI_VIEW_TYPE_COVERFLOW), made by WidgetFactory2. A box that
 * holds one takes its touch interception from it (hasInterceptor, from WidgetModel). No row adapter
 * feeds its cover-flow view (CoverFlow3), so it shows its rows as PagerWidget does, one a page.
 */
public class ViewTypeTwoWidget extends PagerWidget {

	/**
	 * This type adds no state or behaviour. Both constructors hand their tables and handle
	 * straight to PagerWidget.
	 */
	public ViewTypeTwoWidget(LuaTable main, long handle) {
		super(main, handle);
	}

	public ViewTypeTwoWidget(LuaTable main, LuaTable layout, LuaTable platform, long handle) {
		super(main, layout, platform, handle);
	}
}
