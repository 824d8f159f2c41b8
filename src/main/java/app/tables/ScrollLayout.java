/*
 * Wraps a LinearLayout in a CustomScrollView that its own constructor creates, so the layout
 * becomes the scroller's content. Callers add children through the container methods and place
 * getScrollContainer() in the view tree. Scroll requests are not applied at once: each one posts a
 * small Runnable to the scroller, and when it runs it reads the scroller back through
 * unwrapScroller and calls scrollTo.
 */
package app.tables;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

public class ScrollLayout extends LinearLayout implements ViewContainer {

    private CustomScrollView scroller;

    public ScrollLayout(Context context) {
        super(context);
        scroller = new CustomScrollView(context);
        scroller.setFillViewport(true);
        scroller.setScrollContainer(true);
        scroller.setHorizontalScrollBarEnabled(false);
        scroller.setVerticalScrollBarEnabled(true);
        scroller.setSmoothScrollingEnabled(true);
        // Because this layout is the scroller's child, the scroller is the view that gets attached
        // to a parent, and getScrollContainer returns it.
        scroller.addView(this);
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
    }

    @Override
    public ViewGroup getViewGroup() {
        return this;
    }

    @Override
    public void resetScroll() {

        class ResetScrollTask implements Runnable {
            @Override
            public void run() {
                unwrapScroller(ScrollLayout.this).scrollTo(0, 0);
            }
        }
        // Posting puts the scroll on the scroller's message queue, so it runs after work already
        // queued. Unlike the other posted tasks, this one has no activity-context check.
        scroller.post(new ResetScrollTask());
    }



    @Override
    public void resetLayout() {
        if(scroller != null) {
            class ScrollToBottomTask implements Runnable {
                @Override
                public void run() {
                    // The context is checked when the task runs, which can be later than the post,
                    // and the scroll is dropped if KonyMain reports none.
                    if(KonyMain.getActContext()==null){
                        return;
                    }

                    // The layout's measured height is used as the y offset, so content measured at
                    // 2000 px gives scrollTo(0, 2000), aimed at the end of the content.
                    unwrapScroller(ScrollLayout.this).scrollTo(0, ScrollLayout.this.getMeasuredHeight());
                }
            }
            scroller.post(new ScrollToBottomTask());
        }
    }

    @Override
    public void scrollContainerTo(final int x, final int y) {
        if(scroller != null) {
            class ScrollToPositionTask implements Runnable {
                @Override
                public void run() {
                    if(KonyMain.getActContext()==null){
                        return;
                    }

                    // x and y are scroll offsets, applied after the next
                    // layout pass like the other posted scrolls.
                    unwrapScroller(ScrollLayout.this).scrollTo(x,y);
                }
            }
            scroller.post(new ScrollToPositionTask());
        }
    }

    @Override
    public ViewGroup getScrollContainer() {
        return scroller;
    }

    @Override
    public void setScrollable(boolean enabled) {

    }

    @Override
    public void setLayoutListener(FlexLayout.LayoutListener listener) {

    }

    @Override
    public void addView3(View view) {
        // The add and remove variants pass straight to LinearLayout, so children go into this
        // layout, inside the scroller.
        addView(view);
    }

    @Override
    public void addViewAt(View view, int pos) {
        addView(view, pos);
    }

    @Override
    public void addViewAtWithParams(View view, int pos, ViewGroup.LayoutParams params) {
        addView(view, pos, params);
    }

    @Override
    public void addViewWithParams(View view, ViewGroup.LayoutParams params) {
        addView(view, params);
    }

    @Override
    public void setLayoutType(int layoutMode) {

    }

    @Override
    public void setScrollDirection(int gravity) {

    }

    @Override
    public void animate(long startOffset, long duration, boolean clip) {

    }

    @Override
    public void setClickableState(boolean clickable) {

    }

    @Override
    public void setFocusableState(boolean focusable) {

    }

    @Override
    public void setEnabledState(boolean enabled) {

    }

    @Override
    public void setScrollListener(FlexLayout.ScrollChangeListener listener) {

    }

    @Override
    public void setPropertyCallback(PropertyCallback adapter) {

    }

    @Override
    public void setDuration(long loop) {

    }

    @Override
    public void setAnimated(boolean loop) {

    }

    @Override
    public void removeView3(View view) {
        removeView(view);
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    /**
     * Static accessor for the private scroller field, used by the posted tasks to reach the
     * scroller of the enclosing ScrollLayout.
     */
    public static CustomScrollView unwrapScroller(ScrollLayout holder) {
        return holder.scroller;
    }
}
