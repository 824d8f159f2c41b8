/*
 * Produces a split effect: splitView snapshots a view into a bitmap and cuts it at a vertical
 * position into an upper and a lower part, plus optional strips above and below an anchor view.
 * Those pieces go into an overlay added to the activity content, and TranslateAnimation slides the
 * two parts. The animation's own applyTransformation zeroes alpha between its first and last
 * frame. splitView reads getDuration and getInterpolator, so set them before calling it. release
 * detaches the overlay and queues idleCleanup to recycle the cut bitmaps.
 */
package app.tables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

public class SplitViewAnimation extends Animation{
	
	private Bitmap sourceBitmap;
	private Bitmap upperHalf;
	private Bitmap lowerHalf;
	private Bitmap topStrip;
	private Bitmap bottomStrip;
	/**
	 * Root of the overlay; once splitView has built it, further splitView calls return at once
	 * until release clears it.
	 */
	private LinearLayout container = null;
	/**
	 * When false, splitView shortens the parts' duration by the capture time and wraps this
	 * animation's interpolator in ReverseInterpolator; when true, it uses the interpolator
	 * unchanged.
	 */
	private boolean wrapInterpolator = false;

	/**
	 * Bitmaps are recycled on the next idle pass instead of immediately, so views that still draw
	 * them can finish first. Returning false removes the handler after it runs.
	 */
	public MessageQueue.IdleHandler idleCleanup = new MessageQueue.IdleHandler() {
		public boolean queueIdle() {
			
			// The source bitmap is only dereferenced, while the four cut pieces are recycled and
			// cleared; the null checks let a second run pass without error.
			sourceBitmap = null;
			if(upperHalf != null){
				upperHalf.recycle();
				upperHalf = null;
			}
			if(lowerHalf != null){
				lowerHalf.recycle();
				lowerHalf = null;
			}
			if(topStrip != null){
				topStrip.recycle();
				topStrip = null;
			}
			if(bottomStrip != null){
				bottomStrip.recycle();
				bottomStrip = null;
			}

			return false;
		}
	};

	public SplitViewAnimation(boolean reverse) {
		wrapInterpolator = reverse;
	}

	/**
	 * The bitmap is RGB_565, so it has no alpha channel, and null is returned when allocation runs
	 * out of memory. Bitmap.createBitmap rejects a zero width or height, so the view needs a
	 * laid-out size.
	 */
	private Bitmap captureView(View v) {

		Bitmap bit = null;
		try{
			Bitmap captured = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(captured);
			v.draw(canvas);
			bit = captured;

		} catch (OutOfMemoryError e) {
			// no snapshot when memory runs out
		}
		return bit;
	}

	/**
	 * Clearing container lets the next splitView build a new overlay; recycling waits for the
	 * calling thread's next idle pass.
	 */
	public void release() {

		if (container != null) {
			container.setVisibility(View.GONE);
			container.removeAllViews();
			container = null;
		}

		MessageQueue mainQ = Looper.myQueue();

		if(null != mainQ){

			mainQ.addIdleHandler(idleCleanup);
		}

	}

