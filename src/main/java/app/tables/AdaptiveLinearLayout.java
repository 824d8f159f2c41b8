/*
 * Hosts child views in a LinearLayout. It builds its background from normal and focus cell styles,
 * or from an external provider, and sizes child cells to its own height once the UI thread is
 * idle. Gesture and scale detectors are registered per touch flag. Touch events are fed to them
 * while the layout is intercepting and while it is handling events itself. The container's own
 * LayoutParams are built up by the setters in containerParams, installed once by applyLayoutOnce,
 * and re-applied by applyLayoutParams. The remaining members hold context menu items,
 * accessibility settings and the percentage-spacing helper, and many list-style setters are
 * accepted but ignored.
 */
package app.tables;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

import java.util.Vector;

/**
 * LinearLayout container that can size its items to fit the layout's height
 */
public class AdaptiveLinearLayout extends LinearLayout implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {

  public static int HORIZONTAL = LinearLayout.HORIZONTAL;
  public static int VERTICAL = LinearLayout.VERTICAL;
  public static int GRAVITY_LEFT = Gravity.LEFT;
  public static int GRAVITY_RIGHT = Gravity.RIGHT;
  public static int DEFAULT_GRAVITY = Gravity.CENTER;

  /**
   * Each composite pairs one vertical bit with one horizontal bit, so a single value sets both
   * axes when passed to applyGravity or setContainerGravity.
   */
  public static final int GRAVITY_TOP_LEFT = Gravity.TOP | Gravity.LEFT;
  public static final int GRAVITY_TOP_CENTER = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
  public static final int GRAVITY_TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;
  public static final int GRAVITY_CENTER_LEFT = Gravity.CENTER_VERTICAL | Gravity.LEFT;
  public static final int GRAVITY_CENTER = Gravity.CENTER;
  public static final int GRAVITY_CENTER_RIGHT = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
  public static final int GRAVITY_BOTTOM_LEFT = Gravity.BOTTOM | Gravity.LEFT;
  public static final int GRAVITY_BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
  public static final int GRAVITY_BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;

  public int initialGravity = 0;
  /**
   * LayoutParams that this container asks of its own parent. The margin, weight, width, height and
   * gravity setters only change this object until applyLayoutOnce installs it.
   */
  private LayoutParams containerParams = null;

  /**
   * When set, its drawable takes priority over both style drawables in updateBackground.
   */
  private BackgroundProvider listener;
  private CellStyle normalStyle = null;
  private CellStyle focusStyle = null;
  private Drawable normalDrawable;
  private Drawable focusDrawable;
  /**
   * Padding from setPaddingValues. It stays null until that is called, and updateBackground
   * applies padding only when it is non-null.
   */
  private Rect padding = null;
  /**
   * Pending download of the normal style's URL background image. The callback compares against
   * this field to drop results from downloads that have been replaced.
   */
  private ImageDownloadTask imageLoader;
  private GestureDetector gestureDetector;
  /**
   * Outer key is the touch flag given at registration, inner key is a sequence number within that
   * flag, so several detectors can share one flag.
   */
  private SparseArray<SparseArray<GestureDetector>> gestureDetectors = new SparseArray<>();
  private SparseArray<SparseArray<ScaleGestureDetector>> scaleGestureDetectors = new SparseArray<>();

  /**
   * Position of the previous touch event seen while intercepting. Each move is measured against
   * it, not against the initial down.
   */
  private float lastTouchY, lastTouchX;
  private int touchSlop;

  public String label;
  /**
   * Plain holder; nothing in this class reads label itself.
   */
  public void setLabel(String label) {
    this.label = label;
  }
  public String getLabel(){
    return label;
  }

  /**
   * Turns baseline alignment off so children line up by gravity alone. The default container
   * params fill the parent's width and wrap the height, and the touch slop is read from the device
   * configuration for the intercept test.
   */
  public AdaptiveLinearLayout(Context context) {
    super(context);
    super.setBaselineAligned(false);
    containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    applyGravity(GRAVITY_LEFT);
    setDrawingCacheEnabled(false);

    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
  }
  
