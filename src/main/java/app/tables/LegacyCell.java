/*
 * Shows a horizontal strip of images on top of Gallery, with one ImageItem per entry in the items
 * Vector; each item builds its LinearLayout-wrapped ImageCell lazily when ItemAdapter asks for its
 * view. A selection can come from a tap, the Gallery's own selection listener, the arrow buttons
 * or selectItem. Only taps, selectItem and applySelection go through updateSelection, which moves
 * the highlight background and reports the index to the PropertyCallback. Configuration setters
 * must run before clear(), which builds the arrows once and nests the strip in galleryContainer
 * inside container, the view that getContentView returns. In TYPE_MODERN mode each child is
 * rotated and moved in depth with a Camera according to its distance from centerX.
 */
package app.tables;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyMain;

import java.util.Vector;

public class LegacyCell extends Gallery implements ListControl, WidgetPropertySetter {
	
	
	public static final String WIDGET_TYPE = "KonyHImageStrip";
	/**
	 * Called after updateSelection on every tap, with the tapped item's view; set through
	 * setOnItemClickListener2.
	 */
	private View.OnClickListener itemClickCallback;

	/**
	 * Reads the outer items Vector directly, so after items change, refresh() must call
	 * notifyDataSetChanged before the Gallery lays out the new count.
	 */
	public class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.elementAt(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so ids of later items shift down when setLayoutRes removes
			// one.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored; each ImageItem keeps its own container and returns it on
			// every call, so views are kept per item rather than per recycled slot.
			final ImageItem item = (ImageItem) items.elementAt(position);
			return item.getItemView();
		}
	}

	
	public class ImageItem {
		public String label;
		/**
		 * Null means the view is not built yet or was released; show() and setLayoutRes set it
		 * back to null after release so the next getItemView rebuilds it.
		 */
		public ImageCell imageView = null;
		private LinearLayout container = null;

		public ImageItem(String label) {
			this.label = label;
		}

		/**
		 * On an item that is already built, the new label is pushed to the ImageCell as its URL;
		 * on an unbuilt one, buildView picks it up later.
		 */
		public void setLabel(String label) {
			this.label = label;
			if (this.imageView != null)
				imageView.setImageUrl(this.label);
		}

		/**
		 * Runs its body only while imageView is null, so repeated getItemView calls build once;
		 * the strip's unselected image name becomes the placeholder and its selected image name
		 * the fallback.
		 */
		private void buildView() {
			if (imageView == null) {
				imageView = new ImageCell(getContext());
				imageView.setImageUrl(label);
				if (getItemImageName(LegacyCell.this) != null) {
					imageView.setPlaceholderImage(getItemImageName(LegacyCell.this));
				}
				
				if (getItemSelectedImageName(LegacyCell.this) != null) {
					imageView.setFallbackImage(getItemSelectedImageName(LegacyCell.this));
				}
				
				imageView.loadImage();
				imageView.attachToContainer();
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				container = new LinearLayout(getContext());
				
				if(hasItemPadding(LegacyCell.this)) {
					imageView.setPaddingArray(new int[] {10, 10, 10, 10});
				}
				// Zero means unset and is written back to the outer fields as WRAP_CONTENT (-2),
				// so later items and applyTransform see -2; e.g. with setMargin never called,
				// itemHeight becomes -2 and the pivot uses the child's own height.
				if(itemHeight == 0) {
					itemHeight = LayoutParams.WRAP_CONTENT;
				}
				if(itemWidth == 0) {
					itemWidth = LayoutParams.WRAP_CONTENT;
				}
				container.setLayoutParams(new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				imageView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
				// The larger of limitedSize and viewportSize; with both at their initial 0 the
				// padding is 0 on all sides.
				itemPadding = getEffectiveSize();
				imageView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
				// The margin is split across the horizontal sides only: itemMargin 20 gives 10
				// left, 10 right, 0 top and bottom.
				imageView.setPaddingArray(new int[] {itemMargin / 2, 0, itemMargin / 2, 0});
				((BitmapDrawable)imageView.getDrawable()).setAntiAlias(true);
				
				container.setGravity(Gravity.CENTER);
				// A new background drawable is created from the stored CellStyle for each item as
				// it is built.
				if (getBackgroundHolder(LegacyCell.this) != null) {
					container.setBackgroundDrawable(getBackgroundHolder(LegacyCell.this)
							.createBackgroundDrawable());
				}
				// Adds the ImageCell's own container, which attachToContainer set up earlier in
				// this method, not the ImageView itself.
				container.addView(imageView.getContainer());
			}
		}

		public View getItemView() {
			buildView();
			return container;
		}
		
		/**
		 * Precondition: the view has been built, since container is dereferenced without a check;
		 * show() and setLayoutRes only call this when imageView is non-null.
		 */
		public void releaseView() {
			container.setBackgroundDrawable(null);
		}
	}
	/**
	 * Vector index equals adapter position and Gallery position.
	 */
	private Vector<ImageItem> items = new Vector<ImageItem>();
	/**
	 * firstEdgeEnabled and lastEdgeEnabled decide whether reaching the first or last item notifies
	 * edgeListener in onItemSelected.
	 */
	private boolean firstEdgeEnabled;
	private boolean lastEdgeEnabled;
	private int limitedSize = 0;
	private int viewportSize = 0;
	private EdgeListener edgeListener;
	private Drawable selectedBackground = null;
	private Drawable unselectedBackground = null;
	private ItemAdapter adapter;
	/**
	 * selectedPosition follows the Gallery selection and the arrows; currentIndex is the
	 * highlighted item set by updateSelection, -1 until the first one.
	 */
	private int selectedPosition = 0;
	private int currentIndex = -1;
	/**
	 * Pixels after density scaling in setPadding3 and setMargin; 0 until set, then WRAP_CONTENT
	 * once an item is built while still 0.
	 */
	private int itemWidth;
	private int itemHeight;
	private String selectedImageName;
	private String unselectedImageName;
	private int itemPadding;
	/**
	 * Outermost layout returned by getContentView; receives galleryContainer in clear().
	 */
	private LinearLayout container;
	private LinearLayout.LayoutParams containerParams;
	private RelativeLayout.LayoutParams relativeContainerParams;
	/**
	 * Set by clear() so the strip is added to galleryContainer only once.
	 */
	private boolean attached = false;
	/**
	 * Set by selectItem so that the onItemSelected event caused by its own setSelection is
	 * swallowed once.
	 */
	private boolean programmaticSelect = false;
	private RelativeLayout galleryContainer;
	private boolean showNavButtons;
	private ImageView leftArrowImage;
	private ImageView rightArrowImage;
	private String rightImageName;
	private String leftImageName;
	private RelativeLayout.LayoutParams leftArrowParams;
	/**
	 * The arrow ids give the RelativeLayout rules something to reference: the strip is placed
	 * RIGHT_OF the left arrow and LEFT_OF the right one.
	 */
	private int stripId = 123;
	private int leftButtonId = 122;
	private int rightButtonId = 124;
	private int itemMargin = 0;
	private PropertyCallback eventListener;
	
	public LegacyCell(Context context) {
		super(context);
		
		onItemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// Updating first means the callback below already sees the new highlight and
				// reported index.
				updateSelection(position);
				
				if(itemClickCallback != null) {
					itemClickCallback.onClick(view);
				}
				
			}
		};
		
		onItemSelectedListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Consumes exactly one event and clears the flag, so the next user scroll is
				// handled normally; updateSelection in selectItem has already set
				// selectedPosition.
				if(programmaticSelect) {
					programmaticSelect = false;
					return;
				}
				
				selectedView = view;
				selectedPosition = position;
				
				if(edgeListener != null) {
					// The last valid adapter position is items.size() - 1, so this branch fires
					// for the last item.
					if(lastEdgeEnabled && position == items.size() - 1) {
						edgeListener.setEnabledState(false);
					} else if(firstEdgeEnabled && position == 0) {
						edgeListener.setEnabledState(true);
					}
				}
				
				// Same condition under which buildNavigationButtons creates the arrows.
				if(showNavButtons && KonyMain.sdkVersion > 3) {
					updateArrowVisibility();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				selectedView = null;
			}
		};
		
		// v is this Gallery; gaining focus gives the selected item the selected background, losing
		// it gives the unselected one.
		focusListener = new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(v==null)
				{
					return;
				}
				ImageItem item = (ImageItem)((Gallery)v).getSelectedItem();
				applyItemBackground(item,hasFocus);
				
			}
		};
		
		// maxRotation is in degrees and caps the angle in getChildStaticTransformation;
		// cameraDepth is added to the z translation in applyTransform.
		camera = new Camera();
		this.maxRotation = 60;
		this.cameraDepth = -120;
		// Needed for the Gallery to call getChildStaticTransformation on each child.
		setStaticTransformationsEnabled(true);
		// Goes through the density-scaling override: at density 2, -100 becomes (int)(-200 + 0.5)
		// = -199, so neighbouring items overlap.
		setSpacing(DEFAULT_SPACING);
		setAnimationDuration(1000);
		adapter = new ItemAdapter();
		setAdapter(adapter);	
		setOnItemClickListener(onItemClickListener);
		setOnItemSelectedListener(onItemSelectedListener);
		setOnFocusChangeListener(focusListener);
		setFocusable(true);
		// These layouts stay empty until clear() assembles them.
		container = new LinearLayout(getContext());
		containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		galleryContainer = new RelativeLayout(getContext());
		
		leftArrowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relativeContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setId(stripId);
		
	}

	/**
	 * Creates both arrows and their click handlers but does not add them; clear() does. Does
	 * nothing unless nav buttons are on and the SDK version check passes.
	 */
	public void buildNavigationButtons() {
		if(showNavButtons && KonyMain.sdkVersion > 3) {
			leftArrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
			relativeContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
			relativeContainerParams.addRule(RelativeLayout.RIGHT_OF, leftButtonId);
			relativeContainerParams.addRule(RelativeLayout.LEFT_OF, rightButtonId);
			
			RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			arrowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			
			leftArrowImage = new ImageView(getContext());
			leftArrowImage.setId(leftButtonId);
			leftArrowImage.setClickable(true);
			Drawable leftImageDrawable = null;
			// A configured image name wins; otherwise the default asset is loaded through
			// CellStyle.
			if(leftImageName != null) {
				leftImageDrawable = CellStyle.loadDrawable(leftImageName);
			}
			else {
				leftImageDrawable = CellStyle.loadDrawable("ic_himagestrip_left.png");
			}
			
			leftArrowImage.setBackgroundDrawable(leftImageDrawable);
			leftArrowImage.setLayoutParams(arrowParams);
			leftArrowImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Only setSelection is called, so the resulting onItemSelected updates
					// selectedPosition, the edge listener and arrows, but not the highlight or the
					// property callback.
					if(selectedPosition > 0) {
						selectedPosition--;
						setSelection(selectedPosition);
					}
				}
			});
			
			
			Drawable rightImageDrawable = null;
			// A fresh params object is needed because the first one now belongs to the left arrow.
			arrowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
			arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			rightArrowImage = new ImageView(getContext());
			rightArrowImage.setId(rightButtonId);
			rightArrowImage.setClickable(true);
			if(rightImageName != null) {
				rightImageDrawable = CellStyle.loadDrawable(rightImageName);
			}
			else {
				rightImageDrawable = CellStyle.loadDrawable("ic_himagestrip_right.png");
			}
			rightArrowImage.setBackgroundDrawable(rightImageDrawable);
			rightArrowImage.setLayoutParams(arrowParams);
			rightArrowImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stops at the last index, items.size() - 1.
					if(selectedPosition < items.size() - 1) {
						selectedPosition++;
						setSelection(selectedPosition);
					}
				}
			});
		}
	}
	
	public void setOnItemClickListener2(OnClickListener listener) {
		itemClickCallback = listener;
	}
	
	public void setEnabledState(boolean state) {
		container.setVisibility(state ? VISIBLE : GONE);
	}

	public void setSelectedIndex(int index) {
		container.setVisibility(index);
	}

	/**
	 * With 3 items, position 2 hides the right arrow and position 0 hides the left; with 0 or 1
	 * items both are hidden. INVISIBLE keeps their layout space, so the strip between them does
	 * not shift.
	 */
	private void updateArrowVisibility() {
		if(leftArrowImage != null && rightArrowImage != null) {
			if(items.size() > 1) {
				leftArrowImage.setVisibility(VISIBLE);
				rightArrowImage.setVisibility(VISIBLE);
				if(selectedPosition == items.size() - 1) {
					rightArrowImage.setVisibility(INVISIBLE);
				} else if(selectedPosition == 0) {
					leftArrowImage .setVisibility(INVISIBLE);
				}
				
			}
			else {
				leftArrowImage.setVisibility(INVISIBLE);
				rightArrowImage.setVisibility(INVISIBLE);
			}
		}
	}
	
	/**
	 * getItemView builds the item's view if needed, so highlighting an item not yet shown
	 * constructs it; a null drawable clears the background.
	 */
	private void applyItemBackground(ImageItem item, boolean focused) {
		if(item == null)
		{
			return;
		}
		View itemView = item.getItemView();
		if(itemView == null) {
			return;
		}
		itemView.setBackgroundDrawable(focused?selectedBackground:unselectedBackground);
		
	}

	/**
	 * Appends one item with label as its image URL; value is not used. Call refresh() afterwards
	 * so the adapter reports the new count.
	 */
	public void setLabels(String label, String value) {
		items.add(new ImageItem(label));
	}

	/**
	 * Removes all child views, releases every built item and empties items; currentIndex is left
	 * unchanged, and refresh() is needed for the adapter to report zero items.
	 */
	public void show() {
		detachAllViewsFromParent();
		for(int i = 0; i < items.size(); i++) {
			if(items.elementAt(i).imageView != null) {
				items.elementAt(i).imageView.release();
				items.elementAt(i).releaseView();
				items.elementAt(i).imageView = null;
				
			}
				
		}
		items.clear();
	}

	/**
	 * An invalid index makes Vector.elementAt throw; later items shift down by one, and
	 * currentIndex is not adjusted.
	 */
	public void setLayoutRes(int index) {
		// The item's own view is detached, if it is shown; index is an items index, not a child
		// position.
		View child = items.elementAt(index).container;
		if(child != null && indexOfChild(child) != -1) {
			detachViewFromParent(child);
		}
		if(items.elementAt(index).imageView != null) {
			items.elementAt(index).imageView.release();
			items.elementAt(index).releaseView();
			items.elementAt(index).imageView = null;
		}
		items.removeElementAt(index);
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
		if(showNavButtons && KonyMain.sdkVersion > 3) {
			updateArrowVisibility();
		}
	}

	public void setModel(EdgeListener edgeListner) {
		this.edgeListener = edgeListner;
	}

	/**
	 * Reports 0 before anything has been selected.
	 */
	public int getSelectedIndex() {
		return currentIndex == -1 ? 0 : currentIndex;
	}

	public void setFocusable2(boolean firstEnable) {
		this.firstEdgeEnabled = firstEnable;
	}

	public void setLastEdgeEnabled(boolean lastEnable) {
		this.lastEdgeEnabled = lastEnable;
	}

	public int getItemHeight() {
		return this.itemHeight;
	}

	public int getItemWidth() {
		return this.itemWidth;
	}

	/**
	 * Converts dp to pixels, rounding half up: 33 dp at density 1.5 gives (int)(49.5 + 0.5) = 50
	 * px.
	 */
	public void setMargin(int height) {
		this.itemHeight = (int) (height * (float) getContext()
				.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setPadding3(int width) {
		this.itemWidth = (int) (width * (float) getContext()
				.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setTitle3(String selectedImage) {
		this.selectedImageName = selectedImage;
	}

	public void setSubtitle(String unselectedImageName) {
		this.unselectedImageName = unselectedImageName;
	}

	public void setShowNavButtons(boolean showNavButtons) {
		this.showNavButtons = showNavButtons;
	}

	public void setHint(String rightImageName) {
		this.rightImageName = rightImageName;
	}

	public void setTitle(String leftImageName) {
		this.leftImageName = leftImageName;
	}

	/**
	 * One drawable is shared by whichever item is highlighted; null makes highlighted items have
	 * no background.
	 */
	public void addAdapter(CellStyle backgroundDrawable) {
		if(backgroundDrawable != null) {
			this.selectedBackground = backgroundDrawable.createBackgroundDrawable();
		}
		else {
			this.selectedBackground = null;
		}
	}

	/**
	 * The CellStyle is also kept in style, from which buildView creates each item's own
	 * background.
	 */
	public void setAdapter2(CellStyle backgroundDrawable) {
		style = backgroundDrawable;
		if(backgroundDrawable != null) {
			this.unselectedBackground = backgroundDrawable.createBackgroundDrawable();
		}
		else {
			this.unselectedBackground = null;
		}
	}

	public void setItemMargin(int margin) {
		itemMargin = margin;
	}

	/**
	 * @return the larger of limitedSize and viewportSize
	 */
	private int getEffectiveSize() {
		return limitedSize > viewportSize ? limitedSize : viewportSize;
	}

	public View getContentView() {
		return container;
	}

	/**
	 * The array must hold at least four entries, read as left, top, right, bottom.
	 */
	public void setColors(int[] margins) {
		int left = margins[0];
		int top = margins[1];
		int right = margins[2];
		int bottom = margins[3];
		InsetsHelper.applyInsets(margins, container, containerParams);
	}

	/**
	 * Width 0 together with a weight lets a LinearLayout parent hand out the remaining space.
	 */
	public void setWeight(float weight) {
		containerParams.width = 0;
		containerParams.weight = weight;
	}

	public void setClickable2(boolean fill) {
		relativeContainerParams.width = fill ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		containerParams.width = fill ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
	}

	public void setVisibleFlag(boolean fill) {
		relativeContainerParams.height = fill ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
	}

	public void setContainerGravity(int gravity) {
		containerParams.gravity = gravity;
		container.setGravity(gravity);
	}

	/**
	 * Places the strip (and the arrow buttons, if shown) into the container; runs only once.
	 */
	public void clear() {
		if(attached) {
			return;
		}
		// buildNavigationButtons repeats the SDK check; if it fails the arrows stay null and the
		// same check below skips adding them.
		if(showNavButtons) {
			buildNavigationButtons();
		}
		container.setLayoutParams(containerParams);
		// relativeContainerParams carries the RIGHT_OF and LEFT_OF rules only if the arrows were
		// built.
		galleryContainer.addView(this, relativeContainerParams);
		if(showNavButtons && KonyMain.sdkVersion > 3) {
			galleryContainer.addView(leftArrowImage);
			galleryContainer.addView(rightArrowImage);
		}
		container.addView(galleryContainer, leftArrowParams);
		attached = true;
	}

	/**
	 * Expects four values: left, top, right, bottom; computeCenterX uses them on the next size
	 * change.
	 */
	public void setSizes(int[] padding) {
		setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	/**
	 * Replaces the label of an existing item instead of inserting; an invalid index throws.
	 */
	public void insertItem(String label, int index) {
		if(label != null && items != null) {
			items.elementAt(index).setLabel(label);
		}
	}

	/**
	 * Callbacks are cleared before the drawables go to recycleDrawable, then show() releases every
	 * item.
	 */
	public void hide() {
		if(unselectedBackground != null) {
			unselectedBackground.setCallback(null);
		}
		CellStyle.recycleDrawable(unselectedBackground);
		if(selectedBackground != null) {
			selectedBackground.setCallback(null);
		}
		CellStyle.recycleDrawable(selectedBackground);
		if(leftArrowImage != null) {
			leftArrowImage.setBackgroundDrawable(null);
		}
		if(rightArrowImage != null) {
			rightArrowImage.setBackgroundDrawable(null);
		}
		show();
	}

	public void selectItem(int index) {
		// The flag is set only when the index changes, as only then does the Gallery report a new
		// selection. If it were set for the current index it would stay true and swallow the next
		// user selection.
		programmaticSelect = (index != getSelectedItemPosition());
		setSelection(index);
		updateSelection(index);
	}

	/**
	 * Moves the highlight to the given item and reports the new index to the property callback.
	 */
	private void updateSelection(int position) {
		// The range check skips the old highlight when that item has since been removed.
		if(this.currentIndex >= 0 && this.currentIndex < items.size()) {
			applyItemBackground(items.elementAt(this.currentIndex), false);
		}
		this.currentIndex = position;
		selectedPosition = position;
		// position must be a valid items index; elementAt throws otherwise.
		applyItemBackground(items.elementAt(this.currentIndex), true);
		if(eventListener != null) {
			this.currentIndex = this.currentIndex == -1 ? 0 : this.currentIndex;
			// Reported as a Double: index 2 is sent as 2.0.
			eventListener.onPropertySet(EventType.SELECTED_INDEX,
					new Double(Integer.valueOf(this.currentIndex).intValue()));
		}
	}

	public void addItem(String label, int padding, String orientation) {
		// NO-OP
	}

	/**
	 * false gives every item except the current one the unselected background; true re-highlights
	 * the current item. With 4 items and currentIndex 1, false resets items 0, 2 and 3.
	 */
	public void setScrollable(boolean b) {
		int currentIndex = this.currentIndex;
		int itemCount = adapter.getCount();
		if(!b) {
			for(int i = 0; i < itemCount; i++) {
				if(i != currentIndex) {
					applyItemBackground((ImageItem)adapter.getItem(i),false);
				}
			}
		}
		
		if(b && currentIndex != -1) {
			applyItemBackground((ImageItem)adapter.getItem(this.currentIndex),true);
		}

	}
	
	/**
	 * Enabling focus in touch mode briefly lets requestFocus succeed while the device is in touch
	 * mode; the focus listener then highlights the selected item.
	 */
	public void reset() {
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		this.setFocusableInTouchMode(false);
	}

	/**
	 * This is in dp. The constructor passes it to setSpacing, which scales it by density.
	 */
	private static int DEFAULT_SPACING = -100;

	private final Camera camera;
	/**
	 * Compared with CellFactory.TYPE_MODERN; set it before the first layout, since centerX is only
	 * computed in onSizeChanged while this mode is active.
	 */
	private int transformMode;
	private int centerX;
	private int maxRotation;
	private int cameraDepth;

	public int getMaxRotationValue() {
		return maxRotation;
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	public void setZDepth(int zDepth) {

	}

	public int getCameraDepth() {
		return cameraDepth;
	}

	public void setCameraDepth(int cameraDepth) {
		this.cameraDepth = cameraDepth;
	}

	/**
	 * Horizontal middle of the padded content: width 500 and paddings 20 and 40 give (500 - 60) /
	 * 2 + 20 = 240.
	 */
	private int computeCenterX() {

		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
				+ getPaddingLeft();

	}

	/**
	 * The angle is the child's offset from centerX in child widths times maxRotation, truncated
	 * and clamped. With centerX 240 and child width 200, a child centred at 340 gets -30, at 440
	 * gets -60, and at 540 gets -90, clamped to -60.
	 */
	@Override
	public boolean getChildStaticTransformation(View child,
			Transformation t) {
		if (transformMode == CellFactory.TYPE_MODERN) {
			final int childWidth = child.getWidth();
			final int childCenterX = child.getLeft() + (childWidth / 2);

			int rotationAngle = 0;

			t.clear();

			t.setTransformationType(Transformation.TYPE_MATRIX);

			if (childCenterX == centerX) {
				applyTransform(child, t, 0);
			} else {
				rotationAngle = (int) (((float) (centerX - childCenterX) / childWidth) * maxRotation);

				if (Math.abs(rotationAngle) > this.maxRotation) {
					rotationAngle = (rotationAngle < 0) ? -maxRotation
							: maxRotation;
				}

				applyTransform(child, t, rotationAngle);
			}

			// true tells the Gallery to apply t to this child.
			return true;
		} else {
			return super.getChildStaticTransformation(child, t);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// centerX is only refreshed in modern mode, so switching mode later without a size change
		// leaves it at its old value.
		if (transformMode == CellFactory.TYPE_MODERN) {
			centerX = computeCenterX();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Each child always gets +100 on z; below maxRotation, cameraDepth + 1.5 × |angle| is added.
	 * With the defaults, angle 0 gives a net 100 - 120 = -20, angle 30 gives 100 - 75 = 25, and
	 * angle 60 gives 100.
	 */
	private void applyTransform(View item, Transformation t, int rotationAngle) {
		camera.save();

		final Matrix matrix = t.getMatrix();

		// Set transparency on the sides such that the focused item pops out.
		t.setAlpha(item == selectedView ? 1.0f : 0.6f);

		int absRotation = Math.abs(rotationAngle);

		float zoomAmount = 100.0f;

		camera.translate(0.0f, 0.0f, zoomAmount);

		// A child at exactly maxRotation, which includes every clamped child, gets only the +100
		// translation.
		if (absRotation < maxRotation) {
			zoomAmount = (float) (cameraDepth + absRotation * 1.5);
			camera.translate(0.0f, 0.0f, zoomAmount);
		}

		// Rotate the about the vertical axis
		camera.rotateY(rotationAngle);
		camera.getMatrix(matrix);
		// Rotation pivots on the middle of an itemWidth by itemHeight box, or of the child's own
		// bounds while itemWidth or itemHeight is not set (WRAP_CONTENT, -2).
		float pivotX = (itemWidth > 0 ? itemWidth : item.getWidth()) / 2.0f;
		float pivotY = (itemHeight > 0 ? itemHeight : item.getHeight()) / 2.0f;
		// Shifting the pivot to the origin before the camera matrix and back after it makes the
		// rotation turn around the box centre instead of the top-left corner.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
		// Pairs with save() at the start, so each child starts from an untransformed camera.
		camera.restore();
	}

	@Override
	public void setSpacing(int spacing) {
		// Every caller, including the constructor, passes dp; this converts to pixels with the
		// same rounding as setMargin.
		super.setSpacing((int) (spacing * getContext().getResources().getDisplayMetrics().density + 0.5f));
	}

	public void setTransformMode(int mode) {
		transformMode = mode;
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Keeps a scrolling parent from taking over horizontal drags on the strip.
    	if (this.getParent() != null) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }
    	return super.onTouchEvent(event);
    }

	public void setText(String width) {
		// NO-OP
	}

	/**
	 * These static helpers take the strip as a parameter and read or write its private state;
	 * ImageItem uses several of them while building its view.
	 */
	public static String getItemImageName(LegacyCell ref) {
		return ref.unselectedImageName;
	}

	public static String getItemSelectedImageName(LegacyCell ref) {
		return ref.selectedImageName;
	}

	/**
	 * Defaults to false, so the 10-pixel padding array in buildView is skipped.
	 */
	public static boolean hasItemPadding(LegacyCell ref) {
		return ref.hasItemPadding;
	}

	public static int getItemHeight(LegacyCell impl) {
		return impl.itemHeight;
	}
	
	/**
	 * Stores raw pixels with no density scaling, unlike setMargin.
	 */
	public static int setItemHeight(LegacyCell impl, int height) {
		return impl.itemHeight = height;
	}
	
	public static int getItemWidth(LegacyCell impl) {
		return impl.itemWidth;
	}
	
	public static int setItemWidth(LegacyCell impl, int width) {
		return impl.itemWidth = width;
	}
	
	public static int setItemPadding(LegacyCell impl, int padding) {
		return impl.itemPadding = padding;
	}
	
	/**
	 * @return the larger of limitedSize and viewportSize
	 */
	public static int getLimitedSize(LegacyCell ref) {
		return ref.getEffectiveSize();
	}

	public static int getItemPadding(LegacyCell impl) {
		return impl.itemPadding;
	}
	
	public static int getItemMargin(LegacyCell impl) {
		return impl.itemMargin;
	}
	
	/**
	 * @return the holder
	 */
	public static CellStyle getBackgroundHolder(LegacyCell ref) {
		return ref.style;
	}
	
	/**
	 * @return the selectedPosition
	 */
	public static int getSelectedPosition(LegacyCell ref) {
		return ref.selectedPosition;
	}
	
	public static int setSelectedPosition(LegacyCell ref, int position) {
		return ref.selectedPosition = position;
	}

	public static Vector getItems(LegacyCell ref) {
		return ref.items;
	}

	/**
	 * Same as a tap, minus the click callback.
	 */
	public static void applySelection(LegacyCell ref, int position) {
		ref.updateSelection(position);
	}

	/**
	 * @return the itemClickCallback
	 */
	public static OnClickListener getItemClickCallback(LegacyCell ref) {
		return ref.itemClickCallback;
	}

	public static boolean isProgrammaticSelection(LegacyCell ref) {
		return ref.programmaticSelect;
	}
	
	/**
	 * Setting true with no selection change to follow makes the next user selection get ignored.
	 */
	public static boolean setProgrammaticSelection(LegacyCell ref, boolean state) {
		return ref.programmaticSelect = state;
	}
	
	/**
	 * Decides which child applyTransform draws at full alpha.
	 */
	public static View setSelectedView(LegacyCell ref, View view) {
		return ref.selectedView = view;
	}

	/**
	 * @return the edgeListener
	 */
	public static EdgeListener getEdgeListener(LegacyCell ref) {
		return ref.edgeListener;
	}

	public static boolean isLastEdgeEnabled(LegacyCell ref) {
		return ref.lastEdgeEnabled;
	}

	public static boolean isFirstEdgeEnabled(LegacyCell ref) {
		return ref.firstEdgeEnabled;
	}
	
	public static boolean isShowNavButtons(LegacyCell ref) {
		return ref.showNavButtons;
	}
	
	public static void layoutNavigationButtons(LegacyCell ref) {
		ref.updateArrowVisibility();
	}

	public static void applyItemState(LegacyCell ref, ImageItem item, boolean focused) {
		ref.applyItemBackground(item, focused);
	}

	/**
	 * The empty overrides below make these calls have no effect on the strip.
	 */
	@Override
	public void setHeight(int height) {
		
	}

	@Override
	public void setWidth(int width) {
		
	}

	@Override
	public void setContentDescription(String description) {
		
	}

	@Override
	public void setHint2(String hint) {
		
	}

	@Override
	public void collapse() {
		
	}

	@Override
	public void setElevation(int elevationValue) {
		
	}
	
	/**
	 * Assigned and registered in the constructor; assigning a new listener here later does not
	 * register it with the Gallery.
	 */
	public OnItemClickListener onItemClickListener;
        
	private View selectedView;

	public OnItemSelectedListener onItemSelectedListener;
	
	/**
	 * CellStyle from setAdapter2; buildView creates each item container's background from it.
	 */
	private CellStyle style;
	public OnFocusChangeListener focusListener;
	private boolean hasItemPadding;

	/**
	 * The callback receives SELECTED_INDEX from updateSelection.
	 */
	@Override
	public void setDecoration(PropertyCallback callback) {
		this.eventListener = callback;
		
	}
}
