/*
 * Shows a list of image URLs in a CoverFlow carousel, wrapped in a LinearLayout container that
 * clear() fills once with this view and any insets from setColors. ItemAdapter builds one
 * ImageCell per position, sized by itemWidth3 and itemHeight2. These sizes come from dp values, or
 * from the loading image's intrinsic size when a size is still zero. InternalListener updates
 * selectedIndex on clicks and selections, and calls the click listener only on clicks. Many
 * ListControl methods here do nothing, and no event callback is kept.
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

public class SimpleGalleryView extends CoverFlow implements ListControl {
	private ArrayList<String> imageUrls;
	private LinearLayout container;
	private boolean attached;

	public int selectedIndex;
	public String placeholder;
	public String imageSource;
	/**
	 * Pixel sizes that start at zero. getView replaces a zero with WRAP_CONTENT and stores it back
	 * in the field.
	 */
	public int itemHeight2;
	public int itemWidth3;

	private Rect padding;

	public void setEnabledState(boolean enabled) {
		container.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setSelectedIndex(int top) {
		container.setVisibility(top);
	}

	public void setColors(int[] args) {
		padding = new Rect(args[0], args[1], args[2], args[3]);
	}

	public void setSizes(int[] arg0) {

	}

	public void setPadding3(int val) {
		// Converts dp to pixels with rounding: 100 at density 1.5 gives 150.5, which becomes 150.
		itemWidth3 = (int) (val * getContext().getResources()
				.getDisplayMetrics().density + 0.5f);
	}

	public void setMargin(int val) {
		itemHeight2 = (int) (val * getContext().getResources()
				.getDisplayMetrics().density + 0.5f);
	}

	public void setTitle3(String url) {
		placeholder = url;
	}

	public void setSubtitle(String url) {
		imageSource = url;
		// Fills only a size that is still zero, so it has an effect only before setPadding3 or
		// setMargin sets the size and before getView replaces zeros.
		if (url != null && (itemWidth3 == 0 || itemHeight2 == 0)) {
			Drawable image = CellStyle.loadDrawable(url);
			if (itemWidth3 == 0) {
				itemWidth3 = image.getIntrinsicWidth();
			}
			if (itemHeight2 == 0) {
				itemHeight2 = image.getIntrinsicHeight();
			}
		}
	}

	public void setLabels(String label, String url) {
		// Only the label is appended; the url argument is not stored.
		imageUrls.add(label);
	}

	public void insertItem(String url, int index) {
		// Overwrites the entry at index, which must already exist.
		imageUrls.set(index, url);
	}

	private ItemAdapter adapter4;

	public void clear() {
		if (attached) {
			// Guards the one-time attach; a second addView of this view would fail because it
			// already has a parent.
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

			InsetsHelper.applyInsets(new int[] { left, top, right, bottom },
					container, options);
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
		// Empties the list without notifying the adapter; refresh() makes the change visible.
		imageUrls.clear();
	}

	public void setLayoutRes(int index) {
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
		// Sets the list to null while the adapter stays attached; getCount and each list method
		// here read the list directly.
		imageUrls = null;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public void selectItem(int top) {
		// selectedIndex is not changed here; in this class it is set only by InternalListener's
		// callbacks.
		setSelection(top);
	}

	public void setScrollable(boolean arg0) {

	}

	public void reset() {

	}

	public void refresh() {
		adapter4.notifyDataSetChanged();
	}

	public void setSpacing(int spacing) {
		// Spacing goes through the same dp-to-pixel rounding as the item sizes before it becomes
		// the center offset.
		setCenterOffset((int) (spacing * getContext().getResources()
				.getDisplayMetrics().density + 0.5f));
	}

	private android.view.View.OnClickListener onItemClickListener;

	public void setOnItemClickListener2(
			android.view.View.OnClickListener listener) {
		onItemClickListener = listener;
	}

	public void addItem(String arg0, int arg1, String arg2) {

	}

	public void setElevation(int mode) {

	}

	public void collapse() {

	}

	public void setWidth(int arg0) {

	}

	public void setHeight(int arg0) {

	}

	public void setHint2(String arg0) {
	}

	private class ItemAdapter extends BaseAdapter {
		private Context context;

		public ItemAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int index, View convertView, ViewGroup parent) {
			// Recycled views are reused unchanged, so placeholder images and sizes are applied
			// only when a cell is first created.
			if (convertView == null) {
				ImageCell iv = new ImageCell(context);

				if (imageSource != null) {
					iv.setPlaceholderImage(imageSource);
				}

				if (placeholder != null) {
					iv.setFallbackImage(placeholder);
				}

				if (itemWidth3 == 0) {
					itemWidth3 = LinearLayout.LayoutParams.WRAP_CONTENT;
				}

				if (itemHeight2 == 0) {
					itemHeight2 = LinearLayout.LayoutParams.WRAP_CONTENT;
				}
				
				iv.attachToContainer();
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

				LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(
						itemWidth3, itemHeight2);
				iv.setLayoutParams(p3);

				convertView = iv;
			}
			ImageCell iv = (ImageCell) convertView;
			// Binds the URL for this position on both new and reused cells.
			iv.setImageUrl(imageUrls.get(index));

			return convertView;
		}
	}

	private class InternalListener implements CoverFlow.OnItemChangeListener {
		public void onItemClicked(int which) {
			// A click records the position before the listener runs, so the listener can read
			// getSelectedIndex.
			selectedIndex = which;

			if (onItemClickListener != null) {
				onItemClickListener.onClick(SimpleGalleryView.this);
			}
		}

		public void onItemSelected(int which) {
			selectedIndex = which;
		}
	}

	/*
	 * ===== INTERNALS =====
	 */
	public SimpleGalleryView(Context context) {
		super(context);

		// The list exists before setAdapter, so the adapter's first getCount has data to read.
		imageUrls = new ArrayList<String>();
		container = new LinearLayout(context);
		adapter4 = new ItemAdapter(context);
		setAdapter(adapter4);
		setOnItemChangeListener(new InternalListener());
	}

	/**
	 * The callback is discarded, so this view raises no VALUE_CHANGED events.
	 */
	public void setDecoration(PropertyCallback eventListener) {

	}

	public static android.view.View.OnClickListener getOnItemClickListener(
			SimpleGalleryView instance) {
		return instance.onItemClickListener;
	}

	public static ArrayList getImageUrls(SimpleGalleryView instance) {
		// Returns the live list held by the view, not a copy.
		return instance.imageUrls;
	}
}
