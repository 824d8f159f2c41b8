package app.tables;

import android.view.View;

import app.tables.FlexLayout.FlexValue;

public class MeasureStrategy implements Measurable {

    //==============================
    //             HELPER
    //==============================

    public static MeasureStrategy strategy ;

    /**
     * Any mode other than 1, 2 or 3 leaves the shared static field unchanged and returns whatever
     * strategy was created last, which may be null on the first call.
     */
    public static MeasureStrategy createStrategy(int defaultStrategy) {

    switch (defaultStrategy) {
        case 1:
            strategy = new BasicMeasure();
            break;

        case 2:
            strategy = new GridMeasure();
            break;

        case 3:
            strategy = new FrameMeasure();
            break;
    }

    return strategy ;
    }

    //==================================
    //          MEASURE CHILDREN
    //==================================

    /**
     * Walks all visible children once, measures each child together with its
     * previous visible sibling and then registers it with the layout via addFlexChild().
     */

    @Override
    public void measureChildren(final LayoutContainer layout) {

        View child1 = null;

        View child2 ;


        // child2 only ever holds the previous visible child, because GONE children are skipped
        // before the shift. For the first visible child it is null.
        for (int i = 0, count = layout.getChildCount(); i < count; i++) {

            // GONE children are never measured or registered, and they never become anyone's
            // previous sibling.
            if (layout.getChildAt(i).getVisibility() == View.GONE) continue;

            child2 = child1;
            child1 = layout.getChildAt(i);

            // Toggleable views that are not enabled get the layout width
            if (child1 instanceof Toggleable && !((Toggleable) child1).isEnabled2()) {
                ((Toggleable) child1).setLevel(View.MeasureSpec.getSize(((FlexLayout) layout).getContentWidth()));
            }

            FlexLayout.FlexLayoutParams params = (FlexLayout.FlexLayoutParams) child1.getLayoutParams();

            // Fresh FlexBounds are made on each pass, so specs from an earlier pass never leak
            // into this one. Their width and height hold the specs until the child is measured; a
            // value of 0 means no spec resolved yet.
            params.bounds = new FlexLayout.FlexBounds();

            final long alignment = getChildMeasureFlags(layout, child1);

            applyChildConstraints(layout, child1, params, alignment);

            measureWithSibling(layout, child1, params, child2, alignment);

            // Register the measured child with the layout.
            ((FlexLayout)layout).notifyMeasureListener(child1);
        }
    }

    /**
     * Per-child measure pass for a single non-gone child.
     *
     * <p>Uses the view's index inside the layout to find its previous
     * sibling, which is passed to the sibling hooks.
     *
     */
    public void measureChild(final LayoutContainer layout, final View view, final FlexLayout.FlexLayoutParams params) {

        // The previous sibling is taken by raw index before the GONE check. Unlike
        // measureChildren, it may itself be GONE.
        int idx = ((FlexLayout) layout).indexOfChild(view) ;

        final View siblingInfo = idx > 0 ? ((FlexLayout) layout).getChildAt(idx - 1) : null ;

        if (view.getVisibility() == View.GONE) return ;

        if (view instanceof Toggleable && ! ((Toggleable)view).isEnabled2())
            ((Toggleable)view).setLevel(View.MeasureSpec.getSize(((FlexLayout) layout).getContentWidth()));

        // MeasureSpec Object to store measure of the child.
        params.bounds = new FlexLayout.FlexBounds();
        // Only this path creates a SizeHolder, so the min/max and bounds records in applyMinMax
        // and resolvePosition are filled only here.
        params.sizeHolder = new FlexLayout.SizeHolder() ;

        final long alignment = getChildMeasureFlags(layout, view);

        applyChildConstraints(layout, view, params, alignment);

        measureWithSibling(layout, view, params, siblingInfo, alignment);

    }