  /**
   * Registered from onSizeChanged for horizontal layouts, so it runs after the size is known and
   * the thread has no queued messages. Returning false unregisters it, so each registration sizes
   * the children once.
   */
  public MessageQueue.IdleHandler layoutIdleHandler = new MessageQueue.IdleHandler() {
    
    @Override
    public boolean queueIdle() {
      int newHeight = AdaptiveLinearLayout.this.getMeasuredHeight();
      
      // Before the first measure the height is 0. The handler then does nothing and is dropped
      // until the next size change re-registers it.
      if (newHeight <= 0) {
        return false;
      }
      
      // Content height excluding vertical padding, e.g. measured 100 with top padding 8 and bottom
      // padding 4 gives 88 for every child.
      int height = newHeight  - AdaptiveLinearLayout.this.getPaddingTop() - AdaptiveLinearLayout.this.getPaddingBottom();
      for (int i = 0; i < AdaptiveLinearLayout.this.getChildCount(); i++) {
        View view = AdaptiveLinearLayout.this.getChildAt(i);
        int h = height;
        if (view instanceof ItemSizeable) {
          ((ItemSizeable) view).setItemSize(h);
        }
        // A child that is itself a LinearLayout is treated as a wrapper, and only its first child
        // is checked against the known cell types to receive the minimum height.
        if (view instanceof LinearLayout) {
          LinearLayout childContainer = (LinearLayout) view;
          view = childContainer.getChildAt(0);
          if (view instanceof ImageCell) {
            ((ImageCell) view).updateMinimumHeight(h);
          } else if (view instanceof KonyButton) {
            ((KonyButton) view).applyMinHeight(h);
          } else if (view instanceof StyledLabel) {
            ((StyledLabel) view).setContainerMinHeight(h);
          } else if (view instanceof RichTextView) {
            ((RichTextView) view).applyMinHeight(h);
          } else if (view instanceof ComboBox) {
            ((ComboBox) view).adjustHeight(h);
          }
        }
      }
      return false;
    }
  };

  /**
   * Posted by setChildWidth and setChildHeight so the layout pass is requested from the message
   * loop after the current changes, not during the call.
   */
  public Runnable requestLayoutRunnable = new Runnable() {
    
    @Override
    public void run() {
      AdaptiveLinearLayout.this.requestLayout();
    }
  };

