package app.tables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Vector;

/**
 * The ImageGallery class displays a grid of image thumbnails. Each item is
 * represented by an image widget that loads the image at the item's URL.
 */
@SuppressWarnings({ "unchecked", "deprecation", "rawtypes" })
public class ImageGallery extends GridView implements Measurable2, ScrollBase {

	/**
	 * The width of each item in the ImageGallery.
	 */
	public static int defaultItemWidth = CellStyle.dpToPx(85);

	/**
	 * The height of each item in the ImageGallery.
	 */
	public static int defaultItemHeight = CellStyle.dpToPx(85);

	/**
	 * The vertical space between each item in the ImageGallery.
	 */
	public static int defaultVerticalSpacing = CellStyle.dpToPx(10);

	/**
	 * The horizontal space between each item in the ImageGallery.
	 */
	public static int defaultHorizontalSpacing = CellStyle.dpToPx(10);

	
	/**
	 * The width of the column used to accommodate the items.
	 */
	public static int defaultColumnWidth = CellStyle.dpToPx(90);

	/**
	 * Gravity mode that applies matrix scaling to each item's thumbnail.
	 */
	public static int GRAVITY_TOP = 1;

	/**
	 * Default gravity mode, which leaves the thumbnail scaling unchanged.
	 */
	public static int GRAVITY_BOTTOM = 2;

	/**
	 * Gravity mode that applies fit-XY scaling to each item's thumbnail.
	 */
	public static int GRAVITY_CENTER = 3;

	/**
	 * A selection state indicator.
	 */
	public static int STATE_UNSELECTED = 1;

	/**
	 * A selection state indicator.
	 */
	public static int STATE_SELECTED = 0;

	public Context context;

	public ImageView cover;
	
	/**
	 * The EdgeListener interface is used to listen to edge events. It is
	 * registered through the {@code setEdgeListener} method.
	 */
	public static interface EdgeListener {

		/**
		 * Notifies the listener that an edge has been reached.
		 * 
		 * @param start
		 *            {@code true} if start edge was reached; {@code false} if
		 *            end edge was reached.
		 */
		public void onEdgeReached(boolean start);
	}

	/**
	 * The Item class represents each item in the ImageGallery.
	 */
	public class Item {

		/**
		 * The thumbnail image.
		 */
		public ImageWidgetA thumbnail;

		/**
		 * The URL for the item thumbnail image.
		 */
		public String label;

		/**
		 * Constructs an item with the specified image URL.
		 * 
		 * @param url
		 *            The URL of the item image.
		 */
		public Item(String url) {

			// The field named label holds the image URL that is passed to the thumbnail.
			label = url;
		}
	}

	public class ItemAdapter extends BaseAdapter {

		private Context context;

		/**
		 * Default constructor.
		 * 
		 * @param context
		 *            The context of the screen.
		 */
		public ItemAdapter(Context context) {

			// Store the parameters.
			this.context = context;
		}

		/**
		 * Returns the number of items in the gallery.
		 * 
		 * @return The number of items in the gallery.
		 */
		public int getCount() {

			// The count tracks the item list directly. Adding or removing items is shown only
			// after notifyDataChanged.
			return getItems(ImageGallery.this).size();
		}

		/**
		 * Returns the index of the specified item.
		 * 
		 * @param position
		 *            The index of the desired item.
		 * 
		 * @return The index of the desired item.
		 */
		public Object getItem(int position) {

			// This returns the position, not the Item object.
			return position;
		}

