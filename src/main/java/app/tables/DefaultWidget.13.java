package app.tables;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Iterator;
import java.util.Vector;
import tables.ManagedEntry;

// Segmented table widget backed by a RecyclerView: scroll state saving and restoring,
// row lookup and measurement, height setup and touch listener setup.
public class DefaultWidget extends LuaWidget implements WidgetBridge2, DrawableStates.SegmentListener {

  private int computeOffsetForPosition(int position) {
    int dy = 0;
    if(sections == null || sections.isEmpty())
      return dy;

    int itemCount = adapter.getItemCount();
    // The offset of a row is the sum of the heights of the rows above it, each with one divider;
    // for example three 40px rows with a 2px divider give 126.
    if(position < 0 && position >= itemCount) {
      return dy;
    }

    for(int i = 0; i < position; i++) {
      CellItem cell = state.getItemAt(i);
      // Rows without a cell or a style add no height, so the offset can be smaller than the
      // laid-out one.
      if(cell != null && cell.style != null) {
        dy += measureItemHeight(cell) + scrollHelper.getDividerSize();
      }
    }
    return dy;
  }

  private int measureItemHeight(CellItem item) {
    int ret = 0;
    // When the flag is not set, the height is taken from the template's setting and resolved
    // against the list's measured height; otherwise the row is bound to its data and measured.
    if(isHiddenWidget(item.style) == false) {
      // height comes from the row template's own height setting
      Object value = item.style.getTable(LuaWidget.b042F042F042FЯ042FЯЯ);
      long size = FlexLayout.SizeHelper.toLongValue(value);
      ret = (int) FlexLayout.SizeHelper.resolveSpec(size, 805306368L, recyclerView.getMeasuredHeight());
    } else {
      PageItem gesture = (PageItem) item.style.bе0435е04350435еее(DefaultWidget.this);
      bindRowWidgets(null, ((LuaTable) item.data).map, gesture);
      View view = gesture.getWidget();
      // A FlexLayout must be made measurable and given the list's height before measureChildHeight
      // can size it.
      if(view instanceof FlexLayout) {
        ((FlexLayout) view).setMeasurable(true);
        ((FlexLayout) view).setFixedHeight(recyclerView.getMeasuredHeight());
      }
      ret = recyclerView.measureChildHeight(view);
    }
    return ret;
  }

  private boolean isHiddenWidget(LuaWidget widget) {
    Object value = widget.getTable(keyLabel);
    if(value == LuaNil.nil)
      return false;
    // The entry's first value must be a Double or the cast throws; only a value of 1 counts as
    // set.
    Object visibility = CommonUtil.coerceValue(value, 1);
    return visibility != null && 1 == ((Double) visibility).intValue();
  }

  /**
   * Returns {row index, top of that row} for the first row whose bottom reaches the offset, or
   * null for a negative offset, no sections, or an offset past the last row.
   */
  private int[] findItemAtOffset(int offset) {

    if(sections == null || sections.isEmpty())
      return null;

    if(offset < 0)
      return null;

    int totalItemHeight = 0;
    int itemCount = adapter.getItemCount();
    for(int i = 0; i < itemCount; i++) {
        CellItem cell = state.getItemAt(i);
        if(cell != null && cell.style != null) {
          int height = measureItemHeight(cell) + scrollHelper.getDividerSize();
          // With `<=`, an offset exactly on a boundary maps to the upper row; with 50px rows and
          // no divider, 50 gives {0, 0} and 51 gives {1, 50}.
          if(offset <= totalItemHeight + height) {
            return new int[]{
                i, totalItemHeight
            };
          }
          totalItemHeight += height;
        }

    }

    return null;
  }

  private void restoreScrollState(final LuaTable table) {
    if(b042F042FЯ042FЯ042F042F != b042FЯЯ042FЯ042F042F) {
      if(recyclerView != null) {
        long yValue = FlexLayout.SizeHelper.toLongValue(table.getTable("y"));
        int scrollY = (int) FlexLayout.SizeHelper.resolveSpec(yValue, 268435456L, recyclerView.getMeasuredHeight());
        final int[] target = findItemAtOffset(scrollY);
        if(target == null || target.length < 2)
          return;

        // This is zero or negative and moves the row's top above the viewport; a row top of 100
        // and a y of 130 give -30.
        final int offsetInRow = target[1] - scrollY;
        Runnable scrollToRowRunnable = new Runnable() {
          @Override
          public void run() {
            // The state is checked again here because it can change between posting and running.
            if(b042F042FЯ042FЯ042F042F == LuaWidget.bЯ042FЯ042FЯ042F042F) {
              ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(target[0], offsetInRow);
            }
          }
        };

        recyclerView.post(scrollToRowRunnable);
      }
    }
  }

  private SegmentAdapter adapter = null;
  private RecyclerView.LayoutManager layoutManager = null;
  private DividerItemDecoration scrollHelper = null;
  private DrawableStates recyclerView;
  private SectionModel state;
  private boolean pendingRefresh;
  private ItemTouchHelper itemTouchHelper = null;
  private ItemMoveListener swipeCallback;