  /**
   * Set by applyLayoutOnce so containerParams is installed at most once.
   */
  public boolean layoutApplied = false;

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Sizes are read before any dispatch, and the loops below use them as bounds.
    int gestureDetectorsSize = gestureDetectors.size();
    int scaleGestureDetectorsSize = scaleGestureDetectors.size();
    boolean result = super.onInterceptTouchEvent(ev);
    if (gestureDetectorsSize > 0) {
      float curY = ev.getY();
      float curX = ev.getX();
      switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        // Detectors see the down here because, once this layout intercepts, later events reach
        // them through onTouchEvent; without the down they could not recognise the gesture.
        case MotionEvent.ACTION_POINTER_DOWN:
          lastTouchY = curY;
          lastTouchX = curX;
          if (gestureDetectorsSize > 0 || scaleGestureDetectorsSize > 0) {
            for (int i = 0; i < gestureDetectorsSize; i++) {
              SparseArray<GestureDetector> array = gestureDetectors.valueAt(i);
              for (int j = 0; j < array.size(); j++) {
                GestureDetector gestureDetector = array.valueAt(j);
                gestureDetector.onTouchEvent(ev);
              }
            }
            for (int i = 0; i < scaleGestureDetectorsSize; i++) {
              SparseArray<ScaleGestureDetector> array = scaleGestureDetectors.valueAt(i);
              for (int j = 0; j < array.size(); j++) {
                ScaleGestureDetector scaleGestureDetector = array.valueAt(j);
                scaleGestureDetector.onTouchEvent(ev);
              }
            }
          }
          break;
        case MotionEvent.ACTION_MOVE:
          // Distance is from the previous event, so a drag must exceed the slop between two
          // consecutive events. With a slop of 16, a move of 20 px on either axis intercepts,
          // while slow moves of 5 px each never do.
          int dCurY = (int) Math.abs(curY - lastTouchY);
          int dCurX = (int) Math.abs(curX - lastTouchX);
          lastTouchY = curY;
          lastTouchX = curX;
          if (dCurY > touchSlop || dCurX > touchSlop) {
            //Disallow Parent to intercept touch only when scrolling
             getParent().requestDisallowInterceptTouchEvent(true);
            result = true;
          }
          break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
          // A copy is used so the original event, still owned by the dispatcher, keeps its real
          // action for the children. Detectors get a cancel, which ends any gesture they had begun
          // from the intercepted down.
          MotionEvent cancelEvent = MotionEvent.obtain(ev);
          cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
          if (gestureDetectorsSize > 0 || scaleGestureDetectorsSize > 0) {
            for (int i = 0; i < gestureDetectorsSize; i++) {
              SparseArray<GestureDetector> array = gestureDetectors.valueAt(i);
              for (int j = 0; j < array.size(); j++) {
                GestureDetector gestureDetector = array.valueAt(j);
                gestureDetector.onTouchEvent(cancelEvent);
              }
            }
            for (int i = 0; i < scaleGestureDetectorsSize; i++) {
              SparseArray<ScaleGestureDetector> array = scaleGestureDetectors.valueAt(i);
              for (int j = 0; j < array.size(); j++) {
                ScaleGestureDetector scaleGestureDetector = array.valueAt(j);
                scaleGestureDetector.onTouchEvent(cancelEvent);
              }
            }
          }
          break;
        default:
          break;
      }
    }
    return result;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // With no detectors registered this behaves exactly like LinearLayout.
    if (gestureDetectors.size() <= 0 && scaleGestureDetectors.size() <= 0) {
      return super.onTouchEvent(event);
    } else {
      // Every detector is fed every event, even after one has already reported handling it, so all
      // of them track the same stream.
      boolean captureScroll = false;
      for (int i = 0; i < gestureDetectors.size(); i++) {
        SparseArray<GestureDetector> array = gestureDetectors.valueAt(i);
        for (int j = 0; j < array.size(); j++) {
          GestureDetector gestureDetector = array.valueAt(j);
          if (gestureDetector.onTouchEvent(event))
            captureScroll = true;
        }
      }
      for (int i = 0; i < scaleGestureDetectors.size(); i++) {
        SparseArray<ScaleGestureDetector> array = scaleGestureDetectors.valueAt(i);
        for (int j = 0; j < array.size(); j++) {
          ScaleGestureDetector scaleGestureDetector = array.valueAt(j);
          if (scaleGestureDetector.onTouchEvent(event))
            captureScroll = true;
        }
      }

      // When a detector consumed the lift, the event is rewritten to a cancel and passed to the
      // default handling, so the layout's own press state is cleared without a click. Other
      // consumed events skip the default handling.
      if (captureScroll) {
        switch (event.getActionMasked()) {
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_POINTER_UP:
            event.setAction(MotionEvent.ACTION_CANCEL);
            captureScroll = false;
            break;
          default:
            break;
        }
      }

      if (!captureScroll)
        super.onTouchEvent(event);
      // Returning true keeps the rest of the gesture coming to this view whenever detectors are
      // registered.
      return true;
    }
  }
  
  /**
   * Set the gesture detector
   * @param detector gesture detector
   */
  public void setGestureDetector(GestureDetector detector) {
    gestureDetector = detector;
  }

  public void setNormalStyle(CellStyle normalStyle) {
    // Any download started for the previous style is cancelled first, so its late result cannot
    // overwrite the new background.
    this.normalStyle = normalStyle;
    if (imageLoader != null) {
      imageLoader.cancel(true);
      imageLoader = null;
    }
    if (this.normalStyle != null) {
      normalDrawable = normalStyle.createBackgroundDrawable();
      // With no local drawable, the background image is fetched asynchronously. The callback
      // stores the result and rebuilds the background, unless a later style change replaced it.
      if (normalDrawable == null && normalStyle.isUrlImage()) {
        final ImageDownloadTask task = new ImageDownloadTask(normalStyle.getBackgroundImageName());
        imageLoader = task;
        imageLoader.setCallback(new LabelSink() {

          @Override
          public void setLabel(String str) {
          }

          @Override
          public void setImageWithLabel(String str, Drawable drawable) {
            if (imageLoader != task) {
              return;
            }
            normalDrawable = drawable;
            updateBackground();
          }

          @Override
          public void setHint(String str) {
          }
        });
        imageLoader.execute();
      } else if (normalDrawable instanceof SkinDrawable) {
        ((SkinDrawable) normalDrawable).setUsePadding(true);
      }
    } else {
      // Clearing the style clears the drawable too; the view's background only changes on the next
      // updateBackground.
      normalDrawable = null;
    }
  }

  /**
   * A non-null style makes the container focusable so the focused state can select the focus
   * drawable. Passing null leaves focusability as it was.
   */
  public void setFocusStyle(CellStyle focusStyle) {
    this.focusStyle = focusStyle;
    if (this.focusStyle != null) {
      focusDrawable = focusStyle.createBackgroundDrawable();
      if (focusDrawable instanceof SkinDrawable) {
        ((SkinDrawable) focusDrawable).setUsePadding(true);
      }
      setFocusable(true);
    } else {
      focusDrawable = null;
    }
  }

  public CellStyle getNormalStyle() {
    return normalStyle;
  }

  public CellStyle getFocusStyle() {
    return focusStyle;
  }

  /**
   * Background priority is the provider's drawable, then a state list of focus and normal
   * drawables, then the normal drawable alone. Padding is applied according to which of these is
   * used.
   */
  public void updateBackground() {
    Drawable bgDrawable = null;
    if (listener != null) {
      bgDrawable = listener.createDrawable();
    }
    if (bgDrawable != null) {
      setBackgroundDrawable(bgDrawable);
      if (padding != null) {
        setPadding(padding.left, padding.top, padding.right, padding.bottom);
      }
    } else {
      // Skin drawables get the configured padding as an offset, so the padding they report already
      // accounts for it.
      if (padding != null && focusDrawable instanceof SkinDrawable) {
        ((SkinDrawable) focusDrawable).setPaddingOffset(padding);
      }
      if (padding != null && normalDrawable instanceof SkinDrawable) {
        ((SkinDrawable) normalDrawable).setPaddingOffset(padding);
      }
      if (focusDrawable != null) {
        // A StateListDrawable uses the first state set that matches, so focused and pressed are
        // added before the plain enabled entry; reversed, an enabled view would always show the
        // normal drawable.
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(FOCUSED_STATE_SET, focusDrawable);
        stateDrawable.addState(PRESSED_ENABLED_STATE_SET, focusDrawable);
        stateDrawable.addState(ENABLED_STATE_SET, normalDrawable);
        setBackgroundDrawable(stateDrawable);
      } else {
        setBackgroundDrawable(normalDrawable);
        if (padding != null) {
          // A skin drawable's reported padding, which already includes the offset set above,
          // replaces the raw values, e.g. so a nine-patch inset and the configured padding
          // combine.
          if (normalDrawable instanceof SkinDrawable) {
            Rect outPadding = new Rect();
            ((SkinDrawable)normalDrawable).getPadding(outPadding);
            setPadding(outPadding.left, outPadding.top, outPadding.right, outPadding.bottom);
          } else
            setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
      }
    }
  }

  public void setDuplicateParentState(boolean duplicateParentState) {
    setDuplicateParentStateEnabled(duplicateParentState);
  }
  /**************************
   * Layout and alignment
   **************************/
  @Override
  public void setOrientation(int orientation) {
    // Any value other than HORIZONTAL is treated as vertical, and vertical layouts also get top
    // gravity so children stack from the top.
    if (orientation == HORIZONTAL)
      super.setOrientation(orientation);
    else {
      super.setOrientation(VERTICAL);
      super.setGravity(Gravity.TOP);
    }
  }

  /**
   * Whether the container should match its parent's height
   * @param matchParentHeight whether to match parent height
   */
  public void setMatchParentHeight(boolean matchParentHeight) {
    // Takes effect only after containerParams is installed or re-applied.
    containerParams.height = matchParentHeight ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
  }

  public void applyGravity(int gravity) {
    super.setGravity(gravity);
  }

  public void removeChildView(View view) {
    super.removeView(view);
    notifyChildrenChanged();
  }

  public void addChildView(View view) {
    // A view with a parent cannot be added to another group, so every add method first removes the
    // child from its current parent.
    detachFromParent(view);
    super.addView(view);
    notifyChildrenChanged();
  }

  public void addChildViewAt(View view, int index) {
    detachFromParent(view);
    // Out-of-range indexes append instead of throwing, e.g. with 3 children index 7 becomes 3.
    if (index > getChildCount())
      index = getChildCount();
    super.addView(view, index);
    notifyChildrenChanged();
  }

  public void addChildViewSized(View view, int width, int height) {
    detachFromParent(view);
    super.addView(view, width, height);
    notifyChildrenChanged();
  }

  public void addChildViewWithLayout(View view, LayoutParams params) {
    detachFromParent(view);
    super.addView(view, params);
    notifyChildrenChanged();
  }

  /**
   * Called after each add and remove so the percentage spacer, when present, recomputes its weight
   * for the new children.
   */
  public void notifyChildrenChanged() {
    if (adhereHelper != null) {
      adhereHelper.updateSpacerWeight();
    }
  }

  public void setVisible(boolean visible) {
    super.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void setVisibilityValue(int visibility) {
    super.setVisibility(visibility);
  }

  public void setChildSpacing(int spacing) {
    // NO-OP
  }

  public void setContainerGravity(int gravity) {
    containerParams.gravity = gravity;
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (getOrientation() == HORIZONTAL) {
      // attach idle handler such that it is invoked when the UI thread is idle
      MessageQueue queue = null;
      if (Looper.myLooper() != null) {
        queue = Looper.myQueue();
      }
      if (queue != null) {
        queue.removeIdleHandler(layoutIdleHandler);
        queue.addIdleHandler(layoutIdleHandler);
      }
    }
  }

  public void setChildWeight(float weight) {
    // A zero width with a weight lets a horizontal parent share its free space by weight instead
    // of by measured width.
    containerParams.width = 0;
    containerParams.weight = weight;
  }

  public void setChildWidth(int width) {
    containerParams.width = width;

    post(requestLayoutRunnable);
    
  }

  public void setChildScale(float scale) {
    // NO-OP
  }

  /**
   * Re-applying the current params makes the new height take effect when containerParams is the
   * installed object. The posted runnable then requests layout from the message loop.
   */
  public void setChildHeight(int height) {
    containerParams.height = height;
    applyLayoutParams();

    post(requestLayoutRunnable);
    
  }

  /**
   * Update the background and re-apply the current layout params of this container
   */
  public void applyLayoutParams() {
    // Setting the params again, even the same object, makes the view request a new layout so
    // changes made to that object are picked up.
    updateBackground();
    ViewGroup.LayoutParams curParams = getLayoutParams();
    if (curParams != null) {
      super.setLayoutParams(curParams);
    }
  }

  /**
   * Later calls return at once. Further changes to containerParams must go through
   * applyLayoutParams.
   */
  public void applyLayoutOnce() {
    if (layoutApplied)
      return;
    updateBackground();
    super.setLayoutParams(containerParams);
    layoutApplied = true;
  }

  /**
   * Expects at least four values in the order left, top, right, bottom.
   */
  public void setMargins2(int[] margins) {
    int marginLeft = margins[0];
    int marginTop = margins[1];
    int marginRight = margins[2];
    int marginBottom = margins[3];
    containerParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
  }
  /**
   * Same order as setMargins2. Values are only stored here and reach the view in updateBackground.
   */
  public void setPaddingValues(int[] paddingValues) {
    padding = new Rect();
    padding.left = paddingValues[0];
    padding.top = paddingValues[1];
    padding.right = paddingValues[2];
    padding.bottom = paddingValues[3];
  }
  /***************************
   * Memory management
   ***************************/

  /**
   * Release background drawables and remove all child views
   */
  public void releaseResources() {
    // Only the normal drawable is handed to CellStyle for recycling; the focus drawable just loses
    // its callback.
    if (imageLoader != null)
      imageLoader.cancel(true);
    if (normalDrawable != null) {
      normalDrawable.setCallback(null);
      CellStyle.recycleDrawable(normalDrawable);
    }
    if (focusDrawable != null) {
      focusDrawable.setCallback(null);
    }
    setBackgroundDrawable(null);
    normalDrawable = null;
    focusDrawable = null;

    // The spacer helper is dropped only when percentage adherence is on.
    if (adherePercentage) {
      adhereHelper = null;
    }
    removeAllViews();
  }

  /***************************
   * Event handling
   ***************************/

  /**
   * @param interactive whether the container is interactive
   */
  public void setInteractive(boolean interactive) {
    this.interactive = interactive;
  }

  /**
   * @param pressable whether the container is pressable
   */
  public void setPressable(boolean pressable) {
    this.pressable = pressable;
  }

  /**
   * @return whether the container is interactive
   */
  public boolean isInteractive() {
    return interactive;
  }

  /**
   * @return whether the container is pressable
   */
  public boolean isPressable() {
    return pressable;
  }

  /**
   * @param stretchEnabled whether stretch is enabled
   */
  public void setStretchEnabled(boolean stretchEnabled) {
    this.stretchEnabled = stretchEnabled;
  }

  /**
   * @return whether stretch is enabled
   */
  public boolean isStretchEnabled() {
    return stretchEnabled;
  }

  private boolean interactive = false;
  private boolean pressable = false;
  private boolean stretchEnabled;

  /**
   * Set the menu items and context menu handling
   * @param menuItems list of context menu items
   */
  public void setMenuItems(Vector<MenuItem2> menuItems) {
    this.menuItems = menuItems;
    if (this.menuItems != null) {
      setOnCreateContextMenuListener(this);
    }
  }

  /**
   * Set the listener to handle the click of context menu items
   * @param menuClickListener the menu click callback
   */
  public void setMenuClickListener(ValueCallback2 menuClickListener) {
    this.menuClickListener = menuClickListener;
  }

  private Vector<MenuItem2> menuItems = null;
  private ValueCallback2 menuClickListener = null;

  /**
   * Context menu items carry the hash code of their menu id as item id, so a click is matched back
   * by comparing hash codes. The first match is reported and consumes the click.
   */
  @Override
  public boolean onMenuItemClick(MenuItem item) {
    if (menuClickListener == null || menuItems == null)
      return false;
    for (MenuItem2 menuItem : menuItems) {
      if (item.getItemId() == menuItem.getMenuId().hashCode()) {
        menuClickListener.onResult(menuItem);
        return true;
      }
    }
    return false;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    // Items are added only to an empty menu, so a menu that already holds entries is left
    // untouched. Disabled items are skipped.
    if (menuItems == null || menu.size() != 0)
      return;
    for (MenuItem2 menuItem : menuItems) {
      if (!menuItem.isEnabled())
        continue;
      menu.add(Menu.NONE, menuItem.getMenuId().hashCode(), Menu.NONE, menuItem.getTitle()).setOnMenuItemClickListener(this);
    }
  }

  /**
   * @return the native view
   */
  public View asView() {
    return this;
  }

  public void setItemSpacing(int spacing) {
    // NO-OP
  }

  public void setItemPadding(int padding) {
    // NO-OP
  }

  public void setFillViewport(boolean fillViewport) {
    // NO-OP
  }

  public void setScrollingCacheEnabled(boolean enabled) {
    //NO-OP
  }

  public void setSmoothScrollbar(boolean smoothScrollbar) {
    //NO-OP
  }

  public void setChildClipping(boolean clipChildren) {
    //NO-OP
  }

  public void setDividerHeight(int height) {
    //NO-OP
  }

  /**
   * Re-running both setters rebuilds the drawables from the stored styles, which also restarts any
   * URL image download, before the background is rebuilt.
   */
  public void reapplyStyles() {
    setNormalStyle(normalStyle);
    setFocusStyle(focusStyle);
    updateBackground();
  }

  //These methods are used to do disable/enabling of widgets
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // A disabled container consumes touches without delivering them to itself or its children.
    return (isEnabled()? super.dispatchTouchEvent(ev) : true);
  }

  @Override
   public boolean dispatchKeyEvent(KeyEvent event){
      // Same rule for key events: when disabled, they are swallowed.
      return (isEnabled()? super.dispatchKeyEvent(event) : true);
  }

  public void setDividerWidth(int width) {
    //NO-OP
  }

  public void setMinWidth(int minWidth) {
    // NO-OP
  }

  /**
   * Public flag; setAdherePercentage also decides whether the spacer helper exists.
   */
  public boolean adherePercentage;
  public boolean isAdherePercentage() { return this.adherePercentage; }
  public void setAdherePercentage(boolean adherePercentage) {
    this.adherePercentage = adherePercentage;
    boolean isStrict = false;
    // The strict setting is read from a global property. A missing or nil value counts as false,
    // and any other value is cast to Boolean.
    Object obj = FileLibrary2.getProperty("adherePercentageStrictly");
    if ((obj != null) && (obj != LuaNil.nil)) {
      isStrict = (Boolean)obj;
    }
    // The helper is created only when both the flag and the strict property are true. Passing
    // false does not remove an existing helper.
    if (this.adherePercentage && isStrict) {
      adhereHelper = new WeightSpacer(this);
    }
  }
  public float percent;
  public void setPercent(float percentage) { this.percent = percentage; }
  /** Whether the box's children are sized by their weights (its "percent" property). */
  public boolean percentEnabled = true;
  public void setPercentEnabled(boolean percentEnabled) { this.percentEnabled = percentEnabled; }
  public void setSensorCallback(SensorCallback2 callback) {
    //NO-OP
  }
  public void setFastScroll(boolean enabled) {
    //NO-OP
  }
  public void setHeaderDividers(boolean enabled) {
    //NO-OP
  }
  /**
   * The view to show when dataset is empty.
   * @return always null for this container
   */
  public View getEmptyView() {
    return null;
  }

  public void addGestureDetector(GestureDetector gestureDetector, int touchFlag) {
    // Keys after removals skip gaps, e.g. keys 0, 1, 2 minus key 1 leave 0 and 2, and the next
    // detector gets key 3.
    SparseArray<GestureDetector> detectorHelper = null;
    if (gestureDetectors.indexOfKey(touchFlag) < 0) {
      detectorHelper = new SparseArray<>();
    } else {
      detectorHelper = gestureDetectors.get(touchFlag);
    }
    // key after the highest one so an earlier removal cannot make this overwrite an entry
    int nextKey = detectorHelper.size() == 0 ? 0 : detectorHelper.keyAt(detectorHelper.size() - 1) + 1;
    detectorHelper.put(nextKey, gestureDetector);
    gestureDetectors.put(touchFlag, detectorHelper);
  }

  /**
   * Removes one registration of this detector under the flag, and removes the flag entirely once
   * its last detector is gone so the size checks in the touch methods see it as absent.
   */
  public void removeGestureDetector(GestureDetector gestureDetector, int touchFlag) {
    SparseArray<GestureDetector> detectorHelper = null;
    if (gestureDetectors.indexOfKey(touchFlag) < 0) {
      return;
    }
    detectorHelper = gestureDetectors.get(touchFlag);
    // Values are compared by reference, and only the first matching entry is removed when the same
    // detector was added twice.
    int index = detectorHelper.indexOfValue(gestureDetector);
    if (index >= 0) {
      detectorHelper.remove(detectorHelper.keyAt(index));
    }
    if (detectorHelper.size() == 0) {
      gestureDetectors.remove(touchFlag);
    }
  }

  /**
   * Mirrors addGestureDetector for scale detectors, including the same keying rule.
   */
  public void addScaleGestureDetector(ScaleGestureDetector scaleGestureDetector, int touchFlag) {
    SparseArray<ScaleGestureDetector> detectorHelper = null;
    if (scaleGestureDetectors.indexOfKey(touchFlag) < 0) {
      detectorHelper = new SparseArray<>();
    } else {
      detectorHelper = scaleGestureDetectors.get(touchFlag);
    }
    // key after the highest one so an earlier removal cannot make this overwrite an entry
    int nextKey = detectorHelper.size() == 0 ? 0 : detectorHelper.keyAt(detectorHelper.size() - 1) + 1;
    detectorHelper.put(nextKey, scaleGestureDetector);
    scaleGestureDetectors.put(touchFlag, detectorHelper);
  }

  /**
   * Mirrors removeGestureDetector for scale detectors.
   */
  public void removeScaleGestureDetector(ScaleGestureDetector scaleGestureDetector, int touchFlag) {
    SparseArray<ScaleGestureDetector> detectorHelper = null;
    if (scaleGestureDetectors.indexOfKey(touchFlag) < 0) {
      return;
    }
    detectorHelper = scaleGestureDetectors.get(touchFlag);
    int index = detectorHelper.indexOfValue(scaleGestureDetector);
    if (index >= 0) {
      detectorHelper.remove(detectorHelper.keyAt(index));
    }
    if (detectorHelper.size() == 0) {
      scaleGestureDetectors.remove(touchFlag);
    }
  }

  public int getScrollMode() {
    return 0;
  }

  public int getScrollOffset() {
    return 0;
  }

  public void setScrollPosition(int pos, int offset) {

  }

  public void onViewAttached(View view) {

  }

  /**
   * Works only above SDK 3. A description marks the view important for accessibility on SDK 16 and
   * up, and makes it focusable below 16. A null description marks it not important, or clears the
   * text and focusability on older versions.
   */
  public void setAccessibilityDescription(String description) {
     if(KonyMain.sdkVersion>3 ){
      if (description != null) {
        setContentDescription(description);
        if (KonyMain.sdkVersion >= 16) {
          // 1 = IMPORTANT_FOR_ACCESSIBILITY_YES
          setImportantForAccessibility(1);
        }
        ;
        if (KonyMain.sdkVersion < 16) {
          setFocusable(true);
        }
        ;
      } else {
        if (KonyMain.sdkVersion >= 16) {
          // 2 = IMPORTANT_FOR_ACCESSIBILITY_NO
          setImportantForAccessibility(2);
        } else {
          setContentDescription("");
        }
        ;
        if (KonyMain.sdkVersion < 16) {
          setFocusable(false);
        }
        ;
      }
    }

  }

  public void setFocusableCompat(boolean focusable) {
    //NO-OP
  }


  private void detachFromParent(View child) {
    ViewGroup oldParent = (ViewGroup) child.getParent();
    if (oldParent != null) {
      oldParent.removeView(child);
    }
  }
  
  /**
   * Null unless setAdherePercentage created it. notifyChildrenChanged checks it before each use.
   */
  public WeightSpacer adhereHelper;
  
  public void setListener(BackgroundProvider listener) {
    this.listener = listener;
  }
}