		/**
		 * Returns the ID of the item, which is its index.
		 * 
		 * @param position
		 *            The index of the desired item
		 * 
		 * @return The index of the desired item
		 */
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Returns the image widget for the specified item.
		 * 
		 * @param position
		 *            The index of the desired item.
		 * @param convertView
		 *            The old {@code View} to reuse, if any.
		 * @param parent
		 *            The {@code ViewGroup} that contains the item {@code View}.
		 * 
		 * @return The item's image widget.
		 */
		public View getView(int position, final View convertView, ViewGroup parent) {

			// Get a reference to the item.
			Item item = (Item) getItems(ImageGallery.this).elementAt(position);

			// Each item builds its thumbnail once and reuses it; convertView is ignored. Later
			// changes to loading or error images, sizes or gravity reach only thumbnails created
			// afterwards. Padding and backgrounds can still be pushed to existing thumbnails
			// through applyItemPadding and updateSelection.
			if (item.thumbnail == null) {
				// Create the image widget of the item.
				item.thumbnail = new ImageWidgetA(context);

				// If defaults are set in the widget, use them.
				int defaultWidth = getTopPadding(ImageGallery.this);
				// topPadding and bottomPadding hold the configured item width and height in
				// pixels. Zero means fall back to the loading drawable's size, or else keep the
				// current item size.
				int defaultHeight = getBottomPadding(ImageGallery.this);

				// Use the loading image, if one is defined.
				if (getDescription(ImageGallery.this) != null) {

					Drawable drawable = CellStyle.loadDrawable(getDescription(ImageGallery.this));
					if (drawable instanceof BitmapDrawable) {
						((BitmapDrawable) drawable).setAntiAlias(true);
					}

					// Set the loading drawable.
					item.thumbnail.setLoadingDrawable(drawable);

					// Fall back to the drawable size for the width/height.
					defaultWidth = defaultWidth > 0 ? defaultWidth : drawable.getIntrinsicWidth();
					// A drawable with no intrinsic size can report a value of zero or less. The
					// positive checks below then leave the stored size unchanged.
					defaultHeight = defaultHeight > 0 ? defaultHeight : drawable.getIntrinsicHeight();
				}

				// If an error image is defined, use it.
				if (getTitle(ImageGallery.this) != null) {
					item.thumbnail.setErrorImage(getTitle(ImageGallery.this));
				}

				// Store the resolved item width/height.
				if (defaultWidth > 0) {
					// This writes the gallery-wide item size, so the latest thumbnail's resolved
					// size applies to every later thumbnail and to the row height used in
					// onMeasure.
					assignItemWidth(ImageGallery.this, defaultWidth);
				}
				if (defaultHeight > 0) {
					assignItemHeight(ImageGallery.this, defaultHeight);
				}

				// Calculate the displayable area.
				item.thumbnail.setLayoutParams(new AbsListView.LayoutParams(getItemWidth(ImageGallery.this), getItemHeight(ImageGallery.this)));

				// Set the scaling of the thumbnail using the specified gravity.
				if (getGravityMode(ImageGallery.this) == GRAVITY_TOP) {
					// GRAVITY_BOTTOM, the default, matches neither branch and leaves the widget's
					// own scaling in place.
					item.thumbnail.setMatrixScale();
				} else if (getGravityMode(ImageGallery.this) == GRAVITY_CENTER) {
					item.thumbnail.setFitXY();
				}

				// Apply the current item padding.
				item.thumbnail.setPadding(getAppliedPadding(ImageGallery.this), getAppliedPadding(ImageGallery.this),
						getAppliedPadding(ImageGallery.this), getAppliedPadding(ImageGallery.this));

				// Start with the unselected background.
				item.thumbnail.setBackgroundDrawable(getUnselectedDrawable(ImageGallery.this));

				// Set the URL of the image.
				item.thumbnail.setImageUrl(item.label);
			}

			return item.thumbnail;
		}
	}

