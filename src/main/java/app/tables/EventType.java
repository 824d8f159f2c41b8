package app.tables;

/**
 * Keys under which the image gallery and strip views report the index of the selected item (a
 * Double, counted from 0) to their widget through PropertyCallback.onPropertySet. The views name
 * the one key by their own event: a click, a change of the selection or of the shown item.
 */
public final class EventType {

	/** The selected item's index. */
	public static final String SELECTED_INDEX = "selectedIndex";
	/** The grid gallery's item clicked or selected (ImageGallery). */
	public static final String ITEM_SELECTED = SELECTED_INDEX;
	/** The cover flow's item selected or clicked (GalleryView). */
	public static final String VALUE_CHANGED = SELECTED_INDEX;
	/** The grid's item clicked or selected (ImageGrid). */
	public static final String ITEM_CHANGED = SELECTED_INDEX;

	/**
	 * No instances. All three event keys equal SELECTED_INDEX, so a widget that reads that one key
	 * gets the index from any of the views.
	 */
	private EventType() {
	}
}
