/*
 * Shows a LabeledSlider whose range, step and value come from min, max, step and selectedValue.
 * After every build and every range change it writes the slider's adjusted value back into
 * selectedValue. The slider is given min and a length of max - min, and getAdjustedProgress is
 * what selectedValue receives. Only user moves that change the stored value run onSlide.
 */
package app.tables;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * The slider widget (the library's Slider): its view is a LabeledSlider in its container, from min
 * (default 0) to max (default 100) in steps of step (default 1), its thumb at selectedValue (the
 * middle when none is given), minLabel and maxLabel under its ends in the skin "skin".
 * selectedValue holds the value the thumb shows; the user's move runs onSlide.
 */
public class SliderWidget extends ChoiceWidget {

	public static final String KEY_MIN = "min";
	public static final String KEY_MAX = "max";
	public static final String KEY_STEP = "step";
	public static final String KEY_SELECTED_VALUE = "selectedValue";
	public static final String KEY_MIN_LABEL = "minLabel";
	public static final String KEY_MAX_LABEL = "maxLabel";
	public static final String KEY_ON_SLIDE = "onSlide";

	private transient LabeledSlider slider;

	public SliderWidget(LuaTable main) {
		super(main);
	}

	public SliderWidget(LuaTable main, LuaTable layoutTable, LuaTable platform) {
		super(main, layoutTable, platform);
	}

	@Override
	View build(Context context) {
		// The context is cast to KonyMain, so the slider can only be built in that activity.
		slider = new LabeledSlider((KonyMain) context);
		slider.setLeftLabelStyle(skin(KEY_SKIN));
		slider.setRightLabelStyle(skin(KEY_SKIN));
		slider.setLeftLabelText(LabelWidget.textOf(getTable(KEY_MIN_LABEL)));
		slider.setRightLabelText(LabelWidget.textOf(getTable(KEY_MAX_LABEL)));
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Double value = Double.valueOf(slider.getAdjustedProgress());
				// Changes made by code (fromUser false), and moves that land on the stored value,
				// do not run onSlide; Double.equals compares values, so 40.0 matches 40.0.
				if (fromUser && !value.equals(getTable(KEY_SELECTED_VALUE))) {
					picked(KEY_SELECTED_VALUE, value, KEY_ON_SLIDE);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		showRange();
		slider.refreshLayout();
		// Storing the adjusted value after layout replaces a missing or out-of-range selectedValue
		// with what the slider shows.
		store(KEY_SELECTED_VALUE, Double.valueOf(slider.getAdjustedProgress()));
		return slider.getContainer();
	}

	/** Gives the slider its range, step and value; the slider takes the value into the range. */
	private void showRange() {
		int min = number(KEY_MIN, 0);
		slider.setMinValue(min);
		// The slider gets the span, not the maximum: min 10 and max 50 give a length of 40.
		slider.setMaxValue(number(KEY_MAX, 100) - min);
		slider.setKeyStep(number(KEY_STEP, 1));
		Object value = getTable(KEY_SELECTED_VALUE);
		if (value instanceof Double) {
			// A fractional value is truncated, so 12.9 sets 12.
			slider.setDefaultValue(((Double) value).intValue());
		}
	}

	private int number(String key, int otherwise) {
		Object value = getTable(key);
		// Only Double values count: a missing or non-numeric entry gives the default, and 2.5
		// gives 2.
		return value instanceof Double ? ((Double) value).intValue() : otherwise;
	}

	@Override
	boolean show(String key, Object value) {
		// Any change to the range re-snaps the thumb and stores the resulting value, which may
		// differ from the value the script set.
		if (key == KEY_MIN || key == KEY_MAX || key == KEY_STEP || key == KEY_SELECTED_VALUE) {
			showRange();
			slider.snapProgress();
			store(KEY_SELECTED_VALUE, Double.valueOf(slider.getAdjustedProgress()));
		} else if (key == KEY_MIN_LABEL || key == KEY_MAX_LABEL) {
			slider.setLeftLabelText(LabelWidget.textOf(getTable(KEY_MIN_LABEL)));
			slider.setRightLabelText(LabelWidget.textOf(getTable(KEY_MAX_LABEL)));
			slider.updateLabels();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public String getType() {
		return "Slider";
	}

	@Override
	public void cleanup() {
		if (slider != null) {
			slider.clearDrawableCallbacks();
		}
		slider = null;
		super.cleanup();
	}
}