    /**
     * Runs the full child measure pipeline:
     * width spec -> height spec -> onWidthPass -> onHeightPass -> minmax -> position.
     * Each step handles a single responsibility:
     * <ul>
     *   <li>{@link #resolveWidthSpec}   – parse params.flexWidth to a MeasureSpec</li>
     *   <li>{@link #resolveHeightSpec}  – parse params.flexHeight to a MeasureSpec</li>
     *   <li>{@link #onWidthPass}        – hook for derived strategies</li>
     *   <li>{@link #onHeightPass}       – hook for derived strategies</li>
     *   <li>{@link #applyMinMax}        – clamp width and height to their min/max limits</li>
     *   <li>{@link #resolvePosition}    – take the final MeasureSpecs from the layout</li>
     * </ul>
     */
    public void applyChildConstraints(final LayoutContainer layout, final View view,
                                         final FlexLayout.FlexLayoutParams params, final long alignment) {
        // The order matters. The hooks see the specs parsed from the params, applyMinMax only
        // fills dimensions still unset, and resolvePosition replaces both specs last.
        resolveWidthSpec(layout, view, params, alignment);
        resolveHeightSpec(layout, view, params, alignment);
        onWidthPass(layout, view, params, alignment);
        onHeightPass(layout, view, params, alignment);
        applyMinMax(layout, view, params, alignment);
        resolvePosition(layout, view, params, alignment);

    }

    /**
     * Clamps the width and height of <em>view</em> to its min/max
     * constraints for each dimension that has no value in the params.
     *
     * <p>If no MeasureSpec is set for that dimension yet, the view is measured
     * to get its natural size before clamping; {@link Measurable2} views use
     * their own value instead. The limits are recorded in the size holder.
     *
     * @param params    the child's {@link FlexLayout.FlexLayoutParams}
     */
    public void applyMinMax(final LayoutContainer layout, final View view,
                               final FlexLayout.FlexLayoutParams params, final long alignment) {

        int finalWidth  = 0;
        int finalHeight = 0;

        // ================ WIDTH ================= //
        if (params.flexWidth == 9221120237041090560L) {

            // A spec of 0 means nothing resolved this dimension yet, so the view's natural size is
            // measured further down.
            if (params.bounds.width != 0) {
                finalWidth = View.MeasureSpec.getSize(params.bounds.width) ;
            } else if (view instanceof Measurable2) {
                finalWidth = (int) FlexValue.resolveFlexValue(
                        ((Measurable2) view).getWidthValue(),
                        alignment,
                        ((FlexLayout) layout).getContentWidth()) ;
            }

            if (params.minWidth != 9221120237041090560L) {

                int minWidth = (int) FlexValue.resolveFlexValue(
                        params.minWidth,
                        alignment,
                        ((FlexLayout) layout).getContentWidth());

                if (params.bounds.width == 0 && !(view instanceof Measurable2)) {
                    // Measures with an unspecified width (size 0, mode 0) to get the natural width
                    // before raising it to the minimum.
                    view.measure( View.MeasureSpec.makeMeasureSpec(0, 0),
                            params.bounds.height != 0 ? params.bounds.height
                                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) );

                    finalWidth = view.getMeasuredWidth() ;
                }

                // Example: natural width 40 with minimum 60 gives 60, written as an EXACTLY spec
                // of 60.
                finalWidth = Math.max(finalWidth, minWidth);
                view.setMinimumWidth(minWidth);

                if (params.sizeHolder != null) params.sizeHolder.minWidth = minWidth ;

                // Negative results are stored as 0, because a MeasureSpec cannot hold a negative
                // size.
                params.bounds.width = View.MeasureSpec.makeMeasureSpec(
                        finalWidth > 0 ? finalWidth : 0, View.MeasureSpec.EXACTLY  );

            } else {
                if (params.sizeHolder != null) params.sizeHolder.minWidth = 0L ;

                view.setMinimumWidth(0);
            }

            if (params.maxWidth != 9221120237041090560L) {
                int maxWidth = (int) FlexValue.resolveFlexValue(
                        params.maxWidth,
                        alignment,
                        ((FlexLayout) layout).getContentWidth());

                if (params.bounds.width == 0 && !(view instanceof Measurable2)) {
                    // Measures with AT_MOST maxWidth so the view wraps inside the limit. Example:
                    // natural 300, max 200 gives 200.
                    view.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                            params.bounds.height != 0 ? params.bounds.height
                                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) );

                    finalWidth = view.getMeasuredWidth() ;
                }

                finalWidth = Math.min(finalWidth, maxWidth);

                if (params.sizeHolder != null) params.sizeHolder.maxSize = maxWidth ;

