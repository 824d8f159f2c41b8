package app.tables;

/**
 * Told of the user's choice of a tab: a tap on a TabBarView tab (onTabTouched), a click on a
 * TabContainer section's header that opens or closes it, or the page that a TabPager moved to.
 */
public interface TabChangeListener {
	void onTabTouched(int index);

	void onTabChanged(TabContainer.TabItem item, boolean selected);

	/**
	 * index is the page that the TabPager moved to.
	 */
	void onTabChanged(int index);
}
