/*
 * Builds a popup window whose content is a relative layout holding a header with a title and a
 * progress bar, a top container, a scroll view that wraps a vertical content container, and a
 * bottom container pinned to the bottom. Before showing, show applies padding and the styled
 * background. measureAndPosition then measures the content root against the display size and
 * derives posX, posY, contentWidth and contentHeight from the anchor view's screen location, the
 * anchor position and the height mode, clamping them to the screen; update applies those four
 * values. A pre-draw listener on the anchor recomputes width and layout until an idle handler
 * removes it. On API 23 and up every update also rewrites the window flags and may re-add the
 * content as its own window. The back key and outside touches dismiss the popup unless
 * touchOutsideCancelable is set, and dismissal is reported through DismissCallback.
 */
package app.tables;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.lang.reflect.Method;

/**
 * A PopupWindow with a header, top and bottom containers and a scrollable content area.
 */
public class KonyPopup extends PopupWindow {
    public static final String TAG = "KonyPopup";
    /**
     * Holds contentContainer while scrolling is enabled; setScrollEnabled takes it out of
     * rootLayout and puts the container in its place.
     */
    public TouchSafeScrollView scrollView = null;
    public int animationType = 1;
    /**
     * Fraction of the display width that updatePopupWidth turns into popupWidth; the default 0
     * gives a width of 0, which measureAndPosition treats as unconstrained.
     */
    public float widthRatio;
    /**
     * Source of the root background and of the border width that applyPadding adds to every side.
     */
    private CellStyle skinStyle;
    /**
     * Built by setPopupStyle but only put on rootLayout by applyRootBackground, which runs from
     * show and refreshIfHasContent.
     */
    private Drawable rootBackground;
    /**
     * Receives every addContentView and insertContentView call; setContentContainer can replace it
     * with another LinearLayout.
     */
    private LinearLayout contentContainer;
    private RelativeLayout rootLayout;
    /**
     * Last value passed to setText, kept even when null.
     */
    private String text;
    private LinearLayout headerView;
    private TextView titleView;
    /**
     * Indeterminate spinner in the header, gone at creation; public so callers can switch its
     * visibility.
     */
    public ProgressBar progressBar;
    private CellStyle titleStyle;
    private Drawable titleBackground;
    /**
     * View the popup is shown over and positioned against; show does nothing while it is null.
     */
    private View anchorView;
    /**
     * Window position and size written by measureAndPosition and handed to update; public, so
     * callers can read the last computed values.
     */
    public int posX, posY, contentWidth, contentHeight;
    /**
     * -1 means no cap; any other value replaces contentHeight in measureAndPosition.
     */
    private int maxHeight = -1;
    private Context context;
    /**
     * Values for setAnchorPosition; measureAndPosition handles 1, 3, 5, 7, 9, 10 and 11, and any
     * other value leaves posX and posY as the last computation left them (0 at first).
     */
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_2 = 2;
    public static final int POSITION_TOP_RIGHT = 3;
    public static final int POSITION_4 = 4;
    public static final int POSITION_CENTER = 5;
    public static final int POSITION_6 = 6;
    public static final int POSITION_BOTTOM_LEFT = 7;
    public static final int POSITION_8 = 8;
    public static final int POSITION_BOTTOM_RIGHT = 9;
    public static final int POSITION_ABOVE = 10;
    public static final int POSITION_LEFT_OF = 11;
    /**
     * applyAnimation maps each of these to a style resource; any other value makes it return
     * without change.
     */
    public static final int ANIMATION_SLIDE_IN_UP = 1;
    public static final int ANIMATION_DROP_DOWN_LEFT_UP = 2;
    public static final int ANIMATION_DROP_DOWN_RIGHT_UP = 3;
    public static final int ANIMATION_DROP_UP_DOWN = 4;
    public static final int ANIMATION_DIALOG = 5;
    public static final int ANIMATION_SLIDE_IN_LEFT = 6;
    public static final int ANIMATION_SLIDE_IN_RIGHT = 7;
    public static final int ANIMATION_SLIDE_IN_DOWN = 8;
    /**
     * A back press within this many milliseconds of show is reported to the listener but does not
     * dismiss.
     */
    public static final int BACK_PRESS_INTERVAL_MS = 500;
    public static final int DEFAULT_OFFSET = 0;
    /* Animation slots */
    public static int slotOne = 1;
    public static int slotTwo = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_1 = 1;
    public static final int MODE_5 = 5;
    /**
     * Places the scroll view below the top container (id 3) and above the bottom container (id 4);
     * setScrollEnabled reuses it so the content container takes the same place when scrolling is
     * off.
     */
    private RelativeLayout.LayoutParams scrollLayoutParams;
    /**
     * Extra padding from setContentPadding, added on top of the border width by applyPadding.
     */
    private Rect contentPadding = new Rect(0, 0, 0, 0);
    public LinearLayout topContainer;
    public LinearLayout bottomContainer;
    /**
     * Height modes read by measureAndPosition; with no max height, any mode other than
     * HEIGHT_WRAP, and also HEIGHT_FILL when keepWithinAnchor is set, makes the height the sum of
     * the four root children's measured heights.
     */
    public static final int HEIGHT_WRAP = 16;
    public static final int HEIGHT_FILL = 32;
    public static final int HEIGHT_LIMITED = 256;
    private int heightMode = HEIGHT_WRAP;
    /**
     * measureAndPosition sets this to true whenever posY starts on screen, and nothing sets it
     * back, so it stays true for the rest of the popup's life.
     */
    private boolean anchorOverflow = false;
    /**
     * Changed only on API 23 and up, where setFocusable stores it and applyWindowFlags turns it
     * into window flags.
     */
    private boolean focusable = true;
    private DismissCallback dismissCallback;
    /**
     * Registered in the constructor; on API levels 11 through 22 dismiss also calls it directly.
     */
    private OnDismissListener onDismissListener = new OnDismissListener() {
        /* Called when a popup is dismissed. */
        @Override
        public void onDismiss() {
            // Below API 16 the content view's focus is cleared when the popup closes.
            if (KonyMain.sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                getContentView().clearFocus();
            }
            // If the dismissCallback is not null, call the function implemented there.
            if (dismissCallback != null) {
                dismissCallback.onDismissed();
            }
        }
    };
    /**
     * Window dim level from 0 to 1, written into the window params by show and applyWindowFlags;
     * setDimPercent derives it.
     */
    private float dimAmount = 0.25f;
    /**
     * Stays -1 until setAnchorPosition is called; -1 falls to the default branch of the position
     * switch.
     */
    private int anchorPosition = -1;
    /**
     * True when the anchor is the current form's shown view or when no anchor was given. It
     * changes centering to use the screen size, stops HEIGHT_FILL from clearing the layout mode,
     * and caps an overflowing height at the anchor height.
     */
    private boolean keepWithinAnchor;
    private BackPressListener backPressListener;
    /**
     * Time of the last show in milliseconds; RootLayout compares against it to ignore early back
     * presses and sets it to 0 after a back press passes the check.
     */
    private long showTime = 0;
    /**
     * When true, outside touches leave the popup open, and so do back presses unless
     * untouchableOnShow is set.
     */
    private boolean touchOutsideCancelable = false;
    /**
     * Makes the window untouchable after show and adds FLAG_NOT_TOUCHABLE on API 23 and up; on the
     * back-key path it forces dismissal even when touchOutsideCancelable is set.
     */
    private boolean untouchableOnShow;
    /**
     * Pixels from updatePopupWidth; used as the content's minimum width and as the width limit
     * when measuring, where 0 means no limit.
     */
    private int popupWidth = 0;
    /**
     * Own visibility flag, set by show and cleared by dismiss; isShowing checks it before asking
     * the platform.
     */
    private boolean showing = true;
    /**
     * Together with touchOutsideCancelable, decides whether FLAG_NOT_TOUCH_MODAL is added to the
     * window flags.
     */
    private boolean focusFlag;
    /**
     * Makes sure only one IdleListener is queued per idle cycle; IdleListener clears it again.
     */
    public boolean shown;

