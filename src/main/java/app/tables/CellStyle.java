/*
 * Describes how a table cell or text widget looks: fonts, colours, padding, margins, corner
 * radius, border, gradient and shadow. It applies that look to a TextView and builds background
 * drawables from it. Instances start from app-wide base values that the static initializer reads
 * from configuration. Setters then fill them in, several converting dp to pixels, and the apply
 * and create-drawable methods use the result. Static helpers share caches keyed by image name or
 * URL: a byte-bounded LRU of bitmaps and GIF bytes, a map of weakly held drawable constant states,
 * and a map of per-URL locks so that loadImage downloads a URL while other threads wait for it.
 */
package app.tables;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.util.LruCache;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.util.Hashtable;

public class CellStyle {

	/**
	 * Style names are compared by reference in applyBackgroundStyle. setBackgroundStyle interns
	 * its argument, so an equal string from any source matches these literals.
	 */
	private static final String PLAIN_STYLE = "plain";
	private static final String CR_STYLE = "cr";
	private static final String RC_STYLE = "rc";
	private static final String CUSTOM_STYLE = "custom";
	private static final String NONE_STYLE = "none";

	public static final int DEFAULT_PADDING_FLAGS   = 0x00;
	public static final int DEFAULT_SHADOW_FLAGS    = 0x00;
	public static final int DEFAULT_LAYER_FLAGS     = 0x00;
	public static final int DEFAULT_BORDER_FLAGS    = 0x00;
	public static final int DEFAULT_GRADIENT_FLAGS  = 0x00;
	public static final int DEFAULT_TEXT_FLAGS      = 0x00;
	public static final int DEFAULT_PAINT_FLAGS     = 0x00;
	public static final Typeface DEFAULT_TYPEFACE   = Typeface.DEFAULT;
	public static final int DEFAULT_ALIGN           = 0x00;
	public static final float DEFAULT_TEXT_SIZE     = 14f;
	public static final int DEFAULT_TEXT_COLOR    = 0xff000000;
	public static final int DEFAULT_SHADOW_COLOR    = 0xff000000;
	public static final int DEFAULT_BG_COLOR        = 0xff000000;
	public static final int DEFAULT_SHADOW_SIZE = 0;
	public static final int DEFAULT_SHADOW_DX = 0;
	public static final int DEFAULT_SHADOW_DY = 0;
	
	public static final String DEFAULT_LETTER_CASE_NAME = "none";
	
	public static final int DEFAULT_BG_ALPHA = 0x00;
	public static final int DEFAULT_TEXT_ALPHA = 0x00;

	public static final int DEFAULT_MIN_HEIGHT = 0;
	public static final int DEFAULT_LINE_SPACING   = 0x00;
	public static final int DEFAULT_LETTER_SPACING = 0x00;
	public static final int DEFAULT_UNDERLINE_OFFSET= 0x00;
	public static final int DEFAULT_STROKE_WIDTH  = 0;
	public static final int DEFAULT_LAYER_ALPHA     = 0x00;

	public static final int DEFAULT_SHADOW_PAINT_COLOR = 0xff000000;

	/**
	 * Base values shared by every new instance and by the static applyDefault methods; the static
	 * initializer overwrites them once from configuration.
	 */
	private static float baseTextSize = DEFAULT_TEXT_SIZE;
	private static Typeface baseTypeface = DEFAULT_TYPEFACE;
	
	private static int baseTextColor = DEFAULT_TEXT_COLOR;
	private static int baseTypefaceStyle = Typeface.NORMAL;
	/**
	 * Set only when the configuration flag is -1; new styles then underline their text and
	 * baseTypefaceStyle stays NORMAL.
	 */
	private static boolean defaultUnderline;

	private int paddingLeft;
	private int paddingTop;
	private int paddingBottom;
	private int backgroundColor;

	private int gradientStartColor;
	private int gradientEndColor;

	private String backgroundImageName;
	private Typeface typeface;
	private int fontStyle;
	private float fontSize;

	private int textColor;
	private int gradientX;
	private int gradientY;
	private int borderColor;
	private int borderWidth;
	/**
	 * Pixel radius, set directly by applyBackgroundStyle and read by both drawable builders.
	 */
	private int cornerRadius;
	private String backgroundStyle;
	private int marginLeft;
	private int marginTop;
	private int marginRight;
	private int marginBottom;
	private int contentPaddingLeft;
	private int contentPaddingTop;
	private int contentPaddingRight;
	private int contentPaddingBottom;
	private int backgroundAlpha;
	private boolean underline;
	/* A switch's colours: its on label, its thumb (0 keeps the platform's), its track on and off. */
	private int selectedTextColor;
	private int thumbColor;
	private int onBackground;
	private int offBackground;
	/**
	 * When true, SkinDrawable works out its corner radius itself; the cr background style sets it,
	 * and the copy constructor copies it.
	 */
	private boolean autoCornerRadius = false;
	private String backgroundPattern;
	/**
	 * Once disable() sets it, nothing here clears it, and each create-drawable method then returns
	 * null.
	 */
	private boolean disabled;
	private static final String KONY_SKIN_TAG = "KonySkin";
	private static DisplayMetrics displayMetrics = null;

