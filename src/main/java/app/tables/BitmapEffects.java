/*
 * Builds new bitmaps from a source bitmap using several techniques: RenderScript kernels, fixed
 * 3x3 or 5x5 convolution kernels, per-channel max/min morphology on the CPU, Porter-Duff
 * compositing and a Canvas color matrix. Every result is a freshly created bitmap with the
 * source's size. composeBitmaps takes its size from bmp1 and uses ARGB_8888; the other methods use
 * the source's config. The RenderScript paths follow the same sequence. Each creates a context
 * from the application context and copies the bitmap into an Allocation. It then runs one kernel
 * into a second Allocation of the same type, copies that out, and destroys the script and the
 * context.
 */
package app.tables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.Float4;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.support.v8.renderscript.ScriptIntrinsicConvolve3x3;
import android.support.v8.renderscript.ScriptIntrinsicConvolve5x5;
import android.support.v8.renderscript.Type;

import com.solvavo.android.KonyMain;

public class BitmapEffects {
	/**
	 * The radius value is used only as the argument to BrightnessScript.setBrightness. brightAlloc
	 * shares the input allocation's type, so copying it back into a bitmap of the same width,
	 * height and config lines up pixel for pixel.
	 */
	public static Bitmap blurByFloatRadius(Bitmap originalBitmap, float radius) {
		RenderScript renderScript = RenderScript.create(KonyMain.getAppContext());
		Allocation allocation = Allocation.createFromBitmap(renderScript, originalBitmap);
		allocation.copyFrom(originalBitmap);
		Allocation brightAlloc = Allocation.createTyped(renderScript, allocation.getType());
		BrightnessScript bright = new BrightnessScript(renderScript);
		bright.setBrightness(radius);
		bright.applyBrightness(allocation, brightAlloc);
		Bitmap blurredBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
				originalBitmap.getHeight(), originalBitmap.getConfig());
		brightAlloc.copyTo(blurredBitmap);
		bright.destroy();
		renderScript.destroy();
		return blurredBitmap;
	}
	
	public static Bitmap gaussianBlur(Bitmap originalBitmap, int radius) {
		RenderScript renderScript = RenderScript.create(KonyMain.getAppContext());
		Allocation allocation;
		allocation = Allocation.createFromBitmap(renderScript, originalBitmap,
				Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
		Allocation blurredAlloc = Allocation.createTyped(renderScript, allocation.getType());
		// The intrinsic is created for U8_4 elements, so the bitmap is expected to hold four 8-bit
		// channels per pixel (as in ARGB_8888). ScriptIntrinsicBlur.setRadius accepts radii above
		// 0 up to 25.
		ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(
				renderScript));
		blur.setInput(allocation);
		blur.setRadius(radius);
		blur.forEach(blurredAlloc);
		Bitmap blurredBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
				originalBitmap.getHeight(), originalBitmap.getConfig());
		blurredAlloc.copyTo(blurredBitmap);
		blur.destroy();
		renderScript.destroy();
		return blurredBitmap;
	}
	
	public static Bitmap remapPixels(Bitmap originalBitmap, int scanMode){
		int width = originalBitmap.getWidth();
		int height = originalBitmap.getHeight();
		RenderScript renderScript = RenderScript.create(KonyMain.getAppContext());
		Allocation allocation;
		allocation = Allocation.createFromBitmap(renderScript, originalBitmap,
				Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SHARED);
		allocation.copyFrom(originalBitmap);
		
		// ConvolveScript receives the bitmap as its input allocation, plus width, height and
		// scanMode. forEachConvolve is later run over inAllocation, whose cells hold packed
		// coordinates rather than colors, and it writes colors into remappedAlloc.
		ConvolveScript remapScript = new ConvolveScript(renderScript);
		remapScript.setFirstLongValue(width);
		remapScript.setSecondLongValue(height);
		remapScript.setIntValue(scanMode);
		remapScript.setInputAllocation(allocation);
	
		int elems[] = new int[originalBitmap.getWidth() * originalBitmap.getHeight()];
		Allocation inAllocation = Allocation.createTyped(renderScript, new Type.Builder(
				renderScript, Element.U32(renderScript)).setX(originalBitmap.getWidth()).setY(
				originalBitmap.getHeight()).create(), Allocation.USAGE_SCRIPT);
		// each element packs its x coordinate in the high 16 bits and y in the low 16 bits
		int k = 0;
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				// The fill is row-major to match copy2DRangeFrom, so cell (x, y) sits at index
				// y*width + x. For example, x=3, y=2 stores (3<<16)|2 = 196610.
				elems[k] = (j << 16) | i;
				k++;
			}
		}
		inAllocation.copy2DRangeFrom(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(),
				elems);
		Bitmap remappedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
				originalBitmap.getHeight(), originalBitmap.getConfig());
		// The output takes the bitmap-derived type of the source allocation, not inAllocation's
		// U32 type, so its layout matches remappedBitmap for the copy below.
		Allocation remappedAlloc = Allocation.createTyped(renderScript, allocation.getType(), Allocation.USAGE_SHARED);
		
		remapScript.forEachConvolve(inAllocation, remappedAlloc);
		remappedAlloc.copyTo(remappedBitmap);
		remapScript.destroy();
		renderScript.destroy();
		return remappedBitmap;
	}
	
	/**
	 * Kernels exist only for radius 1 (3x3) and 2 (5x5). Both sum to 1 (5-4 and 21-20), so flat
	 * regions keep their value while differences from neighbours are amplified. Any other radius
	 * leaves the matrix null, and convolve then returns null.
	 */
	public static Bitmap sharpen(Bitmap originalBitmap, int radius){
		float[] blurMatrix = null;
		if(radius==1){
			blurMatrix = new float[]{
					0, -1, 0,
					-1, 5, -1,
					0, -1, 0
				      };
			
		}else if(radius==2){
			blurMatrix = new float[]{
					 0, -1, -1, -1, 0,
	                 -1, -1, -1, -1, -1,
	                 -1, -1, 21, -1, -1,
	                 -1, -1, -1, -1, -1,
	                 0, -1, -1, -1, 0};
		}
		return convolve(originalBitmap, blurMatrix, radius);
	}
	
	/**
	 * Both kernels sum to 0 (8-8 and 24-24), so a uniform area convolves to 0 and only changes
	 * between neighbouring pixels remain. A radius other than 1 or 2 yields null.
	 */
	public static Bitmap edgeDetect(Bitmap originalBitmap, int radius){
		float[] blurMatrix = null;
		if(radius==1){
			blurMatrix = new float[]{
					 -1, -1, -1,
					 -1, 8, -1,
					 -1, -1, -1
					  };
		}else if(radius==2){
			blurMatrix = new float[]{
					 -1,-1,-1,-1,-1,
					 -1,-1,-1,-1,-1,
					 -1,-1,24,-1,-1,
					 -1,-1,-1,-1,-1,
					 -1,-1,-1,-1,-1};
		}
		return convolve(originalBitmap, blurMatrix, radius);
	}
	
	/**
	 * Coefficients run from negative at the top-left to positive at the bottom-right and sum to 1.
	 * In the 3x3 kernel that is -4+5; in the 5x5 kernel the row sums are -6, -4, 1, 4 and 6. Flat
	 * areas therefore keep their value, while edges along that diagonal lighten or darken.
	 */
	public static Bitmap emboss(Bitmap originalBitmap, int radius){
		float[] blurMatrix = null;
		if(radius==1){
			blurMatrix = new float[]{
					-2, -1, 0,
					-1, 1, 1,
					0, 1, 2
				};			
		}else if(radius==2){
			blurMatrix = new float[]{
					 -3,-2,-1,0,0,
					 -2,-1,-1,0,0,
					 -1,-1, 1, 1, 1,
					  0,0,1,1,2,
					  0,0,1,2,3};
		}
		return convolve(originalBitmap, blurMatrix, radius);
	}
	
	/**
	 * Takes the per-channel maximum over the square window, so lighter values spread into their
	 * neighbours.
	 */
	public static Bitmap dilate(Bitmap originalBitmap, int radius){
		return morphology(originalBitmap, radius, true);
	}

	/**
	 * Takes the per-channel minimum over the square window, so darker values spread into their
	 * neighbours.
	 */
	public static Bitmap erode(Bitmap originalBitmap, int radius){
		return morphology(originalBitmap, radius, false);
	}

	/** Each channel of a pixel becomes its largest (or else smallest) in the square of the radius around the pixel. */
	private static Bitmap morphology(Bitmap originalBitmap, int radius, boolean largest){
		int width = originalBitmap.getWidth();
		int height = originalBitmap.getHeight();
		int[] pixels = new int[width * height];
		// morphed starts as all zeros, which the OR at the end of the channel loop relies on to
		// assemble each pixel byte by byte.
		int[] morphed = new int[width * height];
		originalBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The shifts 0, 8, 16 and 24 select blue, green, red and alpha of the ARGB ints
				// from getPixels. Each channel is handled on its own, alpha included.
				for (int shift = 0; shift < 32; shift += 8) {
					// The loop starts from the value every channel beats (0 for max, 255 for min),
					// so the first neighbour always replaces it.
					int value = largest ? 0 : 255;
					// The window is clipped at the edges. With radius 1, pixel (0,0) scans only x
					// and y in 0..1, which is four pixels instead of nine. Radius 0 reduces the
					// window to the pixel itself and copies the image.
					for (int j = Math.max(0, y - radius); j <= Math.min(height - 1, y + radius); j++) {
						for (int i = Math.max(0, x - radius); i <= Math.min(width - 1, x + radius); i++) {
							// >>> binds tighter than &, so this reads as (pixel >>> shift) & 0xFF,
							// one byte in 0..255.
							int channel = pixels[j * width + i] >>> shift & 0xFF;
							value = largest ? Math.max(value, channel) : Math.min(value, channel);
						}
					}
					// value fits in 8 bits, so OR-ing it in at its shift fills exactly that byte
					// of the pixel.
					morphed[y * width + x] |= value << shift;
				}
			}
		}
		Bitmap morphedBitmap = Bitmap.createBitmap(width, height, originalBitmap.getConfig());
		morphedBitmap.setPixels(morphed, 0, width, 0, 0, width, height);
		return morphedBitmap;
	}

	/**
	 * radius selects the 3x3 (1) or 5x5 (2) intrinsic, so blurMatrix must hold 9 or 25
	 * coefficients in row-major order. For any other radius nothing is created and colorlessBitmap
	 * stays null.
	 */
	private static Bitmap convolve(Bitmap originalBitmap, float[] blurMatrix, int radius){
		RenderScript renderScript = null; Allocation allocation, colorAlloc = null;
		Bitmap colorlessBitmap = null;
		if(radius==1){
			 renderScript = RenderScript.create(KonyMain.getAppContext());
	         allocation = Allocation.createFromBitmap(renderScript, originalBitmap,
	                  Allocation.MipmapControl.MIPMAP_NONE,
	                  Allocation.USAGE_SCRIPT);
	         colorAlloc = Allocation.createTyped(renderScript, allocation.getType());
          	colorlessBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
	                  originalBitmap.getHeight(), originalBitmap.getConfig());
	         ScriptIntrinsicConvolve3x3 convolutionScript = ScriptIntrinsicConvolve3x3.create(
	                  renderScript, Element.U8_4(renderScript));
	         convolutionScript.setCoefficients(blurMatrix);
	         convolutionScript.setInput(allocation);
	         convolutionScript.forEach(colorAlloc);
	      		colorAlloc.copyTo(colorlessBitmap);
	      		convolutionScript.destroy();
		        renderScript.destroy();
		}
         else if(radius==2){
        	 renderScript = RenderScript.create(KonyMain.getAppContext());
	         allocation = Allocation.createFromBitmap(renderScript, originalBitmap,
	                  Allocation.MipmapControl.MIPMAP_NONE,
	                  Allocation.USAGE_SCRIPT);
	         colorAlloc = Allocation.createTyped(renderScript, allocation.getType());
          	colorlessBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
	                  originalBitmap.getHeight(), originalBitmap.getConfig());
	         ScriptIntrinsicConvolve5x5 convolutionScript = ScriptIntrinsicConvolve5x5.create(
	                  renderScript, Element.U8_4(renderScript));
	         convolutionScript.setCoefficients(blurMatrix);
	         convolutionScript.setInput(allocation);
	         convolutionScript.forEach(colorAlloc);
	      		colorAlloc.copyTo(colorlessBitmap);
	      		convolutionScript.destroy();
		        renderScript.destroy();
         }
         return colorlessBitmap;
	}
	/**
	 * bmp1 is drawn unchanged as the destination. bmp2 is then blended over it at the origin with
	 * the given Porter-Duff mode, so any part of bmp2 beyond bmp1's bounds is clipped away.
	 */
	public static Bitmap composeBitmaps(Bitmap bmp1, Bitmap bmp2, PorterDuff.Mode mode) {
	      Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(),
	               Bitmap.Config.ARGB_8888);
	      Canvas canvas = new Canvas(bmOverlay);
	      canvas.drawBitmap(bmp1, 0, 0, null);
	      Paint paint = new Paint();
	      paint.setXfermode(new PorterDuffXfermode(mode));
	      canvas.drawBitmap(bmp2, 0, 0, paint);
	      return bmOverlay;
	}

	public static Bitmap applyColorMatrix(Bitmap originalBitmap, float[] redScales,
			float[] greenScales, float[] blueScales, float[] alphaScales, float[] offsets) {
		Bitmap colorlessBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
				originalBitmap.getHeight(), originalBitmap.getConfig());
		Canvas canvas = new Canvas(colorlessBitmap);
		Paint paint = new Paint();
	       // ColorMatrix is 4 rows of 5 in row-major order. Each output channel is scales[0]*R +
	       // scales[1]*G + scales[2]*B + scales[3]*A + offset, with the rows giving R, G, B and A
	       // in turn. Every scale array and offsets need at least four entries. For example,
	       // redScales {1,0,0,0} with offsets[0] = 0 leaves red unchanged.
	       float[] matrix = new float[] { redScales[0], redScales[1], redScales[2], redScales[3],offsets[0], greenScales[0], greenScales[1], greenScales[2], greenScales[3],offsets[1], blueScales[0], blueScales[1], blueScales[2], blueScales[3],offsets[2], alphaScales[0], alphaScales[1], alphaScales[2], alphaScales[3],offsets[3]};
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		paint.setColorFilter(filter);
		canvas.drawBitmap(originalBitmap, 0, 0, paint);
		return colorlessBitmap;
	}
	
	public static Bitmap applyRgbaTransform(Bitmap originalBitmap, float[] clamplow, float[] clamphigh){
		RenderScript renderScript = RenderScript.create(KonyMain.getAppContext());
		Bitmap alteredBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
				originalBitmap.getHeight(), originalBitmap.getConfig());
		Allocation inAllocation = Allocation.createFromBitmap(renderScript, originalBitmap,
				Allocation.MipmapControl.MIPMAP_NONE,
				Allocation.USAGE_SHARED);
		inAllocation.copyFrom(originalBitmap);
		Allocation outAllocation = Allocation.createTyped(renderScript, inAllocation.getType(),
				Allocation.USAGE_SHARED);

		// Each array supplies four values, one per channel in order. They are packed into Float4
		// and passed through setClampLow and setClampHigh before the script maps inAllocation into
		// outAllocation.
		Float4 cl = new Float4(clamplow[0], clamplow[1], clamplow[2], clamplow[3]);
		Float4 ch = new Float4(clamphigh[0], clamphigh[1], clamphigh[2], clamphigh[3]);
		ColorClampScript colorClampScript = new ColorClampScript(renderScript);
		colorClampScript.setClampLow(cl);
		colorClampScript.setClampHigh(ch);
		colorClampScript.runColorClamp(inAllocation, outAllocation);
		outAllocation.copyTo(alteredBitmap);
		colorClampScript.destroy();
		renderScript.destroy();
		return alteredBitmap;
	}
}
