package app.tables;

/**
 * Told by the tab views when a tab is selected (TabBarView as it builds the tab's content, TabPager
 * as a page is selected) and when a TabContainer section's panel is shown for the first time.
 */
public interface TabSelectionListener {
	void onTabSelected(int index);

	/**
	 * Called when a section's panel is shown for the first time, not on later showings.
	 */
	void onPanelInit(TabContainer.TabItem item);
}