	/**
	 * Null means no shadow, and applyShadow then does nothing.
	 */
	public ShadowSpec shadowSpec = null;

	private String gradientName;
	private int gradientAngle;
	private int[] gradientColors;
	private float[] gradientOffsets;
	/**
	 * Compared by reference with ONE, TWO and MS_GRADIENT, so setGradientType must receive those
	 * constants or an equal interned string (literals are interned).
	 */
	private String gradientType;
	private String borderGradientName;
	private int borderGradientAngle;
	/**
	 * Non-null colours switch the border in both drawable builders from a solid stroke to a
	 * gradient stroke.
	 */
	private int[] borderGradientColors;
	private float[] borderGradientStops;
	
	/**
	 * Gradient-type and pattern values, matched by identity rather than equals.
	 */
	public static final String ONE = "one";
	public static final String TWO="two";
	public static final String MS_GRADIENT = "ms_gradient";
	public static final String VG = "vg";
	public static final String VS = "vs";
	public static final String LINEAR = "linear";
	
	
	private static boolean useAntiAlias = false;
	/**
	 * Holds constant states weakly, so an entry lives only while some drawable built from it can
	 * still be reached; getCachedDrawable drops cleared entries.
	 */
	private static Hashtable<String,WeakReference<Drawable.ConstantState>> drawableCache;
	/**
	 * Null when the memory class is below 64 MB or the configured fraction is not positive; every
	 * use checks for null and then falls back to drawableCache alone.
	 */
	private static BitmapLruCache bitmapCache;
	// One lock object per URL while that URL is being downloaded
	private static Hashtable<String,Object> textCache;
    private static Hashtable<String, SoftReference<Drawable>> drawableSoftCache;