  private Object animationToken = null;
  private boolean needsRebind = false;
  private boolean hasPendingScroll = false;
  private boolean autoScroll = false;
  private boolean animationsEnabled = false;

  private Vector<CellItem> headerItems;
  private Vector<CellItem> footerItems;
  public static String keyLabel;
  private Vector<ChartModel> sections = new Vector<ChartModel>(1);
  private RowAnimator itemAnimator = null;
  private Object pendingPayload = null;
  private static String rowIndexKey;
  public Function scrollOffsetFunction = new ScrollOffsetFunction();

  private LuaTable buildScrollState() {
    if(b042F042FЯ042FЯ042F042F != b042FЯЯ042FЯ042F042F) {
      if(recyclerView != null && layoutManager != null) {
        LuaTable ret = null;
        // y is the offset of the first visible row plus how far its top sits above the list; x is
        // always 0.
        int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        // With no visible row this returns null.
        if(firstVisibleItemPosition != RecyclerView.NO_POSITION) {
          View view = ((LinearLayoutManager) layoutManager).getChildAt(0);
          int dy = 0;
          if(firstVisibleItemPosition > 0) {
            dy = computeOffsetForPosition(firstVisibleItemPosition);
            dy += Math.abs(view.getTop());
          } else {
            dy = Math.abs(view.getTop());
          }

          ret = new LuaTable(2, 0);
          ret.setTable("x", CommonUtil.pxToDp(0));
          ret.setTable("y", CommonUtil.pxToDp(dy));
          ret.setTable("rowPosition", toLuaTable());
        }
        return ret;
      }
    }
    return null;
  }

  @Override
  public void bЯ042FЯЯЯЯ042F042F() {
    super.bЯ042FЯЯЯЯ042F042F();
    if(b042F042FЯ042FЯ042F042F == bЯ042FЯ042FЯ042F042F) {
      if(layoutManager != null) {
        // The first visible row is read before refreshAdapter so the list returns to the same row
        // afterwards.
        int position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        refreshAdapter();
        final int offset = scrollHelper.getDividerSize();
        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
      }
    }
  }

  private void initItemAnimator() {
    if(b042F042FЯ042FЯ042F042F == b042FЯЯ042FЯ042F042F)
      return;

    if(KonyMain.b042104210421С04210421 >= 14) {
      if(itemAnimator == null) {
        itemAnimator = new RowAnimator(DefaultWidget.this, recyclerView, state);
        recyclerView.setItemAnimator(itemAnimator);
      }
    }
    itemAnimator.setCallback(pendingPayload);
  }

  private void refreshPendingState(RowHolderHost.RowHolder viewholder, CellItem cell) {
    // The animator is set up when a payload is pending, when both arguments are null, or when the
    // row holds actions, events or selected data.
    if(pendingPayload != null || ((viewholder == null && cell == null) || (cell != null && viewholder != null && viewholder.widget instanceof ItemLayout && (cell.actions != null || cell.events != null)) || (viewholder != null && state.selectedData != null)))
      initItemAnimator();
  }


  public void postSegmentEvent(int item, int id, boolean hasTransition) {
    Message msg = Message.obtain();

    // set the callback function
    msg.what = 1;
    msg.obj = scrollOffsetFunction;

    // save the arguments
    Bundle data = new Bundle(4);
    // The handler reads the arguments by the keys key0 to key3 in this order.
    data.putSerializable("key" + 0, DefaultWidget.this);
    data.putSerializable("key" + 1, item);
    data.putSerializable("key" + 2, id);
    data.putSerializable("key" + 3, hasTransition);

    data.putSerializable("DropMultipleTaps", true);
    msg.setData(data);

    KonyMain.b042F042F042FЯ042FЯЯЯ().sendMessage(msg);
  }

  public static String getWidgetName() {
    return rowIndexKey;
  }

  public TouchListener listener;

  @Override
  public void bее0435ееее0435() {
    attachViewTouchListener();
    attachRecyclerTouchListener();
  }

  private void attachViewTouchListener() {
    if(bЯ042FЯЯ042F042F042F != null)
      return;

    class ViewTouchListener implements View.OnTouchListener {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // pass the touch on to the widget without consuming it
        DefaultWidget.this.bЬ042C042CЬ042C042CЬ042C(event);
        // Returning false leaves the touch to the view's own handling.
        return false;
      }

    }

    bЯ042FЯЯ042F042F042F = new ViewTouchListener();

