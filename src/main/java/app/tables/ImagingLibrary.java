/*
 * Exposes image functions to the script runtime under the namespace kony.ui.imagingAPI. execute
 * takes an index into the methodNames array and routes it to one handler. Handlers receive script
 * values as an Object array, where numbers arrive as Double and lists as LuaTable. They validate
 * or convert these and delegate either to KonyImage or to script-side construction of
 * kony.image.Image. A non-null result comes back wrapped in a one-element array.
 */
package app.tables;

import android.graphics.Rect;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Vector;

public class ImagingLibrary implements Library {

    private static final String METHOD_CREATE_IMAGE = "createImage";
    private static final String METHOD_CREATE_IMAGE_FROM_SNAPSHOT = "createImageFromSnapShot";
    private static final String METHOD_CROP_IMAGE_IN_TILES = "cropImageInTiles";
    private static final String METHOD_CROP_IMAGE_IN_TILES_FOR_RECTS = "cropImageInTilesForRects";
    private static final String METHOD_FIND_IMAGE_IN_GALLERY = "findImageInGallery";
    
    // Methods supported by the imaging API, indexed as in execute()
    private String[] methodNames = {
    		METHOD_CREATE_IMAGE, 
    		METHOD_CREATE_IMAGE_FROM_SNAPSHOT,
    		METHOD_CROP_IMAGE_IN_TILES,
    		METHOD_CROP_IMAGE_IN_TILES_FOR_RECTS,
    		METHOD_FIND_IMAGE_IN_GALLERY
    };

	public String[] getMethods() {
		return methodNames;
	}

	public String getNameSpace() {
		return "kony.ui.imagingAPI";
	}

	/**
	 * Case numbers must follow the order of methodNames; reordering either one routes calls to the
	 * wrong handler. An unknown index falls through the empty default and returns null.
	 */
	public Object[] execute(int methodIndex, Object[] inputParams) {

		Object ret = null;

		switch (methodIndex) {
		case 0:
			ret = createImage(inputParams);
			break;
		case 1:
			ret = createImageFromSnapshot(inputParams);
			break;
		case 2:
			ret = cropInTiles(inputParams);
			break;
		case 3:
			ret = cropInTilesForRects(inputParams);
			break;
		case 4:
			ret = findImageInGallery(inputParams);
			break;
		default:
		}

		// Only non-null results are wrapped, so a handler returning null (for example when no
		// tiles are produced) makes execute return null rather than an array holding null.
		if (ret != null) {
			return new Object[] { ret };
		}

		return null;

	}
	
	/**
	 * args[1] and args[2] arrive as Double and are truncated by intValue (3.9 becomes 3) before
	 * KonyImage.splitIntoTiles. A null or empty split returns null instead of an empty table.
	 */
	private static LuaTable cropInTiles(Object[] args) {
		LuaTable lutRet = null;
		KonyImage[] regions = KonyImage.splitIntoTiles((KonyImage) args[0],
				((Double) args[1]).intValue(), ((Double) args[2]).intValue());
		if (regions != null && regions.length > 0) {
			lutRet = new LuaTable(regions.length, 0);
			for (KonyImage region : regions) {
				lutRet.list.add(region);
			}
		}
		return lutRet;
	}
	
	private static LuaTable cropInTilesForRects(Object[] args) {
		LuaTable lutRet = null;
		KonyImage image = (KonyImage) args[0];
		Vector<?> rects = ((LuaTable) args[1]).list;
		int size = rects.size();
		Rect[] regions = new Rect[size];
		Vector<?> interim;
		// Each entry of args[1] is a table of four numbers, read in order as Rect left, top, right
		// and bottom. For example, {0, 0, 100, 50} is a 100x50 region at the origin. Fewer than
		// four values, or a value that is not a Double, throws.
		for (int i = 0; i < size; i++) {
			interim = ((LuaTable)rects.get(i)).list;
			regions[i] = new Rect(
					((Double)interim.get(0)).intValue(), 
					((Double)interim.get(1)).intValue(), 
					((Double)interim.get(2)).intValue(), 
					((Double)interim.get(3)).intValue()
			);
		}
		KonyImage[] tiles = KonyImage.cropRegions(image, regions);
		if (tiles != null && tiles.length > 0) {
			lutRet = new LuaTable(tiles.length, 0);
			for (KonyImage tile : tiles) {
				lutRet.list.add(tile);
			}
		}
		return lutRet;
	}
	
	/**
	 * A null or empty array gives error 100. A first argument that is not an ImageSource, String
	 * or KonyImage gives error 101. The whole array is then passed to the constructor.
	 */
	public KonyImage createImage(Object[] data){
		if (null == data || data.length == 0){
			throw new LuaError(100,"Error","Empty parameters passed to kony.image.createImage()");
		} else if(!(data[0] instanceof ImageSource) && !(data[0] instanceof String)  && !(data[0] instanceof KonyImage)){
			throw new LuaError(101,"Error","Invalid types of parameters passed to kony.image.createImage()");
		}
		return (KonyImage)KonyJSVM.createJSObject("kony.image.Image", data);
	}
	
	/**
	 * Applies the same checks as createImage, except that only a LuaWidget is accepted as the
	 * first argument.
	 */
	public KonyImage createImageFromSnapshot(Object[] data){
		if (null == data || data.length == 0){
			throw new LuaError(100,"Error","Empty parameters passed to kony.image.createImageFromSnapshot()");
		} else if(!(data[0] instanceof LuaWidget) ){
			throw new LuaError(101,"Error","Invalid types of parameters passed to kony.image.createImageFromSnapshot()");
		}
		return (KonyImage)KonyJSVM.createJSObject("kony.image.Image", data);
	}
	/**
	 * Requires a LuaTable as the first argument and hands it to KonyImage.findImageInGallery.
	 */
	public Object findImageInGallery(Object[] data) {
		if (null == data || data.length == 0) {
			throw new LuaError(100, "Error", "Empty parameters passed to kony.image.findImageInGallery()");
		} else if (!(data[0] instanceof LuaTable)) {
			throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.findImageInGallery()");
		}
		return (Object) KonyImage.findImageInGallery(data[0]);
	}

}