	static {
        // The memory class is the per-app heap limit in megabytes.
        int memoryClass = ((ActivityManager)KonyMain.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        if(memoryClass >= 64)
        {
	        float cacheFraction = ConfigReader.getCacheFraction();
	        if(cacheFraction > 0)
	        {
	        	if(cacheFraction > 20.0f)
	        		cacheFraction = 20.0f;
		        // The fraction is a percent of the heap. With a 128 MB class and fraction 10,
		        // 10*128/100 = 12.8 MB, which is 13421772 bytes; a fraction of 30 is first capped
		        // to 20.
		        int maxByteSize = (int)(((cacheFraction*(memoryClass))/100.0f)*1024*1024);
				bitmapCache = new BitmapLruCache(maxByteSize);
	        }
        }
		drawableCache = new Hashtable<String, WeakReference<Drawable.ConstantState>>();
		textCache = new Hashtable<String, Object>();
        drawableSoftCache = new Hashtable<String, SoftReference<Drawable>>();
		// Captured once here; dpToPx uses these metrics for every conversion.
		displayMetrics = KonyMain.getAppContext().getResources().getDisplayMetrics();
		baseTextSize = ConfigReader.getBaseTextSize();
		baseTypeface = ConfigReader.getBaseTypeface();
		// Any value other than -1 becomes the typeface style of every new style.
		int configFlag = ConfigReader.getConfigFlag();
		
		// -1 means underlined text by default instead of a typeface style
		if(configFlag == -1){
			defaultUnderline = true;
		}else
			baseTypefaceStyle = configFlag;
		useAntiAlias = ConfigReader.isAntiAliasEnabled();
		
	}

	/**
	 * Font, size, colour and underline come from the static base values, so the configuration read
	 * at class load applies to each new instance.
	 */
	public CellStyle() {

		backgroundColor = 0;

		paddingLeft = paddingTop = paddingBottom = DEFAULT_PADDING_FLAGS;
		gradientStartColor = 0;
		gradientEndColor = 0;

		backgroundImageName = null;
		typeface = baseTypeface;
		fontStyle = baseTypefaceStyle;
		fontSize = baseTextSize;
		textColor = baseTextColor;
		// The selected text colour starts equal to the text colour.
		selectedTextColor = baseTextColor;

		borderColor = 0;
		borderWidth = 0;
		cornerRadius = 0;

		backgroundStyle = CellStyle.NONE_STYLE;
		// Full top byte, the same value that setBackgroundAlpha(100) produces.
		backgroundAlpha = 0xff000000;

		underline = defaultUnderline;
	}
	
	/**
	 * Copies the drawing and text attributes, but resets the background style to none. Margins,
	 * content padding, the gradient and border-gradient settings, the switch colours, the selected
	 * text colour and the disabled flag are not copied and keep Java defaults. shadowSpec is
	 * shared, not duplicated.
	 */
	public CellStyle(CellStyle old) {

		backgroundColor = old.backgroundColor;

		paddingLeft = old.paddingLeft;
		paddingTop = old.paddingTop;
		paddingBottom = old.paddingBottom;
		gradientStartColor = old.gradientStartColor;
		gradientEndColor = old.gradientEndColor;

		backgroundImageName = old.backgroundImageName;
		typeface = old.typeface;
		fontStyle = old.fontStyle;
		fontSize = old.fontSize;
		textColor = old.textColor;

		borderColor = old.borderColor;
		borderWidth = old.borderWidth;
		cornerRadius = old.cornerRadius;
		backgroundStyle = CellStyle.NONE_STYLE;

		backgroundAlpha = old.backgroundAlpha;

		underline = old.underline;

		autoCornerRadius = old.autoCornerRadius;
		
		backgroundPattern = old.backgroundPattern;
		shadowSpec = old.shadowSpec;
	}
	
	/**
	 * Does nothing unless anti-aliasing was enabled in configuration; when it was, it also ORs an
	 * extra bit into the view's paint flags.
	 */
	public void applyAntiAlias(TextView view){
		if(useAntiAlias){
			view.getPaint().setAntiAlias(true);
			view.setPaintFlags(view.getPaintFlags() | 0x80);
		}
	}

	/**
	 * Sets font, size and colour, then rewrites the text for underline; unlike the other two
	 * variants it does not apply the shadow.
	 */
	public void applyStyle(TextView view) {
		view.setTypeface(typeface, fontStyle);
		view.setTextSize(fontSize);
		view.setTextColor(textColor);
		applyText(view);
		applyAntiAlias(view);
	}
	
	/**
	 * For callers that manage the text colour themselves; the shadow is applied here.
	 */
	public void applyStyleNoColor(TextView view) {
		view.setTypeface(typeface, fontStyle);
		view.setTextSize(fontSize);
		applyText(view);
		applyShadow(view);
		applyAntiAlias(view);
	}

	/**
	 * Text is rewritten, adding or removing underline, only when force is true; font, size and
	 * shadow are always applied.
	 */
	public void applyStyleConditional(TextView view, boolean force) {
		view.setTypeface(typeface, fontStyle);
		view.setTextSize(fontSize);
		if(force){
			applyText(view);
		}
		applyShadow(view);
		applyAntiAlias(view);
	}
	
	public void applyShadow(TextView view){
		if(shadowSpec != null){
			shadowSpec.apply(view);
		}
	}
	
	/**
	 * The argument order differs from ShadowSpec, whose constructor takes colour before radius.
	 */
	public void setShadow(int dx, int dy, int radius, int color){
		shadowSpec = new ShadowSpec(dx, dy, color, radius);
	}
	
	/**
	 * toString drops any spans, so with underline off this also strips an underline left by an
	 * earlier call; setTextKeepState keeps the cursor and selection.
	 */
	public void applyText(TextView view){
		String origText = view.getText().toString();
		if(underline){
			view.setTextKeepState(underlineText(origText));
		} else{
			view.setTextKeepState(origText);
		}
	}
	
	/**
	 * Returns a spanned copy when underline is on, otherwise the same string unchanged.
	 */
	public CharSequence decorateText(String inText){
		if(underline){
			return underlineText(inText);
		}
		return inText;
	}

	/**
	 * The border layer is drawn first and the fill on top of it. With no border (width 0, so
	 * createBorderDrawable returns null) only the fill is returned, and a disabled style gives
	 * null.
	 */
	public static final Drawable createLayeredDrawable(CellStyle style) {

		Drawable srcDrawable = style.createPrimaryDrawable();
		Drawable borderDrawable = style.createBorderDrawable();

		if (borderDrawable != null && srcDrawable != null) {
			LayerDrawable layeredDrawable;
			layeredDrawable = new LayerDrawable(new Drawable[]{
				borderDrawable, srcDrawable
			});
			// inset the content layer by the border width on every side
			layeredDrawable.setLayerInset(1, 
				style.getBorderWidth(), 
				style.getBorderWidth(), 
				style.getBorderWidth(), 
				style.getBorderWidth()
			);
			return layeredDrawable;
		}
		return srcDrawable;
	}

	/**
	 * Returns either a drawable or, for GIFs stored by putCachedBytes, a raw byte array, so
	 * callers must check the type. Native lookups try the LRU first and wrap a bitmap in a fresh
	 * BitmapHolderDrawable; on a miss, or for non-native lookups, the weak map is used.
	 */
	public static Object getCachedDrawable(String url,boolean isNative) {
		if(isNative && bitmapCache != null){
			Object cache = bitmapCache.get(url);
			if(cache!=null){
				if(cache instanceof Bitmap){
					return (new BitmapHolderDrawable((Bitmap)cache));
				} else {
					return cache;
				}
			} 
		}
		WeakReference<Drawable.ConstantState> weakstate = drawableCache.get(url);
		if (weakstate != null) {
			Drawable.ConstantState state = weakstate.get();
			if (state != null) {
				return (BitmapHolderDrawable) state.newDrawable();
			}
			// Cache entry gone, remove mapping, return null
			drawableCache.remove(url);
		}
		return null;
	}

	/**
	 * Native entries go into both caches: the bitmap into the LRU and the constant state into the
	 * weak map. The weak entry is replaced only when it is missing or holds a different state.
	 */
	public static void putCachedDrawable(String url, BitmapHolderDrawable d,boolean isNative) {
		if(d == null){
			return;
		}
		if(isNative && bitmapCache != null){
			bitmapCache.put(url, d.getBitmap());
		}
		Drawable.ConstantState state = d.getConstantStateSafe();
		if (state != null) {
			WeakReference<Drawable.ConstantState> weakstate = drawableCache.get(url);
			if (weakstate == null || (weakstate.get()!= state)) {
				drawableCache.put(url, new WeakReference<Drawable.ConstantState>(state));
			}
		}
	}
	/**
	 * Raw bytes are kept only in the LRU and only for native loads; with no LRU they are dropped.
	 */
	public static void putCachedBytes(String url, byte[] d,boolean isNative) {
		if(d == null || !isNative){
			return;
		}
		if(bitmapCache != null){
			bitmapCache.put(url, d);
		}
	}
	
	/**
	 * Always a native load, so the LRU takes part whenever it exists.
	 */
	public static Object getCachedImage(String url){
		return loadImage(url, true);
	}

	/**
	 * The result is null, a BitmapHolderDrawable, or a byte array for GIF data. Per-URL lock
	 * objects in textCache let one thread download a URL while another, waiting on the same lock,
	 * checks the cache again once the lock is released.
	 */
	public static Object loadImage(String url,boolean isNative) {
		if(url == null){
			return null;
		}
		Object drawable = getCachedDrawable(url, isNative);
		if(drawable!=null){
			return drawable;
		}
		
        // Another thread is loading the same URL: wait for it, then look again
        Object lock = textCache.get(url);
        if (lock != null) {
            // Blocks until the downloading thread leaves its synchronized block; by then the
            // result is cached if the download succeeded.
            synchronized (lock) {
            	drawable = getCachedDrawable(url, isNative);
            }
        }

        if (drawable == null) {
            lock = new Object();
            synchronized (lock) {
                // Registered while holding the lock, so a thread that finds it waits until this
                // download ends.
                textCache.put(url, lock);
                HostCallbacks connection = null;
                if(BuildFlags.useConnectionPool){
                	connection = new ConnectionPool(url, true);
                }else
                	connection = new HttpConnection(url, true);
                connection.setEnabled(true);
                connection.setVerbose(true);
                connection.setRetryLimit(1);
                connection.setPriority(1);
                connection.clearCache();
                byte [] buffer = null;
                // Status 200 and 304 read the body from the backup stream, and 301, 302 and 307 go
                // through fetchBytes, whose first result element is the body. Any other status
                // only closes the stream and leaves buffer null.
                int statusCode = connection.readStatus();
                if(statusCode == 200 || statusCode == 304){
	                	InputStream in = connection.openBackup();
	                	if(in != null){
	                		buffer = readAllBytes(in);
	                	}
	                	CommonUtil.closeQuietly(in);
                } else if (statusCode == 301 || statusCode == 302 || statusCode == 307) {
            	                Object[] results = null;
                                try {
                                        if(BuildFlags.useConnectionPool){
                                                results = ConnectionPool.fetchBytes((ConnectionPool)connection);
                                        }else
                                                results = HttpConnection.fetchBytes((HttpConnection)connection);

								} catch (CodedException e) {}
                                // A failed redirect fetch leaves results null, so buffer stays
                                // null and nothing is cached.
                                if(results != null)
                                    buffer = (byte[]) results[0];
		        }else{
		                        CommonUtil.closeQuietly(connection.openStream());
		        }
                if(buffer != null){
                         Object obj = null; 
						 String mimeType = null;
                         ByteArrayInputStream bais = null;
                             if(buffer != null){
                             	bais = new ByteArrayInputStream(buffer);
                             }
                             try {
       					         // ByteArrayInputStream supports mark and reset, so sniffing the
       					         // header leaves the stream at its start for the reads below.
       					         mimeType = URLConnection.guessContentTypeFromStream(bais);
     				         } catch (IOException ignore) { }
                         
                         // GIFs are not decoded: their bytes are cached and returned as they are.
                         // The lock is removed here because this path returns early.
                         if(mimeType != null && mimeType.contains("gif")){
                        	 obj = readAllBytes(bais);
                        	 putCachedBytes(url,(byte[])obj,isNative);
                        	 connection.flush();
                             textCache.remove(url);
                        	 CommonUtil.closeQuietly(bais); 
                        	 return obj;
                         }else{
                                 BufferedInputStream bs = new BufferedInputStream(bais);
                                 try {
										// An OutOfMemoryError while decoding is caught and leaves
										// obj null, so nothing is cached and null is returned.
										Bitmap bitMap = BitmapFactory.decodeStream(bs);
										if (bitMap != null)
											obj = new BitmapHolderDrawable(
													bitMap);
	
								} catch (OutOfMemoryError ome) {
										/*
										 * Do a garbage collection
										 */
									System.gc();
								}

                                 CommonUtil.closeQuietly(bs);
                                 CommonUtil.closeQuietly(bais);
                         }
                         
                         drawable = obj;
                }
                connection.flush();
                if (drawable != null) {
                      putCachedDrawable(url, (BitmapHolderDrawable) drawable,isNative);
                }
                // Removing the lock sends later callers straight to a new download if this one
                // failed.
                textCache.remove(url);
            }
        }
        
		return drawable;
	}
	
	/**
	 * Reads to the end of the stream in 1 KB chunks. An IOException ends the reading and returns
	 * what was read so far, and the stream is not closed here.
	 */
	public static byte[] readAllBytes(InputStream input) {
	    ByteArrayOutputStream output = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];
	    int read;

	    try {
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
		} catch (IOException e) {
		}

	    return output.toByteArray();
	}
	