	/**
	 * This listener is invoked every time an item is clicked. It raises an
	 * {@code ITEM_SELECTED} event and applies the background for the selected
	 * state.
	 */
	public OnItemClickListener onItemClickListener = new OnItemClickListener() {
		/**
		 * This method is invoked when an item in the ImageGallery has been
		 * clicked.
		 * 
		 * @param parent
		 *            The {@code ImageGallery} where the click happened.
		 * @param view
		 *            The {@code View} within the {@code ImageGallery} that was
		 *            clicked.
		 * @param position
		 *            The position of the clicked view within the adapter's
		 *            data set.
		 * @param id
		 *            The row ID of the item that was clicked.
		 */
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// Update the item selection.
			selectedPosition = position;

			// Notify the owner.
			if (getItemsOwner(ImageGallery.this) != null) {
				// The position is sent boxed as a Double, so the owner receives it as a
				// floating-point value.
				getItemsOwner(ImageGallery.this).onPropertySet(EventType.ITEM_SELECTED, new Double(selectedPosition));
			}

			// Request focus on self.
			focusSelf(ImageGallery.this);

			// Apply the new selection to the backgrounds.
			updateSelection(STATE_SELECTED);

			// Notify any additional click listeners of this event.
			if (itemClickListener != null) {
				itemClickListener.onClick(view);
			}
		}
	};

	/**
	 * This listener is invoked when the selected item of the ImageGallery
	 * changes.
	 */
	public OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
		/**
		 * Callback method to be invoked when an item in the ImageGallery has
		 * been selected.
		 * 
		 * @param adapterView
		 *            The ImageGallery where the selection happened
		 * @param view
		 *            The view within the ImageGallery that is selected
		 * @param position
		 *            The position of the selected view within the adapter's
		 *            data set
		 * @param id
		 *            The row id of the item that is selected
		 */
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			// Store the selected position.
			selectedPosition = position;

			// Notify the owner.
			if (getItemsOwner(ImageGallery.this) != null) {
				// This sends the same event as a click, so a click that also changes the selection
				// may notify the owner twice.
				getItemsOwner(ImageGallery.this).onPropertySet(EventType.ITEM_SELECTED, new Double(selectedPosition));
			}

			// Focus on the gallery as a whole.
			focusSelf(ImageGallery.this);

			// Apply the new selection to the backgrounds.
			updateSelection(STATE_SELECTED);

			// If an edge listener is set, fire the necessary event.
			if (edgeListener != null) {
				// The end edge is tested first, and the start edge fires only when position is 0.
				// At most one edge event fires per selection.
				if (isEndEdgeEnabled(ImageGallery.this) && position == getItems(ImageGallery.this).size() - 1) {
					edgeListener.onEdgeReached(false);
				} else if (isStartEdgeEnabled(ImageGallery.this) && position == 0) {
					edgeListener.onEdgeReached(true);
				}
			}
		}

		/**
		 * Callback method to be invoked when nothing is selected.
		 * 
		 * @param adapterView
		 *            The AdapterView that now contains no selected item
		 */
		public void onNothingSelected(AdapterView<?> adapterView) {
			// Do nothing.
		}
	};

	/**
	 * Each item is represented by a URL and stored into a vector.
	 */
	private Vector<Item> items = new Vector();

	/**
	 * The position of the selected item.
	 */
	public int selectedPosition = -1;

	/**
	 * The style used to display the UNSELECTED state of the items in the
	 * gallery.
	 */
	private CellStyle unselectedSource = null;

	/**
	 * The style used to display the SELECTED state of the items in the gallery.
	 */
	private CellStyle selectedSource = null;

	/**
	 * The layout parameters of the gallery within its parent.
	 */
	private LinearLayout.LayoutParams layoutParams;

	/**
	 * The object notified when an item is selected.
	 */
	private PropertyCallback scrollListener;

	/**
	 * The width of the ImageGallery items.
	 */
	private int itemWidth = defaultItemWidth;

	/**
	 * The height of the ImageGallery items.
	 */
	private int itemHeight = defaultItemHeight;

	/**
	 * Whether selecting the first item notifies the edge listener.
	 */
	private boolean startEdgeEnabled;

	/**
	 * Whether the end edge notifies the edge listener.
	 */
	private boolean endEdgeEnabled;

	/**
	 * The error image passed to each item thumbnail.
	 */
	private String title = null;

	/**
	 * The loading image shown by each item thumbnail.
	 */
	private String description = null;

	/**
	 * The listener notified when an edge of the ImageGallery is reached.
	 */
	public EdgeListener edgeListener;

	/**
	 * Click listener notified after an item has been clicked.
	 */
	public View.OnClickListener itemClickListener;

	/**
	 * The adapter that provides the gallery items.
	 */
	public ImageGallery.ItemAdapter adapter;

	/**
	 * Whether the layout has already been applied by {@code ensureLayout}.
	 */
	private boolean layoutApplied = false;

	/**
	 * The background of the selected item.
	 */
	private Drawable selectedDrawable = null;

	/**
	 * The background of the unselected items.
	 */
	private Drawable unselectedDrawable = null;

	/**
	 * The padding (in pixels) to be applied to all sides of children in this
	 * widget.
	 */
	private int appliedPadding = 0;

	/**
	 * The configured item width (in pixels); zero to use the defaults.
	 */
	private int topPadding = 0;

	/**
	 * The configured item height (in pixels); zero to use the defaults.
	 */
	private int bottomPadding = 0;

	/**
	 * The gravity mode; one of {@code GRAVITY_TOP}, {@code GRAVITY_BOTTOM} or
	 * {@code GRAVITY_CENTER}.
	 */
	private int gravity = GRAVITY_BOTTOM;

	/**
	 * Constructs an empty image gallery.
	 * 
	 * @param context
	 *            The context of the application.
	 */
	public ImageGallery(Context context) {
		// Field initializers run before this body, so both listener fields already exist when they
		// are registered below.
		super(context);

		// Initialize all layout parameters.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Set the number of columns equal to auto fit.
		setNumColumns(AUTO_FIT);

		// Align the view content to center.
		setGravity(Gravity.CENTER);

		// Add default vertical spacing between items.
		setVerticalSpacing(defaultVerticalSpacing);

		// Add default horizontal spacing between items.
		setHorizontalSpacing(defaultHorizontalSpacing);

		// Specify the width of the column.
		setColumnWidth(defaultColumnWidth);

		// Construct the adapter that provides the data for this ImageGallery.
		adapter = new ItemAdapter(context);

		// Add the adapter to the specific instance of ImageGallery.
		setAdapter(adapter);

		// Register for click events.
		setOnItemClickListener(onItemClickListener);

		// Register for selection changed events.
		setOnItemSelectedListener(onItemSelectedListener);

		// Do not act as a scroll container.
		setScrollContainer(false);
	}

	/**
	 * Sets the click listener on the ImageGallery.
	 * 
	 * @param listener
	 *            The click listener to be added.
	 */
	public void setItemClickListener(View.OnClickListener listener) {

		// Store the given click listener.
		this.itemClickListener = listener;
	}

	/**
	 * Sets whether the ImageGallery is visible or hidden.
	 * 
	 * @param visible
	 *            {@code true} to set the ImageGallery to visible; {@code false}
	 *            otherwise.
	 */
	public void setVisible(boolean visible) {

		// Hiding uses GONE, so the gallery also gives up its layout space.
		super.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets the specified visibility.
	 * 
	 * @param visibility
	 *            One of {@code VISIBLE}, {@code INVISIBLE}, or {@code GONE}.
	 */
	public void applyVisibility(int visibility) {

		super.setVisibility(visibility);
	}

	/**
	 * Sets the error image passed to the item thumbnails.
	 * 
	 * @param title
	 *            The error image of the item thumbnails.
	 */
	public void setTitle(String title) {

		this.title = title;
	}

	/**
	 * Sets the loading image shown by the item thumbnails.
	 * 
	 * @param description
	 *            The loading image of the item thumbnails.
	 */
	public void setDescription(String description) {

		this.description = description;
	}

	/**
	 * Requests focus as if the ImageGallery had been touched.
	 */
	private void requestFocusNow() {

		this.requestFocusFromTouch();
	}

	/**
	 * Measure the view and its content to determine the measured width and the
	 * measured height.
	 * 
	 * @param widthMeasureSpec
	 *            The desired width as imposed by the parent.
	 * @param heightMeasureSpec
	 *            The desired height as imposed by the parent.
	 */
	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

		// Measure the gallery.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Check whether the height of the gallery was specified.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {

			// Begin with the padding.
			int totalHeight = this.getPaddingTop() + this.getPaddingBottom();

			// Calculate the number of columns based on actual width.
			int availableWidth = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight() + defaultHorizontalSpacing;
			// Spacing is added to the available width because n columns have only n - 1 gaps. For
			// example, 400 px wide with no padding and 90 px columns at 10 px spacing gives 410 /
			// 100 = 4 columns.
			int spacedColumnWidth = defaultColumnWidth + defaultHorizontalSpacing;
			int columns = availableWidth / spacedColumnWidth;

			// Use at least one column.
			if (columns <= 0)
				columns = 1;

			// The height comes from the item list, not from the children laid out. The list and
			// the adapter must therefore agree when measuring happens.
			int itemCount = items.size();
			int rowSpacing = CellStyle.dpToPx(10);

			// Add the height of each row and the space between them.
			for (int i = 0; i < itemCount; i += columns) {
				// There is one item height per row and one spacing between rows. For example, 10
				// items in 4 columns give rows at 0, 4 and 8, so the height is 3 rows plus 2
				// spacings, on top of the padding.
				totalHeight += itemHeight;
				if (i + columns < itemCount)
					totalHeight += rowSpacing;
			}

			// Set the measured dimension.
			this.setMeasuredDimension(this.getMeasuredWidth(), totalHeight);
		}
	}

	/**
	 * Adds the specified image URL to the ImageGallery adapter.
	 * 
	 * @param url
	 *            The image URL to be added to the ImageGallery adapter.
	 */
	public void addItem(String url) {

		// Add the image URL to the ImageGallery adapter.
		items.add(new Item(url));
	}

	/**
	 * Clears all items in the ImageGallery.
	 */
	public void clearItems() {

		// Release the thumbnails of the ImageGallery items.
		for (int i = 0; i < items.size(); i++) {
			// Thumbnail resources are released before the list is cleared, because afterwards
			// nothing refers to them. The adapter is not notified here, so callers must call
			// notifyDataChanged.
			if (items.elementAt(i).thumbnail != null) {
				items.elementAt(i).thumbnail.releaseResources();
				items.elementAt(i).thumbnail = null;
			}

		}

		items.clear();
	}

	/**
	 * Removes an image URL from the ImageGallery adapter.
	 * 
	 * @param index
	 *            The position of the image which needs to be removed from the
	 *            ImageGallery.
	 */
	public void removeItem(int index) {

		// Remove the image URL at position index from the adapter items.
		items.removeElementAt(index);
	}

	/**
	 * Notifies the attached observers that the underlying data have been
	 * changed and any view reflecting the data set should refresh itself.
	 */
	public void notifyDataChanged() {

		// Refresh the class adapter.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sets the {@code EdgeListener} which is notified when the start or end
	 * edge has been reached in the ImageGallery.
	 * 
	 * @param edgeListener
	 *            The {@code EdgeListener} to be notified.
	 */
	public void setEdgeListener(EdgeListener edgeListener) {

		this.edgeListener = edgeListener;
	}

	/**
	 * Changes the padding of all items in this gallery based on their specified
	 * background padding.
	 */
	public void applyItemPadding() {

		// Retrieve the current padding from ImageGallery item.
		final int padding = computeItemPadding();
		// -1 means neither style is assigned, and thumbnails keep their current padding.
		if (padding != -1) {

			int itemCount = 0;

			if (items != null) {
				itemCount = items.size();
			}

			// Apply padding to each image created so far in this gallery.
			for (int i = 0; i < itemCount; i++) {

				if (items.elementAt(i).thumbnail != null) {
					items.elementAt(i).thumbnail.setPadding(padding, padding, padding, padding);
				}
			}
		}
	}

	/**
	 * Calculates the padding (in pixels) to be applied to all sides of children
	 * in this widget.
	 * 
	 * @return The larger padding of the assigned styles; {@code -1} if no
	 *         style is assigned.
	 */
	public int computeItemPadding() {

		// Initialize return value
		int padding = -1;

		// If both styles are assigned.
		if (unselectedSource != null && selectedSource != null) {

			// The larger padding of the two styles is used so an item keeps the same inner space
			// whether it is selected or not.
			if (unselectedSource.getBorderWidth() > selectedSource.getBorderWidth()) {
				padding = unselectedSource.getBorderWidth();
			} else {
				padding = selectedSource.getBorderWidth();
			}

			// Otherwise, if unselected style is assigned...
		} else if (unselectedSource != null) {
			padding = unselectedSource.getBorderWidth();

			// Otherwise, if selected style is assigned...
		} else if (selectedSource != null) {
			padding = selectedSource.getBorderWidth();
		}

		return padding;
	}

	/**
	 * Reapplies the ImageGallery padding.
	 */
	public void refreshLayout() {

		// Apply any new paddings to the gallery.
		applyPadding();
	}

	/**
	 * Applies the padding and layout parameters once.
	 */
	public void ensureLayout() {

		// If the layout has already been applied, return.
		if (layoutApplied) {
			// Padding and layout parameters are applied only once. Use refreshLayout to reapply
			// padding later.
			return;
		}

		// Apply any new paddings to the gallery.
		applyPadding();

		// Set the provided layout parameters onto the ImageGallery.
		this.setLayoutParams(layoutParams);

		// Toggle the flag to indicate that the layout has been applied.
		layoutApplied = true;
	}

	/**
	 * Applies the computed item padding to the ImageGallery widget and keeps
	 * it for items created later.
	 */
	public void applyPadding() {

		// If the padding has been defined, use it.
		int itemPadding = computeItemPadding();
		// appliedPadding is set only when a style exists. It is the value new thumbnails receive
		// in getView.
		if (itemPadding != -1) {
			// Store the new padding value.
			appliedPadding = itemPadding;

			// Set the ImageGallery internal padding.
			this.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
		}
	}

	/**
	 * Calculates the position of the selected item.
	 * 
	 * @return The position of the selected item.
	 */
	public int getSelectedPosition() {

		// If the ImageGallery does not contain any children...
		if (this.getChildCount() == 0) {
			// With no children laid out, this returns -1 even if a position was cached earlier.
			return -1;

			// Otherwise, return the cached selected position.
		} else {
			return selectedPosition;
		}
	}

	/**
	 * Sets this widget's margins.
	 * 
	 * @param margins
	 *            The left, top, right, and bottom margins, respectively.
	 */
	public void setMargins(final int[] margins) {

		// Set the specified margins and re-draw.
		layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
		// The layout parameters are reassigned so the parent lays out again with the new margins.
		// The array needs at least four entries, in left, top, right, bottom order.
		this.setLayoutParams(layoutParams);
	}

	/**
	 * Sets the ImageGallery paddings.
	 * 
	 * @param paddings
	 *            The left, top, right and bottom paddings, respectively.
	 */
	public void setPaddings(final int[] paddings) {

		// Set this widget's internal paddings.
		this.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
	}

	/**
	 * Sets whether selecting the first item notifies the edge listener.
	 * 
	 * @param startEdgeEnabled
	 *            {@code true} to notify the edge listener; {@code false}
	 *            otherwise.
	 */
	public void setStartEdgeEnabled(boolean startEdgeEnabled) {

		this.startEdgeEnabled = startEdgeEnabled;
	}

	/**
	 * Sets whether the end edge notifies the edge listener.
	 * 
	 * @param endEdgeEnabled
	 *            {@code true} to notify the edge listener; {@code false}
	 *            otherwise.
	 */
	public void setEndEdgeEnabled(boolean endEdgeEnabled) {

		this.endEdgeEnabled = endEdgeEnabled;
	}

	/**
	 * Sets the selected style of the ImageGallery.
	 * 
	 * @param selectedSource
	 *            The selected style of the ImageGallery.
	 */
	public void setSelectedSource(CellStyle selectedSource) {

		// Store the style used to display the SELECTED state of the ImageGallery
		this.selectedSource = selectedSource;

		// Create a drawable for this ImageGallery widget...
		if (selectedSource != null) {
			this.selectedDrawable = selectedSource.createBackgroundDrawable();
		} else {
			this.selectedDrawable = null;
		}
	}

	/**
	 * Sets the unselected style of the ImageGallery.
	 * 
	 * @param unselectedSource
	 *            The unselected style of the ImageGallery.
	 */
	public void setUnselectedSource(CellStyle unselectedSource) {

		// Store the style used to display the UNSELECTED state.
		this.unselectedSource = unselectedSource;

		// Create a drawable for this ImageGallery widget...
		if (unselectedSource != null) {
			this.unselectedDrawable = unselectedSource.createBackgroundDrawable();
		} else {
			this.unselectedDrawable = null;
		}
	}

	/**
	 * Sets the item image background.
	 * 
	 * @param item
	 *            The item whose background is set.
	 * @param background
	 *            The selection state whose background is applied.
	 */
	private void applyBackground(Item item, int background) {
		// If the item image is null - silently ignore the error.
		if (item == null || item.thumbnail == null) {
			return;

		}
		if (background == STATE_SELECTED) {
			item.thumbnail.setBackgroundDrawable(selectedDrawable);

		} else if (background == STATE_UNSELECTED) {
			item.thumbnail.setBackgroundDrawable(unselectedDrawable);
		}
	}

	/**
	 * Updates the selection.
	 * 
	 * @param state
	 *            The state of the image.
	 */
	public void updateSelection(int state) {

		// Clear any previously-selected background items from the ImageGallery.
		int itemCount = items.size();
		for (int i = 0; i < itemCount; i++) {
			// The selected index is skipped so it does not briefly get the unselected background.
			// With STATE_UNSELECTED, the selected item keeps whatever background it already had.
			if (i != selectedPosition) {
				applyBackground(items.elementAt(i), STATE_UNSELECTED);
			}
		}

		// Select the current background.
		if (state == STATE_SELECTED && selectedPosition != -1) {
			// selectedPosition must be a valid index into the items here, or elementAt throws.
			applyBackground(items.elementAt(selectedPosition), STATE_SELECTED);
		}
	}

	/**
	 * Removes references to the callback objects used by the unselected and
	 * selected drawable instances.
	 */
	public void clearDrawableCallbacks() {

		// Clearing the callbacks drops the drawables' references back to the views they were drawn
		// in.
		if (unselectedDrawable != null) {
			unselectedDrawable.setCallback(null);
		}

		if (selectedDrawable != null) {
			selectedDrawable.setCallback(null);
		}
	}

	/**
	 * Sets the horizontal space among the items of the gallery.
	 * 
	 * @param itemSpacing
	 *            The horizontal space among the items of the gallery.
	 */
	public void setItemSpacing(int itemSpacing) {

		// This changes a static field, which alters the default for galleries created later and
		// the column count used by every gallery's onMeasure.
		defaultHorizontalSpacing = itemSpacing;
		setHorizontalSpacing(itemSpacing);
	}

	/**
	 * Sets the URL of the item at the specified position.
	 * 
	 * @param url
	 *            The URL of the image.
	 * @param i
	 *            The position of the item which needs to be replaced.
	 */
	public void setItemText(String url, int i) {

		// If the URL or the item list is null, return.
		if (url == null || items == null) {
			return;
		}

		// Get a reference to the item.
		Item item = items.elementAt(i);

		// Release the old thumbnail and assign the URL of the item.
		if (item.thumbnail != null) {
			// The thumbnail is dropped so that getView builds a new one for the new URL.
			item.thumbnail.releaseResources();
			item.thumbnail = null;
		}
		item.label = url;

		// Refresh the displayed items.
		notifyDataChanged();
	}

	/**
	 * Inserts a new URL at the specified index.
	 * 
	 * @param url
	 *            The URL of the item image.
	 * @param index
	 *            The index at which the item must be added.
	 */
	public void insertItem(String url, int index) {

		// If the URL or the item list is null, return.
		if (url == null || items == null) {
			// A null URL leaves the list unchanged, and the adapter is not notified.
			return;
		}

		// Create a new item
		Item newItem = new Item(url);

		// If the index is invalid, add to the end by default.
		if (index < 0 || index > items.size() - 1) {

			// Add the new item to the end of the list.
			items.add(newItem);

		} else {
			// Add the new item at the specified index.
			items.add(index, newItem);
		}

		// Refresh the displayed items.
		notifyDataChanged();
	}

	/**
	 * Selects the item at the specified position.
	 * 
	 * @param position
	 *            The position of the item which needs to be selected.
	 */
	public void selectItem(int position) {

		// Focusable in touch mode is turned on first so that setSelection can show the selection
		// in touch mode.
		this.setFocusableInTouchMode(true);
		setSelection(position);
		selectedPosition = position;
	}

	/**
	 * Sets the item width used in place of the defaults.
	 * 
	 * @param topPadding
	 *            The item width in dp.
	 */
	public void setTopPadding(int topPadding) {

		// The value is converted from dp to pixels when set, so the getters return pixels.
		this.topPadding = CellStyle.dpToPx(topPadding);
	}

	/**
	 * Sets the item height used in place of the defaults.
	 * 
	 * @param bottomPadding
	 *            The item height in dp.
	 */
	public void setBottomPadding(int bottomPadding) {

		this.bottomPadding = CellStyle.dpToPx(bottomPadding);
	}

	/**
	 * Sets the gravity mode required by the item thumbnail functions.
	 * 
	 * @param gravity
	 *            Integer indicating the gravity mode.
	 */
	public void setGravityMode(int gravity) {

		this.gravity = gravity;
	}

	/**
	 * Sets the layout weight of the ImageGallery.
	 * 
	 * @param itemWeight
	 *            The layout weight of the ImageGallery.
	 */
	public void setItemWeight(float itemWeight) {

		// Update the layout parameter.
		layoutParams.width = 0;
		// A width of 0 together with a weight lets a LinearLayout parent share the spare width by
		// weight.
		layoutParams.weight = itemWeight;

		// Force a redraw.
		requestLayout();
	}

	/**
	 * Sets the layout height of the ImageGallery.
	 * 
	 * @param itemHeight
	 *            The layout height of the ImageGallery.
	 */
	public void setItemHeight(int itemHeight) {

		// Update the layout parameter.
		layoutParams.height = itemHeight;
		// The layout parameters are reassigned so the new height triggers a layout pass. This sets
		// the gallery's size, not the item size used by getView.
		this.setLayoutParams(layoutParams);
	}

	/**
	 * Sets the layout width of the ImageGallery.
	 * 
	 * @param itemWidth
	 *            The layout width of the ImageGallery.
	 */
	public void setItemWidth(int itemWidth) {

		// Update the layout parameter.
		layoutParams.width = itemWidth;
		this.setLayoutParams(layoutParams);
	}

	/**
	 * Retrieves the image gallery width
	 * 
	 * @return The image gallery width
	 */
	public long getWidthValue() {

		// The size comes from configuration, not from the view's measured size.
		return ConfigReader.getLong("ImageGalleryWidth");
	}

	/**
	 * Retrieves the image gallery height
	 * 
	 * @return The image gallery height
	 */
	public long getHeightValue() {

		return ConfigReader.getLong("ImageGalleryHeight");
	}

	/**
	 * Sets the object to be notified when an item is selected.
	 * 
	 * @param scrollListener
	 *            The object to be notified when an item is selected.
	 */
	public void setScrollListener(PropertyCallback scrollListener) {

		this.scrollListener = scrollListener;
	}

	// These static accessors give the inner adapter and listeners access to the private state. The
	// returned Vector is the live list, not a copy.
	public static Vector getItems(ImageGallery gallery) {
		return gallery.items;
	}

	public static int getTopPadding(ImageGallery gallery) {
		return gallery.topPadding;
	}

	public static int getBottomPadding(ImageGallery gallery) {
		return gallery.bottomPadding;
	}

	public static String getDescription(ImageGallery gallery) {
		return gallery.description;
	}

	public static String getTitle(ImageGallery gallery) {
		return gallery.title;
	}

	public static int assignItemWidth(ImageGallery gallery, int itemWidth) {
		gallery.itemWidth = itemWidth;
		return itemWidth;
	}

	public static int assignItemHeight(ImageGallery gallery, int itemHeight) {
		gallery.itemHeight = itemHeight;
		return itemHeight;
	}

	public static int getItemWidth(ImageGallery gallery) {
		return gallery.itemWidth;
	}

	public static int getItemHeight(ImageGallery gallery) {
		return gallery.itemHeight;
	}

	public static int getGravityMode(ImageGallery gallery) {
		return gallery.gravity;
	}

	public static int getAppliedPadding(ImageGallery gallery) {
		return gallery.appliedPadding;
	}

	public static Drawable getUnselectedDrawable(ImageGallery gallery) {
		return gallery.unselectedDrawable;
	}

	public static PropertyCallback getItemsOwner(ImageGallery gallery) {
		return gallery.scrollListener;
	}

	public static void focusSelf(ImageGallery gallery) {
		gallery.requestFocusNow();
	}

	public static boolean isEndEdgeEnabled(ImageGallery gallery) {
		return gallery.endEdgeEnabled;
	}

	public static boolean isStartEdgeEnabled(ImageGallery gallery) {
		return gallery.startEdgeEnabled;
	}

}
