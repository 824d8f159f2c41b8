package app.tables;

import android.view.View;

import app.tables.FlexLayout.FlexValue;

/**
 * The measure strategy of a free-form flex container (layout type 1, which FlexLayout sizes by the
 * farthest child edge): each child stands on its own, across by left, centerX (flexGrow) and right,
 * down by top, centerY (flexShrink) and bottom, and a size it is not given is taken from two of
 * those positions.
 */
public class BasicMeasure extends MeasureStrategy {

    @Override
    public void onWidthPass(final LayoutContainer layout, final View view,
                            final FlexLayout.FlexLayoutParams params, final long alignment) {
        // Only a child without a set width gets one from its positions; flexGrow serves as its
        // centerX.
        if (params.flexWidth == NAN_LONG) {
            params.bounds.width = span(params.left, params.flexGrow, params.right, alignment,
                    ((FlexLayout) layout).getContentWidth(), true, params.bounds.width);
        }
    }

    @Override
    public void onHeightPass(final LayoutContainer layout, final View view,
                             final FlexLayout.FlexLayoutParams params, final long alignment) {
        if (params.flexHeight == NAN_LONG) {
            params.bounds.height = span(params.top, params.flexShrink, params.bottom, alignment,
                    ((FlexLayout) layout).getContentHeight(), true, params.bounds.height);
        }
    }

    @Override
    public void onSiblingWidth(final LayoutContainer layout, final View view,
                               final FlexLayout.FlexLayoutParams params, final View siblingInfo, final long alignment) {
        params.bounds.x = place(params.left, params.flexGrow, params.right, params.bounds.width,
                alignment, ((FlexLayout) layout).getContentWidth());
    }

    @Override
    public void onSiblingHeight(final LayoutContainer layout, final View view,
                                final FlexLayout.FlexLayoutParams params, final View siblingInfo, final long alignment) {
        params.bounds.y = place(params.top, params.flexShrink, params.bottom, params.bounds.height,
                alignment, ((FlexLayout) layout).getContentHeight());
    }

    /**
     * The EXACTLY spec of the size that a child's start and end positions leave for it along one
     * axis of base (a size or a spec), or, with byCenter, one of them and its centre; spec is
     * returned unchanged when the positions given do not fix the size.
     */
    static int span(long start, long center, long end, long unit, int base, boolean byCenter, int spec) {
        int size;
        // Start and end together fix the size first; the centre is used only when one of them is
        // missing.
        if (start != NAN_LONG && end != NAN_LONG) {
            // Base 300, left 20 and right 30 leave 250.
            size = View.MeasureSpec.getSize(base) - resolve(start, unit, base) - resolve(end, unit, base);
        } else if (byCenter && start != NAN_LONG && center != NAN_LONG) {
            // left 20 and centerX 100 give half a size of 80, so 160.
            size = (resolve(center, unit, base) - resolve(start, unit, base)) * 2;
        } else if (byCenter && end != NAN_LONG && center != NAN_LONG) {
            // base 300, right 20 and centerX 200 put the right edge at 280, 80 from the centre, so
            // 160.
            size = (View.MeasureSpec.getSize(base) - resolve(end, unit, base) - resolve(center, unit, base)) * 2;
        } else {
            return spec;
        }
        // Positions that overlap would give a negative size; it is clamped to 0.
        return View.MeasureSpec.makeMeasureSpec(size > 0 ? size : 0, View.MeasureSpec.EXACTLY);
    }

    /**
     * The offset of a child of the given size along one axis of base: from the start position, else
     * around the centre, else back from the end position, else 0.
     */
    static int place(long start, long center, long end, int size, long unit, int base) {
        if (start != NAN_LONG) {
            return resolve(start, unit, base);
        } else if (center != NAN_LONG) {
            // centerX 150 and width 100 place the left edge at 50.
            return resolve(center, unit, base) - size / 2;
        } else if (end != NAN_LONG) {
            // base 300, right 20 and width 100 place the left edge at 180.
            return View.MeasureSpec.getSize(base) - resolve(end, unit, base) - size;
        }
        return 0;
    }

    /** A flex value in pixels, or 0 when it is not set. */
    static int resolve(long value, long unit, int base) {
        // NAN_LONG marks an unset value, which resolves to 0.
        return value == NAN_LONG ? 0 : (int) FlexValue.resolveFlexValue(value, unit, base);
    }
}