	/**
	 * A null or empty name gives null. The activity's own image lookup is tried first, then the
	 * weak cache, used only when it holds a BitmapDrawable. After that, app type 1 uses preview
	 * bitmaps, and other types ask the activity again and cache the constant state.
	 */
	public static Drawable loadDrawable(String backgroundImageName) {
		if (backgroundImageName == null || backgroundImageName.equals("")) {
			return null;
		}
		Drawable dr = null;
		if ((dr = KonyMain.getActContext().getImageDrawable(backgroundImageName))!= null){
			return dr;
		}
		Object dwrble = getCachedDrawable(backgroundImageName, false);
		if(dwrble!= null && dwrble instanceof BitmapDrawable)
        	return (BitmapHolderDrawable)dwrble;
		// app type 1 takes its images from the preview bitmaps
		if(KonyMain.getAppType() != 1){
			dr = KonyMain.getActContext().getImageDrawable(backgroundImageName);
			Drawable.ConstantState state;
			if (dr != null && ((state = dr.getConstantState()) != null)) {
				drawableCache.put(backgroundImageName, new WeakReference<Drawable.ConstantState>(state));
			}
		} else {
			Bitmap bitmap = KonyMain.getActContext().getPreviewBitmap(backgroundImageName);
			if(bitmap!=null){
				BitmapHolderDrawable holder = new BitmapHolderDrawable(bitmap);
				Drawable.ConstantState state;
				if ((state = holder.getConstantStateSafe()) != null) {
					drawableCache.put(backgroundImageName, new WeakReference<Drawable.ConstantState>(state));
				}
				return holder;
			}
		}	
		return dr;
	}
	