                params.bounds.width = View.MeasureSpec.makeMeasureSpec(
                        finalWidth > 0 ? finalWidth : 0, View.MeasureSpec.EXACTLY);
            }
            // A Measurable2 view always ends with an EXACTLY spec, even when no min or max is set,
            // so its own value is final.
            if (view instanceof Measurable2)
                params.bounds.width = View.MeasureSpec.makeMeasureSpec(finalWidth > 0 ? finalWidth : 0, View.MeasureSpec.EXACTLY);
        }


        // ================ HEIGHT ================= //
        if  (params.flexHeight == 9221120237041090560L) {

            if (params.bounds.height != 0) {

                finalHeight = View.MeasureSpec.getSize(params.bounds.height) ;

            } else {


                if (view instanceof Measurable2) {
                    finalHeight = (int) FlexValue.resolveFlexValue(
                            ((Measurable2) view).getHeightValue(),
                            alignment,
                            ((FlexLayout) layout).getContentHeight());
                }

                // This uses the content height only when no height spec exists yet. It may
                // overwrite a Measurable2 value.
                if (view instanceof FlexLayout && ((FlexLayout) view).wrapsContent()) {
                    finalHeight = measureContentHeight(view, finalHeight) ;
                }
            }

            if (params.minHeight != 9221120237041090560L) {
                int minHeight = (int) FlexValue.resolveFlexValue(
                        params.minHeight,
                        alignment,
                        ((FlexLayout) layout).getContentHeight());

                if (params.bounds.height == 0 && !(view instanceof Measurable2)) {
                    view.measure( params.bounds.width != 0 ? params.bounds.width
                                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) );

                    finalHeight = view.getMeasuredHeight() ;
                }

                finalHeight = Math.max(finalHeight, minHeight);
                view.setMinimumHeight(minHeight);

                if (params.sizeHolder != null) params.sizeHolder.minHeight = minHeight ;

                params.bounds.height = View.MeasureSpec.makeMeasureSpec(
                        finalHeight > 0 ? finalHeight : 0, View.MeasureSpec.EXACTLY);

            } else {
                if (params.sizeHolder != null) params.sizeHolder.minHeight = 0L ;

                view.setMinimumHeight(0);
            }

            if (params.maxHeight != 9221120237041090560L) {
                int maxHeight = (int) FlexValue.resolveFlexValue(
                        params.maxHeight,
                        alignment,
                        ((FlexLayout) layout).getContentHeight());

                if (params.bounds.height == 0 && !(view instanceof Measurable2)) {

                    view.measure(params.bounds.width != 0 ? params.bounds.width : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST) );

                    finalHeight = view.getMeasuredHeight() ;
                }

                finalHeight = Math.min(finalHeight, maxHeight);


                if (params.sizeHolder != null) params.sizeHolder.maxHeight = maxHeight ;

                params.bounds.height = View.MeasureSpec.makeMeasureSpec(
                        finalHeight > 0 ? finalHeight : 0, View.MeasureSpec.EXACTLY);
            }

            if (view instanceof Measurable2)
                params.bounds.height = View.MeasureSpec.makeMeasureSpec(finalHeight > 0 ? finalHeight : 0, View.MeasureSpec.EXACTLY);

        }

    }

    /**
     * Parses {@code params.flexHeight} and sets
     * {@code params.bounds.height} accordingly.
     * <p>
     * Called before {@link #onHeightPass} so that the height is
     * available for further processing of derived classes.
     */
    public void resolveHeightSpec(final LayoutContainer layout, final View view,
                                     final FlexLayout.FlexLayoutParams params, final long alignment) {

        int resolvedHeight;

        // WRAP_CONTENT gives an UNSPECIFIED spec carrying the layout height as a hint. An unset
        // height leaves the spec at 0 for applyMinMax.
        if(params.flexHeight != 9221120237041090560L && params.flexHeight != Integer.MIN_VALUE) {
            resolvedHeight = (int) FlexValue.resolveFlexValue(
                    params.flexHeight,
                    alignment,
                    ((FlexLayout) layout).getContentHeight());
            params.bounds.height = View.MeasureSpec.makeMeasureSpec(resolvedHeight > 0 ? resolvedHeight : 0 , View.MeasureSpec.EXACTLY);
        }  else if (params.flexHeight == Integer.MIN_VALUE) {
            // Under UNSPECIFIED the size is only a hint to the child, not a limit.
            params.bounds.height = View.MeasureSpec.makeMeasureSpec(((FlexLayout) layout).getContentHeight() , View.MeasureSpec.UNSPECIFIED);
        }
    }

    /**
     * Hook called after both MeasureSpecs have been resolved.
     * Does nothing by default.
     */
    public void onWidthPass(final LayoutContainer layout, final View view,
                               final FlexLayout.FlexLayoutParams params, final long alignment) {

    }

    /**
     * Parses {@code params.flexWidth} and sets
     * {@code params.bounds.width} accordingly.
     * <p>
     * Called before {@link #onWidthPass} so that the width is
     * available for further processing of derived classes.
     */
    public void resolveWidthSpec(final LayoutContainer layout, final View view,
                                    final FlexLayout.FlexLayoutParams params, final long alignment) {

        int resolvedWidth;

        // A resolved width of 0 or less becomes EXACTLY 0.
        if(params.flexWidth != 9221120237041090560L && params.flexWidth != Integer.MIN_VALUE) {
            resolvedWidth = (int) FlexValue.resolveFlexValue(
                    params.flexWidth,
                    alignment,
                    ((FlexLayout) layout).getContentWidth());
            params.bounds.width = View.MeasureSpec.makeMeasureSpec(resolvedWidth > 0 ? resolvedWidth : 0, View.MeasureSpec.EXACTLY);
        }  else if (params.flexWidth == Integer.MIN_VALUE) {
            params.bounds.width = View.MeasureSpec.makeMeasureSpec(((FlexLayout) layout).getContentWidth(), View.MeasureSpec.UNSPECIFIED);
        }
    }

    /**
     * Hook called by {@link #applyChildConstraints} after {@link #onWidthPass}
     * and before {@link #applyMinMax}.
     * Does nothing by default.
     */
    public void onHeightPass(final LayoutContainer layout, final View view,
                                final FlexLayout.FlexLayoutParams params, final long alignment) {

    }

    /**
     * Has the layout measure the view with the specs held in its bounds, after all constraints have
     * been applied; the measured size replaces the specs and is recorded in the size holder.
     * Called at the end of {@link #applyChildConstraints} after all measure passes and min/max constraints have been applied.
     */
    public void resolvePosition(final LayoutContainer layout, final View view,
                                   final FlexLayout.FlexLayoutParams params, final long alignment) {

        // Get the measured width and height of the view from the layout.
        final int[] bounds = ((FlexLayout)layout).measureChild(view, params) ;

        // Update the view's width and height in its bounds
        params.bounds.width = bounds[0] ;
        // These bounds replace the specs that every earlier step produced.
        params.bounds.height = bounds[1] ;

        if (params.sizeHolder != null) {
            params.sizeHolder.widthSpec = params.bounds.width ;
            params.sizeHolder.heightSpec = params.bounds.height ;

            // maxSize is shared. When both maxima are unset, the height spec written last wins.
            if (params.maxWidth == 9221120237041090560L) params.sizeHolder.maxSize = params.bounds.width ;
            // This runs after the width line, so it overwrites maxSize when heightMax is unset,
            // including any maxWidth that applyMinMax stored there.
            if (params.maxHeight == 9221120237041090560L) params.sizeHolder.maxSize = params.bounds.height ;
        }

    }

    /**
     * Measures one child of a nested layout: resolves its specs, applies
     * min/max and the final bounds, then runs the sibling hooks with the
     * child before it.
     * <p>
     */
    public void measureNestedChild(final LayoutContainer layout, final View view,
                                               final FlexLayout.FlexLayoutParams params, final long alignment) {

        // Unlike applyChildConstraints, this path skips onHeightPass.
        if (view instanceof Toggleable && !((Toggleable) view).isEnabled2()) {
            ((Toggleable) view).setLevel(View.MeasureSpec.getSize(((FlexLayout) layout).getContentWidth()));
        }

        // Calculate and apply width and height constraints
        resolveWidthSpec(layout, view, params, alignment);
        resolveHeightSpec(layout, view, params, alignment);
        onWidthPass(layout, view, params, alignment);
        applyMinMax(layout, view, params, alignment);
        resolvePosition(layout, view, params, alignment);

        // The sibling lookup runs after measurement, and it may return a GONE view.
        final int pos =  ((FlexLayout) layout).indexOfChild(view) ;

        final View siblingInfo = pos > 0 ? ((FlexLayout) layout).getChildAt(pos - 1) : null;

        measureWithSibling(layout, view, params, siblingInfo, alignment);
    }

    /**
     * Returns the natural content height of <em>view</em>.
     *
     * <p>For a nested layout every visible child is measured with the
     * strategy of the layout's mode and registered with it; the child
     * heights are combined as a maximum (modes 1 and 2) or a sum (mode 3).
     * If a child cannot be measured in this pass, {@code finalHeight} is
     * returned unchanged. Any other view is measured with an unspecified height.
     * </p>
     */
    public int measureContentHeight(final View view, int finalHeight) {

        int contentHeight = 0 ;

        if (view instanceof LayoutContainer) {

            final LayoutContainer child = (LayoutContainer) view ;

            for (int i = 0, count = child.getChildCount() ; i < count ; i++) {
                int childHeight = 0 ;
                final View child1 = child.getChildAt(i) ;

                if(child1.getVisibility() != View.GONE) {

                    final long  alignment = getChildMeasureFlags(child, child1);

                    final FlexLayout.FlexLayoutParams params = (FlexLayout.FlexLayoutParams) child1.getLayoutParams();

                    // One child that cannot be measured in this pass ends the whole loop and
                    // returns the caller's finalHeight. Children measured before it stay
                    // registered with the layout.
                    if (shouldSkipChild(child, child1, params, alignment)) {
                        return finalHeight ;
                    }

                    // Fresh bounds for this measure pass
                    params.bounds = new FlexLayout.FlexBounds();

                    // Each nested child is measured with the strategy for the nested layout's own
                    // mode, not this strategy. This also replaces the shared static strategy
                    // field.
                    createStrategy( ((FlexLayout)child).getLayoutType()  ).measureNestedChild(child, child1, params, alignment);

                    // Register the measured child with the layout
                    ((FlexLayout)view).notifyMeasureListener(child1);

                    childHeight = computeChildPosition(child, child1, alignment);
                }

                // The combine step runs for GONE children too, but they add 0, so they never raise
                // the maximum or change the sum.
                switch (((FlexLayout)child).getLayoutType()) {
                    case 1  :
                    case 2 :
                        if (childHeight > contentHeight) contentHeight = childHeight ;
                        break ;
                    case 3  :
                        contentHeight += childHeight ;
                        break ;


                }

            }

        } else {

            final FlexLayout.FlexLayoutParams params = (FlexLayout.FlexLayoutParams) view.getLayoutParams() ;

            view.measure(
                    params.bounds.width != 0 ? params.bounds.width : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) ) ;

            contentHeight = view.getMeasuredHeight() ;
        }

        return contentHeight ;

    }

    /**
     * Returns {@code true} if one of the child's position or height values
     * has the value type 536870912, or the type 0 while the layout flags
     * are 536870912; such a child is not measured for the content height.
     */
    private boolean shouldSkipChild(LayoutContainer layout, View child,
                                    FlexLayout.FlexLayoutParams params, long alignment) {

        if (params.flexShrink != 9221120237041090560L) {

            final long type = FlexValue.getFlexUnit(params.flexShrink);

            // Because && binds tighter than ||, this reads as type == 536870912 or (type == 0 and
            // alignment == 536870912).
            if (type == 536870912L || type == 0L && alignment == 536870912L) return true;

        }
        if (params.top != 9221120237041090560L) {

            final long type = FlexValue.getFlexUnit(params.top);

            if (type == 536870912L || type == 0L && alignment == 536870912L) return true;


        }
        if (params.bottom != 9221120237041090560L) {

            final long type = FlexValue.getFlexUnit(params.bottom);

            if (type == 536870912L || type == 0L && alignment == 536870912L) return true;
        }
        if (params.flexHeight != 9221120237041090560L) {

            final long type = FlexValue.getFlexUnit(params.flexHeight);

            if (type == 536870912L || type == 0L && alignment == 536870912L) return true;
        }
        if (params.minHeight != 9221120237041090560L) {

            final long type = FlexValue.getFlexUnit(params.minHeight);

            if (type == 536870912L || type == 0L && alignment == 536870912L) return true;
        }
        if (params.maxHeight != 9221120237041090560L) {

            final long type = FlexValue.getFlexUnit(params.maxHeight);

            if (type == 536870912L || type == 0L && alignment == 536870912L) return true;
        }
        return false;
    }

    /**
     * Computes the child's effective height from its position, height and offset values.
     * <p>
     */
    private int computeChildPosition(LayoutContainer layout, View child, long alignment) {

        FlexLayout.FlexLayoutParams childParams = (FlexLayout.FlexLayoutParams) child.getLayoutParams();
        int height = 0;


        if (childParams.flexShrink != 9221120237041090560L) {

            if (childParams.flexHeight != 9221120237041090560L ) {

                // Start plus half the height. Example: start 100, height 40 gives 120.
                height = (int)FlexValue.resolveFlexValue(childParams.flexShrink, alignment, ((FlexLayout) layout).getContentHeight()) + (int)FlexValue.resolveFlexValue(childParams.flexHeight, alignment, ((FlexLayout) layout).getContentHeight())/2;

            } else if (childParams.top != 9221120237041090560L) {

                int heightRef = (int)FlexValue.resolveFlexValue(childParams.flexShrink, alignment, ((FlexLayout) layout).getContentHeight()) ;
                int heightEnd = (int)FlexValue.resolveFlexValue(childParams.top, alignment, ((FlexLayout) layout).getContentHeight()) ;

                switch (((FlexLayout)layout).getLayoutType()) {

                    case 1:
                        // Example: start 50, end 20 gives (50-20)*2+20 = 80.
                        height = (heightRef - heightEnd)*2 + heightEnd ;
                        break ;
                    case 2:
                    case 3:
                        // bounds.height is the measured height once measureNestedChild ran.
                        height = heightRef + childParams.bounds.height /2;
                        break ;
                }


            } else {

                height = (int)FlexValue.resolveFlexValue(childParams.flexShrink, alignment, ((FlexLayout) layout).getContentHeight()) + childParams.bounds.height /2;
            }

        } else if (childParams.top != 9221120237041090560L) {

            if (childParams.flexHeight != 9221120237041090560L) {

                height = (int)FlexValue.resolveFlexValue(childParams.top, alignment, ((FlexLayout) layout).getContentHeight()) + (int)FlexValue.resolveFlexValue(childParams.flexHeight, alignment, ((FlexLayout) layout).getContentHeight()) ;

            } else {

                height = (int)FlexValue.resolveFlexValue(childParams.top, alignment, ((FlexLayout) layout).getContentHeight()) + childParams.bounds.height;
            }

        } else {

            if (childParams.flexHeight != 9221120237041090560L) {

                height = (int)FlexValue.resolveFlexValue(childParams.flexHeight, alignment, ((FlexLayout) layout).getContentHeight()) ;

            } else {

                // The measured height that measureNestedChild left in the bounds.
                height = childParams.bounds.height ;
            }
        }
        if (childParams.bottom != 9221120237041090560L) {

            // The offset is added after every branch above, so it shifts all computed heights.
            height += (int)FlexValue.resolveFlexValue(childParams.bottom, alignment, ((FlexLayout) layout).getContentHeight()) ;
        }

        return height;
    }

    /**
     * Hook for derived strategies to adjust the width against the previous visible sibling, which
     * is null for the first one. Does nothing by default.
     */
    public void onSiblingWidth(final LayoutContainer layout, final View view,
                                          final FlexLayout.FlexLayoutParams params, final View siblingInfo, final long alignment) {

    }

    public void onSiblingHeight(final LayoutContainer layout, final View view,
                                       final FlexLayout.FlexLayoutParams params, final View siblingInfo, final long alignment) {

    }

    /**
     * The width hook always runs before the height hook.
     */
    public void measureWithSibling(final LayoutContainer layout, final View view,
                                   final FlexLayout.FlexLayoutParams params, final View siblingInfo, final long alignment) {

        onSiblingWidth(layout, view, params, siblingInfo, alignment);
        onSiblingHeight(layout, view, params, siblingInfo, alignment);
    }

    private long getChildMeasureFlags(LayoutContainer layout, View child) {
        // The layout's flags are used unless the child is a nested layout. Then the child's own
        // flags are used, or those of a ScrollContainer's first child.
        long flags = ((FlexLayout) layout).getDefaultUnit();
        if (child instanceof FlexLayout) {
            flags = ((FlexLayout) child).getDefaultUnit();
        } else if (child instanceof FlexLayout.ScrollContainer) {
            // Child 0 of a ScrollContainer is the FlexLayout that it wraps.
            flags = ((FlexLayout) ((FlexLayout.ScrollContainer) child).getChildAt(0)).getDefaultUnit();
        }
        return flags ;
    }
}
