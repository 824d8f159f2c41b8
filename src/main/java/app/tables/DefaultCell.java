/*
 * A horizontally scrolling strip of image items. Each item is an ImageCell inside its own
 * container view, placed in a horizontal LinearLayout inside this scroll view. The scroll view
 * sits in a RelativeLayout, returned by getContentView, together with optional left and right
 * arrow buttons. Setters store padding, sizes, images and background styles that createItemView
 * reads as each item is made, so they affect only items added after them; clear() builds the view
 * tree once. Tapping an item moves the selection, swaps selected and unselected backgrounds,
 * scrolls the item into view, forwards the click and may notify an EdgeListener at either end. The
 * arrows step currentPage one item at a time, and their visibility follows currentPage or the
 * scroll position.
 */
package app.tables;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyMain;

import java.util.Vector;

public class DefaultCell extends HorizontalScrollView implements ListControl, WidgetPropertySetter {
   /**
    * Runs in step with the children of itemsContainer, because createItemView appends to both, so
    * index i here and child i of the container normally name the same item.
    */
   private Vector<ImageCell> items;
   private LinearLayout itemsContainer;
   private LinearLayout.LayoutParams itemsParams;
   private OnClickListener itemClickListener;
   private int[] padding;
   /**
    * Set by clear() once the view tree is built; later calls to clear() skip the build so the
    * views are not added twice.
    */
   private boolean laidOut;
   private boolean scrollArrowsEnabled;
   private RelativeLayout rootLayout;
   private RelativeLayout.LayoutParams scrollParams;
   private ImageView leftArrow;
   private ImageView rightArrow;
   /**
    * Index of the item the arrows last moved to. It is separate from selectedIndex, though a tap
    * on an item copies selectedIndex into it.
    */
   private int currentPage;
   private int gravity;
   private CellStyle unselectedBackground;
   private CellStyle selectedBackground;
   /**
    * -1 means nothing is selected; setItemSelected ignores -1, so the first tap has no old
    * background to clear.
    */
   private int selectedIndex;
   /**
    * Pixel sizes for new item layout params. 0 means unset and is replaced by -2 (WRAP_CONTENT) in
    * createItemView.
    */
   private int itemWidth;
   private int itemHeight;
   private String itemNormalImage;
   private String itemSelectedImage;
   private EdgeListener edgeListener;
   private boolean notifyAtStart;
   private boolean notifyAtEnd;
   private String leftArrowImage;
   private String rightArrowImage;
   /**
    * When false, buildArrows places the scroll view between the two arrows rather than under them.
    */
   private boolean arrowsOverlap;
   /**
    * View ids that the RelativeLayout rules in buildArrows refer to.
    */
   private static final int LEFT_ARROW_ID = 220;
   private static final int RIGHT_ARROW_ID = 222;
   /**
    * Null until setSpacing runs; once set, this array is passed to every item after the first.
    */
   private int[] spacing;
   public OnClickListener itemClickListenerPublic;

