package app.tables;

import android.view.View;

/**
 * The measure strategy of a vertical flow container (layout type 3, which FlexLayout sizes by the
 * sum of its children's heights and margins): children stand in a column, each below the previous
 * visible one, with top and bottom as its margins; across they stand as in a free-form container,
 * and only left and right together give a width.
 */
public class FrameMeasure extends BasicMeasure {

    @Override
    public void onWidthPass(final LayoutContainer layout, final View view,
                            final FlexLayout.FlexLayoutParams params, final long alignment) {
        // Only a child with no explicit width (NAN_LONG) gets one spanned from left and right
        // across the content width.
        if (params.flexWidth == NAN_LONG) {
            params.bounds.width = span(params.left, params.flexGrow, params.right, alignment,
                    ((FlexLayout) layout).getContentWidth(), false, params.bounds.width);
        }
    }

    /** Down the column a child keeps the height it is given or its own. */
    @Override
    public void onHeightPass(final LayoutContainer layout, final View view,
                             final FlexLayout.FlexLayoutParams params, final long alignment) {
    }

    @Override
    public void onSiblingHeight(final LayoutContainer layout, final View view,
                                final FlexLayout.FlexLayoutParams params, final View siblingInfo, final long alignment) {
        final int base = ((FlexLayout) layout).getContentHeight();
        // Top and bottom resolve against the content height and become margins, not positions.
        params.bounds.marginTop = resolve(params.top, alignment, base);
        params.bounds.marginBottom = resolve(params.bottom, alignment, base);

        final FlexLayout.FlexBounds previous = siblingInfo != null
                ? ((FlexLayout.FlexLayoutParams) siblingInfo.getLayoutParams()).bounds : null;
        // Positions accumulate, so siblings must be placed in order. Example: previous y 10,
        // height 40, marginBottom 5, own marginTop 8 give y 63.
        params.bounds.y = (previous != null ? previous.y + previous.height + previous.marginBottom : 0)
                + params.bounds.marginTop;
    }
}