	/**
	 * Builds the fill only, with no stroke, to pair with createBorderDrawable in
	 * createLayeredDrawable. An image name takes precedence over every colour and gradient
	 * setting. The image is mutated so that changes made for one view do not spread through its
	 * shared constant state.
	 */
	public Drawable createPrimaryDrawable() { 
		if(disabled){ 
			return null; 
		} 
		Drawable dr;
		if(backgroundImageName != null){
		        dr = loadDrawable(backgroundImageName);
		        if(dr != null){
                    dr.mutate();
                }
			return dr;
		}
		SkinDrawable border = null;
		
		// gradientType TWO needs pattern VG (a two-colour gradient at angle 180) or VS; any other
		// pattern throws a LuaError with code 100. MS_GRADIENT with LINEAR uses the stored colours
		// and offsets, and every other combination is a solid backgroundColor.
		if (gradientType == CellStyle.TWO) {
	
			if (backgroundPattern == CellStyle.VG) {
				border = new SkinDrawable(180, new int[] {
	        		    gradientStartColor,
	        		    gradientEndColor 
	            	}, null);
			} else if (backgroundPattern == CellStyle.VS) {
				border = new SkinDrawable(gradientStartColor,
	        		    gradientEndColor);
			}else{
				throw new LuaError("Improper BackgroundPattern is set. Current Value = " + backgroundPattern,
	                    100);
			}
		} else if (gradientType == CellStyle.MS_GRADIENT &&
	        	    backgroundPattern == CellStyle.LINEAR) {
			border = new SkinDrawable(
	        	    gradientAngle,
	        	    gradientColors,
	        	    gradientOffsets);
		} else {
			border = new SkinDrawable(
				backgroundColor);
	    }
		border.setCornerRadius(cornerRadius);
		return border;
	}

