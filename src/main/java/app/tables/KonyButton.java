/*
 * A Button that builds its background and text colours from per-state cell styles, can show a
 * decoded image as its background with the measured height following the image's aspect ratio, and
 * sits inside its own LinearLayout container. The style and image setters only store drawables;
 * updateBackground turns them into one background or a StateListDrawable, plus padding and a
 * ColorStateList. attachToContainer, applyLayoutParams, setLevel, refreshState and a finished
 * async image load call updateBackground. drawableStateChanged re-applies the style for the
 * current state on every state change. A context menu is built from a MenuItem2 vector, and clicks
 * go to a single callback.
 */
package app.tables;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class KonyButton
        extends Button
        implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener,
        Toggleable
{

    public static final String VIEW_TYPE_NAME = "KonyButton";
    /**
     * Kept only so initialize can create the wrapping LinearLayout.
     */
    private Context context;
    /**
     * Image drawable; while it is non-null, updateBackground copies it over baseBackground, the
     * drawable used for the plain enabled state.
     */
    private Drawable imageDrawable = null;
    /**
     * While non-null, updateBackground copies it over normalBackground, the drawable used for the
     * focused state; the bitmap setters put the same drawable here and in imageDrawable.
     */
    private Drawable secondaryImage = null;
    /**
     * Drives normalBackground and the text colour in the focused states, and the pressed look when
     * no pressedStyle is set.
     */
    private CellStyle normalStyle = null;
    /**
     * Drives baseBackground and the text colour of the plain enabled state; with no style set the
     * text colour defaults to a fixed value in updateBackground.
     */
    private CellStyle focusedStyle = null;
    private CellStyle pressedStyle = null;
    private CellStyle disabledStyle = null;
    /**
     * Container insets in the order setPadding4 receives them; the array object is reused, never
     * replaced.
     */
    private int[] padding = {0, 0, 0, 0};
    /**
     * Unscaled padding; setLevel derives scaledPadding from it, so scaling never changes this
     * copy.
     */
    private Rect basePadding = null;
    /**
     * Padding that updateBackground applies; while null it falls back to the original background's
     * padding or to dp defaults.
     */
    private Rect scaledPadding = null;
    /**
     * Last bitmap decoded for this view; it is recycled before a replacement is stored.
     */
    private Bitmap sourceBitmap = null;
    /**
     * Layout params given to the container itself; setWidth, setHeight, setWeight and the gravity
     * and full-width setters write into them.
     */
    private LinearLayout.LayoutParams innerLayoutParams = null;
    /**
     * Layout params this button gets when attachToContainer adds it to the container.
     */
    private LinearLayout.LayoutParams outerLayoutParams = null;
    public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
    public static final int TOP_CENTER = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    public static final int TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;
    public static final int CENTER_LEFT = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    public static final int CENTER = Gravity.CENTER;
    public static final int CENTER_RIGHT = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    public static final int BOTTOM_LEFT = Gravity.BOTTOM | Gravity.LEFT;
    public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    public static final int BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;
    /**
     * Wraps this button once attachToContainer has run; the visibility setters change it together
     * with the button.
     */
    private LinearLayout container = null;
    private float weight = 0.0F;
    private Drawable normalBackground = null;
    private Drawable baseBackground = null;
    private Drawable disabledBackground = null;
    private Drawable pressedBackground = null;
    /**
     * Background the theme gave the button at construction; updateBackground compares the state
     * drawables against it to tell whether any style supplied its own drawable.
     */
    private Drawable originalBackground;
    /**
     * True only after a bitmap with a positive width is applied; it lets onMeasure divide by
     * bitmapWidth.
     */
    private boolean hasBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Built by updateBackground only when at least one state-specific drawable exists.
     */
    private StateListDrawable stateBackground;
    private ColorStateList textColors;
    private Handler handler;
    private static final int[] DISABLED_STATE_SET = {-16842910};
    public boolean attached = false;
    /**
     * A value of -1 means no colour is saved; any other value overrides style text colours in
     * updateStateStyle.
     */
    private int savedTextColor = -1;
    /**
     * Set by setFullHeight; applyMinHeight does nothing while it is false.
     */
    private boolean matchParentHeight;
    private Vector<MenuItem2> menuItems = null;
    private ValueCallback2 menuListener = null;
    /**
     * True while the badge has non-blank text; onDraw draws the badge only then.
     */
    private boolean decorVisible = false;
    private BadgeView badge = null;
    /**
     * Only stored and returned by setEnabled2 and isEnabled2.
     */
    private boolean autoScaleEnabled = false;
    /**
     * Percentage used by setLevel to scale basePadding; reset re-applies it.
     */
    private int scalePercent;
    /**
     * When this returns a drawable, updateBackground uses it alone and skips the state list.
     */
    private BackgroundProvider backgroundProvider;

    public KonyButton(Context paramContext)
    {
        super(paramContext);
        this.context = paramContext;
        initialize();
    }

    public KonyButton(Context paramContext, int paramInt)
    {
        // The third argument is passed as the default style attribute, so the theme background
        // read in initialize comes from that style.
        super(paramContext, null, paramInt);
        this.context = paramContext;
        initialize();
    }

    private void initialize()
    {
        // Captured before any style can replace it, so originalBackground and baseBackground start
        // equal.
        baseBackground = originalBackground = getBackground();
        container = new LinearLayout(context);
        // Both params start as WRAP_CONTENT (-2) in each direction.
        innerLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        outerLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        setOnCreateContextMenuListener(this);
        if (KonyMain.sdkVersion > 14) {
            setDrawingCacheEnabled(true);
        }
    }

    /**
     * Only stores the drawable; nothing is redrawn until updateBackground runs. A style that
     * yields no drawable falls back to the original background only when isDisabled reports true,
     * and otherwise leaves normalBackground null.
     */
    public void setNormalStyle(CellStyle paramSkinStyle)
    {
        normalStyle = paramSkinStyle;
        if (paramSkinStyle != null)
        {
            normalBackground = paramSkinStyle.createDrawable(true);
            if ((this.normalBackground == null) && (paramSkinStyle.isDisabled())) {
                this.normalBackground = this.originalBackground;
            }
            return;
        }
        normalBackground = null;
    }

    /**
     * Unlike the other style setters, a null style resets baseBackground to the original
     * background, not to null.
     */
    public void setFocusedStyle(CellStyle paramSkinStyle)
    {
        focusedStyle = paramSkinStyle;
        if (paramSkinStyle != null)
        {
            baseBackground = paramSkinStyle.createDrawable(true);
            if ((baseBackground == null) && (paramSkinStyle.isDisabled())) {
                baseBackground = originalBackground;
            }
            return;
        }
        baseBackground = originalBackground;
    }

    public void setPressedStyle(CellStyle paramSkinStyle)
    {
        pressedStyle = paramSkinStyle;
        if (paramSkinStyle != null)
        {
            pressedBackground = paramSkinStyle.createDrawable(true);
            if ((pressedBackground == null) && (paramSkinStyle.isDisabled())) {
                pressedBackground = originalBackground;
            }
            return;
        }
        pressedBackground = null;
    }

    /**
     * No fallback here: a style that yields no drawable leaves disabledBackground null, so the
     * disabled state uses baseBackground.
     */
    public void setDisabledStyle(CellStyle paramSkinStyle)
    {
        disabledStyle = paramSkinStyle;
        if (paramSkinStyle != null) {
            disabledBackground = paramSkinStyle.createDrawable(true);
        } else {
            disabledBackground = null;
        }
    }

    /**
     * Overwritten by the next setFocusedStyle, and by updateBackground whenever imageDrawable is
     * set.
     */
    public void setBaseBackground(Drawable paramDrawable)
    {
        baseBackground = paramDrawable;
    }

    /**
     * Needs at least four entries or the loop throws ArrayIndexOutOfBoundsException; values are
     * copied, so later changes to the caller's array have no effect.
     */
    public void setPadding4(int[] paramArrayOfInt)
    {
        for (int i = 0; i < 4; i++) {
            padding[i] = paramArrayOfInt[i];
        }
        InsetsHelper.applyInsets(padding, container, innerLayoutParams);
    }

    /**
     * Order is left, top, right, bottom; two separate Rects are made so setLevel can rescale
     * scaledPadding and still read the unscaled values.
     */
    public void setBasePadding(int[] paramArrayOfInt)
    {
        basePadding = new Rect();
        basePadding.left = paramArrayOfInt[0];
        basePadding.top = paramArrayOfInt[1];
        basePadding.right = paramArrayOfInt[2];
        basePadding.bottom = paramArrayOfInt[3];

        scaledPadding = new Rect();
        scaledPadding.left = paramArrayOfInt[0];
        scaledPadding.top = paramArrayOfInt[1];
        scaledPadding.right = paramArrayOfInt[2];
        scaledPadding.bottom = paramArrayOfInt[3];
    }

    public CellStyle getNormalStyle()
    {
        return this.normalStyle;
    }

    public CellStyle getFocusedStyle()
    {
        return this.focusedStyle;
    }

    /**
     * Uses focusedStyle while the view has focus and normalStyle otherwise, so underlining follows
     * whichever style applies.
     */
    public void setStyledText(String paramString)
    {
        if (hasFocus()) {
            applyStyledText(paramString, this.focusedStyle);
        } else {
            applyStyledText(paramString, this.normalStyle);
        }
    }

    public void applyStyledText(String paramString, CellStyle paramSkinStyle)
    {
        if ((paramSkinStyle != null) && (paramSkinStyle.isUnderline())) {
            SpannableString localSpannableString = new SpannableString(paramString);
            // The span covers the whole text, so an empty string gets a zero-length span.
            localSpannableString.setSpan(new UnderlineSpan(), 0, localSpannableString.length(), 0);
            super.setText(localSpannableString);
        } else {
            super.setText(paramString);
        }
    }

    @Override
    public void drawableStateChanged()
    {
        // The super call runs first so the state list background has switched before the style
        // text is re-applied.
        super.drawableStateChanged();
        updateStateStyle();
    }

    public void updateBackground()
    {
        Rect localRect = new Rect();
        // Padding comes from scaledPadding once setBasePadding has run, otherwise from the
        // original background, otherwise from the dp defaults below.
        if (this.scaledPadding == null)
        {
            if (this.originalBackground != null) {
                this.originalBackground.getPadding(localRect);
            } else {
                localRect.left = CellStyle.dpToPx(12);
                localRect.top = CellStyle.dpToPx(8);
                localRect.right = CellStyle.dpToPx(12);
                localRect.bottom = CellStyle.dpToPx(12);
            }
        }
        else
        {
            localRect.left = this.scaledPadding.left;
            localRect.right = this.scaledPadding.right;
            localRect.top = this.scaledPadding.top;
            localRect.bottom = this.scaledPadding.bottom;
        }
        Object localObject1 = null;
        if (backgroundProvider != null) {
            localObject1 = backgroundProvider.createDrawable();
        }
        // A provider drawable bypasses everything below, including the text colour rebuild and
        // updateStateStyle.
        if (localObject1 != null)
        {
            setBackgroundDrawable((Drawable)localObject1);
            setPadding(localRect.left, localRect.top, localRect.right, localRect.bottom);
            return;
        }
        // The images override whatever the style setters stored, so once an image is set, a later
        // style drawable is replaced on every update.
        if (this.secondaryImage != null) {
            normalBackground = secondaryImage;
        }
        if (this.imageDrawable != null) {
            baseBackground = imageDrawable;
        }
        if ((localRect != null) && ((this.baseBackground instanceof SkinDrawable))) {
            ((SkinDrawable)this.baseBackground).setPaddingOffset(localRect);
        }
        // When no style supplied its own drawable, these are cleared so the single-background
        // branch below is taken rather than a state list.
        if ((this.baseBackground == this.originalBackground) && (this.normalBackground == this.originalBackground) && (this.pressedBackground == this.originalBackground))
        {
            this.normalBackground = null;
            this.pressedBackground = null;
        }
        // With normal and pressed both still original but base changed, pressed is cleared so the
        // pressed states fall back to normalBackground.
        if ((this.normalBackground == this.originalBackground) && (this.pressedBackground == this.originalBackground)) {
            this.pressedBackground = null;
        }
        if ((this.normalBackground == null) && (this.pressedBackground == null) && (this.disabledBackground == null))
        {
            setBackgroundDrawable(null);
            setBackgroundDrawable(this.baseBackground);
            if (localRect != null)
            {
                // A SkinDrawable reports its padding with the offset set above; other backgrounds
                // use localRect unchanged.
                if ((this.baseBackground instanceof SkinDrawable)) {
                    ((SkinDrawable)this.baseBackground).getPadding(localRect);
                }
                setPadding(localRect.left, localRect.top, localRect.right, localRect.bottom);
            }
        }
        else
        {
            if (localRect != null)
            {
                if ((this.normalBackground instanceof SkinDrawable)) {
                    ((SkinDrawable)this.normalBackground).setPaddingOffset(localRect);
                }
                if ((this.pressedBackground instanceof SkinDrawable)) {
                    ((SkinDrawable)this.pressedBackground).setPaddingOffset(localRect);
                }
                if ((this.disabledBackground instanceof SkinDrawable)) {
                    ((SkinDrawable)this.disabledBackground).setPaddingOffset(localRect);
                }
            }
            // A StateListDrawable uses the first entry that matches, so the order matters: an
            // enabled, unfocused, unpressed button skips the first three entries and shows
            // baseBackground, and a disabled one reaches only the last entry.
            this.stateBackground = new StateListDrawable();
            this.stateBackground.addState(PRESSED_ENABLED_FOCUSED_STATE_SET, pressedBackground != null ? pressedBackground : this.normalBackground);
            this.stateBackground.addState(FOCUSED_STATE_SET, normalBackground);
            this.stateBackground.addState(PRESSED_ENABLED_STATE_SET, pressedBackground != null ? pressedBackground : normalBackground);
            this.stateBackground.addState(ENABLED_STATE_SET, this.baseBackground);
            this.stateBackground.addState(DISABLED_STATE_SET, disabledBackground != null ? disabledBackground : baseBackground);
            setBackgroundDrawable(this.stateBackground);
            ((DrawableContainer.DrawableContainerState)this.stateBackground.getConstantState()).setConstantSize(true);
            // Skin drawables carry their padding as an offset, so view padding is set only when
            // none of them is one.
            if ((localRect != null) && (!(this.baseBackground instanceof SkinDrawable)) && (!(this.normalBackground instanceof SkinDrawable)) && (!(this.pressedBackground instanceof SkinDrawable)) && (!(this.disabledBackground instanceof SkinDrawable))) {
                setPadding(localRect.left, localRect.top, localRect.right, localRect.bottom);
            }
        }
        ColorStateList localColorStateList = null;
        int[][] localObject2 = { PRESSED_ENABLED_FOCUSED_STATE_SET, FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET, DISABLED_STATE_SET, ENABLED_STATE_SET };

        // Fallback chain: focused-state colour from normalStyle, then focusedStyle; pressed from
        // pressedStyle, then the focused colour. With only normalStyle set to colour C, the list
        // is C, C, C, the disabled default and the enabled default.
        int i1 = this.focusedStyle != null ? this.focusedStyle.getTextColor() : -16777216;
        int i2 = this.normalStyle != null ? this.normalStyle.getTextColor() : i1;
        int i3 = this.pressedStyle != null ? this.pressedStyle.getTextColor() : i2;
        int i4 = this.disabledStyle != null ? this.disabledStyle.getTextColor() : -7829368;

        int[] arrayOfInt = { i3, i2, i3, i4, i1 };

        localColorStateList = new ColorStateList(localObject2, arrayOfInt);

        textColors = localColorStateList;
        setTextColor(localColorStateList);

        // Runs after the colour list is set so the current state's style, and any saved colour,
        // take effect at once.
        updateStateStyle();

    }

    private void updateStateStyle()
    {
        // Pressed uses pressedStyle, falling back to normalStyle; focused uses normalStyle;
        // otherwise focusedStyle, or default text when that is null.
        if (isPressed())
        {
            if (this.pressedStyle != null) {
                this.pressedStyle.applyStyle(this);
            } else if (this.normalStyle != null) {
                this.normalStyle.applyStyle(this);
            }
        }
        else if (isFocused())
        {
            if (this.normalStyle != null) {
                this.normalStyle.applyStyle(this);
            }
        }
        else if (this.focusedStyle != null) {
            this.focusedStyle.applyStyle(this);
        } else {
            CellStyle.applyDefaultText(this, false);
        }
        // Checked last so a colour from setStateTextColor wins over every style's text colour.
        if (this.savedTextColor != -1) {
            setTextColor(this.savedTextColor);
        }
    }

    /**
     * The old bitmap is recycled only after a successful decode, so a failed decode leaves the
     * image fields pointing at the old drawable, whose bitmap is still whole.
     */
    public void setImageUri(Uri paramUri)
    {
        // The same options object is read after the load for the image's width and height.
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        Bitmap localBitmap = MediaUtil.loadBitmap(paramUri, localOptions);
        if (localBitmap == null) {
            return;
        }
        recycleSourceBitmap();
        sourceBitmap = localBitmap;
        // One drawable fills both image slots, so the enabled and focused states show the same
        // bitmap.
        BitmapHolderDrawable localBitmapHolderDrawable = new BitmapHolderDrawable(localBitmap);
        imageDrawable = localBitmapHolderDrawable;
        secondaryImage = localBitmapHolderDrawable;
        // The image's own sides, so onMeasure keeps its aspect ratio whatever its orientation.
        // onMeasure divides by bitmapWidth, so hasBitmap is set only when it is above zero.
        bitmapWidth = localOptions.outWidth;
        bitmapHeight = localOptions.outHeight;
        if (bitmapWidth > 0) {
            hasBitmap = true;
        }
    }

    @Override
    public void onMeasure(int paramInt1, int paramInt2)
    {
        super.onMeasure(paramInt1, paramInt2);
        // Example: a measured width of 300 and an 800 by 400 bitmap give a height of 300 * 400 /
        // 800 = 150; multiplying first keeps integer precision.
        if (hasBitmap)
        {
            // Keep the image's aspect ratio for the measured height
            paramInt1 = getMeasuredWidth() * bitmapHeight / bitmapWidth;
            setMeasuredDimension(getMeasuredWidth(), paramInt1);
        }
    }

    /**
     * Clears hasBitmap, so measured height goes back to what the super class computes; the
     * secondary image is left as it is.
     */
    public void setImageString(String paramString)
    {
        if (paramString != null) {
            imageDrawable = CellStyle.loadDrawable(paramString);
        } else {
            imageDrawable = null;
        }
        hasBitmap = false;
    }

    private void recycleSourceBitmap()
    {
        if (this.sourceBitmap != null)
        {
            this.sourceBitmap.recycle();
            // Nulled after recycling, so a second call does nothing.
            this.sourceBitmap = null;
        }
    }

    /**
     * Returns at once; the image appears only when the task finishes on the UI thread.
     */
    public void setImageStream(InputStream paramInputStream)
    {
        if (paramInputStream == null) {
            return;
        }
        // The previous bitmap is recycled in onPostExecute, once a new one has been decoded.
        new ImageLoadTask().execute(paramInputStream);
    }

    /**
     * A null array throws NullPointerException at the length read; a failed decode leaves the
     * current image and its bitmap untouched. No background rebuild happens here, so the image
     * shows after the next updateBackground.
     */
    public void setImageBytes(byte[] paramArrayOfByte)
    {
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        Bitmap localBitmap = BitmapFactory.decodeByteArray(paramArrayOfByte, 0, paramArrayOfByte.length, localOptions);
        if (localBitmap == null) {
            return;
        }
        recycleSourceBitmap();
        applyBitmap(localOptions, localBitmap);
        sourceBitmap = localBitmap;
    }

    public void setImageBitmap(Bitmap paramBitmap)
    {
        ByteArrayOutputStream localOutputStream = new ByteArrayOutputStream();
        // Compressing and decoding again yields a bitmap this view owns, so only that copy, never
        // the caller's, is recycled later. JPEG has no alpha channel, so transparent pixels do not
        // survive.
        paramBitmap.compress(Bitmap.CompressFormat.JPEG, 100, localOutputStream);
        byte[] localBytes = localOutputStream.toByteArray();
        if ((localBytes != null) && (localBytes.length > 0))
        {
            BitmapFactory.Options localOptions = new BitmapFactory.Options();
            paramBitmap = BitmapFactory.decodeByteArray(localBytes, 0, localBytes.length, localOptions);
            if (paramBitmap != null)
            {
                recycleSourceBitmap();
                applyBitmap(localOptions, paramBitmap);
                sourceBitmap = paramBitmap;
            }
        }
    }

    /**
     * Stores the drawables and size only; storing sourceBitmap and rebuilding the background are
     * left to the callers.
     */
    public void applyBitmap(BitmapFactory.Options paramOptions, Bitmap paramBitmap)
    {
        BitmapHolderDrawable localBitmapHolderDrawable = new BitmapHolderDrawable(paramBitmap);
        imageDrawable = localBitmapHolderDrawable;
        secondaryImage = localBitmapHolderDrawable;
        // The image's own sides, as in setImageUri. A zero or missing size leaves hasBitmap
        // unchanged, so a zero width never reaches the division in onMeasure.
        bitmapWidth = paramOptions.outWidth;
        bitmapHeight = paramOptions.outHeight;
        if (bitmapWidth > 0) {
            hasBitmap = true;
        }
    }

    /**
     * Replaces only the focused-state image; it takes effect on the next updateBackground.
     */
    public void setSecondaryImageString(String paramString)
    {
        if (paramString != null) {
            secondaryImage = CellStyle.loadDrawable(paramString);
        } else {
            secondaryImage = null;
        }
    }

    /**
     * The button is VISIBLE (0) only for 0 and GONE (8) for anything else, while the container
     * gets the exact value; INVISIBLE leaves the button GONE inside an INVISIBLE container.
     */
    public void setVisibilityState(int paramInt)
    {
        setVisibility(paramInt == 0 ? 0 : 8);
        container.setVisibility(paramInt);
    }

    public void setVisibilityWithGuard(int paramInt1, int paramInt2)
    {
        // A first argument of -1 selects the same collapsing as setVisibilityState; any other
        // value passes the visibility to the button unchanged.
        if (paramInt1 == -1) {
            setVisibility(paramInt2 == 0 ? 0 : 8);
        } else {
            setVisibility(paramInt2);
        }
        container.setVisibility(paramInt2);
    }

    public void setWeight(float paramFloat)
    {
        // A zero width lets the weight alone set the container's share in a parent LinearLayout;
        // it takes effect when the params are applied again.
        this.innerLayoutParams.width = 0;
        this.innerLayoutParams.weight = paramFloat;
    }

    public void setFullWidth(boolean paramBoolean)
    {
        // MATCH_PARENT (-1) when true, WRAP_CONTENT (-2) otherwise, for both the button and its
        // container.
        this.outerLayoutParams.width = (paramBoolean ? -1 : -2);
        this.innerLayoutParams.width = (paramBoolean ? -1 : -2);
    }

    public void setFullHeight(boolean paramBoolean)
    {
        // Only the button's height changes; the flag also lets applyMinHeight grow the container.
        this.outerLayoutParams.height = (paramBoolean ? -1 : -2);
        this.matchParentHeight = paramBoolean;
    }

    public void setContainerGravity(int paramInt)
    {
        this.innerLayoutParams.gravity = paramInt;
        this.container.setGravity(paramInt);
        // The tag points back to this button, so code holding only the container can reach it.
        this.container.setTag(this);
    }

    public void setTextGravity(int paramInt)
    {
        setGravity(paramInt);
    }

    /**
     * May be called repeatedly to push changed params and rebuild the background, unlike
     * attachToContainer.
     */
    public void applyLayoutParams()
    {
        container.setLayoutParams(innerLayoutParams);
        updateBackground();
    }

    public void attachToContainer()
    {
        // The guard keeps the button from being added twice; Android throws when a view that
        // already has a parent is added again.
        if (attached) {
            return;
        }
        this.container.addView(this, this.outerLayoutParams);
        this.container.setLayoutParams(this.innerLayoutParams);
        updateBackground();
        this.attached = true;
    }

    public View getContainer()
    {
        return this.container;
    }

    public View getView()
    {
        return this;
    }

    /**
     * The colour is saved so updateStateStyle keeps re-applying it on every state change; a null
     * style throws NullPointerException.
     */
    public void setStateTextColor(CellStyle paramSkinStyle)
    {
        this.savedTextColor = paramSkinStyle.getTextColor();
        setTextColor(paramSkinStyle.getTextColor());
    }

    public void releaseDrawables()
    {
        if (this.stateBackground != null) {
            // Callbacks are cleared before recycling so the drawables no longer refer back to this
            // view.
            this.stateBackground.setCallback(null);
        }
        this.stateBackground = null;
        if (this.baseBackground != null) {
            this.baseBackground.setCallback(null);
        }
        CellStyle.recycleDrawable(this.baseBackground);
        if (this.imageDrawable != null) {
            this.imageDrawable.setCallback(null);
        }
        CellStyle.recycleDrawable(this.imageDrawable);
        if (this.normalBackground != null) {
            this.normalBackground.setCallback(null);
        }
        CellStyle.recycleDrawable(this.normalBackground);
        if (this.secondaryImage != null) {
            this.secondaryImage.setCallback(null);
        }
        CellStyle.recycleDrawable(this.secondaryImage);
        if (this.disabledBackground != null) {
            this.disabledBackground.setCallback(null);
        }
        CellStyle.recycleDrawable(this.disabledBackground);
        if (this.originalBackground != null) {
            this.originalBackground.setCallback(null);
        }
        CellStyle.recycleDrawable(this.originalBackground);
        setBackgroundDrawable(null);
        setOnCreateContextMenuListener(null);
        setOnClickListener(null);
    }

    @Override
    public boolean post(Runnable paramRunnable)
    {
        // On API 24+ a view that is not attached yet posts through its own handler
        if ((Build.VERSION.SDK_INT >= 24) && (paramRunnable != null) && (!isAttachedToWindow()))
        {
            // A new Handler binds to the calling thread's Looper, and each such call replaces the
            // stored handler.
            this.handler = new Handler();
            return this.handler.post(paramRunnable);
        }
        return super.post(paramRunnable);
    }

    @Override
    public void onDraw(Canvas paramCanvas)
    {
        super.onDraw(paramCanvas);
        if (this.decorVisible) {
            // Drawn after the button content so the badge sits on top; decorVisible is true only
            // after setBadgeText has created the badge.
            this.badge.draw(paramCanvas);
        }
    }

    public void setInteractive(boolean paramBoolean)
    {
        setClickable(paramBoolean);
        setFocusable(paramBoolean);
        setEnabled(paramBoolean);
    }

    /**
     * Only for full-height buttons; the height is reduced by the container insets first, and the
     * early return saves a layout pass when the measured height already matches.
     */
    public void applyMinHeight(int paramInt)
    {
        if (!this.matchParentHeight) {
            return;
        }
        paramInt = InsetsHelper.subtractInsets(paramInt, this.padding);
        if (getMeasuredHeight() == paramInt) {
            return;
        }
        this.container.setMinimumHeight(paramInt);
        this.container.requestLayout();
    }

    public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
    {
        // Cleared first so reopening the menu does not duplicate items; disabled items are left
        // out.
        paramContextMenu.clear();
        if (menuItems != null)
        {
            for (MenuItem2 localMenuItem2 : menuItems)
            {
                if (!localMenuItem2.isEnabled()) {
                    continue;
                }
                // The item id is the hash of the menu id, so onMenuItemClick can map a clicked
                // item back by the same hash.
                paramContextMenu.add(0, localMenuItem2.getMenuId().hashCode(), 0, localMenuItem2.getTitle()).setOnMenuItemClickListener(this);
            }
        }
    }

    public void setMenuItems(Vector<MenuItem2> paramVector)
    {
        menuItems = paramVector;
        // Registered again because releaseDrawables removes the listener.
        setOnCreateContextMenuListener(this);
    }

    public boolean onMenuItemClick(MenuItem paramMenuItem)
    {
        if ((menuListener == null) || (menuItems == null)) {
            return false;
        }
        // If two menu ids share a hash, the first matching item in the vector is reported.
        for (MenuItem2 localMenuItem2 : menuItems)
        {
            if (paramMenuItem.getItemId() == localMenuItem2.getMenuId().hashCode())
            {
                menuListener.onResult(localMenuItem2);
                return true;
            }
        }
        return false;
    }

    public void setMenuListener(ValueCallback2 paramValueCallback2)
    {
        menuListener = paramValueCallback2;
    }

    /**
     * Recreates the focused, normal and pressed drawables from their stored styles and rebuilds
     * the background; the disabled drawable is kept as is.
     */
    public void refreshState()
    {
        setFocusedStyle(this.focusedStyle);
        setNormalStyle(this.normalStyle);
        setPressedStyle(this.pressedStyle);
        updateBackground();
    }

    public void setBadgeText(String paramString, CellStyle paramSkinStyle)
    {
        // Null, empty or whitespace-only text hides the badge; the badge object is kept and reused
        // for the next text.
        if ((paramString != null) && (paramString.trim().length() > 0))
        {
            if (badge == null) {
                badge = new BadgeView(this);
            }
            badge.setText(paramString);
            if (paramSkinStyle != null) {
                badge.setStyle(paramSkinStyle);
            }
            decorVisible = true;
        }
        else
        {
            if (badge != null) {
                badge.setText("");
            }
            decorVisible = false;
        }
        // postInvalidate may be called from any thread and makes onDraw run again.
        postInvalidate();
    }

    public void setAccessibilityLabel(String paramString)
    {
        // On API 16 and up, 1 marks the view as important for accessibility and 2 as not; below 16
        // a null label clears the description to an empty string.
        if (KonyMain.sdkVersion > 3) {
            if (paramString != null)
            {
                setContentDescription(paramString);
                if (KonyMain.sdkVersion >= 16) {
                    setImportantForAccessibility(1);
                }
            }
            else if (KonyMain.sdkVersion >= 16)
            {
                setImportantForAccessibility(2);
            }
            else
            {
                setContentDescription("");
            }
        }
    }

    /**
     * Only the container's params change; the button's own TextView height is not set.
     */
    @Override
    public void setHeight(int paramInt) {
        this.innerLayoutParams.height = paramInt;
    }

    @Override
    public void setWidth(int paramInt)
    {
        // Sets both the container's params and the button's own width.
        this.innerLayoutParams.width = paramInt;
        super.setWidth(paramInt);
    }

    public void setEnabled2(boolean paramBoolean) {
        this.autoScaleEnabled = paramBoolean;
    }

    public boolean isEnabled2() {
        return this.autoScaleEnabled;
    }

    /**
     * Example: a base left padding of 20 at 50 percent gives 10; integer division truncates, so 33
     * percent of 15 gives 4. Without setBasePadding only the stored percent changes before the
     * rebuild.
     */
    public void setLevel(int paramInt)
    {
        this.scalePercent = paramInt;
        if ((this.basePadding != null) && (this.scaledPadding != null))
        {
            int i1 = this.basePadding.left;
            int i2 = this.basePadding.top;
            int i3 = this.basePadding.right;
            int i4 = this.basePadding.bottom;
            this.scaledPadding.left = (this.scalePercent * i1 / 100);
            this.scaledPadding.top = (this.scalePercent * i2 / 100);
            this.scaledPadding.right = (this.scalePercent * i3 / 100);
            this.scaledPadding.bottom = (this.scalePercent * i4 / 100);
        }
        updateBackground();
    }

    /**
     * Re-applies the stored percentage, which also rebuilds the background.
     */
    public void reset() {
        setLevel(this.scalePercent);
    }

    public void setBackgroundProvider(BackgroundProvider paramBackgroundProvider) {
        this.backgroundProvider = paramBackgroundProvider;
    }

    /**
     * Used by ImageLoadTask to recycle the outer button's bitmap.
     */
    public static void recycleSourceBitmapOf(KonyButton paramKonyButton) {
        paramKonyButton.recycleSourceBitmap();
    }

    /**
     * Decodes on a background thread and applies the result on the UI thread; decodeOptions is one
     * field per task, so the size read in doInBackground is still there in onPostExecute.
     */
    public class ImageLoadTask
            extends AsyncTask<InputStream, Integer, Bitmap> {
        public BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

        public ImageLoadTask() {
        }

        public Bitmap doInBackground(InputStream... paramVarArgs) {
            if (paramVarArgs[0] == null) {
                return null;
            }
            // The stream is closed after decoding whether or not a bitmap came back, and a failure
            // to close is ignored.
            InputStream localInputStream = paramVarArgs[0];
            Bitmap localBitmap = null;
            if (localInputStream != null) {
                localBitmap = BitmapFactory.decodeStream(localInputStream, null, decodeOptions);
                try {
                    localInputStream.close();
                } catch (IOException localIOException) {
                }
            }
            return localBitmap;
        }

        @Override
        public void onPostExecute(Bitmap paramBitmap) {
            // A failed decode leaves the current image and bitmap in place.
            if (paramBitmap == null) {
                return;
            }
            KonyButton.recycleSourceBitmapOf(KonyButton.this);
            KonyButton.this.applyBitmap(decodeOptions, paramBitmap);
            // Unlike setImageBytes, the background is rebuilt here so the new image shows at once.
            KonyButton.this.updateBackground();
        }
    }
}
