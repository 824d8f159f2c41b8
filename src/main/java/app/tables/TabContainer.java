/*
 * Builds a vertical, accordion-like list of tabs in which each TabItem lazily creates a header row
 * (icon plus title) and, below it, an optional TabPanel whose view is shown while the item is
 * selected. Selection lives in each item's selected flag. fillOffset pushes an index array into
 * those flags, and getScrollOffsets reads them back into selectedIndices. The PropertyCallback
 * receives those indices on each header click and each getScrollView call. getScrollView returns
 * either this view or a one-time ContainerLayout wrapper, which setDuration and flingScroll then
 * size.
 */
package app.tables;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Tab container backed by a vertical LinearLayout.
 * Holds TabItems, each of which may own an expandable TabPanel,
 * and can be wrapped in a scroll container when scrolling or a fixed height is requested.
 */
public class TabContainer extends LinearLayout implements ScrollableView, Measurable2 {

	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;
	/**
	 * These side and alignment values are the ones layoutContent compares against: side 0 puts the
	 * icon at the parent's left and 1 at its right, while any other side value gives the icon no
	 * horizontal rule.
	 */
	public static int ICON_SIDE_LEFT = 0;
	public static int ICON_SIDE_RIGHT = 1;
	public static int ICON_ALIGN_LEFT = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	public static int ICON_ALIGN_RIGHT = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
	public static int ICON_ALIGN_CENTER = Gravity.CENTER;
	/**
	 * Running totals in left, top, right, bottom order; fillLocation adds to them rather than
	 * replacing them.
	 */
	private int[] padding;
	private int[] margin;
	private Context context;
	public ArrayList<TabItem> items;
	/**
	 * Holds whatever fillOffset last stored or getScrollOffsets last rebuilt; null until one of
	 * them runs.
	 */
	public int[] selectedIndices=null;
	public boolean matchParentHeight = false;
	public LayoutParams layoutParams;
	public boolean scrollEnabled;
	public PropertyCallback listener;
	public boolean smoothEnabled;
	/**
	 * While true, applyLayoutParams does nothing, so edits to layoutParams never reach the view.
	 */
	public boolean layoutDirty=false;
	/**
	 * -1 means no fixed height, and getScrollView treats any negative value as unset; otherwise it
	 * is also the wrapper container's height.
	 */
	private int fixedHeight;
	private boolean fixedHeightSet;
	/**
	 * Created once by getScrollView and reused afterwards.
	 */
	private ContainerLayout container;
	/**
	 * Only assigned by flingScroll; setDuration reuses it.
	 */
	private LinearLayout.LayoutParams scrollParams;
	private boolean allowMultiSelect=false;

