/*
 * Shows a list of image URLs as a horizontally scrolling CoverFlow2 carousel, wrapped in a
 * LinearLayout container that callers place through getContentView. The list feeds ItemAdapter,
 * which builds one ImageWidgetA per position, sized from itemWidth and itemHeight and scaled by
 * layoutMode. clear() attaches this view into the container once, applying the insets stored by
 * setColors, so setColors must run before the first clear(). InternalListener keeps selectedIndex
 * in step with scrolling and reports each change to the PropertyCallback as a VALUE_CHANGED
 * Double. collapse() sets refreshing so that getView discards recycled views instead of reusing
 * them.
 */
package app.tables;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class GalleryView extends CoverFlow2 implements ListControl {

	/**
	 * Written by selectItem, but only for in-range indices, and by both InternalListener
	 * callbacks; getSelectedIndex returns it.
	 */
	public int selectedIndex;
	/**
	 * Read by getView: while true, recycled item views are released and replaced with fresh ones.
	 */
	private boolean refreshing = false;
	/**
	 * Item sizes in pixels, starting at 100 dp. A zero lets setSubtitle take the image's intrinsic
	 * size, and getView turns a remaining zero into WRAP_CONTENT.
	 */
	private int itemWidth = CellStyle.dpToPx(100);
	private int itemHeight = CellStyle.dpToPx(100);
	private boolean attached;
	private ArrayList<String> imageUrls;
	public String placeholder;
	public String imageSource;
	private android.view.View.OnClickListener onItemClickListener;
	private PropertyCallback eventListener;
	private Rect padding;

	public void setEnabledState(boolean enabled) {
		container.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setSelectedIndex(int top) {
		// The int goes straight to the container's visibility, so it must be View.VISIBLE,
		// View.INVISIBLE or View.GONE.
		container.setVisibility(top);
	}

	public void setColors(int[] args) {
		// Values are read as left, top, right, bottom, so the array needs at least four entries.
		// They are stored and used only by clear(), so later calls have no effect once the view is
		// attached.
		padding = new Rect(args[0], args[1], args[2], args[3]);
	}

	public void setSizes(int[] arg0) {}

	public void setPadding3(int val) {
		itemWidth = CellStyle.dpToPx(val);
	}

	public void setMargin(int val) {
		itemHeight = CellStyle.dpToPx(val);
	}

	public void setTitle3(String url) {
		placeholder = url;
	}

	public void setSubtitle(String url) {
		/*
		 * If the width or height of the image is undefined, we want to default
		 * to the width or height of the image itself.
		 */
		imageSource = url;
		// Intrinsic sizing only fills a size that is zero at the moment of this call. getView
		// overwrites zeros with WRAP_CONTENT when it builds the first item, so this must run
		// before any item is shown.
		if (url != null && (itemWidth == 0 || itemHeight == 0)) {
			Drawable image = CellStyle.loadDrawable(url);
			
			if (itemWidth == 0) {
				itemWidth = image.getIntrinsicWidth();
			}
			
			if (itemHeight == 0) {
				itemHeight = image.getIntrinsicHeight();
			}
		}
	}

	public void addItem(String url, int index, String width) {
		// A null URL, or a list already dropped by hide, is ignored. Otherwise the URL is inserted
		// at index and later entries shift up; the width argument is unused.
		if (url != null && imageUrls != null) {
			imageUrls.add(index, url);
		}
	}

	private LinearLayout container;
	private ItemAdapter adapter3;

	public void setLabels(String label, String url) {
		// Only the label is appended; the url argument is not stored.
		imageUrls.add(label);
	}

	public void insertItem(String url, int index) {
		// Replaces the existing entry, so index must be below the current size.
		imageUrls.set(index, url);
	}

	public void clear() {
		if (attached) {
			// Attaching is one-time: adding this view to the container a second time would fail
			// because it already has a parent.
			return;
		}

		LinearLayout.LayoutParams options = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		if (padding != null) {
			int left = padding.left;
			int top = padding.top;
			int right = padding.right;
			int bottom = padding.bottom;

			InsetsHelper.applyInsets(new int[] { left, top, right, bottom }, container, options);
		}

		container.setLayoutParams(options);
		container.addView(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		attached = true;
	}

	public View getContentView() {
		return container;
	}

	public void show() {
		// The adapter is not notified here; the carousel updates only after refresh().
		imageUrls.clear();
	}

	public void setLayoutRes(int index) {
		// Removes the entry at index, and every later URL shifts down one position.
		imageUrls.remove(index);
		return;
	}

	public void setOpacity(float arg0) {

	}

	public void setClickable2(boolean arg0) {

	}

	public void setVisibleFlag(boolean arg0) {

	}

	public void setGravity(int arg0) {

	}

	public void setAdapter2(CellStyle adapter) {

	}

	public void addAdapter(CellStyle adapter) {

	}

	public void hide() {
		// The adapter is detached before the list is dropped, and getCount reports 0 while the
		// list is null.
		setAdapter(null);
		imageUrls = null;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public void selectItem(int index) {
		// The range check guards only selectedIndex; setSelection still receives the index as
		// given, even when it is out of range.
		if (index >= 0 && index < adapter3.getCount()) {
			selectedIndex = index;
		}
		setSelection(index, true);
	}

	public void setScrollable(boolean arg0) {

	}

	public void reset() {

	}

	public void refresh() {
		adapter3.notifyDataSetChanged();
	}

	public void setSpacing(int spacing) {
		setOffsetX(spacing, true);
	}

	public void setOnItemClickListener2(android.view.View.OnClickListener listener) {
		onItemClickListener = listener;
	}

	public void setWidth(int arg0) {

	}

	public void setHeight(int arg0) {

	}

	public void setHint2(String arg0) {

	}

	/**
	 * getView reads these values: MODE_WIDTH calls setMatrixScale, MODE_HEIGHT calls setFitXY, and
	 * MODE_AUTO leaves the FIT_CENTER scale type set earlier.
	 */
	public static int MODE_WIDTH = 1;
	public static int MODE_AUTO = 2;
	public static int MODE_HEIGHT = 3;
	private int layoutMode = MODE_AUTO;

	public void setElevation(int mode) {
		layoutMode = mode;
	}

	public void collapse() {
		/*
		 * Item views are rebuilt instead of reused while this flag is set
		 */
		refreshing = true;
		// notifyDataSetChanged runs while the flag is set. The flag is then cleared, so later
		// getView calls reuse views again.
		refresh();
		refreshing = false;
		container.requestLayout();
	}

	public void setMaxRotation(int arg0) {

	}

	public void setZDepth(int arg0) {

	}

	private class ItemAdapter extends BaseAdapter {
		private Context context;

		public ItemAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the carousel shows nothing after hide().
			return imageUrls == null ? 0 : imageUrls.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int index, View convertView, ViewGroup parent) {
			/*
			 * Recycled views are released and discarded during a full rebuild
			 */
			if (convertView != null && refreshing) {
				ImageWidgetA iv = (ImageWidgetA) convertView;
				
				// The old widget releases its resources before its reference is dropped, so a new
				// one is built below.
				iv.releaseResources();
				convertView = null;
			}

			if (convertView == null) {
				ImageWidgetA imageView = new ImageWidgetA(context);

				if (imageSource != null) {
					imageView.setLoadingImage(imageSource);
				}

				if (placeholder != null) {
					imageView.setErrorImage(placeholder);
				}

				if (itemHeight == 0) {
					// The replacement is written back into the field, so every later item and any
					// later setSubtitle see WRAP_CONTENT instead of zero.
					itemHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
				}

				if (itemWidth == 0) {
					itemWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
				}
				
				imageView.attachToContainer();
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

				LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(
						itemWidth, itemHeight);
				
				imageView.setLayoutParams(p3);
				
				if (layoutMode == MODE_WIDTH) {
					imageView.setMatrixScale();
				}
				else if (layoutMode == MODE_HEIGHT) {
					imageView.setFitXY();
				}

				convertView = imageView;
			}
			ImageWidgetA iv = (ImageWidgetA) convertView;
			
			// The URL is bound on every call, so reused views also show the image for their new
			// position.
			iv.setImageUrl(imageUrls.get(index));

			return convertView;
		}
	}
	
	/*
	 * ===== INTERNALS =====
	 */
	
	public GalleryView(Context context) {
		super(context);

		// The list and container are created before setAdapter, so getCount has a list to read as
		// soon as the adapter is queried.
		imageUrls = new ArrayList<String>();
		container = new LinearLayout(context);
		adapter3 = new ItemAdapter(context);
		setAdapter(adapter3);
		setListener(new InternalListener());
	}

	private class InternalListener implements CoverFlow2.OnScrollListener {
		public void onScrollFinished() {
		}

		public void onPositionChanged(int which) {
			selectedIndex = which;
			
			if(getEventListener(GalleryView.this) != null){
				// The index is sent as a Double, for example position 3 becomes 3.0.
				getEventListener(GalleryView.this).onPropertySet(EventType.VALUE_CHANGED,
				   new Double(Integer.valueOf(selectedIndex).intValue()));	
			}
		}
		
		public void onPositionSelected(int which) {
			selectedIndex = which;

			// On a selection, the click listener runs first and then the same VALUE_CHANGED event
			// as a scroll is sent.
			if (getOnItemClickListener(GalleryView.this) != null) {
				getOnItemClickListener(GalleryView.this).onClick(GalleryView.this);
			}
			
			if(getEventListener(GalleryView.this) != null){
				getEventListener(GalleryView.this).onPropertySet(EventType.VALUE_CHANGED,
				   new Double(Integer.valueOf(selectedIndex).intValue()));	
			}
		}
	}

	public void setDecoration(PropertyCallback eventListener) {
		this.eventListener = eventListener;
	}

	/**
	 * Static accessors give outside code access to the private state; the assign methods store the
	 * value and return it.
	 */
	public static PropertyCallback getEventListener(GalleryView instance) {
		return instance.eventListener;
	}

	public static android.view.View.OnClickListener getOnItemClickListener(GalleryView instance) {
		return instance.onItemClickListener;
	}

	public static ArrayList getImageUrls(GalleryView instance) {
		return instance.imageUrls;
	}

	public static boolean isRefreshing(GalleryView instance) {
		return instance.refreshing;
	}

	public static int getItemHeight(GalleryView instance) {
		return instance.itemHeight;
	}

	public static int assignItemHeight(GalleryView instance, int newItemHeight) {
		instance.itemHeight = newItemHeight;
		return instance.itemHeight;
	}

	public static int getItemWidth(GalleryView instance) {
		return instance.itemWidth;
	}

	public static int assignItemWidth(GalleryView instance, int newItemWidth) {
		instance.itemWidth = newItemWidth;
		return instance.itemWidth;
	}

	public static int getLayoutMode(GalleryView instance) {
		return instance.layoutMode;
	}
}
