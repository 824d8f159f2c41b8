/*
 * Wraps a SeekBar in a vertical container that holds the bar above a row with a left label and a
 * right label, and draws the track and thumb from style objects. Raw progress runs from 0 to
 * maxValue, and the value the caller sees is that progress plus minValue, with optional snapping
 * to keyStep. Setters only store configuration, and refreshLayout attaches the views once, sets
 * the first progress and builds the thumb, padding, labels and progress drawables. The source
 * setters share the progressDirty flag with updateProgressDrawable, so the track is rebuilt only
 * after a source changes, and refreshContainer reapplies everything after later changes.
 */
package app.tables;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

public class LabeledSlider extends SeekBar {

	/**
	 * Set by either source setter and cleared once updateProgressDrawable has rebuilt the track,
	 * so an unchanged track is reused rather than rebuilt.
	 */
	private boolean progressDirty = false;
	private CellStyle progressSource = null;
	private CellStyle secondaryProgressSource = null;
	private Drawable progressDrawable = null;
	private Drawable thumbDrawable = null;
	private Drawable thumbActiveDrawable = null;
	private StateListDrawable thumbStateDrawable;
	private SliderContainer container = null;
	private RelativeLayout labelsLayout = null;
	private TextView rightLabel = null;
	private TextView leftLabel = null;
	private CellStyle leftLabelStyle = null;
	private CellStyle rightLabelStyle = null;
	private Drawable leftLabelBackground = null;
	private Drawable rightLabelBackground = null;
	private RelativeLayout.LayoutParams labelsLayoutParams;
	private LinearLayout.LayoutParams containerLayoutParams;
	private LinearLayout.LayoutParams seekBarLayoutParams;
	/**
	 * Mirrors the SeekBar max, so raw progress spans 0..maxValue and minValue is added only when a
	 * value is read or preset.
	 */
	private int maxValue;
	private int minValue = 0;
	private int keyStep = 1;
	private int defaultValue = 0;
	/**
	 * Filled by setContainerMargins as left, top, right, bottom; updatePadding uses it as the base
	 * padding of the bar.
	 */
	private Rect paddingRect = new Rect(0, 0, 0, 0);
	private boolean layoutDone = false;
	private int progressRadius = CellStyle.dpToPx(20);
	/**
	 * -1 means unset; a value of 0 or more is applied in updateThumbState and makes updatePadding
	 * skip its own adjustment.
	 */
	private int thumbOffset = -1;
	/**
	 * Holds the platform default progress layer, captured in the constructor on API 23+ and used
	 * when no progress style is given.
	 */
	private Drawable secondaryProgressDrawable;
	private Drawable backgroundDrawable;

	public final static int GRAVITY_TOP_LEFT = Gravity.TOP | Gravity.LEFT;

	public final static int GRAVITY_TOP_CENTER = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

	public final static int GRAVITY_TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;

	public final static int GRAVITY_CENTER_VERTICAL_LEFT = Gravity.CENTER_VERTICAL | Gravity.LEFT;

	public final static int GRAVITY_CENTER = Gravity.CENTER;

	public final static int GRAVITY_CENTER_VERTICAL_RIGHT = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

	public final static int GRAVITY_BOTTOM_LEFT = Gravity.BOTTOM | Gravity.LEFT;

	public final static int GRAVITY_BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

	public final static int GRAVITY_BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;

	private final static int DEFAULT_PADDING = 1;
	public int labelPadding = CellStyle.dpToPx(DEFAULT_PADDING);
	private Rect labelPaddingRect = new Rect(labelPadding, 0, labelPadding, 0);

	private LayerDrawable progressLayerDrawable;
	private boolean presetMode = false;

