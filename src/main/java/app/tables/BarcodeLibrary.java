package app.tables;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * Barcodes for Lua apps (namespace "barcode"): decode(image) reads the barcode (QR code, Data Matrix,
 * EAN, Code 128… as ZXing's MultiFormatReader reads them) in the image file that image names (a path,
 * else a file of the app's assets) and gives its text, or nil when the image shows none.
 */
public class BarcodeLibrary implements Library {
    public static final String[] METHODS = {"decode"};

    public String getNameSpace() {
        return "barcode";
    }

    public String[] getMethods() {
        return METHODS;
    }

    public Object[] execute(int index, Object[] args) {
        Object image = args != null && args.length > 0 ? args[0] : null;
        // A value that is not a string, or a file that does not decode as an image, ends in the
        // error below.
        Bitmap bitmap = image instanceof String ? load((String) image) : null;
        if (bitmap == null) {
            throw new LuaError(100, "Error", "Invalid image passed to decode, Expected: the path of an image file");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 4000 × 3000 image needs 12 million ints, about 48 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixels are ARGB, row after row, with a row stride equal to the width, as
        // RGBLuminanceSource reads them.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            // TRY_HARDER spends more time searching the image in exchange for finding more
            // barcodes.
            return new Object[] {new MultiFormatReader().decode(binary,
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText()};
        } catch (NotFoundException e) {
            // No barcode found is not an error: the script gets nil.
            return new Object[] {LuaNil.nil};
        }
    }

    private static Bitmap load(String path) {
        InputStream in = null;
        try {
            File file = new File(path);
            in = file.isFile() ? new FileInputStream(file) : KonyMain.getAppContext().getAssets().open(path);
            // decodeStream gives null for data that is not an image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            CommonUtil.closeQuietly(in);
        }
    }
}