	/**
	 * Null when disabled or when borderWidth is 0. Otherwise it is a transparent SkinDrawable that
	 * carries only the stroke, with the same corner radius as the fill.
	 */
	public Drawable createBorderDrawable() {
		if(disabled){
			return null;
		}
		SkinDrawable border = null;
		if(borderWidth > 0) {
			border = new SkinDrawable(0);
			border.setCornerRadius(cornerRadius);
			
			if(autoCornerRadius){
				border.enableAutoCornerRadius();
			}
			
			if(borderGradientColors == null){
				border.setStrokeInset(borderWidth, borderColor);
			}else{
				border.setStrokeGradient(borderWidth, borderGradientAngle, borderGradientColors, borderGradientStops);
			}
			
		}
		return border;
	}

	public boolean isUrlImage(){
		return backgroundImageName != null && (backgroundImageName.startsWith("http://") || backgroundImageName.startsWith("https://"));
	}

	/**
	 * The dp value takes effect only under the custom or none styles; plain, cr and rc set their
	 * own radius.
	 */
	public void setBackgroundRadiusDp(int dpValue) {
		applyBackgroundStyle(backgroundStyle, dpToPx(dpValue));
	}
	
	
	/**
	 * Style names are matched by identity. For example, rc at density 1.5 gives dpToPx(6) =
	 * (int)(9 + 0.5) = 9 px. An unknown name leaves cornerRadius and autoCornerRadius as they
	 * were, and no branch turns autoCornerRadius off.
	 */
	private void applyBackgroundStyle(String styleName, int radius) {
		if (styleName == PLAIN_STYLE) {
			cornerRadius = 0;
		} else if (styleName == CR_STYLE) {
			autoCornerRadius = true;
			cornerRadius = 0;
		} else if (styleName == RC_STYLE) {
			cornerRadius = dpToPx(6);
		} else if (styleName == CUSTOM_STYLE || styleName == NONE_STYLE) {
			cornerRadius = radius;
		}
	}

	public int getBackgroundRadius() {
		return cornerRadius;
	}

	/**
	 * The weak drawable map is not cleared here; its entries vanish as their drawables are
	 * collected.
	 */
	public static void clearCaches() {
		drawableSoftCache.clear();
		if (bitmapCache != null) {
			bitmapCache.evictAll();
		}
	}

	public String getBackgroundImageName() {
		return backgroundImageName;
	}

	public void setBackgroundImageName(String val) {
		this.backgroundImageName = val;
	}
	