   public DefaultCell(Context context) {
      super(context);
      this.items = new Vector<ImageCell>();
      this.padding = new int[4];
      this.laidOut = false;
      this.scrollArrowsEnabled = false;
      this.currentPage = 0;
      // 17 is Gravity.CENTER, used for item content unless setGravity changes it.
      this.gravity = 17;
      this.selectedIndex = -1;
      this.itemWidth = 0;
      this.itemHeight = 0;
      this.arrowsOverlap = false;
      this.spacing = null;
      this.itemClickListenerPublic = new OnClickListener() {
         public void onClick(View v) {
            // The clicked view is an item's container and its first child is the ImageCell, so
            // indexOf maps the tap back to a position; it gives -1 if the cell is not in items.
            int i = items.indexOf(((ViewGroup)v).getChildAt(0));
            if(i != selectedIndex) {
               // The old item gets the unselected background before the new one gets the selected
               // background.
               setItemSelected(selectedIndex, false);
               selectedIndex = i;
               setItemSelected(selectedIndex, true);
            }

            scrollToItem(DefaultCell.this, v);
            if(itemClickListener != null) {
               itemClickListener.onClick(v);
            }

            if(edgeListener != null) {
               // The end check wins: with a single item both conditions hold, and only
               // setEnabledState(false) is sent.
               if(notifyAtEnd && selectedIndex == items.size() - 1) {
                  edgeListener.setEnabledState(false);
               } else if(notifyAtStart && selectedIndex == 0) {
                  edgeListener.setEnabledState(true);
               }
            }

            // Arrow steps continue from the tapped item; for example, tapping item 3 and then the
            // left arrow moves to item 2.
            setCurrentPage(DefaultCell.this, selectedIndex);

            if(scrollArrowsEnabled && KonyMain.sdkVersion > 3) {
               refreshArrows(DefaultCell.this);
            }
         }
      };
      this.rootLayout = new RelativeLayout(context);
      this.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
      this.itemsContainer = new LinearLayout(context);
      // 0 is HORIZONTAL, so the items line up in one row.
      this.itemsContainer.setOrientation(0);
      this.itemsParams = new LinearLayout.LayoutParams(-1, -1);
      this.scrollParams = new RelativeLayout.LayoutParams(-2, -2);
      this.setHorizontalScrollBarEnabled(false);
      this.setHorizontalFadingEdgeEnabled(true);
      this.setMeasureAllChildren(false);
   }

   /**
    * Scrolls by the amount measureOffsets reports. A negative left offset scrolls left by that
    * amount; otherwise a positive right offset scrolls right by it. Example: with arrows 40 px
    * wide and the view at screen x 20, the left offset is -20, giving smoothScrollBy(-20, 0). With
    * no arrows, the view at x 400, width 100 and frame right 480, the offsets are 400 and 20, so
    * the strip scrolls right by 20.
    */
   private void smoothScroll(View view) {
      int[] offsets = new int[2];
      this.measureOffsets(view, offsets);
      if(offsets[0] != 0 || offsets[1] <= 0) {
         if(offsets[0] < 0) {
            this.smoothScrollBy(offsets[0], 0);
         } else if(offsets[1] > 0) {
            this.smoothScrollBy(offsets[1], 0);
         }

      }
   }

   // Stores how far the view reaches past the left edge and the right edge of the visible frame, arrows included.
   private void measureOffsets(View view, int[] offsets) {
      // Uses screen coordinates, so both values depend on where the view is on screen, not on the
      // scroll position. Example: x 20, width 100, arrows 40, frame right 480 gives offsets -20
      // and 20+100+40-480 = -320.
      int[] viewCoords = new int[2];
      view.getLocationOnScreen(viewCoords);
      Rect displayFrame = new Rect();
      view.getWindowVisibleDisplayFrame(displayFrame);
      int leftArrowFallback = 0;
      int rightArrowFallback = 0;
      // Arrow widths are read only when the arrows were built under this same condition.
      if(this.scrollArrowsEnabled && KonyMain.sdkVersion > 3) {
         leftArrowFallback = this.leftArrow.getWidth();
         rightArrowFallback = this.rightArrow.getWidth();
      }

      offsets[0] = viewCoords[0] - leftArrowFallback;
      offsets[1] = viewCoords[0] + view.getWidth() + rightArrowFallback - displayFrame.right;
   }

   public void clear() {
      if(!this.laidOut) {
         if(this.scrollArrowsEnabled && KonyMain.sdkVersion > 3) {
            // Runs first because buildArrows adds rules to scrollParams and creates the arrow
            // views that are added to rootLayout below.
            this.buildArrows();
         }

         this.itemsContainer.setLayoutParams(this.itemsParams);
         this.addView(this.itemsContainer);
         // With false, every item except the selected one gets the unselected background.
         this.setScrollable(false);
         this.rootLayout.addView(this, this.scrollParams);
         if(this.scrollArrowsEnabled && KonyMain.sdkVersion > 3) {
            this.rootLayout.addView(this.leftArrow);
            this.rootLayout.addView(this.rightArrow);
         }

         // Initial arrow visibility comes from currentPage and the item count at this moment.
         this.updateArrowVisibility();
         this.laidOut = true;
      }
   }

