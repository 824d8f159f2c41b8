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

	private int scrollDirection;

	private String titleText;

	private String subtitleText;

	private String summaryText;

	private String footnoteText;

	private CellStyle titleStyle;

	private CellStyle subtitleStyle;

	public NativeContentWidget(Context context, boolean active, boolean busy, ViewGroup.LayoutParams params) {
		super(context);
		if (params != null) {
			setLayoutParams(params);
		}
	}

	/** Holds the view (the scroll container that this view replaced) as its content. */
	public void setParentView(View content) {
		// A view can have only one parent, so it is detached first. removeAllViews keeps the
		// content at a single child.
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

	/** Holds the scroll box's page container as its content (PagerConstants.asView). */
	public void setPageContainer(ContainerLayout container) {
		setParentView(container);
	}

	/** The refresh callbacks of the scroll box's content, as setSensorCallback. */
	public void setContentCallback(SensorCallback2 callback) {
		setSensorCallback(callback);
	}

	/** The scroll box's direction (PagerConstants.SCROLL_VERTICAL...), that of the pull gesture. */
	public void setScrollDirection(int direction) {
		scrollDirection = direction;
	}

	/** Takes the scroll box's layout params again after they changed. */
	public void applyLayoutParams(ViewGroup.LayoutParams params) {
		setLayoutParams(params);
	}

	/*
	 * The texts and skins of the pull indicators (title, subtitle, summary, footnote), already
	 * looked up in the locale by the scroll box; they are kept for the refresh presentation.
	 */
	public void setTitleText(String text) {
		titleText = text;
	}

	public void setSubtitleText(String text) {
		subtitleText = text;
	}

	public void setSummaryText(String text) {
		summaryText = text;
	}

	public void setFootnoteText(String text) {
		footnoteText = text;
	}

	public void setTitleStyle(CellStyle style) {
		titleStyle = style;
	}

	public void setSubtitleStyle(CellStyle style) {
		subtitleStyle = style;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN notifies the callbacks; moves and ups do not.
		if (callback != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			callback.onUpdate();
		}
		// The default interception is kept, so the content still receives the touches.
		return super.onInterceptTouchEvent(event);
	}
}
