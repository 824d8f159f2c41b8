package app.tables;

import android.view.View;

/**
 * The content of one tab, as TabBarView and TabPager ask for it: its view (built, then reused),
 * whether it scrolls by itself (else the view wraps it in a scroll container), and the call
 * that the pager makes when it drops the page.
 */
public interface TabContent {
	View createView();

	View getView();

	/**
	 * When false, the tab view wraps the content in a scroll container.
	 */
	boolean isScrollable();

	void onDestroyed();
}
