/*
 * Draws a filled, outlined rounded box, or the style's drawable, with one line of text near the
 * top-right corner of the host view, onto a canvas the caller passes in. The three paints are set
 * up once in the constructor. setStyle, setTextSize and setTextColor then change them. draw
 * measures the text with the current paint and hands off to drawBadge, which places the box from
 * the view's right and top edges. Text must be set before draw, which reads its length and width.
 */
package app.tables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.android.KonyMain;

/**
 * Draws a text badge at the top-right corner of a view.
 */
public class BadgeView {

    private CellStyle style = null;
    private Drawable background;

	private Paint textPaint;
	private Paint backgroundPaint;
	private Paint strokePaint;

	private View view;
	private String text;
	private int textAscent;
	private int textDescent;
	private boolean hasText = false;

	/**
	 * Recomputed on each draw from padding plus text metrics; drawBadge sizes its box from spacing
	 * instead.
	 */
	public int badgeWidth;
	public int badgeHeight;

	private int paddingLeft;//水平内边距，用于控制角标大小，包裹文字
	private int paddingTop;//垂直内边距，用于控制角标大小，包裹文字
	private int paddingRight;//水平内边距，用于控制角标大小，包裹文字
	private int paddingBottom;//垂直内边距，用于控制角标大小，包裹文字

	private static final int WHITE_COLOR = 0xFFFFFFFF;
	private static final int RED_COLOR = Color.RED;

	/**
	 * Initialised once when the class is initialised, so an activity context must already exist by
	 * then; it supplies the display density.
	 */
	private static final Context context = KonyMain.getActContext();


	public static final String TAG = "KonyBadgeView";

	private int spacing           = CellStyle.dpToPx(5);//动态计算角标内边距
	private int margin            =  CellStyle.dpToPx(2);//添加角标与右上角距离
	private int cornerRadius =   CellStyle.dpToPx(6);//动态计算圆角大小

	public BadgeView(View view) {
		this.view = view;
		initPaints();
	}


	private final void initPaints(){
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// 12 multiplied by density gives the size in pixels of 12 dp.
		textPaint.setTextSize(12.0F * context.getResources().getDisplayMetrics().density);
		textPaint.setColor(WHITE_COLOR);

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		backgroundPaint.setColor(RED_COLOR);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(WHITE_COLOR);
		strokePaint.setStrokeWidth(2);
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText(){
		return this.text;
	}

	/**
	 * pads needs at least four entries, in left, top, right, bottom order; a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setPadding(int[] pads){
		this.paddingLeft = pads[0];
		this.paddingTop = pads[1];
		this.paddingRight = pads[2];
		this.paddingBottom = pads[3];
	}

	/*
	 * Applies text, background and border settings from a skin style.
	 */
	public void setStyle(CellStyle badgeStyleItem) {
		this.style = badgeStyleItem;
        if (style!=null)
        {
            String key = this.style.getBackgroundImageName();
            // When the style names no image, the previous background drawable is kept.
            if (null != key) background = CellStyle.loadDrawable(key);
            textPaint.setTextSize(this.style.getFontSize() * context.getResources().getDisplayMetrics().density);
            textPaint.setColor(this.style.getTextColor());
            backgroundPaint.setColor(this.style.getBackgroundColor());
            strokePaint.setColor(this.style.getBorderColor());
            strokePaint.setStrokeWidth(this.style.getBorderWidth());
        }
	}

	/**
	 * size is taken as raw pixels, unlike setStyle, which scales by density; layout is requested
	 * because the badge's size depends on it.
	 */
	public void setTextSize(int size) {
		this.textPaint.setTextSize(size);
		if(view!=null){
			view.requestLayout();
			view.invalidate();
		}
	}

	public void setTextColor(int color){
		this.textPaint.setColor(color);
		if(view!=null) view.invalidate();
	}

	public void draw(Canvas canvas) {
		this.textAscent = (int) textPaint.ascent();
		this.textDescent = (int) textPaint.descent();
		// Ascent is negative, so -ascent + descent is the full line height; with ascent -11,
		// descent 3 and padding 2 + 2, the height is 18.
		this.badgeHeight = (paddingTop + paddingBottom + (-textAscent + textDescent));
		this.badgeWidth = (paddingLeft + paddingRight + (int) textPaint.measureText(text));

		if(text.length()>0) {
			hasText = true;
		}else{
			hasText = false;
		}

		// drawBadge may have switched to LEFT on an earlier draw, so alignment is reset each time.
		textPaint.setTextAlign(Paint.Align.CENTER);
		drawBadge(canvas);
	}

	public void drawBadge(Canvas canvas) {
		int right = this.view.getRight();
		int top = this.view.getTop();
		int x1 = 0, x2 = 0, x3 = 0, x4 = 0;
		int y1 = 0, y2 = 0, y3 = 0, y4 = 0;

		x1 = right - margin;
		// The box extends left from the right inset by the text width plus spacing; with right
		// 300, margin 4, width 20 and spacing 10, x1 is 296 and x2 is 266.
		x2 = x1 - (textWidth(text, textPaint)+spacing);

		y1 = top + margin;
		y2 = y1 + (textHeight(text, textPaint))+spacing;

		x3 = (x1+x2)/2;
		// Subtracting half of (descent + ascent) from the box's middle centres the glyphs; with y1
		// 10, y2 40, ascent -11 and descent 3, y3 = 25 + 4 = 29.
		y3 = (int) ((y1+y2)/2-(textPaint.descent()+textPaint.ascent())/2);

		// Badge would start left of the view: pin it to the left edge and left-align the text
		if(x2<0){
			// x1 stays at the right edge, so the box spans from the margin to it, and the text
			// starts one spacing in from the left.
			x2 = margin;
			x3 = x2 + spacing;
			textPaint.setTextAlign(Paint.Align.LEFT);
		}
		if(background!=null)
		{
			// The drawable is stretched to the box; cornerRadius and the stroke paint are not
			// applied on this path.
			background.setBounds(new Rect(x2, y1, x1, y2));
			background.draw(canvas);
		}
		else
		{
			RectF rect = new RectF();
			rect.set(x2, y1, x1, y2);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint);
			// The outline is drawn after the fill so the border sits on top.
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint);
		}
		canvas.drawText(text, x3, y3, textPaint);

	}

	/**
	 * Uses the ink bounds of this exact string, so the height varies with the glyphs, not the
	 * font's line height.
	 */
	public int textHeight(String str, Paint paint){
		Rect rect = new Rect();
		paint.getTextBounds(str, 0, str.length(), rect);
		return rect.height();
	}

	public int textWidth(String str, Paint paint){
		// With zero or one character, the two-character string "ab" is measured instead, so a
		// single-digit badge is as wide as two characters.
		if(str.length()<=1){
			str = "ab";
		}
		Rect rect = new Rect();
		paint.getTextBounds(str, 0, str.length(), rect);
		return rect.width();
	}

	/**
	 * Reflects the text at the last draw; it is false before the first draw.
	 */
	public boolean hasText(){
		return hasText;
	}

}