	@Override
	public boolean willChangeBounds() {
		return false;
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {

		// At exactly 0 and 1 the transformation is left as is, so the view shows normally at the
		// ends; every frame in between sets alpha to 0.
		if (interpolatedTime == 0 || interpolatedTime == 1) {
			// Do nothing
		} else {
			t.setAlpha(0.0f);
		}

	}

	/**
	 * Adds getTop values up the parent chain until a parent that is not a View; a child at 40
	 * inside a parent at 100 returns 140.
	 */
	private int getAbsoluteTop(View child) {

		int top = child.getTop();
		ViewParent parent = child.getParent();

		if (parent != null && parent instanceof View) {
			top += getAbsoluteTop((View) parent);
		}

		return top;
	}

	public void splitView(View view, View underView, float splitY) {

		try{

			if (view == null || container != null) {
				return;
			}

			long now = System.currentTimeMillis();
			sourceBitmap = captureView(view);
			if(sourceBitmap == null)
				return;
			int width = sourceBitmap.getWidth();
			int height = sourceBitmap.getHeight();

			// Moves splitY from display rows into bitmap rows by removing the gap between display
			// height and view height: display 1920, view 1800 and splitY 900 give 780. A result of
			// exactly 0 selects the midpoint, so a view 1000 tall splits 500 and 500.
			splitY = (float) splitY - ((float) KonyMain.getActContext().getDisplayHeight() - (float) height);
			int upperTop = 0;

			LinearLayout overLayout = null;
			LinearLayout upperLayout = null;
			LinearLayout lowerLayout = null;
			LinearLayout underLayout = null;

			int upperHeight = (int) (splitY == 0 ? height * 0.5f : splitY);
			int lowerHeight = (int) (splitY == 0 ? height * 0.5f : height - splitY);
			int anchorBottom = 0;

			// With a visible anchor view the cut covers only its rows. Example: anchorTop 200 and
			// height 400 give anchorBottom 600, and splitY 350 then gives an upper part of 150
			// rows from row 200 and a lower part of 250 rows from row 350. anchorBottom is clamped
			// to the bitmap height, and a bottom-strip layout exists only when rows remain below
			// it.
			if (underView != null && underView.getVisibility() != View.GONE) {
				int anchorTop = getAbsoluteTop(underView);
				anchorBottom = anchorTop + underView.getHeight();
				upperTop = anchorTop;

				if (anchorBottom >= height) {
					anchorBottom = height;
				} else {
					underLayout = new LinearLayout(KonyMain.getActivityContext());
					underLayout.setMinimumHeight(height - anchorBottom);
				}

				overLayout = new LinearLayout(KonyMain.getActivityContext());
				overLayout.setMinimumHeight(anchorTop);

				upperHeight = (int) (splitY == 0 ? underView.getHeight() * 0.5f : splitY - anchorTop);
				lowerHeight = (int) (splitY == 0 ? underView.getHeight() * 0.5f : anchorBottom - splitY);
			}

			upperHalf = null;

			// Bounds checks keep createBitmap from throwing; if a part cannot be cut, the method
			// returns before any overlay exists, and pieces already cut stay until release queues
			// idleCleanup.
			if (width <= sourceBitmap.getWidth() && upperTop + upperHeight <= sourceBitmap.getHeight() && upperHeight > 0)
				upperHalf = Bitmap.createBitmap(sourceBitmap, 0, upperTop, width, upperHeight);
			if(upperHalf == null){
				return;
			}
			lowerHalf = null;
			if (width <= sourceBitmap.getWidth()&& upperTop + upperHeight + lowerHeight <= sourceBitmap.getHeight() && lowerHeight > 0)
				lowerHalf = Bitmap.createBitmap(sourceBitmap, 0, upperTop + upperHeight, width, lowerHeight);
			if(lowerHalf == null){
				return;
			}

			BitmapDrawable upperDrawable = new BitmapDrawable(upperHalf);
			BitmapDrawable lowerDrawable = new BitmapDrawable(lowerHalf);

			ImageView upperImage = new ImageView(KonyMain.getActivityContext());
			ImageView lowerImage = new ImageView(KonyMain.getActivityContext());

			upperImage.setBackgroundDrawable(upperDrawable);
			lowerImage.setBackgroundDrawable(lowerDrawable);

			if (container != null) {
			    container.removeAllViews();
			    container = null;
			}
			// The overlay is a vertical column of optional top strip, upper part, lower part and
			// optional bottom strip, each sized to its own rows; with an anchor view, each part
			// sits inside an extra wrapper layout.
			container = new LinearLayout(KonyMain.getActivityContext());
			LinearLayout.LayoutParams firstLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
			container.setOrientation(LinearLayout.VERTICAL);

			upperLayout = new LinearLayout(KonyMain.getActivityContext());
			LinearLayout.LayoutParams secondLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, upperHeight);
			upperLayout.setOrientation(LinearLayout.VERTICAL);

			lowerLayout = new LinearLayout(KonyMain.getActivityContext());
			LinearLayout.LayoutParams thirdLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, lowerHeight);
			lowerLayout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams fourthLayoutParams = null;
			LinearLayout.LayoutParams fifthLayoutParams = null;

			upperLayout.addView(upperImage, secondLayoutParams);
			lowerLayout.addView(lowerImage, thirdLayoutParams);

			if (underView != null) {

				LinearLayout upperWrapper = new LinearLayout(KonyMain.getActivityContext());
				LinearLayout lowerWrapper = new LinearLayout(KonyMain.getActivityContext());
				upperWrapper.addView(upperLayout, secondLayoutParams);
				lowerWrapper.addView(lowerLayout, thirdLayoutParams);
				container.addView(upperWrapper);
				container.addView(lowerWrapper);

			} else {

				container.addView(upperLayout);
				container.addView(lowerLayout);

			}

		    // RELATIVE_TO_SELF y targets of -1 and 1 move each part by its own height, upward for
		    // the upper part and downward for the lower part.
		    final TranslateAnimation translateSplitOneY = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		    final TranslateAnimation translateSplitTwoY = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

		    long elapsedTime = System.currentTimeMillis() - now ;

		    int duration = (int) getDuration();

		    // Example: a 500 ms duration with 120 ms spent capturing gives 380 ms; a negative
		    // result is clamped to 0 below.
		    if(!wrapInterpolator){

		    	duration -= elapsedTime;
		    	translateSplitOneY.setInterpolator(new ReverseInterpolator(getInterpolator()));
	            translateSplitTwoY.setInterpolator(new ReverseInterpolator(getInterpolator()));

		    }else{

		    	if (getInterpolator() != null) {
		    		translateSplitOneY.setInterpolator(getInterpolator());
		    	}
		    	if (getInterpolator() != null) {
		    		translateSplitTwoY.setInterpolator(getInterpolator());
		    	}
		    }
		    if(duration < 0){
		    	duration = 0;
		    }
				translateSplitOneY.setDuration(duration);
				translateSplitTwoY.setDuration(duration);

				upperLayout.startAnimation(	translateSplitOneY);
				lowerLayout.startAnimation(	translateSplitTwoY);

				// The top strip covers rows 0 to upperTop and is inserted at index 0 to stay above
				// the parts. A failed cut here returns after the animations have started but
				// before the overlay is attached.
				if (overLayout != null && upperTop > 0) {
				if (width <= sourceBitmap.getWidth() && upperTop <= sourceBitmap.getHeight() && upperTop > 0)
						topStrip = Bitmap.createBitmap(sourceBitmap, 0, 0, width, upperTop);
					if(topStrip == null){
						return;
					}
					BitmapDrawable topStripDrawable = new BitmapDrawable(topStrip);

					ImageView topStripImage = new ImageView(KonyMain.getActivityContext());
					topStripImage.setBackgroundDrawable(topStripDrawable);

					fourthLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, upperTop);
					overLayout.setOrientation(LinearLayout.VERTICAL);
					overLayout.addView(topStripImage, fourthLayoutParams);

					container.addView(overLayout, 0);

				}