	public LabeledSlider(KonyMain context) {
		super(context);
		container = new SliderContainer(context);
		labelsLayout = new RelativeLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		seekBarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		containerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		labelsLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		createLabels();
		// On API 23+ the default progress drawable is either a LayerDrawable or a
		// StateListDrawable whose first LayerDrawable child is used; its progress and background
		// layers become fallbacks for buildProgressDrawable.
		if (KonyMain.sdkVersion >= 23) {
			Drawable pd = getProgressDrawable();
			LayerDrawable layerDrawable = null;
			if (pd instanceof LayerDrawable) {
				layerDrawable = (LayerDrawable) pd;
			} else if (pd instanceof StateListDrawable) {
				StateListDrawable stateDrawable = ((StateListDrawable) pd);
				DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) stateDrawable.getConstantState();
				Drawable[] items = dcs.getChildren();
				if (items != null && items.length > 0) {
					for (int i = 0; i < items.length; i++) {
						if (items[i] instanceof LayerDrawable) {
							layerDrawable = (LayerDrawable) items[i];
							break;
						}
					}
				}
			}
			if (layerDrawable != null) {
				secondaryProgressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
				backgroundDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);
			}
		}
		// Turns off the gap that API 21+ cuts into the track around the thumb.
		if (KonyMain.sdkVersion >= 21) {
			setSplitTrack(false);
		}
	}

	/**
	 * Labels start empty and so stay hidden until text is set; the RelativeLayout pins one to each
	 * side of the row.
	 */
	private void createLabels() {
		leftLabel = new TextView(getContext());
		rightLabel = new TextView(getContext());
		leftLabel.setText("");
		rightLabel.setText("");
		RelativeLayout.LayoutParams leftLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout.LayoutParams rightLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		leftLabel.setLayoutParams(leftLP);
		rightLabel.setLayoutParams(rightLP);
		labelsLayout.addView(leftLabel);
		labelsLayout.addView(rightLabel);
	}

	/**
	 * Widens the horizontal padding so the thumb fits inside the margins; e.g. a 40px wide thumb
	 * with offset 8 gives |20 - 8| = 12, so left padding becomes margin left + 12.
	 */
	private void updatePadding() {
		if (thumbOffset > -1) {
			return;
		}
		int pl = paddingRect.left;
		int pr = paddingRect.right;
		int pt = paddingRect.top;
		int pb = paddingRect.bottom;
		int thumbOffsetDifference;
		if (thumbDrawable != null) {
			thumbOffsetDifference = Math.abs(thumbDrawable.getIntrinsicWidth() / 2 - getThumbOffset());
		} else {
			thumbOffsetDifference = getThumbOffset();
		}
		setPadding(pl + thumbOffsetDifference, pt, pr + thumbOffsetDifference, pb);
	}

	/**
	 * An empty string keeps the current image, and a null argument throws; the image takes effect
	 * only at the next updateThumbState.
	 */
	public void setThumbImage(String bundle) {
		if (!bundle.equalsIgnoreCase("")) {
			thumbDrawable = CellStyle.loadDrawable(bundle);
		}
	}

	public void setThumbActiveImage(String bundle) {
		if (!bundle.equalsIgnoreCase("")) {
			thumbActiveDrawable = CellStyle.loadDrawable(bundle);
		}
	}

	/**
	 * Rebuilds the thumb selector and keeps the old bounds so the thumb does not jump.
	 * EMPTY_STATE_SET matches every state, so it is added last and the active image wins when
	 * pressed, selected or focused. With neither image set, the bar keeps its current thumb.
	 */
	private void updateThumbState() {
		Rect bounds = null;
		if (thumbStateDrawable != null) {
			bounds = thumbStateDrawable.getBounds();
		}
		thumbStateDrawable = new StateListDrawable();
		if (thumbActiveDrawable != null) {
			thumbStateDrawable.addState(PRESSED_ENABLED_WINDOW_FOCUSED_STATE_SET, thumbActiveDrawable);
			thumbStateDrawable.addState(SELECTED_WINDOW_FOCUSED_STATE_SET, thumbActiveDrawable);
			thumbStateDrawable.addState(FOCUSED_WINDOW_FOCUSED_STATE_SET, thumbActiveDrawable);
		}
		if (thumbDrawable != null) {
			thumbStateDrawable.addState(EMPTY_STATE_SET, thumbDrawable);
		}
		if (thumbDrawable != null || thumbActiveDrawable != null) {
			if (bounds != null) {
				thumbStateDrawable.setBounds(bounds);
			}
			setThumb(thumbStateDrawable);
			if (thumbOffset > -1) {
				setThumbOffset(thumbOffset);
			}
			thumbStateDrawable.setState(EMPTY_STATE_SET);
		}
	}

	/**
	 * Only marks the track dirty; the drawable is rebuilt at the next updateLabels.
	 */
	public void setSecondaryProgressSource(CellStyle bundle) {
		secondaryProgressSource = bundle;
		progressDirty = true;
	}

	public void setProgressSource(CellStyle bundle) {
		progressSource = bundle;
		progressDirty = true;
	}

	/**
	 * Also refreshes the track first. A label with empty text is set to GONE; otherwise its style,
	 * background and horizontal padding offset are applied before it is shown.
	 */
	public void updateLabels() {
		updateProgressDrawable();
		if (leftLabel.getText().equals("")) {
			leftLabel.setVisibility(View.GONE);
		} else {
			if (leftLabelStyle != null) {
				leftLabelStyle.applyStyle(leftLabel);
			}
			if (leftLabelBackground != null && leftLabelBackground instanceof SkinDrawable) {
				((SkinDrawable) leftLabelBackground).setPaddingOffset(labelPaddingRect);
			}
			leftLabel.setBackgroundDrawable(leftLabelBackground);

			leftLabel.setVisibility(View.VISIBLE);

		}
		if (rightLabel.getText().equals("")) {
			rightLabel.setVisibility(View.GONE);
		} else {
			if (rightLabelStyle != null) {
				rightLabelStyle.applyStyle(rightLabel);
			}
			if (rightLabelBackground != null && rightLabelBackground instanceof SkinDrawable) {
				((SkinDrawable) rightLabelBackground).setPaddingOffset(labelPaddingRect);
			}
			rightLabel.setBackgroundDrawable(rightLabelBackground);

			rightLabel.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Reuses the cached track unless a source changed. If no source yields a drawable and nothing
	 * is cached, the bar's own drawable is left as it is.
	 */
	private void updateProgressDrawable() {
		Drawable secondaryDrawable = null;
		Drawable progressBarDrawable = null;
		if (progressDrawable != null && !progressDirty) {
			setProgressDrawable(progressDrawable);
			return;
		}
		if (progressSource != null) {
			progressBarDrawable = progressSource.createBackgroundDrawable();
		}
		if (secondaryProgressSource != null) {
			secondaryDrawable = secondaryProgressSource.createBackgroundDrawable();
		}
		if (progressBarDrawable != null || secondaryDrawable != null) {
			progressDrawable = buildProgressDrawable(progressBarDrawable, secondaryDrawable);
		}
		if (progressDrawable != null) {
			setProgressDrawable(progressDrawable);
		}
		progressDirty = false;
	}

	/**
	 * On API 23+ the style drawable is wrapped in a ClipDrawable clipped from the left so the fill
	 * follows the progress level, and missing layers fall back to the platform ones. The same
	 * layer object serves as both progress and secondaryProgress, and after its first creation the
	 * layer drawable is updated in place by layer id, so progressRadius is read only at that
	 * creation. Below API 23 a SeekBarDrawable wraps the current drawable.
	 */
	private Drawable buildProgressDrawable(Drawable progressBarDrawable, Drawable secondaryDrawable) {
		if (KonyMain.sdkVersion >= 23) {
			Drawable progressLayer;
			if (progressBarDrawable == null) {
				progressLayer = secondaryProgressDrawable;
			} else {
				progressLayer = new ClipDrawable(progressBarDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			}
			if (secondaryDrawable == null) {
				secondaryDrawable = backgroundDrawable;
			}
			if (progressLayerDrawable == null) {
				progressLayerDrawable = new InsetLayerDrawable(new Drawable[]{secondaryDrawable, progressLayer, progressLayer}, progressRadius);
				progressLayerDrawable.setId(0, android.R.id.background);
				progressLayerDrawable.setId(1, android.R.id.progress);
				progressLayerDrawable.setId(2, android.R.id.secondaryProgress);
			} else {
				progressLayerDrawable.setDrawableByLayerId(android.R.id.progress, progressLayer);
				progressLayerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, progressLayer);
				progressLayerDrawable.setDrawableByLayerId(android.R.id.background, secondaryDrawable);
			}
			return progressLayerDrawable;
		}
		return new SeekBarDrawable(getProgressDrawable(), progressBarDrawable, secondaryDrawable, progressRadius);
	}

	public void setContainerVisible(boolean visible) {
		container.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setContainerVisibility(int visibility) {
		container.setVisibility(visibility);
	}

	public int getKeyStep() {
		return keyStep;
	}

	/**
	 * The step also drives rounding in getAdjustedProgress and snapProgress.
	 */
	public void setKeyStep(int keyStep) {
		this.keyStep = keyStep;
		setKeyProgressIncrement(this.keyStep);
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		setMax(maxValue);
	}

	/**
	 * Not passed to the SeekBar; it only offsets the values read and preset.
	 */
	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public int getMinValue() {
		return minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	/**
	 * Expects at least four entries in the order left, top, right, bottom, applied through
	 * InsetsHelper to the container and its layout params.
	 */
	public void setPaddingRect(int[] padding) {
		int pl = padding[0];
		int pt = padding[1];
		int pr = padding[2];
		int pb = padding[3];
		InsetsHelper.applyInsets(padding, container, seekBarLayoutParams);
	}

	/**
	 * Stored only; the values become bar padding at the next updatePadding, not layout margins.
	 */
	public void setContainerMargins(int[] margin) {
		paddingRect.left = margin[0];
		paddingRect.top = margin[1];
		paddingRect.right = margin[2];
		paddingRect.bottom = margin[3];
	}

	public void setDefaultValue(int defaultValue) {
		this.defaultValue = defaultValue;
		presetMode = true;
	}

	/**
	 * Rounds progress down to a multiple of keyStep and then adds minValue; e.g. progress 17, step
	 * 5, min 10 gives 15 + 10 = 25.
	 */
	public int getAdjustedProgress() {
		int temp = getProgress();
		if (keyStep > 1) {
			temp = (temp / keyStep * keyStep);
		}
		temp += minValue;
		return temp;
	}

	/**
	 * With a step above 1, a preset value minus minValue is clamped to 0..maxValue, or half of
	 * maxValue is used, then rounded to the nearest step; e.g. default 37, min 10, step 5 gives
	 * 27, round(5.4) = 5, so 25. Without a step, a positive default is clamped, a preset of 0 or
	 * less is used as default minus min, and otherwise the middle is used.
	 */
	public void snapProgress() {
		if (keyStep > 1) {
			int adjustedProgress = 0;
			if (presetMode) {
				adjustedProgress = defaultValue - minValue;
				if (adjustedProgress < 0) {
					adjustedProgress = 0;
				} else {
					if (adjustedProgress > maxValue) {
						adjustedProgress = maxValue;
					}
				}
			} else {
				adjustedProgress = maxValue / 2;
			}
			if (adjustedProgress > 0) {
				adjustedProgress = (Math.round(adjustedProgress / (float) keyStep) * keyStep);
			}
			setProgress(adjustedProgress);
		} else {
			if (defaultValue > 0) {
				int adjustedProgress = defaultValue - minValue;
				if (adjustedProgress <= maxValue && adjustedProgress >= 0) {
					setProgress(adjustedProgress);
				} else if (adjustedProgress > maxValue) {
					setProgress(getMax());
				} else {
					setProgress(0);
				}
			} else {
				if (!presetMode) {
					setProgress(maxValue / 2);
				} else {
					setProgress(defaultValue - minValue);
				}
			}
		}
	}

	public View getContainer() {
		return container;
	}

	/**
	 * Runs once, guarded by layoutDone; later changes must go through refreshContainer or
	 * refreshProgress.
	 */
	public void refreshLayout() {
		if (layoutDone) {
			return;
		}
		attachViews();
		refreshProgress();
		container.setLayoutParams(seekBarLayoutParams);
		layoutDone = true;
	}

	/**
	 * Adds the bar above the labels row only if not yet attached, so the initial snapProgress
	 * happens once.
	 */
	public void attachViews() {
		// seekBarLayoutParams is the params object the container itself receives, while
		// containerLayoutParams places the bar inside the container.
		if (container.indexOfChild(this) == -1) {
			labelsLayout.setLayoutParams(labelsLayoutParams);
			container.addView(this, containerLayoutParams);
			container.addView(labelsLayout);
			snapProgress();
		}
	}

	public void refreshProgress() {
		updateThumbState();
		updatePadding();
		updateLabels();
		// Nudge the progress back and forth so the new drawables are redrawn
		int currentProgress = getProgress();
		// Progress is clamped to 0..max, so at max a +1 first would be lost and the bar would end
		// one below; the order is reversed there so the value comes back unchanged.
		if (currentProgress == getMax()) {
			setProgress(currentProgress - 1);
			setProgress(currentProgress + 1);
		} else {
			setProgress(getProgress() + 1);
			setProgress(getProgress() - 1);
		}
	}

	/**
	 * Detaches the cached drawables and drops the touch listener, for use when the slider is
	 * discarded.
	 */
	public void clearDrawableCallbacks() {
		if (progressDrawable != null) {
			progressDrawable.setCallback(null);
		}
		if (thumbDrawable != null) {
			thumbDrawable.setCallback(null);
		}
		if (thumbActiveDrawable != null) {
			thumbActiveDrawable.setCallback(null);
		}
		touchListener = null;
	}

	/**
	 * Zero width lets the parent LinearLayout size the container by weight; it takes effect when
	 * these params are next applied to the container.
	 */
	public void setSliderWeight(float weight) {
		seekBarLayoutParams.width = 0;
		seekBarLayoutParams.weight = weight;
	}

	public void setProgressRadius(int i) {
		this.progressRadius = CellStyle.dpToPx(i);
	}

	/**
	 * Sets both the container's own gravity in its parent and the gravity of its children.
	 */
	public void setLabelGravity(int gravity) {
		seekBarLayoutParams.gravity = gravity;
		container.setGravity(gravity);
	}

	public void setRightLabelText(String label) {
		rightLabel.setText(label);
	}

	public void setLeftLabelText(String label) {
		leftLabel.setText(label);
	}

	/**
	 * The background is built from the style now, and null clears it; both are applied at the next
	 * updateLabels.
	 */
	public void setLeftLabelStyle(CellStyle leftLabelStyle) {
		this.leftLabelStyle = leftLabelStyle;
		if (this.leftLabelStyle != null) {
			leftLabelBackground = this.leftLabelStyle.createDrawable(true);
		} else {
			leftLabelBackground = null;
		}
	}

	public void setRightLabelStyle(CellStyle rightLabelStyle) {
		this.rightLabelStyle = rightLabelStyle;
		if (this.rightLabelStyle != null) {
			rightLabelBackground = this.rightLabelStyle.createDrawable(true);
		} else {
			rightLabelBackground = null;
		}
	}

	/**
	 * Setting the existing params again asks the container to lay out anew after the drawables
	 * change.
	 */
	public void refreshContainer() {
		refreshProgress();
		ViewGroup.LayoutParams lp = container.getLayoutParams();
		if (lp != null) {
			container.setLayoutParams(lp);
		}
	}

	public void setSliderHeight(int height) {
		seekBarLayoutParams.height = height;
		container.setLayoutParams(seekBarLayoutParams);
	}

	public void setSliderWidth(int width) {
		seekBarLayoutParams.width = width;
		container.setLayoutParams(seekBarLayoutParams);
	}

	public void setSliderEnabled(boolean enabled) {
		setFocusable(enabled);
		setEnabled(enabled);
	}

	/**
	 * Applied at the next updateThumbState, and from then on updatePadding leaves padding
	 * unchanged.
	 */
	public void setThumbOffsetValue(int value) {
		this.thumbOffset = value;
	}

	/**
	 * Reports its size through configured SliderWidth and SliderHeight values and passes each
	 * intercepted touch to touchListener without consuming it.
	 */
	public class SliderContainer extends LinearLayout implements Measurable2 {

		public SliderContainer(Context context) {
			super(context);
		}

		public long getWidthValue() {
			return ConfigReader.getLong("SliderWidth");
		}

		public long getHeightValue() {
			return ConfigReader.getLong("SliderHeight");
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			if (touchListener != null) {
				touchListener.onTouch(ev);
			}
			return super.onInterceptTouchEvent(ev);
		}
	}

	public TouchListener touchListener;

	public void setTouchListener(TouchListener tl) {
		touchListener = tl;
	}

	/**
	 * With a description, it is set and, on API 16+, the bar is marked important for
	 * accessibility; with null, API 16+ marks it unimportant and older levels clear the text.
	 * Levels 3 and below are left unchanged.
	 */
	public void setAccessibilityDescription(String description) {
		if (KonyMain.sdkVersion > 3) {
			if (description != null) {
				setContentDescription(description);
				if (KonyMain.sdkVersion >= 16) {
					setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			} else {
				if (KonyMain.sdkVersion >= 16) {
					setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					setContentDescription("");
				}
			}
		}
	}
}
