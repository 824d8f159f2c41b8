package app.tables;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view that takes the place of a scroll container (FormLayout.replaceContent) and holds it as its
 * content, together with the refresh callbacks of that content. Like the segment's list
 * (segmentlisteners), it tells the callbacks of every touch that begins (onUpdate).
 *
 * The two flags of the constructor are the callbacks' state (isActive, isBusy) when the view is
 * made; they switch the pull indicators of the refresh presentation, which this view does not draw.
 */
public class NativeContentWidget extends FrameLayout {

	private SensorCallback2 callback;

	public NativeContentWidget(Context context, boolean active, boolean busy, ViewGroup.LayoutParams params) {
		super(context);
		if (params != null) {
			setLayoutParams(params);
		}
	}

	/** Holds the view (the scroll container that this view replaced) as its content. */
	public void setParentView(View content) {
		ViewGroup parent = (ViewGroup) content.getParent();
		if (parent != null) {
			parent.removeView(content);
		}
		removeAllViews();
		addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setSensorCallback(SensorCallback2 callback) {
		this.callback = callback;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (callback != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			callback.onUpdate();
		}
		return super.onInterceptTouchEvent(event);
	}
}
