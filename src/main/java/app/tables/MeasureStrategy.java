package app.tables;

import android.view.View;

import app.tables.FlexLayout.ValueResolver;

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
                ((Toggleable) child1).setLevel(View.MeasureSpec.getSize(layout.getFlexWidth()));
            }

            FlexLayout.LayoutParams params = (FlexLayout.LayoutParams) child1.getLayoutParams();

            // A fresh MeasureSpecs is made on each pass, so specs from an earlier pass never leak
            // into this one. A value of 0 in it means no spec resolved yet.
            params.measure = new FlexLayout.MeasureSpecs();

            final long alignment = getChildMeasureFlags(layout, child1);

            applyChildConstraints(layout, child1, params, alignment);

            measureWithSibling(layout, child1, params, child2, alignment);

            // Register the measured child with the layout.
            ((FlexLayout)layout).addFlexChild(child1);
        }
    }

    /**
     * Per-child measure pass for a single non-gone child.
     *
     * <p>Uses the view's index inside the layout to find its previous
     * sibling, which is passed to the sibling hooks.
     *
     */
    public void measureChild(final LayoutContainer layout, final View view, final FlexLayout.LayoutParams params) {

        // The previous sibling is taken by raw index before the GONE check. Unlike
        // measureChildren, it may itself be GONE.
        int idx = ((FlexLayout) layout).indexOfChild(view) ;

        final View siblingInfo = idx > 0 ? ((FlexLayout) layout).getChildAt(idx - 1) : null ;

        if (view.getVisibility() == View.GONE) return ;

        if (view instanceof Toggleable && ! ((Toggleable)view).isEnabled2())
            ((Toggleable)view).setLevel(View.MeasureSpec.getSize(layout.getFlexWidth()));

        // MeasureSpec Object to store measure of the child.
        params.measure = new FlexLayout.MeasureSpecs();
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
     *   <li>{@link #resolveWidthSpec}   – parse params.width to a MeasureSpec</li>
     *   <li>{@link #resolveHeightSpec}  – parse params.height to a MeasureSpec</li>
     *   <li>{@link #onWidthPass}        – hook for derived strategies</li>
     *   <li>{@link #onHeightPass}       – hook for derived strategies</li>
     *   <li>{@link #applyMinMax}        – clamp width and height to their min/max limits</li>
     *   <li>{@link #resolvePosition}    – take the final MeasureSpecs from the layout</li>
     * </ul>
     */
    public void applyChildConstraints(final LayoutContainer layout, final View view,
                                         final FlexLayout.LayoutParams params, final long alignment) {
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
     * @param params    the child's {@link FlexLayout.LayoutParams}
     */
    public void applyMinMax(final LayoutContainer layout, final View view,
                               final FlexLayout.LayoutParams params, final long alignment) {

        int finalWidth  = 0;
        int finalHeight = 0;

        // ================ WIDTH ================= //
        if (params.width == 9221120237041090560L) {

            // A spec of 0 means nothing resolved this dimension yet, so the view's natural size is
            // measured further down.
            if (params.measure.widthSpec != 0) {
                finalWidth = View.MeasureSpec.getSize(params.measure.widthSpec) ;
            } else if (view instanceof Measurable2) {
                finalWidth = (int) ValueResolver.resolveValue(
                        ((Measurable2) view).getWidthValue(),
                        alignment,
                        layout.getFlexWidth()) ;
            }

            if (params.widthMin != 9221120237041090560L) {

                int minWidth = (int) ValueResolver.resolveValue(
                        params.widthMin,
                        alignment,
                        layout.getFlexWidth());

                if (params.measure.widthSpec == 0 && !(view instanceof Measurable2)) {
                    // Measures with an unspecified width (size 0, mode 0) to get the natural width
                    // before raising it to the minimum.
                    view.measure( View.MeasureSpec.makeMeasureSpec(0, 0),
                            params.measure.heightSpec != 0 ? params.measure.heightSpec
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
                params.measure.widthSpec = View.MeasureSpec.makeMeasureSpec(
                        finalWidth > 0 ? finalWidth : 0, View.MeasureSpec.EXACTLY  );

            } else {
                if (params.sizeHolder != null) params.sizeHolder.minWidth = 0L ;

                view.setMinimumWidth(0);
            }

            if (params.widthMax != 9221120237041090560L) {
                int maxWidth = (int) ValueResolver.resolveValue(
                        params.widthMax,
                        alignment,
                        layout.getFlexWidth());

                if (params.measure.widthSpec == 0 && !(view instanceof Measurable2)) {
                    // Measures with AT_MOST maxWidth so the view wraps inside the limit. Example:
                    // natural 300, max 200 gives 200.
                    view.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                            params.measure.heightSpec != 0 ? params.measure.heightSpec
                                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) );

                    finalWidth = view.getMeasuredWidth() ;
                }

                finalWidth = Math.min(finalWidth, maxWidth);

                if (params.sizeHolder != null) params.sizeHolder.maxSize = maxWidth ;

                params.measure.widthSpec = View.MeasureSpec.makeMeasureSpec(
                        finalWidth > 0 ? finalWidth : 0, View.MeasureSpec.EXACTLY);
            }
            // A Measurable2 view always ends with an EXACTLY spec, even when no min or max is set,
            // so its own value is final.
            if (view instanceof Measurable2)
                params.measure.widthSpec = View.MeasureSpec.makeMeasureSpec(finalWidth > 0 ? finalWidth : 0, View.MeasureSpec.EXACTLY);
        }


        // ================ HEIGHT ================= //
        if  (params.height == 9221120237041090560L) {

            if (params.measure.heightSpec != 0) {

                finalHeight = View.MeasureSpec.getSize(params.measure.heightSpec) ;

            } else {


                if (view instanceof Measurable2) {
                    finalHeight = (int) ValueResolver.resolveValue(
                            ((Measurable2) view).getHeightValue(),
                            alignment,
                            layout.getFlexHeight());
                }

                // This uses the content height only when no height spec exists yet. It may
                // overwrite a Measurable2 value.
                if (view instanceof WrapView && ((WrapView) view).wrapsContent()) {
                    finalHeight = measureContentHeight(view, finalHeight) ;
                }
            }

            if (params.heightMin != 9221120237041090560L) {
                int minHeight = (int) ValueResolver.resolveValue(
                        params.heightMin,
                        alignment,
                        layout.getFlexHeight());

                if (params.measure.heightSpec == 0 && !(view instanceof Measurable2)) {
                    view.measure( params.measure.widthSpec != 0 ? params.measure.widthSpec
                                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) );

                    finalHeight = view.getMeasuredHeight() ;
                }

                finalHeight = Math.max(finalHeight, minHeight);
                view.setMinimumHeight(minHeight);

                if (params.sizeHolder != null) params.sizeHolder.minHeight = minHeight ;

                params.measure.heightSpec = View.MeasureSpec.makeMeasureSpec(
                        finalHeight > 0 ? finalHeight : 0, View.MeasureSpec.EXACTLY);

            } else {
                if (params.sizeHolder != null) params.sizeHolder.minHeight = 0L ;

                view.setMinimumHeight(0);
            }

            if (params.heightMax != 9221120237041090560L) {
                int maxHeight = (int) ValueResolver.resolveValue(
                        params.heightMax,
                        alignment,
                        layout.getFlexHeight());

                if (params.measure.heightSpec == 0 && !(view instanceof Measurable2)) {

                    view.measure(params.measure.widthSpec != 0 ? params.measure.widthSpec : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST) );

                    finalHeight = view.getMeasuredHeight() ;
                }

                finalHeight = Math.min(finalHeight, maxHeight);


                if (params.sizeHolder != null) params.sizeHolder.maxHeight = maxHeight ;

                params.measure.heightSpec = View.MeasureSpec.makeMeasureSpec(
                        finalHeight > 0 ? finalHeight : 0, View.MeasureSpec.EXACTLY);
            }

            if (view instanceof Measurable2)
                params.measure.heightSpec = View.MeasureSpec.makeMeasureSpec(finalHeight > 0 ? finalHeight : 0, View.MeasureSpec.EXACTLY);

        }

    }

    /**
     * Parses {@code params.height} and sets
     * {@code params.measure.heightSpec} accordingly.
     * <p>
     * Called before {@link #onHeightPass} so that the height is
     * available for further processing of derived classes.
     */
    public void resolveHeightSpec(final LayoutContainer layout, final View view,
                                     final FlexLayout.LayoutParams params, final long alignment) {

        int resolvedHeight;

        // WRAP_CONTENT gives an UNSPECIFIED spec carrying the layout height as a hint. An unset
        // height leaves the spec at 0 for applyMinMax.
        if(params.height != 9221120237041090560L && params.height != FlexLayout.LayoutParams.WRAP_CONTENT) {
            resolvedHeight = (int) ValueResolver.resolveValue(
                    params.height,
                    alignment,
                    layout.getFlexHeight());
            params.measure.heightSpec = View.MeasureSpec.makeMeasureSpec(resolvedHeight > 0 ? resolvedHeight : 0 , View.MeasureSpec.EXACTLY);
        }  else if (params.height == FlexLayout.LayoutParams.WRAP_CONTENT) {
            // Under UNSPECIFIED the size is only a hint to the child, not a limit.
            params.measure.heightSpec = View.MeasureSpec.makeMeasureSpec(layout.getFlexHeight() , View.MeasureSpec.UNSPECIFIED);
        }
    }

    /**
     * Hook called after both MeasureSpecs have been resolved.
     * Does nothing by default.
     */
    public void onWidthPass(final LayoutContainer layout, final View view,
                               final FlexLayout.LayoutParams params, final long alignment) {

    }

    /**
     * Parses {@code params.width} and sets
     * {@code params.measure.widthSpec} accordingly.
     * <p>
     * Called before {@link #onWidthPass} so that the width is
     * available for further processing of derived classes.
     */
    public void resolveWidthSpec(final LayoutContainer layout, final View view,
                                    final FlexLayout.LayoutParams params, final long alignment) {

        int resolvedWidth;

        // A resolved width of 0 or less becomes EXACTLY 0.
        if(params.width != 9221120237041090560L && params.width != FlexLayout.LayoutParams.WRAP_CONTENT) {
            resolvedWidth = (int) ValueResolver.resolveValue(
                    params.width,
                    alignment,
                    layout.getFlexWidth());
            params.measure.widthSpec = View.MeasureSpec.makeMeasureSpec(resolvedWidth > 0 ? resolvedWidth : 0, View.MeasureSpec.EXACTLY);
        }  else if (params.width == FlexLayout.LayoutParams.WRAP_CONTENT) {
            params.measure.widthSpec = View.MeasureSpec.makeMeasureSpec(layout.getFlexWidth(), View.MeasureSpec.UNSPECIFIED);
        }
    }

    /**
     * Hook called by {@link #applyChildConstraints} after {@link #onWidthPass}
     * and before {@link #applyMinMax}.
     * Does nothing by default.
     */
    public void onHeightPass(final LayoutContainer layout, final View view,
                                final FlexLayout.LayoutParams params, final long alignment) {

    }

    /**
     * Takes the final MeasureSpecs of the view from the layout after all constraints have been applied
     * and records them in the size holder.
     * Called at the end of {@link #applyChildConstraints} after all measure passes and min/max constraints have been applied.
     */
    public void resolvePosition(final LayoutContainer layout, final View view,
                                   final FlexLayout.LayoutParams params, final long alignment) {

        // Get the final width and height specs of the view from the layout.
        final int[] bounds = ((FlexLayout)layout).computeBounds(view, params) ;

        // Update the view's width and height specs
        params.measure.widthSpec = bounds[0] ;
        // These bounds replace the specs that every earlier step produced.
        params.measure.heightSpec = bounds[1] ;

        if (params.sizeHolder != null) {
            params.sizeHolder.widthSpec = params.measure.widthSpec ;
            params.sizeHolder.heightSpec = params.measure.heightSpec ;

            // maxSize is shared. When both maxima are unset, the height spec written last wins.
            if (params.widthMax == 9221120237041090560L) params.sizeHolder.maxSize = params.measure.widthSpec ;
            // This runs after the width line, so it overwrites maxSize when heightMax is unset,
            // including any maxWidth that applyMinMax stored there.
            if (params.heightMax == 9221120237041090560L) params.sizeHolder.maxSize = params.measure.heightSpec ;
        }

    }

    /**
     * Measures one child of a nested layout: resolves its specs, applies
     * min/max and the final bounds, then runs the sibling hooks with the
     * child before it.
     * <p>
     */
    public void measureNestedChild(final LayoutContainer layout, final View view,
                                               final FlexLayout.LayoutParams params, final long alignment) {

        // Unlike applyChildConstraints, this path skips onHeightPass.
        if (view instanceof Toggleable && !((Toggleable) view).isEnabled2()) {
            ((Toggleable) view).setLevel(View.MeasureSpec.getSize(layout.getFlexWidth()));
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

                    final FlexLayout.LayoutParams params = (FlexLayout.LayoutParams) child1.getLayoutParams();

                    // One child that cannot be measured in this pass ends the whole loop and
                    // returns the caller's finalHeight. Children measured before it stay
                    // registered with the layout.
                    if (shouldSkipChild(child, child1, params, alignment)) {
                        return finalHeight ;
                    }

                    // Fresh MeasureSpecs for this measure pass
                    params.measure = new FlexLayout.MeasureSpecs();

                    // Each nested child is measured with the strategy for the nested layout's own
                    // mode, not this strategy. This also replaces the shared static strategy
                    // field.
                    createStrategy( ((FlexLayout)child).getLayoutMode()  ).measureNestedChild(child, child1, params, alignment);

                    // Register the measured child with the layout
                    ((FlexLayout)view).addFlexChild(child1);

                    childHeight = computeChildPosition(child, child1, alignment);
                }

                // The combine step runs for GONE children too, but they add 0, so they never raise
                // the maximum or change the sum.
                switch (((FlexLayout)child).getLayoutMode()) {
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

            final FlexLayout.LayoutParams params = (FlexLayout.LayoutParams) view.getLayoutParams() ;

            view.measure(
                    params.measure.widthSpec != 0 ? params.measure.widthSpec : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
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
                                    FlexLayout.LayoutParams params, long alignment) {

        if (params.start != 9221120237041090560L) {

            final long type = ValueResolver.valueType(params.start);

            // Because && binds tighter than ||, this reads as type == 536870912 or (type == 0 and
            // alignment == 536870912).
            if (type == 536870912L || type == 0L && alignment == 536870912L) return true;

        }
        if (params.end != 9221120237041090560L) {

            final long type = ValueResolver.valueType(params.end);

            if (type == 536870912L || type == 0L && alignment == 536870912L) return true;


        }
        if (params.offset != 9221120237041090560L) {

            final long type = ValueResolver.valueType(params.offset);

            if (type == 536870912L || type == 0L && alignment == 536870912L) return true;
        }
        if (params.height != 9221120237041090560L) {

            final long type = ValueResolver.valueType(params.height);

            if (type == 536870912L || type == 0L && alignment == 536870912L) return true;
        }
        if (params.heightMin != 9221120237041090560L) {

            final long type = ValueResolver.valueType(params.heightMin);

            if (type == 536870912L || type == 0L && alignment == 536870912L) return true;
        }
        if (params.heightMax != 9221120237041090560L) {

            final long type = ValueResolver.valueType(params.heightMax);

            if (type == 536870912L || type == 0L && alignment == 536870912L) return true;
        }
        return false;
    }

    /**
     * Computes the child's effective height from its position, height and offset values.
     * <p>
     */
    private int computeChildPosition(LayoutContainer layout, View child, long alignment) {

        FlexLayout.LayoutParams childParams = (FlexLayout.LayoutParams) child.getLayoutParams();
        int height = 0;


        if (childParams.start != 9221120237041090560L) {

            if (childParams.height != 9221120237041090560L ) {

                // Start plus half the height. Example: start 100, height 40 gives 120.
                height = (int)ValueResolver.resolveValue(childParams.start, alignment, layout.getFlexHeight()) + (int)ValueResolver.resolveValue(childParams.height, alignment, layout.getFlexHeight())/2;

            } else if (childParams.end != 9221120237041090560L) {

                int heightRef = (int)ValueResolver.resolveValue(childParams.start, alignment, layout.getFlexHeight()) ;
                int heightEnd = (int)ValueResolver.resolveValue(childParams.end, alignment, layout.getFlexHeight()) ;

                switch (((FlexLayout)layout).getLayoutMode()) {

                    case 1:
                        // Example: start 50, end 20 gives (50-20)*2+20 = 80.
                        height = (heightRef - heightEnd)*2 + heightEnd ;
                        break ;
                    case 2:
                    case 3:
                        // measure.heightSpec is a packed MeasureSpec. Its raw int, including the
                        // mode bits, is halved here, not its size.
                        height = heightRef + childParams.measure.heightSpec /2;
                        break ;
                }


            } else {

                height = (int)ValueResolver.resolveValue(childParams.start, alignment, layout.getFlexHeight()) + childParams.measure.heightSpec /2;
            }

        } else if (childParams.end != 9221120237041090560L) {

            if (childParams.height != 9221120237041090560L) {

                height = (int)ValueResolver.resolveValue(childParams.end, alignment, layout.getFlexHeight()) + (int)ValueResolver.resolveValue(childParams.height, alignment, layout.getFlexHeight()) ;

            } else {

                height = (int)ValueResolver.resolveValue(childParams.end, alignment, layout.getFlexHeight()) + childParams.measure.heightSpec;
            }

        } else {

            if (childParams.height != 9221120237041090560L) {

                height = (int)ValueResolver.resolveValue(childParams.height, alignment, layout.getFlexHeight()) ;

            } else {

                // This is the raw packed spec, not View.MeasureSpec.getSize of it.
                height = childParams.measure.heightSpec ;
            }
        }
        if (childParams.offset != 9221120237041090560L) {

            // The offset is added after every branch above, so it shifts all computed heights.
            height += (int)ValueResolver.resolveValue(childParams.offset, alignment, layout.getFlexHeight()) ;
        }

        return height;
    }

    /**
     * Hook for derived strategies to adjust the width against the previous visible sibling, which
     * is null for the first one. Does nothing by default.
     */
    public void onSiblingWidth(final LayoutContainer layout, final View view,
                                          final FlexLayout.LayoutParams params, final View siblingInfo, final long alignment) {

    }

    public void onSiblingHeight(final LayoutContainer layout, final View view,
                                       final FlexLayout.LayoutParams params, final View siblingInfo, final long alignment) {

    }

    /**
     * The width hook always runs before the height hook.
     */
    public void measureWithSibling(final LayoutContainer layout, final View view,
                                   final FlexLayout.LayoutParams params, final View siblingInfo, final long alignment) {

        onSiblingWidth(layout, view, params, siblingInfo, alignment);
        onSiblingHeight(layout, view, params, siblingInfo, alignment);
    }

    private long getChildMeasureFlags(LayoutContainer layout, View child) {
        // The layout's flags are used unless the child is a nested layout. Then the child's own
        // flags are used, or those of a NestedContainer's first child.
        long flags = layout.getMeasureFlags();
        if (child instanceof FlexLayout) {
            flags = ((FlexLayout) child).getMeasureFlags();
        } else if (child instanceof FlexLayout.NestedContainer) {
            // This assumes child 0 of a NestedContainer is a FlexLayout; the cast fails otherwise.
            flags = ((FlexLayout) ((FlexLayout.NestedContainer) child).getChildAt(0)).getMeasureFlags();
        }
        return flags ;
    }
}
