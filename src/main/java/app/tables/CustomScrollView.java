package app.tables;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solvavo.android.KonyMain;

/**
 * ScrollView which notifies a listener on its first draw and adjusts
 * touch and focus handling on some API levels.
 */
public class CustomScrollView extends ScrollView  {

	public CustomScrollView(Context context) {
		super(context);	
	}

	private DrawListener drawListener;
	private boolean drawn;
	
	public static interface ScrollPositionListener {
		public void onScrollPosition(int position);
	}
	
	public static interface DrawListener {
		public void onFirstDraw();
	}

	public void setDrawListener(DrawListener listener) {
		this.drawListener = listener;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The listener fires once per view instance; a listener set after the first draw is never
		// called.
		if (!drawn) {
			if (drawListener != null) {
				drawListener.onFirstDraw();
			}
			this.drawn = true;
		}
	}
	
	
	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {

		//Below API 14 (Android 4.0), let parents intercept touches again on ACTION_DOWN.
		int os = KonyMain.sdkVersion;
		if (os < 14 && ev.getAction() == MotionEvent.ACTION_DOWN) {
			requestDisallowInterceptTouchEvent(false);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	//From API 25 on, focus requests without a focused view are ignored.
	@Override
	public void requestChildFocus(View child, View focused) {
		// Returning early skips the parent's scroll-to-child handling for this request.
		if (KonyMain.sdkVersion >= 25 &&  focused == null) {
			return;
		}
		super.requestChildFocus(child, focused);
	}
}
