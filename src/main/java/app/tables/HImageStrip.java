/*
 * Shows a horizontally scrolling row of images on top of Gallery, with optional arrow buttons and
 * an optional rotate-and-depth effect for items away from the centre. The items vector is the only
 * data source: ImageAdapter reads it by index, and each StripItem builds and caches one ImageCell
 * in its own container, loading the item's label as the image URL. clear() assembles the tree root
 * → wrapper → (strip, arrows), and collapse() rebuilds it. Clicks, gallery selection events and
 * selectItem all go through applySelection. applySelection swaps item backgrounds and reports
 * SELECTED_INDEX to the PropertyCallback. Styles, arrow images and the transform mode should be
 * set before clear() and before the first layout, because they are read only when views are built
 * or sized.
 */
package app.tables;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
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

public class HImageStrip extends Gallery
  implements ListControl, WidgetPropertySetter, Measurable2
{
  public static final String WIDGET_TYPE = "KonyHImageStrip2";
  /**
   * Order here is the on-screen order; the adapter, the arrows and applySelection all index into
   * it directly.
   */
  private Vector<StripItem> items = new Vector<>();
  private boolean startLoopEnabled;
  private boolean endLoopEnabled;
  private int startInset = 0;
  private int endInset = 0;
  private EdgeListener scrollController;
  private Drawable selectedBackground = null;
  private Drawable normalBackground = null;
  private ImageAdapter adapter;
  /**
   * Navigation position used by the arrow buttons; the arrows, the selection callback and
   * applySelection all update it.
   */
  private int currentIndex = 0;
  /**
   * Last position passed to applySelection, or -1 when nothing has been picked; show() resets it
   * to -1.
   */
  private int selectedPosition = -1;
  private int itemWidth;
  private int itemHeight;
  public static int MODE_START = 1;
  public static int MODE_CENTER = 2;
  public static int MODE_END = 3;
  private int imageScaleMode = MODE_CENTER;
  private String labelFont;
  private String labelColor;
  private int itemSpan;
  private LinearLayout root;
  private LinearLayout.LayoutParams rootParams;
  private RelativeLayout.LayoutParams wrapperParams;
  /**
   * Set by clear() so that later calls do not re-add views; collapse() resets it to force a
   * rebuild.
   */
  private boolean attached = false;
  /**
   * One-shot flag. The next onItemSelected callback consumes it and skips its usual bookkeeping.
   */
  private boolean suppressSelection = false;
  private RelativeLayout wrapper;
  private boolean showArrows;
  private ImageView leftArrow;
  private ImageView rightArrow;
  private String rightImage;
  private String leftImage;
  private String leftImagePressed;
  private String rightImagePressed;
  private RelativeLayout.LayoutParams galleryParams;
  /**
   * The wrapper's layout rules refer to the arrow ids, which places the strip between the left and
   * right arrows.
   */
  private int stripId = 123;
  private int leftArrowId = 122;
  private int rightArrowId = 124;
  private int itemPadding = 0;
  private PropertyCallback eventDispatcher;
  public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
  {
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
      // A tap both selects the item, with backgrounds and event dispatch, and forwards the tapped
      // view to the listener set by setOnItemClickListener2.
      HImageStrip.this.applySelection(position);
      if (HImageStrip.this.itemClickListener != null)
        HImageStrip.this.itemClickListener.onClick(view);
    }
  };
  private View selectedView;
  public AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener()
  {
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
      // Reached when selectItem has already applied the selection, so the gallery's own callback
      // for that change is dropped.
      if (HImageStrip.this.suppressSelection)
      {
        HImageStrip.this.suppressSelection = false;
        return;
      }
      HImageStrip.this.selectedView = view;
      HImageStrip.this.currentIndex = position;
      if (HImageStrip.this.scrollController != null)
      {
        // Reaching the last item with end looping on disables the EdgeListener, and reaching item
        // 0 with start looping on re-enables it.
        if ((HImageStrip.this.endLoopEnabled) && (position == HImageStrip.this.items.size() - 1))
          HImageStrip.this.scrollController.setEnabledState(false);
        else if ((HImageStrip.this.startLoopEnabled) && (position == 0))
          HImageStrip.this.scrollController.setEnabledState(true);
      }
      if ((HImageStrip.this.showArrows) && (KonyMain.sdkVersion > 3))
        HImageStrip.this.updateArrowVisibility();
    }

    public void onNothingSelected(AdapterView<?> parent)
    {
      HImageStrip.this.selectedView = null;
    }
  };
  private CellStyle skin;
  private View.OnClickListener itemClickListener;
  public View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener()
  {
    public void onFocusChange(View view, boolean hasFocus)
    {
      if (view == null)
        return;
      // The focused view is expected to be this Gallery, so its selected item gets the selected or
      // normal background as focus comes and goes.
      HImageStrip.StripItem selectedItem = (HImageStrip.StripItem)((Gallery)view).getSelectedItem();
      HImageStrip.this.setItemSelected(selectedItem, hasFocus);
    }
  };
  private boolean pendingSelect;
  private final Camera camera = new Camera();
  /**
   * Rotation limit in degrees, and also the angle below which the extra depth offset is applied.
   */
  private int maxAngle = 60;

  private int depthOffset = -120;
  /**
   * Horizontal centre of the content area; it is computed only in onSizeChanged while the modern
   * transform mode is active.
   */
  private int centerX;
  private int transformMode;
  // negative spacing so that neighbouring items overlap
  private static int spacingPx = (int)(KonyMain.getActContext().getResources().getDisplayMetrics().density * -100.0F + 0.5F);

  /**
   * Static transformations must be enabled, otherwise getChildStaticTransformation is never
   * consulted. Root and wrapper are created here but filled only by clear().
   */
  public HImageStrip(Context context)
  {
    super(context);
    setStaticTransformationsEnabled(true);
    // Calls super directly because spacingPx is already in pixels and the override below would
    // scale it by density a second time.
    super.setSpacing(spacingPx);
    setAnimationDuration(1000);
    this.adapter = new ImageAdapter();
    setAdapter(this.adapter);
    setOnItemClickListener(this.onItemClickListener);
    setOnItemSelectedListener(this.onItemSelectedListener);
    setOnFocusChangeListener(this.onFocusChangeListener);
    setFocusable(true);
    this.root = new LinearLayout(getContext());
    this.rootParams = new LinearLayout.LayoutParams(-2, -2);
    this.wrapper = new RelativeLayout(getContext());
    this.galleryParams = new RelativeLayout.LayoutParams(-2, -2);
    this.wrapperParams = new RelativeLayout.LayoutParams(-2, -2);
    setId(this.stripId);
  }

  /**
   * Runs only with arrows on and sdk level above 3. Each call creates new ImageViews and adds
   * rules to the shared wrapper params. Missing images fall back to the bundled defaults; a
   * missing pressed image falls back to the default file, not to the custom normal image.
   */
  public void buildArrows()
  {
    if ((this.showArrows) && (KonyMain.sdkVersion > 3))
    {
      this.galleryParams.addRule(15);
      this.wrapperParams.addRule(15);
      this.wrapperParams.addRule(1, this.leftArrowId);
      this.wrapperParams.addRule(0, this.rightArrowId);
      RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(-2, -2);
      leftParams.addRule(9);
      leftParams.addRule(15);
      this.leftArrow = new ImageView(getContext());
      this.leftArrow.setId(this.leftArrowId);
      this.leftArrow.setClickable(true);
      Drawable leftNormal;
      if (this.leftImage != null)
        leftNormal = CellStyle.loadDrawable(this.leftImage);
      else
        leftNormal = CellStyle.loadDrawable("ic_himagestrip_left.png");
      Drawable leftPressed;
      if (this.leftImagePressed != null)
        leftPressed = CellStyle.loadDrawable(this.leftImagePressed);
      else
        leftPressed = CellStyle.loadDrawable("ic_himagestrip_left.png");
      this.leftArrow.setLayoutParams(leftParams);
      this.leftArrow.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          // Stops at 0. setSelection then fires onItemSelected, which refreshes arrow visibility.
          if (HImageStrip.this.currentIndex > 0)
          {
            HImageStrip.this.currentIndex = HImageStrip.this.currentIndex - 1;
            HImageStrip.this.setSelection(HImageStrip.this.currentIndex);
          }
        }
      });
      // The pressed entry is added first because StateListDrawable uses the first matching state,
      // and the empty state array is the catch-all, so it must come last.
      StateListDrawable leftStates = new StateListDrawable();
      leftStates.addState(new int[] { 16842919 }, leftPressed);
      leftStates.addState(new int[] { 16842914 }, leftNormal);
      leftStates.addState(new int[0], leftNormal);
      this.leftArrow.setImageDrawable(leftStates);
      RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(-2, -2);
      rightParams.addRule(15);
      rightParams.addRule(11);
      this.rightArrow = new ImageView(getContext());
      this.rightArrow.setId(this.rightArrowId);
      this.rightArrow.setClickable(true);
      Drawable rightNormal;
      if (this.rightImage != null)
        rightNormal = CellStyle.loadDrawable(this.rightImage);
      else
        rightNormal = CellStyle.loadDrawable("ic_himagestrip_right.png");
      Drawable rightPressed;
      if (this.rightImagePressed != null)
        rightPressed = CellStyle.loadDrawable(this.rightImagePressed);
      else
        rightPressed = CellStyle.loadDrawable("ic_himagestrip_right.png");
      this.rightArrow.setLayoutParams(rightParams);
      this.rightArrow.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          // Upper bound is the last index, so with 3 items the right arrow moves no further than
          // 2.
          if (HImageStrip.this.currentIndex < HImageStrip.this.items.size() - 1)
          {
            HImageStrip.this.currentIndex = HImageStrip.this.currentIndex + 1;
            HImageStrip.this.setSelection(HImageStrip.this.currentIndex);
          }
        }
      });
      StateListDrawable rightStates = new StateListDrawable();
      rightStates.addState(new int[] { 16842919 }, rightPressed);
      rightStates.addState(new int[] { 16842914 }, rightNormal);
      rightStates.addState(new int[0], rightNormal);
      this.rightArrow.setImageDrawable(rightStates);
    }
  }

  public void setOnItemClickListener2(View.OnClickListener listener)
  {
    this.itemClickListener = listener;
  }

  /**
   * Shows the root, or removes it from layout when false; the strip itself is not touched.
   */
  public void setEnabledState(boolean visible)
  {
    this.root.setVisibility(visible ? 0 : 8);
  }

  /**
   * Takes a View visibility value and applies it to both the strip and its root container.
   */
  public void setSelectedIndex(int visibility)
  {
    setVisibility(visibility);
    this.root.setVisibility(visibility);
  }

  /**
   * With 3 items and currentIndex 2 both arrows are made visible and then the right one is hidden;
   * at index 0 the left one is hidden. With 0 or 1 item both stay hidden.
   */
  private void updateArrowVisibility()
  {
    if ((this.leftArrow == null) || (this.rightArrow == null))
      return;
    if (this.items.size() > 1)
    {
      this.leftArrow.setVisibility(0);
      this.rightArrow.setVisibility(0);
      if (this.currentIndex == this.items.size() - 1)
        this.rightArrow.setVisibility(4);
      else if (this.currentIndex == 0)
        this.leftArrow.setVisibility(4);
    }
    else
    {
      this.leftArrow.setVisibility(4);
      this.rightArrow.setVisibility(4);
    }
  }

  /**
   * Calling getView4 builds the item's view if it does not exist yet, so even marking an unseen
   * item can create its ImageCell.
   */
  private void setItemSelected(StripItem item, boolean selected)
  {
    if (item == null)
      return;
    View view = item.getView4();
    if (view == null)
      return;
    Drawable background;
    if (selected)
      background = this.selectedBackground;
    else
      background = this.normalBackground;
    view.setBackgroundDrawable(background);
  }

  /**
   * Appends an item; the adapter sees it only after refresh().
   */
  public void setLabels(String label, String imageName)
  {
    this.items.add(new StripItem(label, imageName));
  }

  /**
   * Detaches all children, releases every built ImageCell and container background, then empties
   * the list and clears the selection.
   */
  public void show()
  {
    this.detachAllViewsFromParent();
    for (int i = 0; i < this.items.size(); i++)
      if (this.items.elementAt(i).itemView != null)
      {
        this.items.elementAt(i).itemView.release();
        this.items.elementAt(i).releaseView();
        this.items.elementAt(i).itemView = null;
      }
    this.items.clear();
    this.selectedPosition = -1;
  }

  /**
   * Removes the item at index after detaching and releasing its view. Later items shift down by
   * one, so stored positions after it refer to different items.
   */
  public void setLayoutRes(int index)
  {
    View child = this.items.elementAt(index).container;
    if ((child != null) && (indexOfChild(child) != -1))
      this.detachViewFromParent(child);
    if (this.items.elementAt(index).itemView != null)
    {
      this.items.elementAt(index).itemView.release();
      this.items.elementAt(index).releaseView();
      this.items.elementAt(index).itemView = null;
    }
    this.items.removeElementAt(index);
  }

  public void refresh()
  {
    this.adapter.notifyDataSetChanged();
    if ((this.showArrows) && (KonyMain.sdkVersion > 3))
      updateArrowVisibility();
  }

  public void setModel(EdgeListener listener)
  {
    this.scrollController = listener;
  }

  /**
   * Reports 0 both when item 0 is selected and when nothing has been selected.
   */
  public int getSelectedIndex()
  {
    if (this.selectedPosition == -1)
      return 0;
    return this.selectedPosition;
  }

  public void setFocusable2(boolean enabled)
  {
    this.startLoopEnabled = enabled;
  }

  public void setEndLoop(boolean enabled)
  {
    this.endLoopEnabled = enabled;
  }

  public int getItemHeight()
  {
    return this.itemHeight;
  }

  public int getItemWidth()
  {
    return this.itemWidth;
  }

  /**
   * Stores item height in pixels from a density-independent value: 45 at density 1.5 gives
   * (int)(67.5 + 0.5) = 68.
   */
  public void setMargin(int height)
  {
    this.itemHeight = ((int)(height * getContext().getResources().getDisplayMetrics().density + 0.5F));
  }

  public void setItemWidth(int width)
  {
    this.itemWidth = ((int)(width * getContext().getResources().getDisplayMetrics().density + 0.5F));
  }

  public void setTitle3(String value)
  {
    this.labelFont = value;
  }

  public void setSubtitle(String value)
  {
    this.labelColor = value;
  }

  public void setShowArrows(boolean show)
  {
    this.showArrows = show;
  }

  public void setHint(String image)
  {
    this.rightImage = image;
  }

  public void setTitle(String image)
  {
    this.leftImage = image;
  }

  /**
   * Selected-item background, built once from the style; null removes the highlight.
   */
  public void addAdapter(CellStyle style)
  {
    if (style != null)
    {
      this.selectedBackground = style.createBackgroundDrawable();
      return;
    }
    this.selectedBackground = null;
  }

  /**
   * Keeps the style so buildView can give each new item container its own background, and builds
   * the normal background used when an item is deselected.
   */
  public void setAdapter2(CellStyle style)
  {
    this.skin = style;
    if (style != null)
    {
      this.normalBackground = style.createBackgroundDrawable();
      return;
    }
    this.normalBackground = null;
  }

  public void setPadding3(int padding)
  {
    this.itemPadding = padding;
  }

  /**
   * The larger of the two insets, applied as padding on all four sides of each item image.
   */
  private int getMaxInset()
  {
    if (this.startInset > this.endInset)
      return this.startInset;
    return this.endInset;
  }

  public View getContentView()
  {
    return this.root;
  }

  /**
   * Needs at least four entries; the whole array goes to InsetsHelper together with the root and
   * its params.
   */
  public void setColors(int[] sizes)
  {
    int left = sizes[0];
    int top = sizes[1];
    int right = sizes[2];
    int bottom = sizes[3];
    InsetsHelper.applyInsets(sizes, this.root, this.rootParams);
  }

  /**
   * Zero width with a weight lets a parent LinearLayout share out the width.
   */
  public void setWeight(float weight)
  {
    this.rootParams.width = 0;
    this.rootParams.weight = weight;
  }

  /**
   * The flag picks -1 or -2 for the width of both the wrapper and the root; setVisibleFlag below
   * does the same for the wrapper height only.
   */
  public void setClickable2(boolean fill)
  {
    this.wrapperParams.width = fill ? -1 : -2;
    this.rootParams.width = fill ? -1 : -2;
  }

  public void setVisibleFlag(boolean fill)
  {
    this.wrapperParams.height = fill ? -1 : -2;
  }

  public void setRootGravity(int gravity)
  {
    this.rootParams.gravity = gravity;
    this.root.setGravity(gravity);
  }

  /**
   * Safe to call repeatedly: each view is added only if it is not already a child, and the
   * attached flag skips the whole method after the first success. Arrow views are built here, so
   * arrow settings must be in place first.
   */
  public void clear()
  {
    if (this.attached)
      return;
    if (this.showArrows)
      buildArrows();
    this.root.setLayoutParams(this.rootParams);
    if (this.wrapper.indexOfChild(this) == -1)
      this.wrapper.addView(this, this.wrapperParams);
    if ((this.showArrows) && (KonyMain.sdkVersion > 3))
    {
      if (this.wrapper.indexOfChild(this.leftArrow) == -1)
        this.wrapper.addView(this.leftArrow);
      if (this.wrapper.indexOfChild(this.rightArrow) == -1)
        this.wrapper.addView(this.rightArrow);
    }
    if (this.root.indexOfChild(this.wrapper) == -1)
      this.root.addView(this.wrapper, this.galleryParams);
    this.attached = true;
  }

  public void setSizes(int[] padding)
  {
    setPadding(padding[0], padding[1], padding[2], padding[3]);
  }

  public void insertItem(String label, int index)
  {
    if ((label == null) || (this.items == null))
      return;
    this.items.elementAt(index).setLabel(label);
  }

  /**
   * Detaches both backgrounds from their views, recycles them, clears arrow backgrounds, and then
   * drops all items through show().
   */
  public void hide()
  {
    if (this.normalBackground != null)
      this.normalBackground.setCallback(null);
    CellStyle.recycleDrawable(this.normalBackground);
    if (this.selectedBackground != null)
      this.selectedBackground.setCallback(null);
    CellStyle.recycleDrawable(this.selectedBackground);
    if (this.leftArrow != null)
      this.leftArrow.setBackgroundDrawable(null);
    if (this.rightArrow != null)
      this.rightArrow.setBackgroundDrawable(null);
    show();
  }

  /**
   * When the position differs from the gallery's current one, setSelection will fire
   * onItemSelected, so that single callback is suppressed. If it is unchanged no callback is
   * expected and the flag stays false.
   */
  public void selectItem(int position)
  {
    this.suppressSelection = (position != getSelectedItemPosition());
    setSelection(position);
    applySelection(position);
  }

  /**
   * Moving from 1 to 3 gives item 1 the normal background and item 3 the selected one, sets both
   * indices to 3, and dispatches SELECTED_INDEX as 3.0.
   */
  private void applySelection(int position)
  {
    if (this.selectedPosition >= 0)
      setItemSelected(this.items.elementAt(this.selectedPosition), false);
    this.selectedPosition = position;
    this.currentIndex = position;
    setItemSelected(this.items.elementAt(this.selectedPosition), true);
    if (this.eventDispatcher != null)
    {
      this.selectedPosition = this.selectedPosition == -1 ? 0 : this.selectedPosition;
      this.eventDispatcher.onPropertySet(EventType.SELECTED_INDEX, new Double(Integer.valueOf(this.selectedPosition).intValue()));
    }
  }

  /**
   * Without focus every item except the selected one gets the normal background; with focus and a
   * selection, the selected item's highlight is reapplied.
   */
  public void setScrollable(boolean focused)
  {
    int selected = this.selectedPosition;
    int count = this.adapter.getCount();
    if (!focused)
      for (int i = 0; i < count; i++)
        if (i != selected)
          setItemSelected((StripItem)this.adapter.getItem(i), false);
    if ((focused) && (selected != -1))
      setItemSelected((StripItem)this.adapter.getItem(this.selectedPosition), true);
  }

  /**
   * Making the view focusable in touch mode for a moment lets requestFocus succeed in touch mode
   * without leaving it that way.
   */
  public void reset()
  {
    setFocusableInTouchMode(true);
    requestFocus();
    setFocusableInTouchMode(false);
  }

  public int getMaxAngle()
  {
    return this.maxAngle;
  }

  public void setMaxRotation(int angle)
  {
    this.maxAngle = angle;
  }

  public void setZDepth(int depth)
  {
  }

  public int getDepthOffset()
  {
    return this.depthOffset;
  }

  public void setDepthOffset(int offset)
  {
    this.depthOffset = offset;
  }

  private int computeCenterX()
  {
    // Width 600 with left padding 20 and right padding 40 gives (600 - 60) / 2 + 20 = 290.
    return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
  }

  @Override
  public boolean getChildStaticTransformation(View child, Transformation transformation)
  {
    // Only the modern mode replaces Gallery's own transformation. Returning true tells the parent
    // to apply the matrix set here.
    if (this.transformMode == CellFactory.TYPE_MODERN)
    {
      int width = child.getWidth();
      int childCenter = child.getLeft() + width / 2;
      transformation.clear();
      transformation.setTransformationType(Transformation.TYPE_MATRIX);
      if (childCenter == this.centerX)
      {
        applyTransform(child, transformation, 0);
      }
      else
      {
        // Angle is proportional to the child's offset from centre measured in child widths. Width
        // 200, centreX 400, child centre 500 gives -100/200*60 = -30. A child centre of 800 gives
        // -120, which is clamped to -60.
        int angle = (int)((float)(this.centerX - childCenter) / width * this.maxAngle);
        if (Math.abs(angle) > this.maxAngle)
          angle = angle < 0 ? -this.maxAngle : this.maxAngle;
        applyTransform(child, transformation, angle);
      }
      return true;
    }
    return super.getChildStaticTransformation(child, transformation);
  }

  @Override
  public void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
  {
    // centerX is refreshed only here, so the transform mode must be set before the size changes,
    // or centerX stays at its previous value.
    if (this.transformMode == CellFactory.TYPE_MODERN)
      this.centerX = computeCenterX();
    super.onSizeChanged(width, height, oldWidth, oldHeight);
  }

  // rotates the child around the Y axis and moves it in depth according to the angle
  private void applyTransform(View view, Transformation transformation, int angle)
  {
    // save/restore keeps this shared Camera free of one child's translation and rotation when the
    // next child is drawn.
    this.camera.save();
    Matrix matrix = transformation.getMatrix();
    // Only the view recorded by the last onItemSelected is fully opaque; every other child is
    // drawn at 0.6.
    transformation.setAlpha(view == this.selectedView ? 1.0F : 0.6F);
    int absAngle = Math.abs(angle);
    this.camera.translate(0.0F, 0.0F, 100.0F);
    if (absAngle < this.maxAngle)
    {
      // With depthOffset -120, angle 0 adds -120, for a total of -20 after the fixed 100. Angle 30
      // adds -75, for a total of 25. At the clamped maximum angle only the fixed 100 applies.
      float zOffset = (float)(this.depthOffset + absAngle * 1.5D);
      this.camera.translate(0.0F, 0.0F, zOffset);
    }
    this.camera.rotateY(angle);
    this.camera.getMatrix(matrix);
    // Moving the pivot to the item centre, which comes from itemWidth and itemHeight, or from the
    // view's own size when those are not set, makes the rotation turn about the middle of the item
    // rather than its left edge.
    float pivotX = (this.itemWidth > 0 ? this.itemWidth : view.getWidth()) / 2.0F;
    float pivotY = (this.itemHeight > 0 ? this.itemHeight : view.getHeight()) / 2.0F;
    matrix.preTranslate(-pivotX, -pivotY);
    matrix.postTranslate(pivotX, pivotY);
    this.camera.restore();
  }

  @Override
  public void setSpacing(int spacing)
  {
    // Takes density-independent units and rounds to pixels before handing them to Gallery.
    super.setSpacing((int)(spacing * getContext().getResources().getDisplayMetrics().density + 0.5F));
  }

  public void setTransformMode(int mode)
  {
    this.transformMode = mode;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Asks every ancestor not to intercept, so drags inside a scrolling parent stay with the
    // strip.
    if (getParent() != null)
      getParent().requestDisallowInterceptTouchEvent(true);
    return super.onTouchEvent(event);
  }

  public void setElevation(int mode)
  {
    this.imageScaleMode = mode;
  }

  /**
   * Inserts at index, shifting later items right; a null label is ignored.
   */
  public void addItem(String label, int index, String imageName)
  {
    if ((label == null) || (this.items == null))
      return;
    this.items.add(index, new StripItem(label, imageName));
  }

  public void setText(String image)
  {
    this.leftImagePressed = image;
  }

  public void setContentDescription(String image)
  {
    this.rightImagePressed = image;
  }

  // forces every built item to recreate its image view on the next display
  private void markItemsRecycled()
  {
    for (int i = 0; i < this.items.size(); i++)
      if (this.items.elementAt(i).itemView != null)
        this.items.elementAt(i).recycled = true;
  }

  /**
   * Removes the arrows, rebuilds the layout through clear() with newly built arrows, and marks
   * items recycled so that refresh() recreates each image view with the current settings.
   */
  public void collapse()
  {
    if (this.leftArrow != null)
      this.wrapper.removeView(this.leftArrow);
    if (this.rightArrow != null)
      this.wrapper.removeView(this.rightArrow);
    this.attached = false;
    clear();
    markItemsRecycled();
    refresh();
  }

  public void setHeight(int height)
  {
    this.rootParams.height = height;
  }

  public void setWidth(int width)
  {
    this.rootParams.width = width;
  }

  /**
   * Does nothing at sdk level 3 or below. A null description changes accessibility importance at
   * level 16 and above, and at lower levels sets the description to an empty string.
   */
  public void setHint2(String description)
  {
    if (KonyMain.sdkVersion > 3)
    {
      if (description != null)
      {
        super.setContentDescription(description);
        if (KonyMain.sdkVersion >= 16)
          setImportantForAccessibility(1);
      }
      else if (KonyMain.sdkVersion >= 16)
      {
        setImportantForAccessibility(2);
      }
      else
      {
        super.setContentDescription("");
      }
    }
  }

  /**
   * Size comes from configuration under a fixed key, independent of the params set on this widget.
   */
  public long getWidthValue()
  {
    return ConfigReader.getLong("HImageStripWidth");
  }

  public long getHeightValue()
  {
    return ConfigReader.getLong("HImageStripHeight");
  }

  public void setDecoration(PropertyCallback callback)
  {
    this.eventDispatcher = callback;
  }

  /**
   * Adapter view over the shared items vector, with ids equal to positions.
   */
  public class ImageAdapter extends BaseAdapter
  {
    @Override
    public int getCount()
    {
      return HImageStrip.this.items.size();
    }

    public Object getItem(int position)
    {
      return HImageStrip.this.items.elementAt(position);
    }

    public long getItemId(int position)
    {
      return position;
    }

    /**
     * convertView is ignored; each item returns its own cached container, so a view belongs to one
     * item until it is recycled or released.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
      return ((HImageStrip.StripItem)HImageStrip.this.items.elementAt(position)).getView4();
    }
  }

  /**
   * One strip entry: the label is loaded as the image URL, and imageName becomes the accessibility
   * label.
   */
  public class StripItem
  {
    public String label;
    public String imageName;
    public ImageCell itemView = null;
    private LinearLayout container = null;
    private boolean recycled = false;

    public StripItem(String label, String imageName)
    {
      this.label = label;
      // The empty check runs before trim, so a name of only spaces becomes an empty string rather
      // than null.
      this.imageName = (imageName != null) && (imageName.length() > 0) ? imageName.trim() : null;
    }

    /**
     * Updates the image of an already built view at once; otherwise the label is used when the
     * view is built.
     */
    public void setLabel(String label)
    {
      this.label = label;
      if (this.itemView != null)
        this.itemView.setImageUrl(this.label);
    }

    private void buildView()
    {
      // A recycled view is released and rebuilt, so changes made after collapse() reach existing
      // items.
      if ((this.itemView != null) && (this.recycled))
      {
        this.itemView.release();
        this.itemView = null;
      }
      if (this.itemView == null)
      {
        this.itemView = new ImageCell(HImageStrip.this.getContext());
        this.itemView.setImageUrl(this.label);
        if (HImageStrip.this.labelColor != null)
          this.itemView.setPlaceholderImage(HImageStrip.this.labelColor);
        if (HImageStrip.this.labelFont != null)
          this.itemView.setFallbackImage(HImageStrip.this.labelFont);
        this.itemView.attachToContainer();
        this.itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.container = new LinearLayout(HImageStrip.this.getContext());
        if (HImageStrip.this.pendingSelect)
          this.itemView.setPaddingArray(new int[] { 10, 10, 10, 10 });
        // A zero size is replaced by -2 in the shared fields, so later items, the getters and the
        // pivot check in applyTransform all see -2.
        if (HImageStrip.this.itemHeight == 0)
          HImageStrip.this.itemHeight = -2;
        if (HImageStrip.this.itemWidth == 0)
          HImageStrip.this.itemWidth = -2;
        this.container.setLayoutParams(new Gallery.LayoutParams(-2, -2));
        this.itemView.setLayoutParams(new LinearLayout.LayoutParams(HImageStrip.this.itemWidth, HImageStrip.this.itemHeight));
        // Padding on all four sides from the larger inset, followed by a padding array of half
        // itemPadding on the left and right: itemPadding 10 gives 5 and 5.
        HImageStrip.this.itemSpan = HImageStrip.this.getMaxInset();
        this.itemView.setPadding(HImageStrip.this.itemSpan, HImageStrip.this.itemSpan, HImageStrip.this.itemSpan, HImageStrip.this.itemSpan);
        this.itemView.setPaddingArray(new int[] { HImageStrip.this.itemPadding / 2, 0, HImageStrip.this.itemPadding / 2, 0 });
        ((BitmapDrawable)this.itemView.getDrawable()).setAntiAlias(true);
        this.container.setGravity(17);
        if (HImageStrip.this.skin != null)
          this.container.setBackgroundDrawable(HImageStrip.this.skin.createBackgroundDrawable());
        // MODE_START and MODE_END override the FIT_CENTER scale set above; MODE_CENTER keeps it.
        if (HImageStrip.this.imageScaleMode == HImageStrip.MODE_START)
          this.itemView.setMatrixScale();
        else if (HImageStrip.this.imageScaleMode == HImageStrip.MODE_END)
          this.itemView.setFitXY();
        this.recycled = false;
        this.container.addView(this.itemView.getContainer());
      }
      // Reapplied on every getView4 call, even when the cached view is reused.
      this.itemView.setAccessibilityLabel(this.imageName);
    }

    public View getView4()
    {
      buildView();
      return this.container;
    }

    /**
     * Only clears the container background; show() and setLayoutRes call it after releasing the
     * ImageCell.
     */
    public void releaseView()
    {
      this.container.setBackgroundDrawable(null);
    }
  }
}
