package app.tables;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;

/**
 * The tab widget, whose view is a TabContainer, a TabBarView or a TabPager. A box inside a tab
 * tells it when its layout changed (notifyLayoutChanged), and a box that joins it registers its
 * children with it by id. Only what the box uses is here; the tab views' keys and the widget's
 * views belong to the tab family.
 */
public abstract class EventType2 extends LuaWidget {

	/** Lays the widget's view out again, on the UI thread; nothing is done before it is built. */
	public void notifyLayoutChanged() {
		KonyMain.bЯЯ042FЯЯЯ042FЯ(new Runnable() {
			@Override
			public void run() {
				View view = bЯЯЯЯ042F042F042F;
				if (view != null) {
					view.requestLayout();
				}
			}
		});
	}
}
