/*
 * Holds the shared state of one widget animation handler: the widget and its view, the parent's
 * size, the end frame's tables and the delays of each part. It also holds the placed frames and
 * the animator that plays them. A subclass turns the start and end frames into split ranges in
 * applySplitFrames, and applyFrames stores those ranges and makes the animator, whose start delay
 * comes from firstTable. getAnimator is null until applyFrames has run, and callers check for
 * that.
 */
package app.tables;

import android.animation.ValueAnimator;
import android.util.SparseArray;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.TreeMap;

/**
 * The handler of a widget's animation: the frames of its steps, split by the widget's parts, and
 * the animator that plays them. A subclass places the frames (applySplitFrames); RowAnimator plays
 * the animator and listens to it. A widget's prepare makes one of its animation's definition
 * (AnimationFactory.split).
 */
public abstract class BaseSplitHandler {
	public LuaWidget luaWidget;
	public View currentWidget;
	public int parentWidth;
	public int parentHeight;
	/** The distribution mode (0 or 2 distribute the frames) and its pattern, from the start frame. */
	public int mode;
	public int pattern;
	/** The end frame's three tables. */
	public Object firstTable;
	public Object secondTable;
	public Object thirdTable;
	/** The delay of the first part, the delay added for each further part, and this part's index. */
	public float baseOffset;
	public float step;
	public int index;
	/** The number of frames to play, and the frames placed last, in the direction placed. */
	public int frameCount;
	public SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> frames;
	public int direction;
	protected ValueAnimator animator;

	public abstract void applySplitFrames(SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> splitRanges,
			boolean sequential, Object startFrame, Object endFrame);

	/** Delays a frame table (its delay, in seconds) by offset seconds. */
	public void applyFrameOffset(Object table, float offset) {
		// A non-table frame is left alone. A missing or non-Double delay counts as 0, so a delay
		// of 0.5 with offset 0.25 becomes 0.75, and no delay with 0.25 becomes 0.25.
		if (!(table instanceof LuaTable)) {
			return;
		}
		Object delay = ((LuaTable) table).getTable(LuaWidget.KEY_DELAY);
		float seconds = delay instanceof Double ? ((Double) delay).floatValue() : 0f;
		((LuaTable) table).setTable(LuaWidget.KEY_DELAY, Double.valueOf(seconds + offset));
	}

	/** Places the frames to play, forwards (direction 0) or backwards (1), over count frames. */
	public void applyFrames(SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> splitRanges, int direction,
			int count) {
		frames = splitRanges;
		this.direction = direction;
		frameCount = count;
		// The animator is made on the first call only, and its direction comes from that call: 0
		// runs from 0 to 100, any other value from 100 to 0. Later calls keep that animator.
		if (animator == null) {
			animator = direction == 0 ? ValueAnimator.ofFloat(0f, 100f) : ValueAnimator.ofFloat(100f, 0f);
		}
		// firstTable's delay in seconds becomes the animator's start delay in milliseconds, so 0.3
		// gives 300. Any other value leaves the start delay as it was.
		Object delay = firstTable instanceof LuaTable ? ((LuaTable) firstTable).getTable(LuaWidget.KEY_DELAY) : LuaNil.nil;
		if (delay instanceof Double) {
			animator.setStartDelay((long) (((Double) delay) * 1000));
		}
	}

	/** The animator that plays the frames, null until frames are placed. */
	public Object getAnimator() {
		return animator;
	}
}