    /**
     * Before each draw of the anchor's view tree, recomputes the width from the ratio and
     * relayouts when there is content. The first call in a cycle queues an IdleListener, and shown
     * stops further queuing until that listener runs. Returning true lets the draw go on.
     */
    class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        @Override
        public boolean onPreDraw() {
            updatePopupWidth();
            refreshIfHasContent();
            if (shown) {
                return true;
            }
            // Unregister this listener once the message queue becomes idle.
            Looper.myQueue().addIdleHandler(new IdleListener());
            shown = true;
            return true;
        }
    }

    /**
     * registerPreDrawListener adds this instance and IdleListener removes the same one, so the
     * field must keep one object for removal to work.
     */
    public ViewTreeObserver.OnPreDrawListener onPreDrawListener = new PreDrawListener();

    /**
     * Runs when the looper's queue has no pending messages, unregisters the pre-draw listener and
     * clears shown; returning false makes MessageQueue drop the handler after this one run.
     */
    class IdleListener implements MessageQueue.IdleHandler {
        @Override
        public boolean queueIdle() {
            if (anchorView != null) {  // checks whether anchor view is null
                anchorView.getViewTreeObserver().removeOnPreDrawListener(onPreDrawListener);
            }
            shown = false;
            return false;
        }
    }

    /**
     * Style resource ids filled by applyAnimation; both stay 0 until it is called, and
     * selectAnimationSlot passes whatever they hold to setAnimationStyle.
     */
    private int animStyleSlotTwo;
    private int animStyleSlotOne;
    /**
     * When set, the content is measured at exactly the display size, and updateWindowLayout copies
     * contentWidth and contentHeight into the re-added window.
     */
    private boolean exactSize = false;
    /**
     * Decides which view applyPadding pads and whether contentContainer sits in the scroll view or
     * directly in rootLayout.
     */
    private boolean scrollEnabled = true;

    public KonyPopup(Context context) {
        super(context);
        this.context = context;
        // Width mode 0 keeps the width given through setWidth and update, while the height wraps
        // the content.
        setWindowLayoutMode(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        setClippingEnabled(true);

        // createViews builds rootLayout, so it has to run before setContentView receives it.
        createViews();
        setOnDismissListener(onDismissListener);
        setContentView(rootLayout);
        // Default animation until applyAnimation picks a slot-one style.
        setAnimationStyle(android.R.style.Animation_Dialog);
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * Adds all the views and set parent-child relations.
     */
    private void createViews() {
        // RootLayout handles back-key and outside-touch dismissal for the whole popup.
        rootLayout = new RootLayout(context);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Root children: header (id 1), top container (id 3) below it, bottom container (id 4)
        // at the parent bottom and the scroll view (id 5) with the content in between.
        headerView = new LinearLayout(context);
        headerView.setBackgroundColor(Color.GRAY);
        headerView.setGravity(Gravity.CENTER);
        final RelativeLayout.LayoutParams headerLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(headerLayout);
        // Id 1 is the target of the top container's BELOW rule and is read back by findViewById in
        // measureAndPosition.
        headerView.setId(1);

        titleView = new TextView(context);
        // Stays gone until setText receives non-null text.
        titleView.setVisibility(View.GONE);
        titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParam.topMargin = CellStyle.dpToPx(5);
        titleParam.bottomMargin = CellStyle.dpToPx(5);
        // Weight 1 gives the title the width left next to the progress bar.
        titleParam.weight = 1;
        titleView.setLayoutParams(titleParam);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        headerView.addView(titleView);

        progressBar = new ProgressBar(context);
        LinearLayout.LayoutParams progressLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressLayout.gravity = Gravity.CENTER;
        progressBar.setBackgroundColor(Color.LTGRAY);
        progressBar.setIndeterminate(true);
        progressBar.setMinimumWidth(CellStyle.dpToPx(20));
        progressBar.setMinimumHeight(CellStyle.dpToPx(20));
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(progressLayout);
        headerView.addView(progressBar);

        // bottomContainer
        bottomContainer = new LinearLayout(context);
        bottomContainer.setOrientation(LinearLayout.VERTICAL);
        bottomContainer.setId(4);
        final RelativeLayout.LayoutParams bottomContainerLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom so the scroll view's ABOVE rule leaves room for it.
        bottomContainerLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomContainer.setLayoutParams(bottomContainerLayout);
        // Gone until addBottomView adds something; the top container stays visible but wraps to
        // zero height while empty.
        bottomContainer.setVisibility(View.GONE);

        // top container
        topContainer = new LinearLayout(context);
        topContainer.setId(3);
        topContainer.setOrientation(LinearLayout.VERTICAL);
        final RelativeLayout.LayoutParams topContainerLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topContainerLayout.addRule(RelativeLayout.BELOW, 1);
        topContainer.setLayoutParams(topContainerLayout);

        // scrollview
        scrollView = new TouchSafeScrollView(context);
        // Kept in a field so setScrollEnabled can give the same placement to the content
        // container.
        scrollLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollLayoutParams.addRule(RelativeLayout.BELOW, 3);
        scrollLayoutParams.addRule(RelativeLayout.ABOVE, 4);
        scrollView.setLayoutParams(scrollLayoutParams);
        // Stretches the content container to the viewport height when the content is shorter.
        scrollView.setFillViewport(true);
        scrollView.setScrollContainer(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setId(5);

        // The order of addView fixes the child indexes that setScrollEnabled and the container
        // setters look up with indexOfChild and reuse.
        rootLayout.addView(headerView);
        rootLayout.addView(topContainer);
        rootLayout.addView(scrollView);
        rootLayout.addView(bottomContainer);

        contentContainer = new LinearLayout(context);
        contentContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentContainer.setOrientation(LinearLayout.VERTICAL);

        // The content container is the scroll view's only child, as ScrollView allows one direct
        // child; setContentContainer therefore empties the scroll view before adding a new one.
        scrollView.addView(contentContainer);
    }

    /**
     * Set popup title.
     *
     * @param text
     */
    public void setText(String text) {
        this.text = text;
        // The text is stored even when null; only non-null text is shown, and null hides the
        // title.
        if (text != null) {
            titleView.setText(text);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Get popup title.
     *
     * @return
     */
    public String getText() {
        return text;
    }

    /**
     * Set the popup skin style.
     *
     * @param skinStyle
     */
    public void setPopupStyle(CellStyle skinStyle) {
        this.skinStyle = skinStyle;
        if (this.skinStyle != null) {
            // The drawable is only stored here and reaches the screen at the next show or
            // refreshIfHasContent; a null style leaves the previous background in place.
            rootBackground = this.skinStyle.createPrimaryDrawable();
            Drawable borderDrawable = this.skinStyle.createBorderDrawable();
            if (borderDrawable != null && rootBackground != null) {
                // The border drawable lies underneath, and the primary drawable is inset by the
                // border width on every side so the border shows as a frame; with a 2 px border
                // the fill starts 2 px in from each edge. If either drawable is null, the primary
                // drawable is used alone.
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { borderDrawable, rootBackground });
                layerDrawable.setLayerInset(1, this.skinStyle.getBorderWidth(), this.skinStyle.getBorderWidth(),
                        this.skinStyle.getBorderWidth(), this.skinStyle.getBorderWidth());
                rootBackground = layerDrawable;
            }
        }
    }

    /**
     * Set view as anchor view. If argument is null the anchor view is set to the root view.
     *
     * @param view
     */
    public void setAnchorView(View view) {
        // With a view, keepWithinAnchor becomes true only when that view is the current form's
        // shown view. With null, the anchor falls back to that shown view if a form is current
        // (otherwise the old anchor stays), the height layout mode becomes 0 and keepWithinAnchor
        // is set.
        if (view != null) {
            anchorView = view;
            if (KonyMain.getActContext().getCurrentForm() != null && anchorView.equals(KonyMain.getActContext().getCurrentForm().getShownView())) keepWithinAnchor = true;
        } else {
            if (KonyMain.getActContext().getCurrentForm() != null)
                anchorView = KonyMain.getActContext().getCurrentForm().getShownView();
            // Height mode 0 makes the window use the explicit contentHeight passed to update
            // instead of wrapping the content.
            setWindowLayoutMode(0, 0);
            keepWithinAnchor = true;
        }
    }

    /**
     * Register for pre draw listener.
     */
    public void registerPreDrawListener() {
        // Does nothing without an anchor, so setAnchorView has to come first.
        if (anchorView == null) // checking null pointer
            return;
        if (anchorView.getViewTreeObserver().isAlive()) { // checking the view tree observer because if its not alive, an illegal state exception occurs.
            anchorView.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
        }
    }

    /**
     * Shows the popup on the screen.
     */
    public void show() {
        // Padding and background are applied before measuring because both change the measured
        // size. The window is opened at 0,0 with no gravity, and the update below then moves and
        // sizes it to the computed values.
        if (anchorView == null) return;
        if (KonyMain.sdkVersion > Build.VERSION_CODES.CUPCAKE) {
            // Passes the height mode as the soft input mode.
            try {
                // The method is looked up by name on the runtime class and given the height mode;
                // any exception is swallowed, so show goes on without it.
                Method setSoftInputMode = getClass().getMethod("setSoftInputMode", int.class);
                setSoftInputMode.invoke(this, getHeightMode());
            } catch (Exception e) {
            }
        }
        applyPadding();
        applyRootBackground(skinStyle);
        measureAndPosition();
        // The window gets no background of its own; the styled background lives on rootLayout.
        setBackgroundDrawable(null);
        showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        showing = true;
        // Applied only after the window exists, so the popup still opens but lets touches pass
        // through.
        if (untouchableOnShow) setTouchable(false);
        ViewGroup.LayoutParams layoutParams = getContentView().getLayoutParams();
        // Only when the content view is itself the window root; the flags are replaced rather than
        // combined, so dim-behind is always on and NOT_TOUCH_MODAL is added only when focusFlag is
        // set and touchOutsideCancelable is not.
        if (layoutParams instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) layoutParams;
            if (!touchOutsideCancelable && this.focusFlag)
                lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            else
                lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            lp.dimAmount = dimAmount;
        }
        // force is true, so the window is resized and moved even if the platform thinks nothing
        // changed.
        update(posX, posY, contentWidth, contentHeight, true);
        // Starts the window within which RootLayout ignores back presses for dismissal.
        showTime = System.currentTimeMillis();
        getContentView().clearFocus();
        // The anchor takes focus back unless the popup is kept within the anchor.
        if (false == keepWithinAnchor)
            anchorView.requestFocus();
    }

    /**
     * Dim percentage.
     */
    public void setDimPercent(int percent) {
        // Example: 75 gives 0.25, 100 gives 0, 0 gives 1, and 150 gives 0.5 through the absolute
        // value. The new value reaches the window at the next show or update on API 23 and up.
        dimAmount = Math.abs(1 - (percent / (float) 100));
    }

    /**
     * Set any one of the animation type.
     *
     * @param slot
     */
    public void selectAnimationSlot(int slot) {
        int animationStyle;
        // slotTwo picks the stored exit style, and any other number picks slot one; update pushes
        // the change to a window that is showing.
        if (slot == slotTwo) {
            animationStyle = animStyleSlotTwo;
        } else {
            animationStyle = animStyleSlotOne;
        }
        setAnimationStyle(animationStyle);
        update();
    }

    /**
     * Apply animation over the screen.
     */
    public void applyAnimation(int animation, int slot) {

        // Named styles are looked up in the app package at run time, and getIdentifier returns 0
        // if one is missing. A slot-one style is applied right away, while a slot-two style is
        // only stored for dismiss; an unknown animation returns before anything is stored.
        int resId = 0;
        switch (animation) {
            case ANIMATION_SLIDE_IN_UP:
                resId = context.getResources().getIdentifier("SlideInUp", "style", context.getPackageName());
                break;
            case ANIMATION_DROP_DOWN_LEFT_UP:
                resId = context.getResources().getIdentifier("DropDownLeftUp", "style", context.getPackageName());
                break;
            case ANIMATION_DROP_DOWN_RIGHT_UP:
                resId = context.getResources().getIdentifier("DropDownRightUp", "style",
                        context.getPackageName());
                break;

            case ANIMATION_DROP_UP_DOWN:
                resId = context.getResources().getIdentifier("DropUpDown", "style", context.getPackageName());
                break;
            case ANIMATION_DIALOG:
                resId = android.R.style.Animation_Dialog;
                break;
            case ANIMATION_SLIDE_IN_LEFT:
                resId = context.getResources().getIdentifier("SlideInLeft", "style", context.getPackageName());
                break;
            case ANIMATION_SLIDE_IN_RIGHT:
                resId = context.getResources().getIdentifier("SlideInRight", "style", context.getPackageName());
                break;

            case ANIMATION_SLIDE_IN_DOWN:
                resId = context.getResources().getIdentifier("SlideInDown", "style", context.getPackageName());
                break;
            default:
                return;
        }
        if (slot == slotTwo) {
            animStyleSlotTwo = resId;
        } else {
            animStyleSlotOne = resId;
            setAnimationStyle(resId);
            update();
        }
    }

    @Override
    public boolean isShowing() {
        // Since || binds tighter than ?:, the platform's state is asked when showing is true or
        // the API is below 11; otherwise the result is false.
        return showing || KonyMain.sdkVersion < Build.VERSION_CODES.HONEYCOMB ? super.isShowing() : showing;
    }

    /**
     * Dismiss the popupwindow from the screen.
     */
    @Override
    public void dismiss() {
        // The exit animation is chosen first so super.dismiss runs with it. On API 11 and up an
        // attached content view has its window removed here, and on 23 and up rootLayout is
        // removed too, since updateWindowLayout may have added it as a separate window.
        selectAnimationSlot(slotTwo);
        if (KonyMain.sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (getContentView() != null && getContentView().getParent() != null) {
                if (KonyMain.sdkVersion >= Build.VERSION_CODES.M) {
                    windowManager.removeView(rootLayout);
                }
                windowManager.removeView(getContentView().getRootView());
            }
            // Below API 23 the listener is called and showing cleared here; on 23 and up showing
            // is cleared only after super.dismiss.
            if (KonyMain.sdkVersion < Build.VERSION_CODES.M) {
                if (onDismissListener != null) onDismissListener.onDismiss();
                showing = false;
            }
        }
        super.dismiss();
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.M) {
            showing = false;
        }
    }

    /**
     * Measures the content and computes the popup position and size from the anchor view and the screen bounds.
     */
    @SuppressWarnings("deprecation")
    private void measureAndPosition() {
        View contentRootView = getContentView();
        // popupWidth is also a minimum, so content narrower than the ratio width still fills it.
        contentRootView.setMinimumWidth(popupWidth);
        int screenWidth = KonyMain.getActContext().getDisplayWidth();
        int screenHeight = KonyMain.getActContext().getDisplayHeight();

        // Three ways to measure: exactly the display size, unlimited width when popupWidth is 0,
        // or width at most popupWidth; outside exact mode the height is always at most the display
        // height.
        if (exactSize) {
            contentRootView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY));
        } else if (popupWidth == 0) {
            contentRootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        } else {
            contentRootView.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        }

        // Uses the anchor's measured size, so the anchor must have been measured at least once.
        int anchorWidth = anchorView.getMeasuredWidth();
        int anchorHeight = anchorView.getMeasuredHeight();
        contentWidth = contentRootView.getMeasuredWidth();
        contentHeight = contentRootView.getMeasuredHeight();

        // A set max height replaces contentHeight even when the content is shorter: content
        // measured at 300 with a max of 500 gives 500. The layout-mode calls before it are side
        // effects only.
        if (maxHeight != -1) {
            if (heightMode == HEIGHT_WRAP && maxHeight >= contentHeight) {
                // Wrap mode is restored only when both the top and bottom containers have measured
                // height.
                if (topContainer.getMeasuredHeight() > 0 && bottomContainer.getMeasuredHeight() > 0) {
                    // Check for top and bottom containers before forcefully changing the popup height.
                    setWindowLayoutMode(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            } else if (heightMode == HEIGHT_FILL && !keepWithinAnchor) {
                setWindowLayoutMode(0, 0);
            }
            contentHeight = maxHeight;

        } else if (heightMode == HEIGHT_WRAP) {
            setWindowLayoutMode(0, ViewGroup.LayoutParams.WRAP_CONTENT);

        } else if(heightMode == HEIGHT_FILL && !keepWithinAnchor) {
            setWindowLayoutMode(0, 0);
        } else {
            View view = getContentView();
            // Example: a header of 40, an empty top container of 0, a bottom of 60 and a scroll
            // view of 300 give contentHeight 400.
            contentHeight = view.findViewById(1).getMeasuredHeight() + view.findViewById(3).getMeasuredHeight() + view.findViewById(4).getMeasuredHeight() + view
                    .findViewById(5).getMeasuredHeight();
        }

        int[] anchorXY = new int[2];
        // Anchor coordinates are screen-absolute, and so are the window coordinates passed to
        // update.
        anchorView.getLocationOnScreen(anchorXY);
        switch (anchorPosition) {
            case POSITION_TOP_LEFT:
                posX = anchorXY[0];
                posY = anchorXY[1];
                break;

            case POSITION_TOP_RIGHT:
                posX = anchorXY[0] + anchorWidth;
                posY = anchorXY[1];
                break;

            case POSITION_CENTER:
                // Centers on the screen shifted by half the anchor offset: screen 1080, content
                // 600 and anchor x 0 give posX 240.
                if(keepWithinAnchor){
                    posX = (screenWidth - contentWidth + anchorXY[0]) / 2;
                    posY = (screenHeight - contentHeight + anchorXY[1]) / 2;
                }
                else {
                    // Centers over the anchor: an anchor at x 100 with width 400 and content 200
                    // wide give posX 200.
                    posX = anchorXY[0] + (anchorWidth - contentWidth) / 2;
                    posY = anchorXY[1] + (anchorHeight - contentHeight) / 2;
                }
                break;

            case POSITION_BOTTOM_LEFT:
                posX = anchorXY[0];
                posY = anchorXY[1] + anchorHeight;
                break;

            case POSITION_BOTTOM_RIGHT:
                posX = anchorXY[0] + anchorWidth;
                posY = anchorXY[1] + anchorHeight;
                break;

            case POSITION_ABOVE:
                // The bottom edge of the popup meets the top of the anchor.
                posX = anchorXY[0];
                posY = anchorXY[1] - contentHeight;
                break;

            case POSITION_LEFT_OF:
                // The right edge of the popup meets the left edge of the anchor.
                posX = anchorXY[0] - contentWidth;
                posY = anchorXY[1];
                break;

            default:
                break;
        }
        // A negative x is pinned to 0. Past the right edge the popup is right-aligned, and if it
        // is wider than the screen the width shrinks by the overflow: screen 1080 and width 1200
        // give x -120, then width 1080 and x 0.
        if (posX < 0) {
            posX = 0;
        } else if (posX > screenWidth) {
            posX = screenWidth - contentWidth;
            if (posX < 0) {
                contentWidth = contentWidth + posX;
                posX = 0;
            }

        }
        // If the right edge still passes the screen, x shifts left by the overflow, or if that
        // would go negative, x becomes 0 and the width the full screen. Example: x 900, width 400,
        // screen 1080 give a diff of 220 and x 680.
        if (posX + contentWidth > screenWidth) {
            int diff = (posX + contentWidth - screenWidth);
            if ((posX - diff) < 0) {
                //width of popup has to be cut
                posX = 0;
                contentWidth = screenWidth;
            } else {
                posX -= diff;
            }
        }

        int[] rootXY = new int[2];
        // Vertical clamping happens only while a form is current; rootXY is the screen position of
        // its shown view.
        if (KonyMain.getActContext().getCurrentForm() != null) {
            KonyMain.getActContext().getCurrentForm().getShownView().getLocationOnScreen(rootXY);

            if (posY < 0) {
                // Above the screen in fill mode outside the anchor, the height becomes the gap
                // from the root top to the anchor top: anchor y 700 and root y 80 give 620.
                if (!keepWithinAnchor && heightMode == HEIGHT_FILL) {
                    contentHeight = anchorXY[1] - rootXY[1];
                }
                posY = 0;
            } else if (posY > screenHeight) {
                posY = screenHeight - contentHeight;
                if (posY < 0) {
                    contentHeight = contentHeight + posY;
                    posY = 0;
                }
            } else {
                // posY started on the screen; the fill-mode branches below read this.
                anchorOverflow = true;
            }
            // Bottom overflow: the popup either moves up by the overflow or is cut so its bottom
            // meets the screen edge, depending on room, mode and anchor position.
            if (posY + contentHeight > screenHeight) {
                int diff = (posY + contentHeight - screenHeight);
                if ((posY - diff) < 0) {
                    //Height of popup has to be cut
                    if (anchorOverflow && !keepWithinAnchor && heightMode == HEIGHT_FILL) {
                        setWindowLayoutMode(0, 0);
                        contentHeight = screenHeight - posY;
                    } else {
                        posY = 0;
                        contentHeight = screenHeight;
                    }
                } else {
                    // Room to move: screen 1920, y 1500 and height 600 give a diff of 180, and
                    // outside fill mode y becomes 1320. In fill mode, top positions, bottom-right
                    // and left-of move up by the diff, while the others keep y and are cut to the
                    // screen bottom.
                    if (posY - diff > 0) {
                        if (anchorOverflow && !keepWithinAnchor && heightMode == HEIGHT_FILL) {
                            setWindowLayoutMode(0, 0);
                            if (anchorPosition == POSITION_TOP_LEFT || anchorPosition == POSITION_TOP_RIGHT || anchorPosition == POSITION_BOTTOM_RIGHT || anchorPosition == POSITION_LEFT_OF) {
                                posY -= diff;
                            } else {
                                contentHeight = screenHeight - posY;
                            }
                        } else {
                            posY -= diff;
                        }
                    } else {
                        // Moving by the overflow would land exactly at 0: y 300, height 1920 and
                        // screen 1920 give a diff of 300, and outside fill mode the height becomes
                        // 1620.
                        if (anchorOverflow && !keepWithinAnchor && heightMode == HEIGHT_FILL) {
                            setWindowLayoutMode(0, 0);
                            if (anchorPosition == POSITION_TOP_LEFT || anchorPosition == POSITION_TOP_RIGHT || anchorPosition == POSITION_BOTTOM_RIGHT || anchorPosition == POSITION_LEFT_OF) {
                                posY -= diff;
                            } else {
                                contentHeight = screenHeight - posY;
                            }
                        } else {
                            contentHeight = screenHeight - posY;
                        }
                    }
                }

                // Only after bottom overflow: a popup kept within the anchor is capped at the
                // anchor's height and aligned with its top, so content of 1920 over an anchor of
                // 1700 becomes 1700.
                if (keepWithinAnchor && contentHeight > anchorHeight) {
                    contentHeight = anchorHeight;
                    posY = anchorXY[1];
                }
            }

            // A top of 0, whether clamped or computed, moves to the root view's top edge instead
            // of the screen's.
            if (posY == 0) {
                posY = rootXY[1];
            }
        }
    }

    @SuppressWarnings("unused")
    private int getAbsoluteTop(View v) {
        int yPos = v.getTop();
        ViewParent vp = v.getParent();
        if (vp != null && vp instanceof View) yPos += getAbsoluteTop((View) vp);
        return yPos;
    }

    /**
     * Set the anchor position.
     *  @param position One of {@link #POSITION_TOP_LEFT POSITION_TOP_LEFT}, {@link #POSITION_TOP_RIGHT POSITION_TOP_RIGHT} or {@link #POSITION_CENTER POSITION_CENTER}
     *                 or {@link #POSITION_BOTTOM_LEFT POSITION_BOTTOM_LEFT} or {@link #POSITION_BOTTOM_RIGHT POSITION_BOTTOM_RIGHT}.
     */
    public void setAnchorPosition(int position) {
        // Read at the next measure; measureAndPosition also handles POSITION_ABOVE and
        // POSITION_LEFT_OF.
        anchorPosition = position;
    }

    /**
     * Returns the layout which holds user content.
     *
     * @return Returns {@link LinearLayout LinearLayout}.
     */
    public View getContentContainer() {
        return contentContainer;
    }

    /**
     * Returns the number of children in the popup.
     *
     * @return number of children
     */
    public int getContentChildCount() {
        // Returns 0 when there is no container; refreshIfHasContent uses this to skip popups with
        // no content.
        return contentContainer != null ? contentContainer.getChildCount() : 0;
    }

    /**
     * Update the popup window.
     */
    public void refresh() {
        // Recomputes and applies position and size, but unlike refreshIfHasContent it does not
        // apply padding or background again.
        measureAndPosition();
        update(posX, posY, contentWidth, contentHeight, true);
    }

    /**
     * Add the content view
     *
     * @param view
     */
    public void addContentView(View view) {
        // Layout is not recomputed here; call refresh, or let the pre-draw listener do it while
        // registered.
        contentContainer.addView(view);
    }

    /**
     * Add the content view at a specified position
     *
     * @param view
     * @param index
     */
    public void addContentView(View view, int index) {
        contentContainer.addView(view, index);
    }

    /**
     * Remove the content view at a specified position
     *
     * @param index
     */
    public void removeContentViewAt(int index) {
        contentContainer.removeViewAt(index);
    }

    /**
     * Remove the content view
     *
     * @param view
     */
    public void removeContentView(View view) {
        contentContainer.removeView(view);
    }

    /**
     * Removes all the contents added to the popup
     */
    public void removeAllContentViews() {
        contentContainer.removeAllViews();
    }

    /**
     * Add the content view.
     *
     * @param view   - The view to be added.
     * @param width  - The width of the view.
     * @param height - The height of the view.
     */
    public void addContentView(View view, int width, int height) {
        // Width and height become the child's layout params, so pixel values or the MATCH_PARENT
        // and WRAP_CONTENT constants.
        contentContainer.addView(view, width, height);
    }

    /**
     * Add the content view.
     *
     * @param view
     * @param layoutParams
     */
    public void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        contentContainer.addView(view, layoutParams);
    }

    /**
     * Set visibility of the title bar for popup.
     *
     * @param visible
     */
    public void setHeaderVisible(boolean visible) {
        // GONE removes the header from layout, so it takes no space.
        headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Set the title style to apply to the title bar.
     *
     * @param skinStyle
     */
    public void setTitleStyle(CellStyle skinStyle) {
        titleStyle = skinStyle;
        // A null style keeps the current look. Size goes through setTextSize(float), which
        // TextView reads as sp, and the background is layered like the one in setPopupStyle.
        if (titleStyle != null) {
            titleView.setTextColor(titleStyle.getTextColor());
            titleView.setTextSize(titleStyle.getFontSize());
            titleView.setBackgroundColor(Color.TRANSPARENT);
            titleView.setTypeface(titleStyle.getTypeface(), titleStyle.getFontStyle());
            titleBackground = titleStyle.createPrimaryDrawable();
            Drawable border = titleStyle.createBorderDrawable();
            if (border != null && titleBackground != null) {
                LayerDrawable bg = new LayerDrawable(new Drawable[] { border, titleBackground });
                bg.setLayerInset(1, titleStyle.getBorderWidth(), titleStyle.getBorderWidth(),
                        titleStyle.getBorderWidth(), titleStyle.getBorderWidth());
                titleBackground = bg;
            }
            // The layered drawable goes on the whole header, and the title is made transparent so
            // it shows through.
            headerView.setBackgroundDrawable(titleBackground);
        }
    }

    /**
     * Set the content orientation for the popup.
     *
     * @param orientation
     */
    public void setContentOrientation(int orientation) {
        // Only affects the content container, not the header or the top and bottom containers.
        contentContainer.setOrientation(orientation);
    }

    /**
     * Set the width of the popup
     *
     * @param ratio
     */
    public void setWidthRatio(float ratio) {
        widthRatio = ratio;
        // Example: 0.8 on a 1080 px display gives popupWidth 864, applied straight away through
        // setWidth.
        updatePopupWidth();
    }

    /**
     * Updates the popup width if the Ratio changes
     */
    public void updatePopupWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        // Uses the default display of the activity context; the product is truncated toward zero
        // by the int cast, so 0.85 of 1080 gives 918.
        WindowManager wm = (WindowManager) KonyMain.getActContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        popupWidth = (int) (dm.widthPixels * widthRatio);
        setWidth(popupWidth);
    }

    /**
     * Apply the background for rootLayout.
     *
     * @param skinStyle
     */
    public void applyRootBackground(CellStyle skinStyle) {
        // Sets the background only when one exists, so without a style the root keeps whatever
        // background it had.
        if (rootBackground != null) {
            rootLayout.setBackgroundDrawable(rootBackground);
        }
    }

    /**
     * Invalidates the popup contents.
     *
     * @see android.view.View#requestLayout()
     */
    public void invalidateContent() {
        // Requests both a redraw and a new layout pass for the whole root.
        getContentView().invalidate();
        getContentView().requestLayout();
    }

    /**
     * When set, a touch outside the popup does not dismiss it.
     *
     * @param touchOutsideCancelable
     */
    public void setTouchOutsideCancelable(boolean touchOutsideCancelable) {
        this.touchOutsideCancelable = touchOutsideCancelable;
    }

    /**
     * Pass touch events to the views placed behind this pop up window.
     *
     * @param untouchableOnShow
     */
    public void setUntouchableOnShow(boolean untouchableOnShow) {
        this.untouchableOnShow = untouchableOnShow;
    }

    /**
     * Set for full screen exact size.
     *
     * @param exactSize
     */
    public void setExactSize(boolean exactSize) {
        this.exactSize = exactSize;
        if (exactSize) {
            // New params without the BELOW and ABOVE rules let the scroll view cover the whole
            // root, behind the header and the containers.
            scrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Set the content padding of the popup.
     *
     * @param padding
     */
    public void setContentPadding(int[] padding) {
        // Order is left, top, right, bottom, and the array needs at least four entries; the values
        // take effect at the next applyPadding.
        this.contentPadding.left = padding[0];
        this.contentPadding.top = padding[1];
        this.contentPadding.right = padding[2];
        this.contentPadding.bottom = padding[3];
    }

    /**
     * Apply padding to the scrollView or the contentContainer.
     */
    public void applyPadding() {
        // The border width is added to each side so the content clears the drawn frame: a border
        // of 2 and a left padding of 10 give 12.
        int padding = (this.skinStyle != null) ? this.skinStyle.getBorderWidth() : 0;
        int bottom = padding + this.contentPadding.bottom;
        int left = padding + this.contentPadding.left;
        int right = padding + this.contentPadding.right;
        int top = padding + this.contentPadding.top;
        if (scrollEnabled) {
            scrollView.setPadding(left, top, right, bottom);
        } else {
            contentContainer.setPadding(left, top, right, bottom);
        }
    }

    /**
     * Add the AdaptiveLinearLayout to the top container.
     *
     * @param view
     */
    public void addTopView(View view) {
        // Other view types are ignored. The view is taken from any earlier parent, since a view
        // can have only one, then marked interactive, and the container is made visible.
        if (view instanceof AdaptiveLinearLayout) {
            AdaptiveLinearLayout labelTemplate = (AdaptiveLinearLayout) view;
            ViewGroup parent = (ViewGroup) labelTemplate.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            labelTemplate.setInteractive(true);
            topContainer.addView(view);
            topContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Add the AdaptiveLinearLayout to the bottom container.
     *
     * @param view
     */
    public void addBottomView(View view) {
        // Same steps as addTopView, except the view is marked pressable and the bottom container,
        // hidden at creation, becomes visible.
        if (view instanceof AdaptiveLinearLayout) {
            AdaptiveLinearLayout labelTemplate = (AdaptiveLinearLayout) view;
            ViewGroup parent = (ViewGroup) labelTemplate.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            labelTemplate.setPressable(true);
            bottomContainer.addView(view);
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set the back pressed listener.
     *
     * @param backPressListener
     */
    public void setBackPressListener(BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    /**
     * Insert the content view at a specified position
     *
     * @param view
     * @param index
     */
    public void insertContentView(View view, int index) {
        // Same as addContentView with an index.
        contentContainer.addView(view, index);
    }

    /**
     * Reset scroll.
     */
    public void resetScroll() {
        // Posted so the scroll runs after pending layout passes instead of against stale content
        // height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                KonyPopup.this.scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Set popup height to {@link #HEIGHT_WRAP HEIGHT_WRAP} or {@link #HEIGHT_FILL HEIGHT_FILL} from viewport height.
     *
     * @param mode
     */
    public void setHeightMode(int mode) {
        // Read by the next measureAndPosition and also passed as the soft input mode during show.
        heightMode = mode;
    }

    /**
     * Get the current height mode
     *
     * @return the current height mode, such as {@link #HEIGHT_WRAP HEIGHT_WRAP} or {@link #HEIGHT_FILL HEIGHT_FILL}.
     */
    public int getHeightMode() {
        return heightMode;
    }

    /**
     * Set maximum height for popup.
     *
     * @param height
     */
    public void setMaxHeight(int height) {
        maxHeight = height;
        // Recomputed and applied straight away, so an anchor must already be set; -1 removes the
        // cap.
        measureAndPosition();
        update(posX, posY, contentWidth, contentHeight, true);
    }

    /**
     * Get the root View of popup
     */
    public View getContentRoot() {
        return getContentView();
    }

    /**
     * Refresh popup if it has a child to display
     */
    public void refreshIfHasContent() {
        if (getContentChildCount() <= 0) return;
        // Padding, background, measure and update run in the same order as in show, so a refresh
        // matches a fresh show.
        applyPadding(); //because in some cases padding is altered after show() is called
        applyRootBackground(skinStyle);
        measureAndPosition();
        update(posX, posY, contentWidth, contentHeight, true);
    }

    /**
     * Sets the accessibility content description of the popup.
     */
    public void setContentDescription(String title) {
        if (KonyMain.sdkVersion > Build.VERSION_CODES.CUPCAKE) {
            if (title != null) {
                rootLayout.setContentDescription(title);
                // On API 16 and up the accessibility importance is set instead of clearing the
                // description when the title is null; below 16 the description is blanked.
                if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootLayout.setImportantForAccessibility(1);
                }
            } else {
                if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootLayout.setImportantForAccessibility(2);
                } else {
                    rootLayout.setContentDescription("");
                }
            }
        }
    }

    /**
     * Together with touchOutsideCancelable, decides whether the window gets FLAG_NOT_TOUCH_MODAL.
     */
    public void setFocusFlag(boolean focusFlag) {
        this.focusFlag = focusFlag;
    }

    /**
     * When disabled the contentContainer is placed in the rootLayout instead of the scrollView.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        // Disabling moves the content container into rootLayout at the scroll view's old index,
        // with the scroll view's params, so it stays between the top and bottom containers;
        // enabling puts it back inside the scroll view. Padding follows the container in both
        // cases.
        if (this.scrollEnabled == scrollEnabled) {
            return;
        }
        this.scrollEnabled = scrollEnabled;
        if (this.scrollEnabled) {
            int indexOfContent = rootLayout.indexOfChild(contentContainer);
            rootLayout.removeView(contentContainer);

            scrollView.addView(contentContainer);

            rootLayout.addView(scrollView, indexOfContent);
            applyPadding();

        } else {
            int indexOfScrollView = rootLayout.indexOfChild(scrollView);
            rootLayout.removeView(scrollView);
            contentContainer.setLayoutParams(scrollLayoutParams);

            scrollView.removeView(contentContainer);
            rootLayout.addView(contentContainer, indexOfScrollView, scrollLayoutParams);
            applyPadding();
        }
    }

    /**
     * Set popup content container
     *
     * @param contentView
     */
    public void setContentContainer(View contentView) {
        // The new view must be a LinearLayout or the cast throws. It is taken from its old parent
        // and becomes the scroll view's only child after the old children are cleared.
        if (contentView == contentContainer) {
            return;
        }
        scrollView.clearDisappearingChildren();
        scrollView.removeAllViews();
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        contentContainer = (LinearLayout) contentView;
        scrollView.addView(contentView);
    }

    /**
     * Get popup top container
     *
     * @return top container
     */
    public View getTopContainer() {
        return topContainer;
    }

    /**
     * Get popup bottom container
     *
     * @return bottom container
     */
    public View getBottomContainer() {
        return bottomContainer;
    }

    /**
     * Get popup header view
     *
     * @return header view
     */
    public View getHeaderView() {
        return headerView;
    }

    /**
     * Set popup top container
     *
     * @param topContainer
     */
    public void setTopContainer(View topContainer) {
        if (this.topContainer == topContainer) {
            return;
        }
        // The new view is taken from its old parent and put at the old container's index, which
        // keeps the root's child order; it must be a LinearLayout for the cast.
        detachFromParent(topContainer);

        int topIndex = rootLayout.indexOfChild(this.topContainer);
        rootLayout.removeViewAt(topIndex);
        rootLayout.addView(topContainer, topIndex);
        this.topContainer = (LinearLayout) topContainer;
    }

    /**
     * Set popup bottom container
     *
     * @param bottomContainer
     */
    public void setBottomContainer(View bottomContainer) {
        if (this.bottomContainer == bottomContainer) {
            return;
        }
        // Same swap as setTopContainer, for the bottom slot.
        detachFromParent(bottomContainer);

        int bottomIndex = rootLayout.indexOfChild(this.bottomContainer);
        rootLayout.removeViewAt(bottomIndex);
        rootLayout.addView(bottomContainer, bottomIndex);
        this.bottomContainer = (LinearLayout) bottomContainer;
    }

    /**
     * Set popup header view
     *
     * @param headerView
     */
    public void setHeaderView(View headerView) {
        if (this.headerView == headerView) {
            return;
        }
        // Same swap as setTopContainer, for the header slot.
        detachFromParent(headerView);

        int headerIndex = rootLayout.indexOfChild(this.headerView);
        rootLayout.removeViewAt(headerIndex);
        rootLayout.addView(headerView, headerIndex);
        this.headerView = (LinearLayout) headerView;
    }

    /**
     * Removes the view from its parent, if it has one, so it can be added to the root.
     */
    private void detachFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * Clear top container
     */
    public void clearTopContainer() {
        // The container stays visible after it is cleared and wraps to zero height.
        topContainer.removeAllViews();
    }

    /**
     * Clear bottom container
     */
    public void clearBottomContainer() {
        bottomContainer.removeAllViews();
    }

    @Override
    public void update() {
        // On API 23 and up every update also runs updateWindowLayout, which rewrites the flags and
        // may move the content into its own window.
        super.update();
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.M) {
            updateWindowLayout();
        }
    }

    @Override
    public void update(int x, int y, int width, int height, boolean force) {
        super.update(x, y, width, height, force);
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.M) {
            updateWindowLayout();
        }
    }

    private void applyWindowFlags(WindowManager.LayoutParams lp) {
        // Flags are replaced rather than combined, as in show. Example: not focusable, with input
        // method mode NEEDED, gives DIM_BEHIND, NOT_FOCUSABLE and ALT_FOCUSABLE_IM;
        // untouchableOnShow then adds NOT_TOUCHABLE.
        if (!touchOutsideCancelable && this.focusFlag)
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        else
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        lp.dimAmount = dimAmount;
        if (!focusable) {
            lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            if (getInputMethodMode() == PopupWindow.INPUT_METHOD_NEEDED)
                lp.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        } else {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            lp.flags &= ~WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }

        if (untouchableOnShow) {
            lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
    }

    private void updateWindowLayout() {
        // Nothing to update while the content is not attached to a window.
        if (getContentView().getParent() == null) return;
        final ViewGroup.LayoutParams layoutParams = getContentView().getLayoutParams();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The content is already a window root, so its params are updated in place.
        if (layoutParams instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) layoutParams;
            applyWindowFlags(lp);
            windowManager.updateViewLayout(rootLayout, lp);
        } else {
            // Re-add the content as its own window using the parent's window parameters.
            ViewGroup contentParent = (ViewGroup) getContentView().getParent();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) contentParent.getLayoutParams();
            // In exact-size mode the re-added window takes the computed size instead of the
            // wrapper's.
            if (exactSize) {
                lp.height = contentHeight;
                lp.width = contentWidth;
            }
            applyWindowFlags(lp);
            // The content leaves the platform's wrapper and is added as its own window; the
            // wrapper then gets a listener for outside taps.
            contentParent.removeView(getContentView());
            windowManager.addView(rootLayout, lp);
            contentParent.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent e) {
                    final int x = (int) e.getX();
                    final int y = (int) e.getY();
                    KonyMain.notifyUserInteraction();
                    // getWidth and getHeight here are the popup's, since the listener has none of
                    // its own. A down event outside those bounds, or ACTION_OUTSIDE, dismisses
                    // unless touchOutsideCancelable is set, and the event is consumed either way.
                    if ((e.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
                        if (!isTouchOutsideCancelable(KonyPopup.this)) {
                            KonyMain.getActContext().hideKeyboard();
                            KonyPopup.this.dismiss();
                        }
                        return true;
                    } else if (e.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (!isTouchOutsideCancelable(KonyPopup.this)) {
                            KonyMain.getActContext().hideKeyboard();
                            KonyPopup.this.dismiss();
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    /**
     * Sets focusability. For Android 6 and above focusability is handled separately.
     *
     * @param focusable
     */
    @Override
    public void setFocusable(boolean focusable) {
        // Below API 23 the platform handles focusability; from 23 on it is only stored and turned
        // into window flags by applyWindowFlags.
        if (KonyMain.sdkVersion < 23)
            super.setFocusable(focusable);
        else
            this.focusable = focusable;
    }

    /**
     * These static accessors give RootLayout and the touch listener access to the popup's private
     * state.
     */
    public static DismissCallback getDismissCallback(KonyPopup popup) {
        return popup.dismissCallback;
    }

    public static BackPressListener getBackListener(KonyPopup popup) {
        return popup.backPressListener;
    }

    public static long getShowTime(KonyPopup popup) {
        return popup.showTime;
    }

    public static boolean isTouchOutsideCancelable(KonyPopup popup) {
        return popup.touchOutsideCancelable;
    }

    public static boolean isUntouchableOnShow(KonyPopup popup) {
        return popup.untouchableOnShow;
    }

    /**
     * Returns the value it stores; RootLayout uses it to reset the debounce to 0.
     */
    public static long setShowTime(KonyPopup popup, long showTime) {
        popup.showTime = showTime;
        return showTime;
    }

    public static View getAnchorView(KonyPopup popup) {
        return popup.anchorView;
    }

    /**
     * Root of the content; it turns the back key and outside touches into dismissal.
     */
    private class RootLayout extends RelativeLayout {
        public RootLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Reacts on key up only. The listener is told about every back press, but dismissal
            // needs more than 500 ms since show: shown at t and pressed at t+300, the popup stays
            // and showTime is kept. The event is always consumed.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (getBackListener(KonyPopup.this) != null) {
                    getBackListener(KonyPopup.this).onBackPressed();
                }
                if (System.currentTimeMillis() - getShowTime(KonyPopup.this) > BACK_PRESS_INTERVAL_MS) {
                    // Dismisses when outside touches may cancel or when the popup is untouchable.
                    if (!isTouchOutsideCancelable(KonyPopup.this) || isUntouchableOnShow(KonyPopup.this)) {
                        KonyMain.getActContext().hideKeyboard();
                        KonyPopup.this.dismiss();
                    }
                    // After a back press that passes the time check, showTime is 0, so every later
                    // back press also passes it.
                    setShowTime(KonyPopup.this, 0);
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            KonyMain.notifyUserInteraction();
            // Here getWidth and getHeight are RootLayout's own view size, so any down event
            // outside the drawn root counts as outside.
            if ((event.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
                if (!isTouchOutsideCancelable(KonyPopup.this)) {
                    KonyMain.getActContext().hideKeyboard();
                    KonyPopup.this.dismiss();
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                if (!isTouchOutsideCancelable(KonyPopup.this)) {
                    KonyMain.getActContext().hideKeyboard();
                    KonyPopup.this.dismiss();
                }
                return true;
            }
            // Touches inside the root go to normal RelativeLayout handling.
            return super.onTouchEvent(event);
        }
    }

    /**
     * To handle back press separately in popup
     */
    public interface BackPressListener {

        /**
         * Called when the back key has been pressed.
         */
        void onBackPressed();
    }

    /**
     * Will be invoked when the popup is dismissed.
     */
    public interface DismissCallback {

        /**
         * Called when the dismiss has been completed.
         */
        void onDismissed();
    }
}