	public int getBackgroundColor(){
		return backgroundColor;
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public int getPaddingTop(){
		return paddingTop;
	}

	public int getPaddingBottom(){
		return paddingBottom;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}
	
	public void setPaddingLeft(int padding) {
		this.paddingLeft = padding;
	}

	public void setPaddingTop(int padding) {
		this.paddingTop = padding;
	}
	public void setPaddingBottom(int padding) {
		this.paddingBottom = padding;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int color) {
		this.borderColor = color;
	}

	public int getGradientStartColor() {
		return gradientStartColor;
	}

	public void setGradientStartColor(int color) {
		this.gradientStartColor = color;
	}

	public int getGradientEndColor() {
		return gradientEndColor;
	}

	public void setGradientEndColor(int color) {
		this.gradientEndColor = color;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int style) {
		this.fontStyle = style;
	}

	public float getFontSize() {
		return fontSize;
	}

	/**
	 * Takes a percent of the base size: with base 14 and an argument of 120, the size becomes
	 * 16.8.
	 */
	public void setTextSizeScaled(float fontSize) {
		this.fontSize = baseTextSize * fontSize / 100;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getGradientX() {
		return gradientX;
	}

	public int getGradientY() {
		return gradientY;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setGradientX(int gradientX) {
		this.gradientX = gradientX;
	}

	public void setGradientY(int gradientY) {
		this.gradientY = gradientY;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	/**
	 * Stored in pixels, so getBorderWidth returns pixels, which createLayeredDrawable uses for the
	 * inset.
	 */
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = dpToPx(borderWidth);
	}

	public int getCornerRadius() {
		return cornerRadius;
	}

	/**
	 * Interning lets applyBackgroundStyle compare by reference, and the current radius is passed
	 * so that custom and none keep it. A null argument throws.
	 */
	public void setBackgroundStyle(String val){
		backgroundStyle = val.intern();
		applyBackgroundStyle(backgroundStyle, cornerRadius);
	}

	public int getContentPaddingLeft() {
		return contentPaddingLeft;
	}

	/**
	 * Converted to pixels, like the other content padding and margin setters.
	 */
	public void setContentPaddingLeft(int value) {
		this.contentPaddingLeft = dpToPx(value);
	}

	public int getContentPaddingTop() {
		return contentPaddingTop;
	}

	public void setContentPaddingTop(int value) {
		this.contentPaddingTop = dpToPx(value);
	}

	public int getContentPaddingBottom() {
		return contentPaddingBottom;
	}

	public void setContentPaddingBottom(int value) {
		this.contentPaddingBottom = dpToPx(value);
	}

	public int getContentPaddingRight() {
		return contentPaddingRight;
	}

	public void setContentPaddingRight(int value) {
		this.contentPaddingRight = dpToPx(value);
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(int value) {
		this.marginLeft = dpToPx(value);
	}

	public int getMarginRight() {
		return marginRight;
	}

	public void setMarginRight(int value) {
		this.marginRight = dpToPx(value);
	}

	public int getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(int value) {
		this.marginTop = dpToPx(value);
	}
	
	public int getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(int value) {
		this.marginBottom = dpToPx(value);
	}

	/**
	 * Takes a percent and stores it in the top byte: 50 gives 50*255/100 = 127, so 0x7F000000, and
	 * 100 gives 0xFF000000.
	 */
	public void setBackgroundAlpha(int val){
		backgroundAlpha = ((val * 255/100)<<24);
	}
	
	public int getBackgroundAlpha() {
		return backgroundAlpha;
	}

	public void setUnderline(boolean val) {
		underline = val;
	}
	
	public boolean isUnderline() {
		return underline;
	}

	public int getSelectedTextColor() {
		return selectedTextColor;
	}

	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
	}

	public int getThumbColor() {
		return thumbColor;
	}

	public void setThumbColor(int color) {
		thumbColor = color;
	}

	public int getOnBackground() {
		return onBackground;
	}

	public void setOnBackground(int color) {
		onBackground = color;
	}

	public int getOffBackground() {
		return offBackground;
	}

	public void setOffBackground(int color) {
		offBackground = color;
	}

	public static void recycleDrawable(Drawable drawable){
	    if(drawable == null){
	        return;
	    }
	}
	
	/**
	 * The cast is made only when no image name is set, because createBackgroundDrawable then
	 * returns a SkinDrawable.
	 */
	public Drawable createDrawable(boolean usePadding) {

		if(disabled){
			return null;
		}
		Drawable drawable = createBackgroundDrawable();
		if(backgroundImageName == null){
			((SkinDrawable) drawable).setUsePadding(usePadding);
		}
		return drawable;
	}

	/**
	 * Builds one drawable holding both fill and stroke, unlike the primary and border pair. It
	 * follows the same image and gradient rules as createPrimaryDrawable and adds the auto corner
	 * radius.
	 */
	public Drawable createBackgroundDrawable() {

		if(disabled){ 
			return null; 
		} 
		Drawable dr;
		if(backgroundImageName != null) {
			dr = loadDrawable(backgroundImageName);
			if(dr != null)
				return dr.mutate();
			return dr;
		}
		SkinDrawable border = null;
		if (gradientType == CellStyle.TWO) {

			if (backgroundPattern == CellStyle.VG) {
				border = new SkinDrawable(180, new int[] {
	        		    gradientStartColor,
	        		    gradientEndColor 
	            	}, null);
			} else if (backgroundPattern == CellStyle.VS) {
				border = new SkinDrawable(gradientStartColor,
	        		    gradientEndColor);
			}else{
				throw new LuaError("Improper BackgroundPattern is set. Current Value = " + backgroundPattern,
	                    100);
			}
		} else if (gradientType == CellStyle.MS_GRADIENT &&
	        	    backgroundPattern == CellStyle.LINEAR) {
			border = new SkinDrawable(
	        	    gradientAngle,
	        	    gradientColors,
	        	    gradientOffsets);
		} else {
			border = new SkinDrawable(
				backgroundColor);
	    }
		border.setCornerRadius(cornerRadius);
		
		if(autoCornerRadius){
			border.enableAutoCornerRadius();
		}

		if(borderWidth > 0){
			if(borderGradientColors == null){
				border.setStrokeInset(borderWidth, borderColor);
			}else{
				border.setStrokeGradient(borderWidth, borderGradientAngle, borderGradientColors, borderGradientStops);
			}
		}
		return border;
	}

	public boolean isAutoCornerRadius(){
		return autoCornerRadius;
	}

	/**
	 * Touches only TextViews; setting the text again as a plain string removes spans such as an
	 * earlier underline.
	 */
	public static void applyDefaults(View view){
		
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setTypeface(baseTypeface, baseTypefaceStyle);
			textView.setTextSize(baseTextSize);
			textView.setTextColor(baseTextColor);
			textView.setTextKeepState(textView.getText().toString());
		}
	}
		
	/**
	 * Applies the base font and size but not the colour; decors chooses between underlined and
	 * plain text.
	 */
	public static void applyDefaultText(TextView view, boolean decors){
		view.setTypeface(baseTypeface, baseTypefaceStyle);
		view.setTextSize(baseTextSize);
		if(decors){
			view.setTextKeepState(underlineText(view.getText().toString()));
		} else {
			view.setTextKeepState(view.getText().toString());
		}
	}
	
	/**
	 * Text is rewritten only when force is true.
	 */
	public static void applyDefaultTextConditional(TextView view, boolean decors, boolean force){
		view.setTypeface(baseTypeface, baseTypefaceStyle);
		view.setTextSize(baseTextSize);
		if (force) {
			if(decors){
				view.setTextKeepState(underlineText(view.getText().toString()));
			} else {
				view.setTextKeepState(view.getText().toString());
			}
	}
	}

	/**
	 * A single UnderlineSpan covers the whole string.
	 */
	public static CharSequence underlineText(String orig) {
		SpannableString content = new SpannableString(orig);
		content.setSpan(new UnderlineSpan(), 0, orig.length(), 0);
		return content;
	}
	
	public void setBackgroundPattern(String pattern){
		backgroundPattern = pattern;
	}

	public String getBackgroundPattern(){
		return backgroundPattern;
	}
	

	public boolean isDisabled() {
		return disabled;
	}

	public void disable() {
		this.disabled = true; 
	}
	
	/**
	 * Adds 0.5 before truncating, which rounds: 3 dp at density 1.5 is 4.5, giving (int)5.0 = 5
	 * px. Negative results truncate toward zero instead.
	 */
	public static int dpToPx(int dpValue){
		return (int)(0.5f + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpValue,displayMetrics));
	}
	
	/**
	 * The arrays are stored as given, not copied, so later changes by the caller show up in later
	 * drawables.
	 */
	public void setGradient(String gradientName, int angle,
			int[] gradientColors, float[] gradientOffsets) {
		this.gradientName = gradientName;
		this.gradientAngle = angle;
		this.gradientColors = gradientColors;
		this.gradientOffsets = gradientOffsets;
	}
	
	/**
	 * Non-null colours here make both drawable builders draw a gradient stroke instead of using
	 * borderColor.
	 */
	public void setGradientSpec(String name, int angle, int[] paintColors, float[] stops) {
		this.borderGradientName = name;
		this.borderGradientAngle = angle;
		this.borderGradientColors = paintColors;
		this.borderGradientStops = stops;
	}

	
	public void setGradientType(String gradientType) {
		this.gradientType = gradientType;
	}

	/**
	 * Returns null for any other type, including TWO.
	 */
	public GradientFactory buildGradientFactory() {

		GradientFactory gradientFactory = null;

		if (gradientType == CellStyle.MS_GRADIENT &&
				backgroundPattern == CellStyle.LINEAR) {
			gradientFactory = GradientFactory.createMultiStop(
					gradientAngle,
					gradientColors,
					gradientOffsets);
		} else if (gradientType == CellStyle.ONE) {
			gradientFactory = GradientFactory.createSolid(backgroundColor);
		}
		
		return gradientFactory;
	}

	/**
	 * An inner class, so each spec holds a reference to the CellStyle that created it.
	 */
	public class ShadowSpec{
		private float radius;
		private int color;
		private int dx;
		private int dy;
		
		public ShadowSpec(int dx, int dy, int color, int radius){
			this.dx = dx;
			this.dy = dy;
			this.color = color;
			// A zero radius would remove the shadow layer, so it is replaced with a very small
			// blur.
			this.radius = (radius != 0) ? radius : 0.001f;
		}
		
		/**
		 * With both offsets zero nothing is applied, and any shadow already on the view is left as
		 * it is.
		 */
		public void apply(TextView view){
			if(dx!=0 || dy!=0){
				view.setShadowLayer(radius, dx, dy, color);
			}
		}
	}
	
	/**
	 * Bounded by bytes rather than by entry count, since sizeOf returns a byte count.
	 */
	public static class BitmapLruCache extends LruCache<String, Object>{

		public BitmapLruCache(int maxSize) {
			super(maxSize);
		}
		
		/**
		 * Values are Bitmaps or byte arrays; anything else fails the cast. For example, a 100 by
		 * 50 bitmap with 400-byte rows counts as 20000 bytes on the oldest path.
		 */
		@Override
		public int sizeOf(String key, Object value) {
			if(value instanceof Bitmap){
				Bitmap bmp = (Bitmap) value;
		         if( KonyMain.sdkVersion >= 19) {
		             return bmp.getAllocationByteCount();
		         }
		         if( KonyMain.sdkVersion >= 12) {
		             return bmp.getByteCount();
		         }
		         return bmp.getRowBytes() * bmp.getHeight();
			}
            return ((byte[]) value).length;
		}
		
		/**
		 * Evicted entries are simply dropped; their bitmaps are not recycled.
		 */
		@Override
		public void entryRemoved(boolean evicted, String key,
				Object oldValue, Object newValue) {
		}
	}

}