   public void buildArrows() {

      // 15 is CENTER_VERTICAL; 1 and 0 are RIGHT_OF and LEFT_OF, which keep the strip between the
      // arrow ids.
      this.scrollParams.addRule(15);
      if(!this.arrowsOverlap) {
         this.scrollParams.addRule(1, LEFT_ARROW_ID);
         this.scrollParams.addRule(0, RIGHT_ARROW_ID);
      }
      RelativeLayout.LayoutParams leftArrowParams = new RelativeLayout.LayoutParams(-2, -2);
      // 9 pins the left arrow to the parent's left edge.
      leftArrowParams.addRule(9);
      leftArrowParams.addRule(15);
      this.leftArrow = new ImageView(this.getContext());
      this.leftArrow.setId(LEFT_ARROW_ID);
      this.leftArrow.setClickable(true);
      Drawable leftArrowDrawable = null;
      if(this.leftArrowImage != null) {
         // Uses the image set through setTitle, otherwise the bundled default.
         leftArrowDrawable = CellStyle.loadDrawable(this.leftArrowImage);
      } else {
         leftArrowDrawable = CellStyle.loadDrawable("ic_himagestrip_left.png");
      }

      this.leftArrow.setBackgroundDrawable(leftArrowDrawable);
      this.leftArrow.setLayoutParams(leftArrowParams);
      this.leftArrow.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            // Does nothing on page 0. Otherwise it moves back one item and scrolls so that item's
            // left edge is at the strip's start.
            if(getCurrentPage(DefaultCell.this) > 0) {
               setCurrentPage(DefaultCell.this, getCurrentPage(DefaultCell.this) - 1);
               View scrollTo = getItemsContainer(DefaultCell.this).getChildAt(getCurrentPage(DefaultCell.this));
               smoothScrollTo(scrollTo.getLeft(), 0);
               if(isScrollArrowsEnabled(DefaultCell.this) && KonyMain.sdkVersion > 3) {
                  refreshArrows(DefaultCell.this);
               }
            }
         }
      });
      RelativeLayout.LayoutParams rightArrowParams = new RelativeLayout.LayoutParams(-2, -2);
      rightArrowParams.addRule(15);
      // 11 pins the right arrow to the parent's right edge.
      rightArrowParams.addRule(11);
      this.rightArrow = new ImageView(this.getContext());
      this.rightArrow.setId(RIGHT_ARROW_ID);
      this.rightArrow.setClickable(true);
      Drawable rightArrowDrawable = null;
      if(this.rightArrowImage != null) {
         // Uses the image set through setHint, otherwise the bundled default.
         rightArrowDrawable = CellStyle.loadDrawable(this.rightArrowImage);
      } else {
         rightArrowDrawable = CellStyle.loadDrawable("ic_himagestrip_right.png");
      }

      this.rightArrow.setBackgroundDrawable(rightArrowDrawable);
      this.rightArrow.setLayoutParams(rightArrowParams);
      this.rightArrow.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            // Stops at the last index of items; with 5 items, pages run from 0 to 4.
            if(getCurrentPage(DefaultCell.this) < getItems(DefaultCell.this).size() - 1) {
               setCurrentPage(DefaultCell.this, getCurrentPage(DefaultCell.this) + 1);
               View scrollTo = getItemsContainer(DefaultCell.this).getChildAt(getCurrentPage(DefaultCell.this));
               smoothScrollTo(scrollTo.getLeft(), 0);
               if(isScrollArrowsEnabled(DefaultCell.this) && KonyMain.sdkVersion > 3) {
                  refreshArrows(DefaultCell.this);
               }
            }
         }

      });
   }

   public void setLabels(String image, String normalimage) {
      // The item's image comes from image, and its container is appended to the row.
      View idd = this.createItemView(image);
      this.itemsContainer.addView(idd);
   }

   private View createItemView(String id) {
      ImageCell imageCell = new ImageCell(this.getContext());

      imageCell.setImageUrl(id);
      if(this.itemSelectedImage != null) {
         imageCell.setPlaceholderImage(this.itemSelectedImage);
      }

      if(this.itemNormalImage != null) {
         imageCell.setFallbackImage(this.itemNormalImage);
      }

      imageCell.setPadding(this.padding[0], this.padding[1], this.padding[2], this.padding[3]);
      // Spacing goes only to items after the first; the count is checked before this item's
      // container is added.
      if(this.itemsContainer != null && this.itemsContainer.getChildCount() != 0 && this.spacing != null) {
         imageCell.setPaddingArray(this.spacing);
      }

      imageCell.setGravity(this.gravity);
      imageCell.attachToContainer();
      // Once replaced by -2 the fields stay nonzero, so later items keep WRAP_CONTENT unless
      // setMargin or setPadding3 runs again.
      if(this.itemHeight == 0) {
         this.itemHeight = -2;
      }

      if(this.itemWidth == 0) {
         this.itemWidth = -2;
      }

      imageCell.setLayoutParams(new LinearLayout.LayoutParams(this.itemWidth, this.itemHeight));
      imageCell.setFocusable(true);
      imageCell.setMatchParentSize(true, true);
      imageCell.setAdjustViewBounds(true);
      this.items.add(imageCell);
      View containerView = imageCell.getContainer();
      containerView.setClickable(true);
      // The listener goes on the container, not the cell, which matches the getChildAt(0) lookup
      // in itemClickListenerPublic.
      containerView.setOnClickListener(this.itemClickListenerPublic);
      return containerView;
   }

   @Override
   public void onScrollChanged(int l, int t, int oldl, int oldt) {
      super.onScrollChanged(l, t, oldl, oldt);
      if(this.scrollArrowsEnabled && KonyMain.sdkVersion > 3 && this.itemsContainer.getChildCount() > 1) {
         View first = this.itemsContainer.getChildAt(0);
         View last = this.itemsContainer.getChildAt(this.itemsContainer.getChildCount() - 1);
         int[] offsets = new int[2];
         this.measureOffsets(first, offsets);
         this.leftArrow.setVisibility(offsets[0] == 0?4:View.VISIBLE);
         this.measureOffsets(last, offsets);
         this.rightArrow.setVisibility(offsets[1] == 0?4:View.VISIBLE);
      }

   }

   public View getContentView() {
      return this.rootLayout;
   }

   /**
    * The four values become this scroll view's margins inside rootLayout, in left, top, right,
    * bottom order; colors needs at least four entries.
    */
   public void setColors(int[] colors) {
      this.scrollParams.setMargins(colors[0], colors[1], colors[2], colors[3]);
   }

   /**
    * Changes itemsParams, the params that clear() assigns to itemsContainer.
    */
   public void setWeight(float weight) {
      this.itemsParams.width = 0;
      this.itemsParams.weight = weight;
   }

   public void setClickable2(boolean clickable) {}

   public void setVisibleFlag(boolean visible) {}

   /**
    * Container gravity changes at once; the stored value reaches only items created afterwards.
    */
   public void setGravity(int gravity) {
      this.itemsParams.gravity = gravity;
      this.gravity = gravity;
      this.itemsContainer.setGravity(gravity);
   }

   /**
    * Applies to this view now and to each item created later; meas needs four entries.
    */
   public void setSizes(int[] meas) {
      this.padding[0] = meas[0];
      this.padding[1] = meas[1];
      this.padding[2] = meas[2];
      this.padding[3] = meas[3];
      this.setPadding(this.padding[0], this.padding[1], this.padding[2], this.padding[3]);
   }

   public void setText(String text) {}

   public void insertItem(String image, int layoutRes) {
      if(image != null && this.items != null) {
         // Replaces the image of the existing item at position layoutRes. An index with no child
         // makes getChildAt return null, and the call chain fails.
         ImageCell imageCell = (ImageCell)((LinearLayout)this.itemsContainer.getChildAt(layoutRes)).getChildAt(0);
         imageCell.setImageUrl(image);
      }
   }

   public void addItem(String image, int layoutRes, String normalimage) {}

   public void setEnabledState(boolean trackVisibility) {
      // GONE also gives up the strip's space in the layout.
      this.itemsContainer.setVisibility(trackVisibility?View.VISIBLE:View.GONE);
   }

   public void setSelectedIndex(int selectedIndex) {
      this.itemsContainer.setVisibility(selectedIndex);
   }

   public void addAdapter(CellStyle adapter) {
      // Style whose drawable setItemSelected gives the selected item.
      this.selectedBackground = adapter;
   }

   public void setAdapter2(CellStyle adapter) {
      // Style whose drawable setItemSelected gives unselected items.
      this.unselectedBackground = adapter;
   }

   /**
    * Ignores out-of-range indices. Unlike a tap, it does not call the click listener or
    * EdgeListener and leaves currentPage unchanged.
    */
   public void selectItem(int index) {
      if(index >= 0 && index < this.items.size()) {
         this.setItemSelected(this.selectedIndex, false);
         this.setItemSelected(index, true);
         this.selectedIndex = index;
         View child = this.itemsContainer.getChildAt(this.selectedIndex);
         this.smoothScroll(child);
      }
   }

   public void setOnItemClickListener2(OnClickListener onItemClickListener) {
      this.itemClickListener = onItemClickListener;
   }

   public void setScrollable(boolean isScrollable) {
      int selectedIndex = this.selectedIndex;
      int count = this.items.size();
      // With false, every item except the selected one gets the unselected background; with true,
      // only the selected item is redrawn, and only if one exists.
      if(!isScrollable) {
         for(int i = 0; i < count; ++i) {
            if(i != selectedIndex) {
               this.setItemSelected(i, false);
            }
         }
      }

      if(isScrollable && selectedIndex != -1) {
         this.setItemSelected(this.selectedIndex, true);
      }
   }

   public void setElevation(int elevation) {}

   public void setDecoration(PropertyCallback eventhandler) {}

   public void show() {
      // Releases every ImageCell and empties items. Afterwards selectItem and setItemSelected
      // ignore every index, because the size is 0.
      for(ImageCell item : this.items) {
         item.release();
      }

      this.items.clear();
   }

   public void setLayoutRes(int layoutRes) {
      // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside the list;
      // after removal, later items shift down by one.
      if(this.items.elementAt(layoutRes) != null) {
         ((ImageCell)this.items.elementAt(layoutRes)).release();
      }

      this.items.removeElementAt(layoutRes);
   }

   /**
    * A missing style yields a null background, which clears the item's previous one; each call
    * builds a new drawable.
    */
   private void setItemSelected(int index, boolean selected) {
      if(index >= 0 && index < this.items.size()) {
         View toSelect = this.itemsContainer.getChildAt(index);
         if(toSelect == null) {
            return;
         }

         Drawable background = null;
         if(selected) {
            if(this.selectedBackground != null) {
               background = this.selectedBackground.createBackgroundDrawable();
            }
         } else if(this.unselectedBackground != null) {
            background = this.unselectedBackground.createBackgroundDrawable();
         }

         toSelect.setBackgroundDrawable(background);
      }
   }

   public void hide() {
      // Drops the arrow images, then releases the items through show().
      if(this.leftArrow != null) {
         this.leftArrow.setBackgroundDrawable((Drawable)null);
      }

      if(this.rightArrow != null) {
         this.rightArrow.setBackgroundDrawable((Drawable)null);
      }

      this.show();
   }

   public int getSelectedIndex() {
      return this.selectedIndex;
   }

   public void setMargin(int margin) {
      // Converts dp to pixels, rounding to nearest; 33 at density 1.5 gives 49.5 + 0.5, so 50. It
      // sets the height of items created later.
      this.itemHeight = (int)((float)margin * this.getContext().getResources().getDisplayMetrics().density + 0.5F);
   }

   public void setPadding3(int padding) {
      // Same dp-to-pixel rounding, applied to the width of items created later.
      this.itemWidth = (int)((float)padding * this.getContext().getResources().getDisplayMetrics().density + 0.5F);
   }

   public void setTitle3(String title) {
      this.itemNormalImage = title;
   }

   public void setSubtitle(String subtitle) {
      this.itemSelectedImage = subtitle;
   }

   public void setModel(EdgeListener edgelistener) {
      this.edgeListener = edgelistener;
   }

   public void setFocusable2(boolean focusable) {
      // Turns on the EdgeListener call sent when the first item is tapped.
      this.notifyAtStart = focusable;
   }

   public void setNotifyAtEnd(boolean notify) {
      this.notifyAtEnd = notify;
   }

   public void setMaxRotation(int maxrotation) {}

   public void refresh() {}

   public void setContentDescription(String description) {}

   public void collapse() {}

   public void setScrollArrowsEnabled(boolean enabled) {
      this.scrollArrowsEnabled = enabled;
   }

   public void setHint(String hint) {
      this.rightArrowImage = hint;
   }

   public void setTitle(String title) {
      this.leftArrowImage = title;
   }

   public void setZDepth(int elevation) {}

   public void setHorizontalScrollEnabled(boolean enabled) {
      this.setHorizontalScrollBarEnabled(enabled);
   }

   public void setWidth(int coloreffectsref) {}

   public void setHint2(String hint) {}

   public void setHeight(int coloreffectsref) {}

   private void updateArrowVisibility() {
      if(this.leftArrow != null && this.rightArrow != null) {
         // With two or more items both arrows show, then one end is hidden. With 3 items, page 2
         // hides the right arrow and page 0 hides the left. With 0 or 1 items both stay hidden.
         if(this.items.size() > 1) {
            this.leftArrow.setVisibility(View.VISIBLE);
            this.rightArrow.setVisibility(View.VISIBLE);
            if(this.currentPage == this.items.size() - 1) {
               this.rightArrow.setVisibility(View.INVISIBLE);
            } else if(this.currentPage == 0) {
               this.leftArrow.setVisibility(View.INVISIBLE);
            }
         } else {
            this.leftArrow.setVisibility(View.INVISIBLE);
            this.rightArrow.setVisibility(View.INVISIBLE);
         }

      }
   }

   /**
    * Sets only the first slot; when the array is created here, the other three are 0.
    */
   public void setSpacing(int top) {
      if(this.spacing != null) {
         this.spacing[0] = top;
      } else {
         this.spacing = new int[]{top, 0, 0, 0};
      }

   }

   public void reset() {
      // requestFocus can take focus in touch mode only while the view is focusable in touch mode,
      // so the flag is on just for that call.
      this.setFocusableInTouchMode(true);
      this.requestFocus();
      this.setFocusableInTouchMode(false);
   }

   public static Vector getItems(DefaultCell cell) {
      // Returns the live list, so callers change this strip's items directly.
      return cell.items;
   }

   public static int peekSelectedIndex(DefaultCell cell) {
      return cell.selectedIndex;
   }

   public static void setItemSelectedFor(DefaultCell cell, int index, boolean selected) {
      cell.setItemSelected(index, selected);
   }

   public static int assignSelectedIndex(DefaultCell cell, int index) {
      return cell.selectedIndex = index;
   }

   public static void scrollToItem(DefaultCell cell, View v) {
      cell.smoothScroll(v);
   }

   public static OnClickListener getItemClickListener(DefaultCell cell) {
      return cell.itemClickListener;
   }

   public static EdgeListener getEdgeListener(DefaultCell cell) {
      return cell.edgeListener;
   }

   public static boolean isNotifyAtEnd(DefaultCell cell) {
      return cell.notifyAtEnd;
   }

   public static boolean isNotifyAtStart(DefaultCell cell) {
      return cell.notifyAtStart;
   }

   /**
    * Returns the page just stored.
    */
   public static int setCurrentPage(DefaultCell cell, int page) {
      return cell.currentPage = page;
   }

   public static boolean isScrollArrowsEnabled(DefaultCell cell) {
      return cell.scrollArrowsEnabled;
   }

   public static void refreshArrows(DefaultCell cell) {
      cell.updateArrowVisibility();
   }

   /**
    * Read by both arrow listeners before and after each step.
    */
   public static int getCurrentPage(DefaultCell cell) {
      return cell.currentPage;
   }

   public static LinearLayout getItemsContainer(DefaultCell cell) {
      return cell.itemsContainer;
   }
}
