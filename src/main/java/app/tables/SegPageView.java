/*
 * Shows a horizontally paged gallery of supplied views, each wrapped in a padded, skinned
 * LinearLayout, with a row of page-indicator image cells and optional Prev/Next buttons below or
 * above it. Pages are added through onItemClick or onItemChildClick, which store a PageHolder in
 * items, notify PageAdapter and append an indicator; the adapter then builds each wrapper lazily
 * through PageHolder.getView. Gallery selection changes flow through itemSelectedListener, which
 * swaps indicator images, records currentIndex and previousIndex, and reports edge pages and swipe
 * direction to the listeners. PageGallery turns each fling into a single-page step and records
 * pendingDirection while scrolling. build() must run once to attach the gallery and indicator row,
 * and skins should be set before wrappers are built because their border widths feed the wrapper
 * padding.
 */
package app.tables;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;

import java.util.Vector;

public class SegPageView extends LinearLayout implements ViewControl {



  /**
   * Holds one page: the supplied view, its lazily built wrapper and a cached selected-skin
   * background. As an inner class it reads the outer itemWidth, paddingArray and skins when the
   * wrapper is built.
   */
  public class PageHolder
	{
		// the item view shown by the adapter
		public View itemView = null; 
		/**
		 * Null until the first getView; that wrapper, not itemView, is the view the gallery shows.
		 */
		public LinearLayout wrapper = null;
		
		private Drawable backgroundDrawable;

		private LinearLayout.LayoutParams layoutParams = null; // layout parameters of an instance
		
		/**
		 * When it carries a config, the wrapper gets its own skin; its visible flag gates item
		 * clicks and its drawable is used when the page gains focus.
		 */
		public ViewDrawableState data;
		/**
		 * A zero width or height makes buildWrapper fall back to the outer itemWidth and wrapped
		 * content height.
		 */
		public int width = 0; 
		public int height = 0;
		
		public PageHolder(View aVIew, LinearLayout.LayoutParams aParams)
		{
			itemView = aVIew;
			layoutParams = aParams;
		}

		public PageHolder(View aVIew)
		{
			itemView = aVIew;
		}

		public PageHolder(View aVIew, int width, int height)
		{
			itemView = aVIew;
			this.height = height;
			this.width = width;
		}

		
		private void buildWrapper(int aIndex)
		{
			// Building only once lets the gallery request the same position repeatedly and always
			// get the same wrapper back.
			if (wrapper != null)
				return;

			
			
		  wrapper = new LinearLayout(getContext());			
			wrapper.setOrientation(LinearLayout.VERTICAL);
			
			// With no fixed size the wrapper takes itemWidth, which starts at -1, the value of
			// FILL_PARENT, so pages span the gallery until setItemWidth is called.
			if (width ==0 || height ==0)
			{
				wrapper.setLayoutParams(new Gallery.LayoutParams(itemWidth,
							 LayoutParams.WRAP_CONTENT));
				itemView.setLayoutParams(new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
		  						LayoutParams.WRAP_CONTENT));
			}
			else
			{
				wrapper.setLayoutParams(new Gallery.LayoutParams(width,
							 height));
				itemView.setLayoutParams(new LinearLayout.LayoutParams(
									width,
		  						height));
				
			}
			// The shared listener styles whichever page the gallery has selected, not necessarily
			// this wrapper.
			wrapper.setOnFocusChangeListener(galleryFocusListener);			
			wrapper.setFocusable(true);
			
			// take in account the maximum inset value
			int aMaxInset = getMaxInset();
			
			// Example: padding 4 on each side with border widths 2 and 3 gives 7 on each side, so
			// content keeps its place whichever of the two skins is drawn.
			wrapper.setPadding(paddingArray[0] + aMaxInset,
					  paddingArray[1] + aMaxInset, 
					  paddingArray[2] + aMaxInset,
					  paddingArray[3] + aMaxInset);
		  wrapper.setGravity(Gravity.CENTER);
			
