/*
 * Applies split-animation frame data to a widget. It captures the widget's view and its parent's
 * measured size, reads a split mode and pattern from the start frame table, and applies offsets
 * from entries of the end frame table. It then picks the argument for applyFrames from mode,
 * pattern and index, and finally invalidates the widget and resets its layout params. Nothing runs
 * when splitRanges is empty.
 */
package app.tables;

import android.util.SparseArray;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.TreeMap;

public class SplitAnimationHandler extends BaseSplitHandler {

	public SplitAnimationHandler(LuaWidget widget) {
		luaWidget = widget;
	}

	@Override
	public void applySplitFrames(
			SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> splitRanges,
			boolean sequential, Object startFrame, Object endFrame) {

		if (splitRanges.size() > 0) {

			// Parent size is updated only when the parent has a view; otherwise the previously
			// held values remain.
			if (luaWidget.isInFlexContainer()) {
				currentWidget = luaWidget.getWidget();
				if (null != luaWidget.getParent().getWidget()) {
					parentHeight = luaWidget.getParent().getWidget()
							.getMeasuredHeight();
					parentWidth = luaWidget.getParent().getWidget()
							.getMeasuredWidth();
				}
			} else {
				currentWidget = luaWidget.getWidget();
				if (null != luaWidget.getParent().getWidget()) {
					parentHeight = luaWidget.getParent().getWidget()
							.getMeasuredHeight();
					parentWidth = luaWidget.getParent().getWidget()
							.getMeasuredWidth();
				}
			}

			// A non-nil frame must be a LuaTable, or the cast throws. Coerced values are read as
			// Double and truncated, so 2.7 becomes 2. A nil key, or one that coerces to null,
			// keeps the previous mode or pattern.
			if (LuaNil.nil != startFrame) {
				Object obj = ((LuaTable) startFrame)
						.getTable(LuaWidget.KEY_SPLIT_MODE);
				
				if (obj != LuaNil.nil) {
					obj = CommonUtil.coerceValue(obj, 1);
					if(null != obj){
						mode = (int) ((Double) obj).floatValue();
					}
				}
				
				obj = ((LuaTable) startFrame).getTable(LuaWidget.KEY_SPLIT_PATTERN);
				if (obj != LuaNil.nil) {
					obj = CommonUtil.coerceValue(obj, 1);
					if(null != obj){
						pattern = (int) ((Double) obj).floatValue();
					}
				}
			}

			if (LuaNil.nil != endFrame) {
				// Each table is taken as returned, so a missing key can leave it nil; the checks
				// below skip both null and nil.
				firstTable = ((LuaTable) endFrame).getTable(LuaWidget.bЯЯ042F042FЯЯЯ);
				secondTable = ((LuaTable) endFrame).getTable(LuaWidget.b042F042FЯ042FЯЯЯ);
				thirdTable = ((LuaTable) endFrame).getTable(LuaWidget.b042FЯ042F042FЯЯЯ);
			}

			if (secondTable != null && secondTable != LuaNil.nil) {
				applyFrameOffset(secondTable, baseOffset);
			}

			if (null != firstTable && firstTable != LuaNil.nil) {
				// Example: baseOffset 10, step 5 and index 2 give an offset of 20 for the first
				// table, while the second table always gets baseOffset, here 10.
				applyFrameOffset(firstTable, baseOffset + (step * index));
			}

			distributeFrames(splitRanges);

			luaWidget.invalidateView();
			luaWidget.resetLayoutParams();
		}
	}

	private void distributeFrames(SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> splitRanges) {

		// Only modes 0 and 2 call applyFrames, and only for patterns 0 to 3; pattern 0 passes 0
		// and pattern 1 passes 1, and any other mode or pattern applies nothing.
		if (mode == 0 || mode == 2) {
			if (pattern == 0) {
				applyFrames(splitRanges, 0, frameCount);
			} else if (pattern == 1) {
				applyFrames(splitRanges, 1, frameCount);
			} else if (pattern == 2) {
				
				// patterns 2 and 3 alternate the direction by the parity of index
				if (index % 2 == 0) {
					applyFrames(splitRanges, 1, frameCount);
				} else {
					applyFrames(splitRanges, 0, frameCount);
				}
			} else if (pattern == 3) {
				if (index % 2 == 0) {
					applyFrames(splitRanges, 0, frameCount);
				} else {
					applyFrames(splitRanges, 1, frameCount);
				}
			}
		}
	}
}
