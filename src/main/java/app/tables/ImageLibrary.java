/*
 * Connects script calls in the kony.image.Image namespace to KonyImage operations. createInstance
 * builds the image from one of several source types. execute then receives that image as params[0]
 * and dispatches on the method ID, which is the name's index in the published list. Only the byte
 * and size queries return a value, while the other methods change the image in place.
 */
package app.tables;

import android.graphics.Bitmap;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public class ImageLibrary extends JSLibrary {
	private static final String RAW_BYTES_NAME = "getImageAsRawBytes";
	private static final String WIDTH_NAME = "getImageWidth";
	private static final String HEIGHT_NAME = "getImageHeight";
	private static final String CROP_NAME = "cropToRect";
	private static final String SCALE_NAME = "scale";
	private static final String COMPRESS_NAME = "compress";
	private static final String GALLERY_NAME = "writeToMediaGallery";
	/**
	 * The position in this array is the methodID that execute switches on, so 0 is raw bytes and 6
	 * is the gallery write.
	 */
	private static final String[] METHOD_NAMES = {RAW_BYTES_NAME, WIDTH_NAME, HEIGHT_NAME, CROP_NAME, SCALE_NAME, COMPRESS_NAME, GALLERY_NAME};
	@Override
	public String[] getMethods() {
		return METHOD_NAMES;
	}
	@Override
	public String getNameSpace() {
		return "kony.image.Image";
	}
	@Override
	public Object[] execute(int methodID, Object[] params) {
		 KonyImage imgHandle = null;
		 int length = 0;
		 if (params != null) {
			 length = params.length;
		 }

		 // A missing first argument gives null, and a non-null argument of another type fails the
		 // cast.
		 if (length != 0) {
			 imgHandle = ((KonyImage) params[0]);
		 }
		 
		 if(imgHandle == null) {
			 return null;
		 }
		 
		 Object ret = null;
		 switch (methodID) {
			case 0:
				// When no second argument is given, -1 is passed, and a script number such as 80.9
				// is truncated to 80.
				int rValue=-1;
				if(length > 1){
				 double d = ((Double) params[1]).doubleValue();
				 rValue = (int)d;
				}
				ret = imgHandle.getEncodedBytes(rValue);
				break;
			case 1:
				ret = new Double(imgHandle.getWidth());
				break;
			case 2:
				ret = new Double(imgHandle.getHeight());
				break;
			// Cases 3 to 6 leave ret null, so the script gets null back.
			case 3:
				applyCrop(imgHandle, ((LuaTable) params[1]));
				break;
			case 4:
				imgHandle.scale(((Double) params[1]).floatValue());
				break;
			case 5:
				imgHandle.compress(1, ((Double) params[1]).floatValue());
				break;
			case 6:
				if(params.length>1) {
					imgHandle.writeToMediaGallery2(params[1]);	
				} else {
					imgHandle.writeToMediaGallery2(null);
				}
				break;
		 }
		 return ret == null?null:new Object[]{ret};
	}
	private void applyCrop(KonyImage handle, LuaTable luaTable) {
		// Reads four numbers in the order x, y, width, height, each truncated, so {1.5, 2.9,
		// 100.2, 50.8} crops at (1, 2) to 100 by 50.
		Vector vt = luaTable.list;
		double x=((Double)vt.get(0)).doubleValue();
		double y=((Double)vt.get(1)).doubleValue();
		double w=((Double)vt.get(2)).doubleValue();
		double h=((Double)vt.get(3)).doubleValue();
		handle.crop((int)x, (int)y, (int)w, (int)h);
	}
	@Override
	public Object createInstance(Object[] params, long instanceID) {
		int paramLength = 0;
		if (params != null) {
			paramLength = params.length;
		}

		if (paramLength != 0) {
			// Only the first argument chooses the constructor, and the instance keeps the given
			// instanceID.
			Object obj = params[0];

			if (obj instanceof ImageSource) {
				return new KonyImage((ImageSource) obj, instanceID);
			} else if (obj instanceof String) {
				return new KonyImage((String) obj, instanceID);
			} else if (obj instanceof KonyImage) {
				return new KonyImage((KonyImage) obj, instanceID);
			} else if(obj instanceof LuaWidget) {
				return new KonyImage((LuaWidget) obj, instanceID);
			} else if (obj instanceof Bitmap) {
				return new KonyImage((Bitmap)obj, instanceID);
			} else {
				throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImage()");
			}			
		} else {
			throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImage()");
		}
	}
}
