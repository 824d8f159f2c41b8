package app.tables;

import android.view.View;

/**
 * The measure strategy of a horizontal flow container (layout type 2, which FlexLayout sizes by the
 * sum of its children's widths and margins): children stand in a row, each after the previous
 * visible one, with left and right as its margins; down they stand as in a free-form container,
 * and only top and bottom together give a height.
 */
public class GridMeasure extends BasicMeasure {

    /** Along the row a child keeps the width it is given or its own. */
    @Override
    public void onWidthPass(final LayoutContainer layout, final View view,
                            final FlexLayout.FlexLayoutParams params, final long alignment) {
    }

    @Override
    public void onHeightPass(final LayoutContainer layout, final View view,
                             final FlexLayout.FlexLayoutParams params, final long alignment) {
        // A child with a flexHeight of its own keeps it. Otherwise the height comes from top and
        // bottom against the container's content height.
        if (params.flexHeight == NAN_LONG) {
            params.bounds.height = span(params.top, params.flexShrink, params.bottom, alignment,
                    ((FlexLayout) layout).getContentHeight(), false, params.bounds.height);
        }
    }

    @Override
    public void onSiblingWidth(final LayoutContainer layout, final View view,
                               final FlexLayout.FlexLayoutParams params, final View siblingInfo, final long alignment) {
        final int base = ((FlexLayout) layout).getContentWidth();
        // Left and right are resolved against the container's content width.
        params.bounds.marginLeft = resolve(params.left, alignment, base);
        params.bounds.marginRight = resolve(params.right, alignment, base);

        // siblingInfo is the previous visible child; it is null for the first one, which starts at
        // 0.
        final FlexLayout.FlexBounds previous = siblingInfo != null
                ? ((FlexLayout.FlexLayoutParams) siblingInfo.getLayoutParams()).bounds : null;
        // For example, a previous child at x=10 with width 50 and marginRight 5, followed by
        // marginLeft 8, gives x=73.
        params.bounds.x = (previous != null ? previous.x + previous.width + previous.marginRight : 0)
                + params.bounds.marginLeft;
    }
}