				if (underLayout != null) {

					int stripHeight = height - anchorBottom;

					if (width <= sourceBitmap.getWidth() && anchorBottom + stripHeight <= sourceBitmap.getHeight() && stripHeight > 0)
						bottomStrip = Bitmap.createBitmap(sourceBitmap, 0, anchorBottom, width, stripHeight);
					if(bottomStrip == null){
						return;
					}
					BitmapDrawable lastStripDrawable = new BitmapDrawable(bottomStrip);

					ImageView lastStripImage = new ImageView(KonyMain.getActivityContext());
					lastStripImage.setBackgroundDrawable(lastStripDrawable);

					fifthLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, stripHeight);
					underLayout.setOrientation(LinearLayout.VERTICAL);
					underLayout.addView(lastStripImage, fifthLayoutParams);

					container.addView(underLayout);
			}

				// The overlay goes on top of the activity content at full width and the snapshot's
				// height.
				KonyMain.getActivityContext().addContentView(container, firstLayoutParams);
				lowerLayout.setVisibility(View.INVISIBLE);
				upperLayout.setVisibility(View.INVISIBLE);

		}catch(OutOfMemoryError e){

		}

	 }

	private final static String TAG = "KonySplitAnimation";

	/**
	 * These static accessors read or assign the bitmap fields of the given instance, and each
	 * setter returns the value it stored. Pieces stored this way are the ones idleCleanup later
	 * recycles, while a source bitmap is only dropped.
	 */
	public static Bitmap setSourceBitmap(SplitViewAnimation self,
			Bitmap sourceBitmap) {
		return self.sourceBitmap = sourceBitmap;
	}

	public static Bitmap getUpperHalf(SplitViewAnimation self) {
		return self.upperHalf;
	}

	public static Bitmap setUpperHalf(SplitViewAnimation self, Bitmap upperHalf) {
		return self.upperHalf = upperHalf;
	}

	public static Bitmap getLowerHalf(SplitViewAnimation self) {
		return self.lowerHalf;
	}

	public static Bitmap setLowerHalf(SplitViewAnimation self, Bitmap lowerHalf) {
		return self.lowerHalf = lowerHalf;
	}

	public static Bitmap getTopStrip(SplitViewAnimation self) {
		return self.topStrip;
	}

	public static Bitmap setTopStrip(SplitViewAnimation self, Bitmap topStrip) {
		return self.topStrip = topStrip;
	}

	public static Bitmap getBottomStrip(SplitViewAnimation self) {
		return self.bottomStrip;
	}

	public static Bitmap setBottomStrip(SplitViewAnimation self,
			Bitmap bottomStrip) {
		return self.bottomStrip = bottomStrip;
	}
}