    getWidget().setOnTouchListener(bЯ042FЯЯ042F042F042F);
  }

  private void attachRecyclerTouchListener() {
    if(listener == null) {

      class RecyclerTouchListener implements TouchListener {

        @Override
        public void onTouch(MotionEvent event) {
          // pass the list's touch on to the widget
          DefaultWidget.this.bЬ042C042CЬ042C042CЬ042C(event);
        }

      }

      listener = new RecyclerTouchListener();

      recyclerView.setTouchListener(listener);
    }
  }

  @Override
  public void cleanup() {
    // The assignment at the end makes any later call return here, so cleanup runs only once.
    if(b042F042FЯ042FЯ042F042F == b042FЯЯ042FЯ042F042F)
      return;

    super.cleanup();
    if(recyclerView != null) {
      recyclerView.reset();
      listener = null;
      recyclerView = null;
      itemAnimator = null;
      swipeCallback = null;
      itemTouchHelper = null;
    }

    if(headerItems != null) {
      Iterator<CellItem> iter = headerItems.iterator();
      while(iter.hasNext()) {
        CellItem item = iter.next();
        if(item.style != null) {
          // Header and footer styles are cleaned before their vectors are cleared and dropped.
          item.style.cleanup();
        }
      }
      headerItems.clear();
      headerItems = null;
    }

    if(footerItems != null) {
      Iterator<CellItem> iter = footerItems.iterator();
      while(iter.hasNext()) {
        CellItem item = iter.next();
        if(item.style != null) {
          item.style.cleanup();
        }
      }
      footerItems.clear();
      footerItems = null;
    }

    refreshSegments();
    b042F042FЯ042FЯ042F042F = b042FЯЯ042FЯ042F042F;
  }

  @Override
  public String toString() {
    return "SegmentedUI2: " + super.getTable(b04180418И0418И04180418);
  }

  private void setItemProperty(int sectionIndex, int itemIndex, LuaTable table, int choice) {

    RowHolderHost.RowHolder holder = findRow(sectionIndex, itemIndex);
    if(holder == null)
      return;

    // Only choices 0, 1 and 2 change the row; any other value, or a row that is not found, leaves
    // nothing changed.
    if(choice == 0x00) {
      holder.rowKind = 0;
      holder.headerTable = table;
    } else if(choice == 0x01) {
      holder.rowKind = 1;
      holder.footerTable = table;
    } else if(choice == 0x02) {
      holder.rowKind = 2;
      holder.extraTable = table;
    }
  }

  public boolean isPendingRefresh() {
    return pendingRefresh;
  }

  public boolean hasCustomHeight() {
    return b042C042C042CЬ042CЬЬ != -1;
  }

  @Override
  public void b0435ее043504350435ее() {
    if(b042CЬ042C042C042C042CЬ042C()) {
      return;
    }

    switch(bЬ042C042CЬ042CЬЬ) {
      case 0x01:
        if (b042C042C042CЬ042CЬЬ >= 0) {
          int rowHeight = 0;
          // The height is a percentage; for example 25 of an 800px reference gives 200.
          if (bЬЬЬ042C042CЬЬ != -1)
            rowHeight = (int) (((float) bЬЬЬ042C042CЬЬ * b042C042C042CЬ042CЬЬ) / 100);
          else
            rowHeight = (int) (((float) KonyMain.getActContext().bЯЯЯЯ042FЯЯЯ() * b042C042C042CЬ042CЬЬ) / 100);

          recyclerView.setLayoutHeight(rowHeight);
        } else if(b042C042C042CЬ042CЬЬ < 0 && isPendingRefresh() && !hasCustomHeight()) {
          recyclerView.setLayoutHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
          recyclerView.setLayoutHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        break;
      case 0x02:
        if(b042C042C042CЬ042CЬЬ >= 0) {
          int rowHeight = 0;
          int parentWidth = KonyMain.getActContext().b042FЯЯЯ042FЯЯЯ();
          // Inside a BoxWidget the width is scaled by its ratio; 1080 at 0.5 gives 540, so 20
          // gives 108.
          if(b042CЬЬЬЬЬЬ instanceof ManagedEntry)
            parentWidth = (int) (((ManagedEntry) b042CЬЬЬЬЬЬ).getPercentWidthBase() * parentWidth);
          rowHeight = (int) (((float) parentWidth * b042C042C042CЬ042CЬЬ) / 100);
          recyclerView.setLayoutHeight(rowHeight);
        } else if(b042C042C042CЬ042CЬЬ < 0 && isPendingRefresh()) {
          recyclerView.setLayoutHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
          recyclerView.setLayoutHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        break;
    }
  }

  @Override
  public boolean canPropagateChildrenToParent() {
    return false;
  }

  public void onStatusChanged(String key) {
    Object value = super.getTable(key);
    if(value != LuaNil.nil) {

      try {
        // Any exception, including a failed cast when the value is not a Function, ends the call
        // without posting.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = (Function) value;
        Bundle data = new Bundle(1);
        data.putSerializable("key" + 0, DefaultWidget.this);
        data.putSerializable("hideProgress", true);
        msg.setData(data);
        KonyMain.b042F042F042FЯ042FЯЯЯ().sendMessage(msg);
      } catch(Exception e) {
      }
    }
  }
}