			// Precedence: the page's own config skin, then a private copy of the selected skin
			// when setRenderer produced one, else no background.
			if ((data != null) && (data.config != null))
				wrapper.setBackgroundDrawable(buildSkin((data.config)));
			else if (selectedBackground != null)
				wrapper.setBackgroundDrawable(getBackgroundDrawable());

			// A view can have only one parent, so itemView is added once; releaseView detaches it
			// again.
			wrapper.addView(itemView);													
		}

		/**
		 * Each holder builds its own Drawable from selectedSkin instead of reusing
		 * selectedBackground; returns null when no selected skin is set.
		 */
		public Drawable getBackgroundDrawable(){
			if ((backgroundDrawable == null) && (selectedSkin != null))
				backgroundDrawable	= buildSkin((selectedSkin));
			return backgroundDrawable;
		}
		
		public View getView(int aIndex)
		{
			buildWrapper(aIndex);
			return wrapper;
		}
		
		/**
		 * Clears the drawable callback so it no longer points at the view, passes it to
		 * CellStyle.recycleDrawable even when null, and detaches itemView; the wrapper reference
		 * itself is kept.
		 */
		public void releaseView()
		{
			if (backgroundDrawable != null)
			{
				backgroundDrawable.setCallback(null);
			}
			CellStyle.recycleDrawable(backgroundDrawable);
            if (wrapper != null) {
                wrapper.removeAllViews();
            }
        }
	}	
	
	private SelectionListener eventHandler;
	/**
	 * Order matches adapter positions; indicator buttons are kept at the same count.
	 */
	private Vector<PageHolder> items = new Vector<PageHolder>();	
	private CellStyle selectedSkin;
	
	private PageAdapter adapter;
	private boolean built = false;
	public LinearLayout itemContainer = null;
	/**
	 * Registered on the gallery; getSelectedItemId equals the position because
	 * PageAdapter.getItemId returns the position.
	 */
	public View.OnFocusChangeListener itemFocusListener = new View.OnFocusChangeListener()
	{
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (v == null) return;
			
			
			int aPosition = (int) ((Gallery)v).getSelectedItemId();
			
			// Skips styling when the selected position lies past the end of the page list.
			if (items.size() > aPosition)
			{
				PageHolder selected = items.elementAt(aPosition);
				applyItemFocus(selected, hasFocus,aPosition);
			}
		}
	};
	/**
	 * Indicator tags hold their index, and a tap moves only one page toward the tapped indicator:
	 * on page 1, tapping indicator 4 selects page 2. Forward moves animate, backward moves do not.
	 */
	public View.OnClickListener cellClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int newSelection = (Integer)v.getTag();
			int aPosition = (int) gallery.getSelectedItemId();
			if (newSelection == aPosition)
				return;
	  	if (newSelection > aPosition)
				gallery.setSelection(aPosition + 1 ,true);
			else 
				gallery.setSelection(aPosition - 1,false);

			gallery.requestLayout();
		}
	};
	
	public Gallery gallery = null;
	private SegmentListener segmentListener;
	/**
	 * Set by PageGallery during scroll or fling, then reported and reset to NO_DIRECTION by
	 * itemSelectedListener; only a positive value is reported.
	 */
	public int pendingDirection;
	public int itemWidth = -1;
	
	// left/right navigation button
	public LinearLayout navContainer;

	/**
	 * Last selected position; fling targets and getActiveView are computed from it.
	 */
	private int currentIndex = 0;
	public static final int NO_DIRECTION = -1;
	public static final int DIRECTION_NEXT = 1;
	public static final int DIRECTION_PREV = 2;
	/**
	 * Left, top, right and bottom padding for each wrapper, filled by setIndices.
	 */
	private int[] paddingArray = new int[4];	
	public Button prevButton;
	public Button nextButton;	
	
	private LayoutParams layoutParams;
	public static final String VIEW_TAG = "KonySegUIPageView";
	
	private CellStyle normalSkin;
	private Drawable normalBackground = null;
	private Drawable selectedBackground = null;	

	private String prevLabel = null;
	private String nextLabel = null;
	/**
	 * Indicator that currently shows the active image; reset to 0 when its page is removed.
	 */
	private int previousIndex = 0;	
	
	
	/**
	 * When set, reaching the first or last page notifies pageChangeListener.
	 */
	private boolean loopForward;
	private boolean loopBackward;
	/**
	 * Border widths of the normal and selected skins; the larger one is added to every wrapper's
	 * padding.
	 */
	private int mainInset = 0;
	private int crossInset = 0;	
	/**
	 * Pixels a finger must travel horizontally before PageGallery takes over the touch stream.
	 */
	private int touchSlop  ;
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
  {
		public void onItemClick(AdapterView parent, View v, int position, long id) 
		{
		  if (!(items != null && position >= 0 && position <= items.size())) {
			  return;
		  }
			if (items.size() > position)
			{
				 PageHolder selected = items.elementAt(position);
				// only items without data or with dirty data fire the event
				 if (selected.data != null && !(selected.data.visible))
				   return;				 
			}					

			// Reports the clicked position with a true flag to the selection handler.
			if (eventHandler != null)
			{
				final LinearLayout container = (LinearLayout) v;
				container.getChildAt(0);
				eventHandler.onSelectionChanged(position,true);
			}
			return;
			
		}	
	};
	
	/**
	 * Gets true for the Prev button or the first page and false for Next or the last page.
	 */
	private ViewControl.StateListener pageChangeListener;
	
	/**
	 * Wires the adapter and all listeners onto a PageGallery with zero spacing so pages abut; the
	 * gallery joins this layout only in build().
	 */
	public SegPageView(Context context) {
		super(context);
		

		
		adapter = new PageAdapter();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gallery = new PageGallery(getContext()) ;
		
		gallery.setLayoutParams(new Gallery.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		gallery.setAdapter(adapter);
		gallery.setFocusable(true);
		gallery.setOnItemClickListener(itemClickListener);
		gallery.setOnItemSelectedListener(itemSelectedListener);
		gallery.setOnFocusChangeListener(itemFocusListener);
		gallery.setSpacing(0);


		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);		
		gallery.setClipChildren(false);				
		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		
		createItemContainer();
	}
	
	
  
	public void setEventHandler(SelectionListener analyzer) {
		eventHandler = analyzer;
	}

	public void setVisible(boolean isVisible) {
		// GONE rather than INVISIBLE, so a hidden view takes no space.
		int visibility = View.GONE;
		if (isVisible)
			visibility = View.VISIBLE;
		super.setVisibility(visibility);
	}

	public void setVisibilityValue(int isVisible) {
		super.setVisibility(isVisible);
	}

	public void setSegmentListener(ViewControl.SegmentListener aListener) {
		segmentListener = aListener;
	}

	/**
	 * convieninence function which draw the current background skin on the gallery home
	 * view
	 * @param homeView
	 */
	private void applyItemFocus(PageHolder homeView,boolean hasFocus,int currentPosition)
	{
		// Gaining focus applies the page's own drawable, else normalBackground; losing focus
		// applies the holder's selected-skin copy, only when setRenderer produced a background.
		// getView builds the wrapper if needed.
		if (homeView == null)
			return;
		
		View myView = homeView.getView(currentPosition);
		if (myView == null)
			return;
		
		if (hasFocus)
		{
			Drawable background = null;
			if ((homeView.data != null))
				background = homeView.data.getDrawable();

			if (background != null)
				myView.setBackgroundDrawable(background);
			else if (normalBackground != null)
					myView.setBackgroundDrawable(normalBackground);
		}
		else
		{
			if (selectedBackground != null)
			{
				myView.setBackgroundDrawable(homeView.getBackgroundDrawable());
			}
		}
	}
	
	public void onItemsChanged() {
		notifyDataChanged();
	}

	public void notifyDataChanged() {
		this.adapter.notifyDataSetChanged();
	}

	public void setBooleanCallback(ViewControl.StateListener callback) {
		pageChangeListener = callback;
	}

	/**
	 * Toggles only the Prev button, and does nothing before setFlags has created it.
	 */
	public void setSelectable(boolean isSelectable) {
		if (prevButton == null)
			return;

		prevButton.setVisibility(isSelectable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Toggles only the Next button, and does nothing before setFlags has created it.
	 */
	public void setReversed(boolean isReversed) {
		if (nextButton == null)
			return;

		nextButton.setVisibility(isReversed ? View.VISIBLE : View.GONE);
	}

	/**
	 * The first call creates the row and both buttons and appends it after any views already
	 * added, so calling it before build() puts the buttons above the gallery; later calls only
	 * change visibility.
	 */
	public void setFlags(boolean showHome, boolean showMode) {
		if (navContainer == null){
			navContainer = new LinearLayout(getContext());

			navContainer.setGravity(Gravity.RIGHT);

			if (prevButton == null) {
				prevButton = new Button(getContext());
				prevButton.setText("Prev");
				prevButton.setOnClickListener(navClickListener);
				navContainer.addView(prevButton);
				prevButton.setVisibility(showHome ? View.VISIBLE : View.GONE);
			}

			if (nextButton == null) 
			{
				nextButton = new Button(getContext());
				nextButton.setText("Next");
				nextButton.setOnClickListener(navClickListener);
				navContainer.addView(nextButton);
				nextButton.setVisibility(showMode ? View.VISIBLE : View.GONE);
			}					
			super.addView(navContainer);

		}
		else
		{
			prevButton.setVisibility(showHome ? View.VISIBLE : View.GONE);
			nextButton.setVisibility(showMode ? View.VISIBLE : View.GONE);			
		}
	}

	/**
	 * Returns the current page index, not a count.
	 */
	public int getCount2() {
		return currentIndex;
	}


	public void setDelay(int delay) {
	}


	public void setTitle(String title) {
	}

	/**
	 * Sets margins on the params applied in build(); a zero entry keeps the existing margin, and
	 * at least four entries are required.
	 */
	public void setItems(int[] items) {

		for (int k=0;k<items.length;k++)
		{
		}
		if (items[0] != 0) layoutParams.leftMargin =  items[0] ;
		if (items[1] != 0) layoutParams.topMargin =  items[1] ;
		if (items[2] != 0) layoutParams.rightMargin =  items[2] ;
		if (items[3] != 0) layoutParams.bottomMargin =  items[3] ;		
	}

	public void setOrder(int[] order) {
	}

	/**
	 * Copies up to four values into paddingArray; they affect only wrappers built afterwards.
	 */
	public void setIndices(int[] indices) {

		for (int i = 0; i < indices.length; i++) {
			paddingArray[i] = indices[i];
		}		
	}

	public void setLabel(String label) {
	}

	public void setLoopForward(boolean loop){
		loopForward = loop;
	}	

	public void setLoopBackward(boolean loop){
		loopBackward = loop;
	}		

	public void setBinder(CellStyle selectedSkin) {


	}

	/**
	 * Example with border width 2: the border drawable fills the area and the primary drawable,
	 * layer 1, is inset 2 px on every side, leaving a 2 px frame. Without a primary drawable
	 * normalBackground stays null; mainInset is updated either way.
	 */
	public void setModel(CellStyle normalSkin) {
		if (normalSkin != null)
		{
			this.normalSkin = normalSkin;
						
			normalBackground = normalSkin.createPrimaryDrawable();		
			mainInset = normalSkin.getBorderWidth();			
			Drawable aBackgroundImageDrawable = normalSkin.createBorderDrawable();
			
			if ((aBackgroundImageDrawable != null) && (normalBackground != null))
			{
				LayerDrawable ld = new LayerDrawable(new Drawable[]
				                        			           { 
						aBackgroundImageDrawable,
						normalBackground
				                        			           });
					// inset the primary drawable inside the border
					ld.setLayerInset(1, mainInset ,mainInset ,mainInset ,mainInset);
					
					normalBackground = ld;
			}
		}
	}

	/**
	 * Same composition as setModel for the selected skin, storing its border width in crossInset.
	 */
	public void setRenderer(CellStyle SelectedSkin) {

		if (SelectedSkin != null)
		{
			this.selectedSkin = SelectedSkin;
						
			selectedBackground = SelectedSkin.createPrimaryDrawable();
			
			crossInset = SelectedSkin.getBorderWidth();			
			
			Drawable aBackgroundImageDrawable = SelectedSkin.createBorderDrawable();
			
			if ((aBackgroundImageDrawable != null) && (selectedBackground != null))
			{
				LayerDrawable ld = new LayerDrawable(new Drawable[]
				                        			           { 
						aBackgroundImageDrawable,
						selectedBackground
				                        			           });
					// inset the primary drawable inside the border
					ld.setLayerInset(1, crossInset ,crossInset ,crossInset ,crossInset);
					
					selectedBackground = ld;
			}
		}
	}

	/**
	 * Builds fresh drawables on each call, so every wrapper gets its own instance; returns null
	 * when the style yields no primary drawable, even if a border exists.
	 */
	private Drawable buildSkin(CellStyle style)
	{
			Drawable aDrawable = style.createPrimaryDrawable();
			
			int aInset = style.getBorderWidth();
			
			// retrieve the border drawable
			Drawable aBackgroundImageDrawable = style.createBorderDrawable();
			
			if ((aBackgroundImageDrawable != null) && (aDrawable != null))
			{
				LayerDrawable ld = new LayerDrawable(new Drawable[]
				                        			           { 
						aBackgroundImageDrawable,
						aDrawable
				                        			           });
					// inset the primary drawable inside the border
					ld.setLayerInset(1, aInset ,aInset ,aInset ,aInset);
					
					return ld;
			}
			else return aDrawable;
	}	

	/**
	 * Example: normal border 2 and selected border 3 give 3.
	 */
	private int getMaxInset()
	{
		return (mainInset > crossInset) ? mainInset : crossInset;
	}
	
	/**
	 * adapter.getItem returns the wrapper, building it if needed, and child 0 of the wrapper is
	 * the supplied page view.
	 */
	public View getActiveView() {
		if (adapter != null && !adapter.isEmpty())
		{
			LinearLayout temp = (LinearLayout) adapter.getItem( getCount2());
			return temp.getChildAt(0);
		}
		return null;		    
	}

	/**
	 * Appends the page at the end, adds its indicator, and marks indicator 0 active.
	 */
	public void onItemClick(View newItem, int index, ViewDrawableState data) {

		PageHolder item = new PageHolder(newItem);
		item.data = data;
		items.add(item);
		this.notifyDataChanged();
		
		addPageButton();
		
		updateSelection(0);
	}

	/**
	 * Inserts at index, shifting later pages, while the new indicator is still appended at the
	 * end; indicator tags come from child count, so they stay 0 to n-1.
	 */
	public void onItemChildClick(View newItem, int index, int width, ViewDrawableState data)
	{

		PageHolder item = new PageHolder(newItem);
		item.data = data;
		items.add(index,item);
		notifyDataChanged();
		
		addPageButton();
		
		updateSelection(0);
	}	
	/**
	 * Vector.remove throws ArrayIndexOutOfBoundsException for an index outside the list; the last
	 * indicator is removed so counts stay equal.
	 */
	public void onItemRangeChanged(int index, int type) {
		items.remove(index).releaseView();
		
		this.notifyDataChanged();
		if (previousIndex == index)
			previousIndex = 0;
		
		// remove the page button
		removeLastPageButton();
	}

	/**
	 * Releases every holder before clearing so their drawables are recycled and page views
	 * detached.
	 */
	public void reset() {
		for (int i=0;i<items.size();i++)
		{
			// release the holder
			PageHolder temp = items.elementAt(i);
			temp.releaseView();
		}		
		
		items.clear();
		this.notifyDataChanged();
		previousIndex = 0;
		
		// remove all page button
		removeAllPageButtons();
	}

	public void removeChild(View child) {
	}

	public int[] getSelectedIndices() {
		return null;
	}

	public void clearSelection() {
	}

	public View[] getChildViews() {
		return null;
	}

	public View getFocusedView() {
		return this;
	}

	public void setPrevLabel(String key)
	{
		prevLabel = key;
	}
	public void setNextLabel(String key)
	{
		nextLabel = key;
	}
	/**
	 * Idempotent; sets a fully transparent background and adds the gallery followed by the
	 * indicator row.
	 */
	public void build()
	{		
		if (built)
			return;
		
		this.setLayoutParams(layoutParams);
		this.setBackgroundDrawable(new PaintDrawable(0x00000000));
		this.setOrientation(VERTICAL);
		addView(gallery);

		// add the page indicator
		addView(itemContainer);

		built = true;
	}

	
	/**
	 * Set on every wrapper; it looks up the gallery's selected page instead of using v.
	 */
	public OnFocusChangeListener galleryFocusListener = new OnFocusChangeListener()
	{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if ((v != null) && (items != null))
			{
				// retrieve the current index
				int currentPosition = (int) gallery.getSelectedItemId();
				if (items.size() > currentPosition)
				{
					PageHolder toSelect = items.elementAt(currentPosition);
					applyItemFocus(toSelect,hasFocus,currentPosition);
				}
			}
		}
	};
	
	/**
	 * A Gallery that moves at most one page per fling and claims horizontal drags once they pass
	 * touchSlop.
	 */
	private class PageGallery extends Gallery
	{

		/**
		 * Set when a scroll already changed the page, so the fling ending that gesture moves
		 * nothing; the fling clears it.
		 */
		public boolean skipFling;

		public PageGallery(Context context) {
			super(context);
		}


		/**
		 * Never calls super, so the built-in fling momentum never runs. Example: e1.x 300 and e2.x
		 * 100 give 200, a next move; a zero distance also counts as next. No move happens past the
		 * first or last page.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
			if ((e1 == null) || (e2 == null))
				return true;

			if (!skipFling)
			{
				int aDistance = (int) (e1.getX() - e2.getX());
				if (aDistance < 0)
				{
					// gesture toward right
					aDistance = aDistance * -1;

					int aWantedIndex = currentIndex - 1;

					if (aWantedIndex >= 0)
					{
						pendingDirection = DIRECTION_PREV;
						gallery.setSelection(aWantedIndex,true);
					}

				}
				else
				{
					int aWantedIndex = currentIndex + 1;

					if (aWantedIndex < adapter.getCount())
					{
						pendingDirection = DIRECTION_NEXT;
						gallery.setSelection(aWantedIndex,true);
					}
				} 
			}else skipFling = false;			
			return true;

		}

		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
			if ((e1 == null) || (e2 == null))
				return true;

			// Direction comes from the whole gesture displacement: a finger moving right gives a
			// negative value and means previous.
			float aDistance = e1.getX() - e2.getX();
			if (aDistance < 0)
				pendingDirection = DIRECTION_PREV;
			else pendingDirection = DIRECTION_NEXT;			

			int aSize = getCount2();
			super.onScroll(e1, e2, distanceX, distanceY);
			// If the selected index changed during super.onScroll, the upcoming fling is skipped.
			if (aSize != getCount2())
				skipFling = true;

			return true;
		}

		private  float downX;
		private boolean dragging; 
		/**
		 * ACTION_DOWN is also fed to onTouchEvent so the gallery's gesture handling sees the start
		 * point even while children receive the events. Once the horizontal move exceeds
		 * touchSlop, every later move is intercepted and the parent is asked not to intercept.
		 */
		public boolean onInterceptTouchEvent(MotionEvent ev) 
		{
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_MOVE && dragging) {
				return true;
			}

			final float x = ev.getX();

			switch (action)  {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				dragging = false;
				break;

			case MotionEvent.ACTION_DOWN:
				downX = x;
				super.onTouchEvent(ev);
				break;

			case MotionEvent.ACTION_MOVE:	
			{
				final int xDiff = (int)Math.abs(x - downX);

				if (xDiff > touchSlop) {
					dragging = true;
					// Prevent our ancestor from intercepting
					if (this.getParent() != null)
						this.getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			}
			}

			return dragging;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {

			// Ending or cancelling the gesture clears dragging so the next gesture starts
			// unclaimed.
			int action = ev.getAction();

			if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP))
				dragging = false;

			return super.onTouchEvent(ev);
		}
	};
	
	// create the pagination control
	private void createItemContainer()
	{
		// Created in the constructor, before any page or indicator can be added.
		itemContainer = new LinearLayout(getContext());
	  itemContainer.setOrientation(LinearLayout.HORIZONTAL);			
	  itemContainer.setGravity(Gravity.CENTER);
	  itemContainer.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	}
	
	// add a page button to the pagination control
	private void addPageButton()
	{
		// The tag is the child count before adding, so indicators are numbered 0, 1, 2 in order.
		// New indicators show the nextLabel image; updateSelection switches the active one to
		// prevLabel.
		int index = itemContainer.getChildCount();
		ImageCell item = new ImageCell(getContext());
		
		// set the correct resource
		item.setImageUrl(nextLabel);
		item.setPaddingArray(new int[] { 5,5,5,5 } );		
		item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		item.setOnClickListener(cellClickListener);
		item.setTag(new Integer(index));
		
	  item.attachToContainer();
		
		itemContainer.addView(item.getContainer());					
	}
	
	// remove the last page button
	private void removeLastPageButton()
	{
		if (itemContainer == null)
			return;
		// Requires at least one indicator; each child is assumed to be a LinearLayout holding the
		// ImageCell as child 0.
		int index = itemContainer.getChildCount() - 1;

		// retrieve child
		LinearLayout aContainer = (LinearLayout) itemContainer.getChildAt(index);
		ImageCell item = (ImageCell) aContainer.getChildAt(0);

		item.release();
		
		itemContainer.removeViewAt(itemContainer.getChildCount() - 1);		
	}
	
	private void removeAllPageButtons()
	{
		// enumerate all child
		if (itemContainer == null)
			return;
		// Releases each cell's resources before the views are removed in one step.
		int index = itemContainer.getChildCount();

		for (int k=0; k<index;k++)
		{
		  // retrieve child
			LinearLayout aContainer = (LinearLayout) itemContainer.getChildAt(k);
			ImageCell item = (ImageCell) aContainer.getChildAt(0);
			item.release();
		}
		itemContainer.removeAllViews();		
	}
	
	private void updateSelection(int index)	
	{
		// Does nothing unless both labels are set and the indicator row is visible.
		if ((itemContainer == null) || (nextLabel == null) || (prevLabel == null)
				 || (View.GONE == itemContainer.getVisibility()))
			return;
		
		// retrieve the item at index and set it as active
		LinearLayout tmp = (LinearLayout) itemContainer.getChildAt(index);

		if (null == tmp || tmp.getChildCount() <= 0) {
			return;
		}
		// retrieve image view
		ImageCell current = (ImageCell) tmp.getChildAt(0);
		// The active indicator gets the prevLabel image.
		current.setImageUrl(prevLabel);
		// trigger image loading
	  current.loadImage();
		
		// previousIndex is not updated here; callers overwrite it afterwards. Example:
		// previousIndex 0 and index 2 make indicator 2 active and 0 inactive.
		if (previousIndex == index)
			return;
		
		if (previousIndex >= itemContainer.getChildCount())
			return;

		// reset the previous item
		ImageCell old = (ImageCell) ((LinearLayout) itemContainer.getChildAt(previousIndex)).getChildAt(0);
		old.setImageUrl(nextLabel);
	  old.loadImage();
		
	}


	public void setItemContainerVisible(boolean isVisible) {
		if (itemContainer == null)
			return;
		itemContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	private OnClickListener navClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Prev reports true and any other button reports false; clicks are ignored without a
			// listener.
			if (pageChangeListener == null)
				return;
			if (v == prevButton)
				pageChangeListener.onStateChanged(true);
			else pageChangeListener.onStateChanged(false);
		}
	};
	
	public void setItemHeightDp(int dp) {
		this.setGravity(Gravity.CENTER);
		// Converts dp to pixels with rounding: 48 dp at density 1.5 gives 72.5, truncated to 72.
		this.setMinimumHeight((int)(0.5f + dp * getContext().getResources().getDisplayMetrics().density));
	}
	
	
	/**
	 * updateSelection must run before previousIndex is overwritten, because it reads the old
	 * value. With one page and both loop flags set, only the loopBackward check fires.
	 */
	public AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener()
	{

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// deactivate the previous item
			updateSelection(arg2);
			
			previousIndex = currentIndex = arg2;
			
			if (pageChangeListener != null)
			{
				if ((loopBackward) && (arg2 == items.size() - 1))
					pageChangeListener.onStateChanged(false);
				else if ((loopForward) && (arg2 == 0))
					pageChangeListener.onStateChanged(true);				
			}
			
			// Reports the swipe direction once, then clears it so a selection made by code is not
			// reported.
			if ((segmentListener != null) && (pendingDirection > 0))
			{
				segmentListener.onDirectionChanged(pendingDirection);	
				pendingDirection = NO_DIRECTION;
			}
			gallery.requestLayout();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	};
	
	
	/**
	 * Only false does anything: every page gets its unfocused skin, which also builds wrappers for
	 * pages not yet shown.
	 */
	public void setLooping(boolean loopingEnabled)
	{
		// update skin for gallery items
		if ((gallery != null) && (loopingEnabled == false))
		{
			for (int i=0;i<items.size();i++)
			{
				PageHolder homeView = items.elementAt(i);
				applyItemFocus(homeView, false,i);
			}						
		}
	}
	
	/**
	 * setLooping(false) builds every wrapper first, which the width loop below relies on;
	 * fixed-size pages are also set to itemWidth. Skins are rebuilt only when they were set
	 * before.
	 */
	public void refresh()
	{
		// update the various skins
		setRenderer(selectedSkin);
		setModel(normalSkin);
		setLooping(false);
		
		// update the cell width
		int size = items.size();
		
		Gallery.LayoutParams aParams;
		for (int i=0;i < size;i++)
		{
		  PageHolder   aItem = items.get(i);
			aParams = ( Gallery.LayoutParams) aItem.wrapper.getLayoutParams();
			aParams.width = itemWidth;			
		}
	}
	
	public void start() 
	{
		// Focus is briefly allowed in touch mode so requestFocus succeeds, then turned off again.
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	 }
	
	public void stop()
	{}
	
	public void setItemWidth(int width)
	{
		itemWidth = width;
	}
	
	/**
	 * Unhooks the gallery listeners, releases both shared backgrounds, then releases all pages and
	 * indicators through reset().
	 */
	public void release()
	{
		// unregister all callbacks
		gallery.setOnItemClickListener(null);
		gallery.setOnItemSelectedListener(null);
		gallery.setOnFocusChangeListener(null);	
		
		
		if (selectedBackground != null){
			selectedBackground.setCallback(null);
		}
		CellStyle.recycleDrawable(selectedBackground);
		if (normalBackground != null){
			normalBackground.setCallback(null);
		}
		CellStyle.recycleDrawable(normalBackground);
		
		reset();
		
		gallery.clearDisappearingChildren();

	}


	/**
	 * getItem returns the wrapper view rather than the holder; convertView is ignored because each
	 * holder keeps its own wrapper.
	 */
	public class PageAdapter extends BaseAdapter {


		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
		  PageHolder holder = items.elementAt(position);
			return holder.getView(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView,ViewGroup parent) {
		  PageHolder holder = items.elementAt(position);
			return holder.getView(position);
		}	

	}

	public void setSelection(int index)
	{
		// Negative indexes are ignored; updateSelection runs before previousIndex is overwritten
		// so it can reset the old indicator.
		if ( index < 0 )
			return;
		
		gallery.setSelection(index);
		updateSelection(index);
		currentIndex = previousIndex = index;		
	}
}