	/**
	 * Base constructor
	 * set internal properties to defaults
	 */
	public TabContainer(Context context) {
		// Starts full width and wrap content, with zero padding and margin, no fixed height and
		// scrolling off; layoutParams reach the view only when applyLayoutParams runs.
		super(context);
		padding = new int[] { 0, 0, 0, 0 };
		margin = new int[] { 0, 0, 0, 0 };
		this.context = context;
		items = new ArrayList<TabContainer.TabItem>();
		this.matchParentHeight = false;
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.TOP);
		super.setDrawingCacheEnabled(false);
		fixedHeight = -1;
		scrollEnabled=false;
	}

	/**
	 * Only true changes the height; false records the flag but leaves layoutParams.height as it
	 * was, so it does not restore wrap content.
	 */
	public void setMatchParentHeight(boolean isMatchParentHeight) {
		if(isMatchParentHeight){
			layoutParams.height = LayoutParams.MATCH_PARENT;
		}
		this.matchParentHeight = isMatchParentHeight;
	}

	/**
	 * Null and duplicates (by equals) are ignored. Appending the item and its view together keeps
	 * list index and child index equal, which setMaxScroll relies on.
	 */
	public void addItem(TabItem item) {
		if (item != null && !items.contains(item)) {
			items.add(item);
			this.addView(item.getView());
		}
	}

	public ArrayList<TabItem> getItems() {
		return items;
	}
	
	/**
	 * Shows the layout if true, otherwise hides it (GONE).
	 * 
	 * @param visibility
	 */
	public void setNestedEnabled(boolean visibility) {
		super.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	/**
	 * Passes the given visibility straight to the view.
	 */
	public void applyVisibility(int visibility) {
		super.setVisibility(visibility);
	}

		/**
		 * Width 0 with a weight lets a horizontal LinearLayout parent share leftover space by
		 * weight, so factor 1 beside a sibling of weight 3 gets a quarter. Takes effect after
		 * applyLayoutParams.
		 */
		public void setScrollFactor(float factor) {
		layoutParams.width = 0;
		layoutParams.weight = factor;
	}

		public void setSmoothEnabled(boolean isEnabled) {
		smoothEnabled = isEnabled;
	}

		/**
		 * Gives every current item the same styles: the first argument as normal, the second as
		 * disabled and the third as selected. Items added later do not get them.
		 */
		public void setScrollRange(CellStyle imgSrc1, CellStyle imgSrc2, CellStyle imgSrc3) {
		for (TabItem item : getItems()) {
			item.setNormalIcon(imgSrc1);
			item.setSelectedIcon(imgSrc3);
			item.setDisabledIcon(imgSrc2);
		}
	}

	/**
	 * Sets each item's selectedImageName; only currently selected items change their icon now.
	 * Each item's view must already be built, since applyImage uses the icon view.
	 */
	public void setItemImage(String selImg) {
		for (TabItem item : getItems()) {
			item.setSelectedImageName(selImg);
			item.applyImage();
		}
	}

	/**
	 * Sets each item's unselected imageName; only unselected items change their icon now.
	 */
	public void setItemSelectedImage(String nonSelImg) {
		for (TabItem item : getItems()) {
			item.setImageName(nonSelImg);
			item.applyImage();
		}
	}

	/**
	 * Each item rebuilds its header at once if its view exists; otherwise the value is used when
	 * getView builds it.
	 */
	public void setItemIconSide(int side) {
		for (TabItem item : getItems()) {
			item.setIconSide(side);
		}
	}

	public void setItemIconAlignment(int align) {
		for (TabItem item : getItems()) {
			item.setIconAlign(align);
		}
	}

	/**
	 * index must lie in 0..size or the list throws before any view is added; list and child order
	 * stay in step.
	 */
	public void addItemAt(TabItem item, int index) {
		if (item != null && !items.contains(item)) {
			items.add(index, item);
			this.addView(item.getView(), index);
		}
	}

	/**
	 * Removes the item at index and child view index, then disposes the item. This assumes child i
	 * is item i, which holds while children are only added through addItem and addItemAt.
	 */
	public void setMaxScroll(int index) {
		if (index < getItems().size()) {
			TabItem removed = items.remove(index);
			removeViewAt(index);
			removed.dispose();
		}
	}

	/**
	 * Removes and disposes every item whose key equals the argument. Removing through the iterator
	 * avoids a ConcurrentModificationException, and an item with a null key throws
	 * NullPointerException.
	 */
	public void setScrollTag(String index) {
		Iterator<TabItem> iterator = getItems().iterator();
		while (iterator.hasNext()) {
			TabItem item = iterator.next();
			if (item.key.equals(index)) {
				iterator.remove();
				removeView(item.getView());
				item.dispose();
			}
		}
	}

	public void applyLayoutParams() {
		if(layoutDirty)
			return;
		super.setLayoutParams(layoutParams);
	}

	/**
	 * Adds each of the four values into margin, while InsetsHelper receives the incoming array
	 * itself; the array needs at least four entries.
	 */
	public void setScrollOffsets(int[] margins) {
		for (int i = 0; i < 4; i++) {
			this.margin[i] += margins[i];
		}
		InsetsHelper.applyInsets(margins, this, this.layoutParams);
	}

	/**
	 * Padding accumulates: calling twice with {4, 0, 4, 0} gives left and right padding of 8.
	 */
	public void fillLocation(int[] inset) {
		for (int i = 0; i < 4; i++) {
			padding[i] += inset[i];
		}
		this.setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	/**
	 * Without allowMultiSelect only the first entry of offset is kept, so at most one index is
	 * selected in that mode. Otherwise, or when offset is empty (every item closes), the array is
	 * stored as given and not copied.
	 */
	public void fillOffset(int[] offset) {
		if(!allowMultiSelect && offset.length > 0)
			selectedIndices = new int[]{offset[0]};
		else
			selectedIndices=offset;
		// The first pass marks every listed index below itemCount as selected.
		int itemCount = items.size();
		for(int i=0;i<selectedIndices.length;i++)
		{
			if (selectedIndices[i]<itemCount)
				items.get(selectedIndices[i]).setSelected(true);
		}
		// The second pass walks items and the array together and expects ascending indices. With
		// four items and {1, 3}, items 1 and 3 stay selected while 0 and 2 are cleared. With {3,
		// 1}, pos waits at 3, so item 1, marked by the first pass, is cleared.
		int index=0; 
		int pos=0;
		while(index<itemCount){
			if(pos<selectedIndices.length&&index==selectedIndices[pos]){
				if(!items.get(index).selected){
					items.get(index).setSelected(true);
				}
				pos++;
			}
			else if(items.get(index).selected){
				items.get(index).setSelected(false);
			}
			index++;
		}
	}

	/**
	 * Rebuilds selectedIndices from the flags in list order, so the result is ascending; flags
	 * false, true, false, true give {1, 3}. Each call overwrites the field and returns that same
	 * array.
	 */
	public int[] getScrollOffsets() {
		int count=0;
		for (TabItem item : getItems()) {
			if (item.selected){
				count++;
			}
		}
		selectedIndices=new int[count];
		int k=0;
		int selIndex=0;
		for (TabItem item : getItems()) {
			if (item.selected){
				selectedIndices[k]=selIndex;
				k++;
			}
			selIndex++;
		}
		return selectedIndices;
	}

	public void setAllowMultiSelect(boolean allowMultiSelect) {
		this.allowMultiSelect = allowMultiSelect;
	}

		/**
		 * Disposes every item but leaves them in items and their views attached.
		 */
		public void resetScroll() {
		if (items != null) {
			for (TabItem item : items) {
				item.dispose();
			}
		}
	}

	/**
	 * Applies layoutParams unless layoutDirty, then gives an existing wrapper fresh full-width
	 * params with fixedHeight as height; with fixedHeight still -1 that height equals
	 * MATCH_PARENT. It also creates scrollParams, which setDuration needs.
	 */
	public void flingScroll() {
		applyLayoutParams();
		if(container!=null){
			scrollParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			scrollParams.height = fixedHeight;
			container.setLayoutParams(scrollParams);
		}
	}

	/**
	 * Reports the current selection first. It returns this view when scrolling is off and no fixed
	 * height is set, otherwise the wrapper. On first build this view is placed inside an
	 * AdaptiveLinearLayout inside the ContainerLayout, so it must have no parent at that point.
	 */
	public View getScrollView() {
		if(listener!=null){
			listener.onPropertySet(EventType2.SELECTION_CHANGED, getScrollOffsets());
		}
		if(!scrollEnabled && fixedHeight < 0)
			return this;
		if(container==null){
			container = new ContainerLayout(KonyMain.getActContext());
			container.setScrollContainer(true);
			container.setScrollDirection(PagerConstants.SCROLL_HORIZONTAL);
			AdaptiveLinearLayout child =new AdaptiveLinearLayout(context); 
			child.addView(this);
			container.addView(child);
		}
		return container;
	
	}

	/**
	 * Briefly makes the view focusable in touch mode so it can take focus, then turns that off;
	 * the focus it took remains.
	 */
	public void onScrollStart() {
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		this.setFocusableInTouchMode(false);

	}

	public void onScrollEnd() {
	}

	public void setBouncing(boolean isEnabled) {
	}

		/**
		 * Stores the value as the fixed height, which also makes getScrollView wrap this view. An
		 * existing wrapper is resized and a layout pass is posted for after the current message.
		 * Because scrollParams is reused here, flingScroll must have run after the wrapper was
		 * created.
		 */
		public void setDuration(int duration) {
		fixedHeightSet=true;
		fixedHeight= duration;
		if(container!=null){
			scrollParams.height = fixedHeight;
			container.setLayoutParams(scrollParams);
			class LayoutRequest implements Runnable{
				public void run() {
					TabContainer.this.requestLayout();
				}
			}
			post(new LayoutRequest());
		}
	}

	public void setTabListener(PropertyCallback listener) {
		this.listener=listener;
	}

	/**
	 * Both sizes come straight from configuration, not from measurement.
	 */
	public long getWidthValue() {
		return ConfigReader.getLong("TabWidth");
	}

	public long getHeightValue() {
		return ConfigReader.getLong("TabHeight");
	}

		/**
		 * Turns scrolling on, so the next getScrollView call wraps this view.
		 */
		public void stopScroll() {
		scrollEnabled = true;
	}

	/**
	 * Finds the label through the android.R.id.title id set in getView, so the item's view must be
	 * built; the item's stored title is left unchanged.
	 */
	public void scrollToAnchor(String title, int index) {
		((TextView) items.get(index).getView().findViewById(android.R.id.title)).setText(title);
	}

	/**
	 * One tab: it holds the key, title, image names and three CellStyles, and builds its header
	 * and panel on first getView. Selecting it shows or hides the panel and swaps the background
	 * and title style.
	 */
	public class TabItem {

		private RelativeLayout itemRoot = null;
		private LinearLayout contentView;
		private ImageCell iconView;
		public CellStyle placeholderIcon;
		private StyledLabel titleView;
		public String key;
		private String title;
		private String iconName;
		private CellStyle normalIcon, selectedIcon, disabledIcon;
		private int iconAlign = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		/**
		 * 1 puts the icon on the right; see layoutContent.
		 */
		private int iconSide = 1;
		private boolean selected = false;
		private TabChangeListener clickListener;
		private TabPanel panel;
		private Drawable normalDrawable;
		private Drawable selectedDrawable;
		private Drawable disabledDrawable;
		private StateListDrawable normalState = null;
		private StateListDrawable selectedState = null;
		private String selectedImageName;
		private String imageName;

		public TabItem(String key, String title, String iconImg) {
			this.key = key;
			placeholderIcon = new CellStyle();
			this.title = title;
			this.iconName = iconImg;
		}

		public void setImageName(String imageName) {
			this.imageName = imageName;
		}
		
		public void setIconName(String iconName) {
			this.iconName = iconName;
		}
		
		public void setPanel(TabPanel panel) {
			this.panel = panel;
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getIconName() {
			return this.iconName;
		}
		
		public TabPanel getPanel() {
			return this.panel;
		}
		
		public void setSelectedImageName(String selectedImageName) {
			this.selectedImageName = selectedImageName;
		}
		
	 
		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * Rebuilds only normalState, whose enabled entry is normalDrawable, then reapplies the
		 * background.
		 */
		public void setNormalIcon(CellStyle normalIcon) {
			this.normalIcon = normalIcon;
			if (normalIcon != null) {
				normalDrawable = CellStyle.createLayeredDrawable(normalIcon);
			} else
				normalDrawable = null;
			rebuildNormalState();
			applyBackground(selected);
		}

		/**
		 * selectedDrawable appears in both state lists for the pressed and focused states, so both
		 * lists are rebuilt.
		 */
		public void setSelectedIcon(CellStyle selectedIcon) {
			this.selectedIcon = selectedIcon;
			if (selectedIcon != null) {
				selectedDrawable = CellStyle.createLayeredDrawable(selectedIcon);
			} else
				selectedDrawable = null;
			rebuildNormalState();
			rebuildSelectedState();
			applyBackground(selected);
		}

		public void setDisabledIcon(CellStyle disabledIcon) {
			this.disabledIcon = disabledIcon;
			if (disabledIcon != null) {
				disabledDrawable = CellStyle.createLayeredDrawable(disabledIcon);
			} else
				disabledDrawable = null;
			rebuildSelectedState();
			applyBackground(selected);
		}

		/**
		 * The old list's callback is cleared before it is replaced. StateListDrawable uses the
		 * first matching entry, so the pressed and focused entries must precede the plain enabled
		 * one, or an enabled view being pressed would match the enabled entry.
		 */
		private void rebuildNormalState() {
			if (normalState != null)
				normalState.setCallback(null);
			normalState = new StateListDrawable();
			if (selectedDrawable != null) {
				normalState.addState(PRESSED_ENABLED_FOCUSED_STATE_SET,
						selectedDrawable);
				normalState.addState(FOCUSED_STATE_SET, selectedDrawable);
				normalState
						.addState(PRESSED_ENABLED_STATE_SET, selectedDrawable);
			}
			if (normalDrawable != null) {
				normalState.addState(ENABLED_STATE_SET, normalDrawable);
			}
		}

		/**
		 * Same layout as normalState, but the enabled entry is disabledDrawable.
		 */
		private void rebuildSelectedState() {
			if (selectedState != null)
				selectedState.setCallback(null);
			selectedState = new StateListDrawable();
			if (selectedDrawable != null) {
				selectedState.addState(PRESSED_ENABLED_FOCUSED_STATE_SET,
						selectedDrawable);
				selectedState.addState(FOCUSED_STATE_SET, selectedDrawable);
				selectedState.addState(PRESSED_ENABLED_STATE_SET,
						selectedDrawable);
			}
			if (disabledDrawable != null) {
				selectedState.addState(ENABLED_STATE_SET, disabledDrawable);
			}
		}

		public void setIconSide(int side) {
			this.iconSide = side;
			layoutContent();
		}

		public void setIconAlign(int align) {
			this.iconAlign = align;
			layoutContent();
		}

		/**
		 * Selection set from code: unlike a click, it neither clears other tabs nor calls any
		 * listener. The view must be built, since applyImage uses the icon view.
		 */
		public void setSelected(boolean selected) {
			this.selected = selected;
			applyImage();
			applyBackground(this.selected);
			if (panel != null)
				panel.setPanelVisible(this.selected);
		}

		/**
		 * A null name for the current state leaves the previous icon in place.
		 */
		private void applyImage() {
			if (selected) {
				if (selectedImageName != null)
					iconView.setImageUrl(selectedImageName);
			} else {
				if (imageName != null) {
					iconView.setImageUrl(imageName);
				}
			}
		}

		/**
		 * Selected items get normalState and normalIcon styling; unselected ones get selectedState
		 * and disabledIcon styling. Does nothing before getView.
		 */
		private void applyBackground(boolean selected) {
			if (itemRoot == null)
				return;
			if (selected) {
				itemRoot.setBackgroundDrawable(normalState);
				if (normalIcon != null) {
					normalIcon.applyStyle(titleView);
				}
			} else {
				itemRoot.setBackgroundDrawable(selectedState);
				if (disabledIcon != null) {
					disabledIcon.applyStyle(titleView);
				}
			}
		}

		public void setClickListener(TabChangeListener listener) {
			this.clickListener = listener;
		}

		private OnClickListener clickCallback = new OnClickListener() {
			
			// Without allowMultiSelect, selecting a tab first clears every other selected tab,
			// while tapping the selected tab clears it. The click listener runs after the panel is
			// shown or hidden. The selection callback then gets the recomputed indices.
			public void onClick(View v) {
				if (!allowMultiSelect && !selected) {
					deselectOthers();
				}
				selected = !selected;
				if (panel != null)
					panel.setPanelVisible(selected);
				if (clickListener != null) {
					clickListener.onTabChanged(TabItem.this, selected);
				}
				applyImage();
				applyBackground(selected);
				// onselect change callback
				if(listener!=null){
					listener.onPropertySet(EventType2.SELECTION_CHANGED,  getScrollOffsets());
				}
			}
		};

		/**
		 * Header row that restyles the title whenever its drawable state changes. Pressed or
		 * focused uses selectedIcon; otherwise the selection chooses normalIcon or disabledIcon.
		 * placeholderIcon stands in for any missing style.
		 */
		private class ItemRoot extends RelativeLayout {
			public ItemRoot(Context context) {
				super(context);
			}

			@Override
			public void drawableStateChanged() {
				super.drawableStateChanged();
				if (!isPressed() && !isFocused()) {
					if (selected) {
						if (normalIcon != null) {
							normalIcon.applyStyle(titleView);
						} else
							placeholderIcon.applyStyle(titleView);
					} else {
						if (disabledIcon != null) {
							disabledIcon.applyStyle(titleView);
						} else
							placeholderIcon.applyStyle(titleView);
					}
				} else {
					if (selectedIcon != null) {
						selectedIcon.applyStyle(titleView);
					} else
						placeholderIcon.applyStyle(titleView);
				}
			}

		};

		private class ItemLayout extends LinearLayout {

			public ItemLayout(Context context) {
				super(context);
			}

			/**
			 * Overriding the onMeasure method to give a sizeable panel the
			 * height of the container minus the item header, then measure it again.
			 */
			@Override
			public void onMeasure(int widthSpec, int heightSpec) {
				// This runs only when the container sits in a FlexLayout parent and the panel
				// view is a FlexLayout. The panel is given the container height minus the header.
				// For example, 800 px minus a 120 px header leaves 680 px. The panel is then
				// measured again with the same specs so it can use that height.
				super.onMeasure(widthSpec, heightSpec);
				if (TabContainer.this.getParent() instanceof FlexLayout) {
					if (panel != null && panel.getView() instanceof FlexLayout) {
						((FlexLayout) panel.getView())
								.setMaxHeight(TabContainer.this
										.getMeasuredHeight()
										- itemRoot.getMeasuredHeight());
						panel.getView().measure(widthSpec, heightSpec);
					}
				}
			}

		}

		/**
		 * Builds the views on first call and returns the same outer layout afterwards, with
		 * itemRoot as the built marker, so a call after dispose builds fresh views. The outer
		 * layout holds the header on top and the panel view below it.
		 */
		public View getView() {
			if(itemRoot!=null){
				return contentView;
			}
			contentView = new ItemLayout(context);
			contentView.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			itemRoot = new ItemRoot(context);
			titleView = new StyledLabel(context);
			titleView.setId(android.R.id.title);
			iconView = new ImageCell(context);
			// 2 dp of horizontal and 1 dp of vertical padding around the icon.
			int pad = CellStyle.dpToPx(2);
			int vpad = CellStyle.dpToPx(1);
			iconView.setPaddingArray(new int[] { pad, vpad, pad, vpad });
			// imageName wins when set; otherwise iconName is shown.
			if (imageName != null)
				iconView.setImageUrl(imageName);
			else {
				iconView.setImageUrl(iconName);
			}
			titleView.setText(title != null ? title : "");	
			itemRoot.setOnClickListener(clickCallback);
			itemRoot.setFocusable(true);
			rebuildNormalState();
			rebuildSelectedState();
			// Starts with the unselected background, the same one applyBackground(false) sets.
			itemRoot.setBackgroundDrawable(selectedState);
			titleView.addToContainer();
			iconView.attachToContainer();
			layoutContent();
			if (normalIcon != null) {
				normalIcon.applyStyle(titleView);
			}
			contentView.addView(itemRoot, param);
			// An unselected panel is hidden directly with GONE, so initPanel does not run until
			// the first selection.
			if (panel != null) {
				if(panel.getView()!=null){
					contentView.addView(panel.getView());
				}
				if(selected){
					panel.setPanelVisible(selected);
				}
				else
					panel.getView().setVisibility(View.GONE);
				
			}
			return contentView;
		}

		/**
		 * Rebuilds the header from scratch on each call. The label always carries CENTER_IN_PARENT
		 * plus at most one side rule: side 0 with left alignment puts the icon at the parent's
		 * left and the label right of it.
		 */
		private void layoutContent() {
			if (itemRoot == null)
				return;
			itemRoot.removeAllViews();
			RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams labelParam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			labelParam.setMargins(CellStyle.dpToPx(2), CellStyle
					.dpToPx(2), CellStyle.dpToPx(2), CellStyle
					.dpToPx(2));

			View topView = null;

			if (iconView != null) {
				topView = iconView.getContainer();
				// Fixed id that the LEFT_OF and RIGHT_OF rules below refer to.
				topView.setId(200);
			}
			labelParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			if (iconSide == 1) {
				iconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				if (iconAlign == (Gravity.LEFT | Gravity.CENTER_VERTICAL))
					labelParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				else if (iconAlign == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)
						&& topView != null) {
					labelParam.addRule(RelativeLayout.LEFT_OF, topView.getId());
				} else if (iconAlign == Gravity.CENTER) {
					labelParam.addRule(RelativeLayout.CENTER_IN_PARENT);
				}
			} else if (iconSide == 0) {
				iconParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				if (iconAlign == (Gravity.LEFT | Gravity.CENTER_VERTICAL) && topView != null) {
					labelParam.addRule(RelativeLayout.RIGHT_OF, topView.getId());
				} else if (iconAlign == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
					labelParam
							.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				} else if (iconAlign == Gravity.CENTER) {
					labelParam.addRule(RelativeLayout.CENTER_IN_PARENT);
				}
			}
			if (topView != null)
				itemRoot.addView(topView, iconParam);

			if (titleView != null)
				itemRoot.addView(titleView.getContainer(),
						labelParam);
		}

		/**
		 * Goes through setSelected so the other panels hide; no listener is called for them.
		 */
		private void deselectOthers() {
			for (TabItem item : getItems()) {
				if (item != this && item.selected) {
					item.setSelected(false);
				}
			}
		}

		/**
		 * Drops views, panel and drawables, but the item stays in the outer list unless the caller
		 * removes it. A later getView rebuilds the views, though the panel and the built drawables
		 * are gone.
		 */
		public void dispose() {
			itemRoot = null;
			if (titleView != null)
				titleView.resetState();
			titleView = null;
			if (iconView != null)
				iconView.release();
			iconView = null;
			contentView = null;
			if (panel != null) {
				panel.release();
				panel = null;
			}
			if (normalDrawable != null)
				normalDrawable.setCallback(null);
			CellStyle.recycleDrawable(normalDrawable);
			if (selectedDrawable != null)
				selectedDrawable.setCallback(null);
			CellStyle.recycleDrawable(selectedDrawable);
			if (disabledDrawable != null)
				disabledDrawable.setCallback(null);
			CellStyle.recycleDrawable(disabledDrawable);
			if (normalState != null)
				normalState.setCallback(null);
			normalState = null;
			if (selectedState != null)
				selectedState.setCallback(null);
			selectedState = null;
			normalDrawable = null;
			selectedDrawable = null;
			disabledDrawable = null;
		}
	}

	/**
	 * Wraps the view shown under an item's header. On the first setPanelVisible call the animation
	 * host gets onPanelInit once. attachView must run before the panel is shown, because it sets
	 * the view and builds the animations.
	 */
	public class TabPanel {
		private ViewGroup view;
		private TabItem owner;
		private boolean initialized = false;
		private TabSelectionListener animationHost;
		private LayoutAnimationController showAnimation, hideAnimation;

		public TabPanel(TabItem owner) {
			this.owner = owner;
		}

		// Sets the visibility to true or false based on the selection
		public void setPanelVisible(boolean visible) {
			// Initialization also runs when hiding, so the host callback always precedes the first
			// visibility change.
			if (!initialized)
				initPanel();
			if (visible) {
				// The layout animation runs on the children during the next layout.
				view.setLayoutAnimation(showAnimation);
				view.setVisibility(View.VISIBLE);
			} else
				view.setVisibility(View.GONE);
		}

		private void initPanel() {
			if (animationHost != null)
				animationHost.onPanelInit(owner);
			initialized = true;
		}

		public void setAnimationHost(TabSelectionListener owner) {
			this.animationHost = owner;
		}

		// Attach the panel view and initialize animations
		public void attachView(ViewGroup panelView) {
			this.view = panelView;
			buildAnimations();
		}

		// Build Animations for Showing and Hiding the Panel
		private void buildAnimations() {
			// Show Animation
			AnimationSet showAnimationSet = new AnimationSet(true);
			// The show set fades from transparent to opaque over 500 ms while sliding from one
			// parent height above into place.
			AlphaAnimation fadeProperyAnim = new AlphaAnimation(0.0f, 1.0f);
			fadeProperyAnim.setDuration(500);
			showAnimationSet.addAnimation(fadeProperyAnim);
			TranslateAnimation show = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0,
					TranslateAnimation.RELATIVE_TO_PARENT, 0,
					TranslateAnimation.RELATIVE_TO_PARENT, -1,
					TranslateAnimation.RELATIVE_TO_PARENT, 0);
			show.setDuration(500);
			showAnimationSet.addAnimation(show);
			// A delay of 0.5 starts each child half the duration, 250 ms, after the previous one.
			showAnimation = new LayoutAnimationController(showAnimationSet, 0.5f);
			// Hide Animation
			AnimationSet hideAnimationSet = new AnimationSet(true);
			// The hide set shares the same fade-in AlphaAnimation instance with the show set.
			hideAnimationSet.addAnimation(fadeProperyAnim);
			TranslateAnimation hide = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0,
					TranslateAnimation.RELATIVE_TO_PARENT, 0,
					TranslateAnimation.RELATIVE_TO_PARENT, 0,
					TranslateAnimation.RELATIVE_TO_PARENT, -1);
			// When the upward slide ends, the panel view is set to GONE.
			hide.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					// Nothing to do on animation start
				}

				public void onAnimationRepeat(Animation animation) {
					// Nothing to do on animation repeat
				}

				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			hide.setDuration(500);
			hideAnimationSet.addAnimation(hide);
			hideAnimation = new LayoutAnimationController(hideAnimationSet, 0.5f);
		}

		public View getView() {
			return view;
		}

		/**
		 * Frees drawables or resources for the two known view types, then drops the view; any
		 * other type is only dropped.
		 */
		public void release() {
			if (view instanceof FlexLayout) {
				((FlexLayout) view).releaseDrawables();
			} else if (view instanceof AdaptiveLinearLayout) {
				((AdaptiveLinearLayout) view).releaseResources();
			}
			view = null;
		}
	}
}
