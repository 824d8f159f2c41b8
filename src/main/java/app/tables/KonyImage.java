/*
 * Wraps an image for the script runtime and lets it be decoded, measured, cropped, tiled, scaled,
 * re-encoded and saved to the media gallery. The image is held in one ImageSource whose type code
 * picks the decode path: 1004 is a Bitmap, 1005 is raw bytes, and any other code is read as a
 * stream. Each constructor ends by checking the source decodes, except the widget snapshot.
 * decodeBitmap is the single decode routine and refreshes the cached width, height and MIME type
 * on every call. Crop, scale and compress replace the source with a new Bitmap or byte array.
 * Gallery writes check permission, space and storage state, then save on a worker thread and
 * report back through messages posted to the UI handler.
 */
package app.tables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class KonyImage extends KonyJSObject {
    private static final String TYPE_NAME = "Image";
    private ImageSource imageData;
    /**
     * Cached pixel size; -1 means unknown or that the last decode failed, and compress resets both
     * to -1.
     */
    private int width = -1;
    private int height = -1;
    /**
     * MIME type from the last decode; null for Bitmap sources or after a failed stream open, and
     * getEncodedBytes uses it to skip re-encoding.
     */
    private String mimeType;

    //default output format
    public static final int NO_FORMAT = -1;
    /**
     * Output format identifiers.
     */

    public static final int FORMAT_PNG = 0;
    /**
     * compress only tells PNG from everything else, so JPEG, GIF and BMP are all encoded as JPEG.
     */
    public static final int FORMAT_JPEG = 1;
    public static final int FORMAT_GIF = 2;
    public static final int FORMAT_BMP = 3;

    public KonyImage(ImageSource imageData, long extraParams) {
        this.imageData = imageData;
        this.jsHandle = extraParams;
        validateSource();
    }

    /**
     * Builds the image from an app file name, either through AppFiles when the app type is 3 or
     * from a drawable resource of the same base name.
     */
    public KonyImage(String appfilePath, long extraParams) {
        Uri uri = null;
        if (KonyMain.getAppType() == 3) {
            uri = AppFiles.getFileUri(appfilePath);
        } else {
            Context konyCtx = KonyMain.getAppContext();
            String packageName = konyCtx.getPackageName();
            // get the name without extension
            int index = appfilePath.indexOf('.');
            // Everything from the first dot is cut, so "icons.home.png" becomes "icons", not
            // "icons.home".
            if (index != -1) {
                appfilePath = appfilePath.substring(0, index);
            }
            // getIdentifier returns 0 when no drawable matches, giving a URI ending in "/0" that
            // validateSource then rejects.
            int resId = konyCtx.getResources().getIdentifier(appfilePath, "drawable", packageName);

            String resString = "android.resource://" + packageName + "/" + resId;

            uri = Uri.parse(resString);
        }
        this.imageData = new ImageSource(uri, 0L);
        this.jsHandle = extraParams;
        validateSource();
    }

    /**
     * Shares the other image's ImageSource reference; for a Bitmap source both images point at the
     * same Bitmap.
     */
    public KonyImage(KonyImage src, long extraParams) {
        this.imageData = src.imageData;
        this.jsHandle = extraParams;
        validateSource();
    }

    public KonyImage(Bitmap bitmap, long extraParams) {
        this.imageData = new ImageSource(bitmap, 0L);
        this.jsHandle = extraParams;
        validateSource();
    }

    /**
     * Throws LuaError 1000 unless the source can be read. Type 1006 is fully decoded through the
     * stream branch and replaced by the resulting Bitmap; other types only have their bounds read,
     * and a width or height of -1 counts as failure.
     */
    private void validateSource() {
        boolean isValid = (imageData != null);
        // sources of type 1006 are decoded into a bitmap up front
        if (isValid && imageData.getType() == 1006) {
            Bitmap bitmap = decodeBitmap(false);
            if (bitmap != null) {
                imageData = new ImageSource(bitmap, 0L);
            } else {
                isValid = false;
            }
        } else {
            decodeBitmap(true);
            if (width == -1 || height == -1) {
                isValid = false;
            }
        }
        if (!isValid) {
            String errMsg = "Unable to create image from given raw bytes";
            throw new LuaError(1000, "Error", errMsg);
        }
    }
    
    /**
     * Snapshots a rendered widget's view into a Bitmap; unlike the other constructors, it skips
     * validateSource.
     */
    public KonyImage(LuaWidget widget, long extraParams) {
        boolean isRendered = widget.getViewState() == LuaWidget.VIEW_NOT_BUILT;
        if (isRendered) {
            String errMsg = "Cannot create image from widget that is not rendered already";
            throw new LuaError(1001, "Error", errMsg);
        }
        View view = widget.getWidget();
        view.setDrawingCacheEnabled(true);
        // The copy is made while the drawing cache is still enabled, before the next line turns it
        // off.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        this.imageData = new ImageSource(bitmap, 0L);
        this.jsHandle = extraParams;
    }

    /**
     * Returns the image as a RawBytes object, re-encoding at full quality only when the cached
     * MIME type does not already match the request. For example, a PNG byte source asked for
     * FORMAT_JPEG is compressed to JPEG, while the same source asked for FORMAT_PNG is returned
     * unchanged. With NO_FORMAT the current source, Bitmap or bytes, is wrapped as is.
     */
    public ImageSource getEncodedBytes(int format) {
        // Bounds-only decode that refreshes mimeType before it is compared below.
        decodeBitmap(true);
        // used cached encoded image to avoid unnecessary encoding and decoding
        if (format != NO_FORMAT && mimeType == null) {
            compress(format, 1);
        } else if (format == FORMAT_JPEG && !(mimeType.equalsIgnoreCase("image/jpeg") || mimeType.equalsIgnoreCase("image/jpg"))) {
            compress(format, 1);
        } else if (format == FORMAT_PNG && !(mimeType.equalsIgnoreCase("image/png"))) {
            compress(format, 1);
        }
        return (ImageSource) KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] { imageData.getSource() });
    }

    /**
     * Fully decodes on each call; a Bitmap source returns its own instance rather than a copy.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = decodeBitmap(false);
        if (bitmap != null) {
            return bitmap;
        }
        return null;
    }

    /**
     * Decodes bounds only while the cached width is unknown; later calls reuse the cached value.
     */
    public int getWidth() {
        if (width == -1) {
            decodeBitmap(true); // just bounds
        }
        return width;
    }

    public int getHeight() {
        if (height == -1) {
            decodeBitmap(true);
        }
        return height;
    }

    /**
     * Decodes the source and always overwrites the three cached fields with this call's results,
     * even on failure. With justBounds true, byte and stream sources return no Bitmap because
     * BitmapFactory reads only the header. A Bitmap source is never decoded and leaves mimeType
     * null.
     */
    private Bitmap decodeBitmap(boolean justBounds) {
        int width = -1;
        int height = -1;
        String mimeType = null;
        Bitmap bitmap = null;
        if (imageData != null) {
            int type = imageData.getType();
            if (type == 1004) { // Bitmap
                bitmap = (Bitmap) imageData.getSource();
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            } else if (type == 1005) { // byte[]
                byte[] data = (byte[]) imageData.getSource();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = justBounds;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                width = options.outWidth;
                height = options.outHeight;
                mimeType = options.outMimeType;
            } else { // Uri
                InputStream is = null;
                try {
                    is = imageData.openStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = justBounds;
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                    width = options.outWidth;
                    height = options.outHeight;
                    mimeType = options.outMimeType;
                } catch (IOException e) {
                    mimeType = null;
                } finally {
                    CommonUtil.closeQuietly(is);
                }
            }
        }
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        return bitmap;
    }

    /**
     * Splits the image into an even grid, treating a non-positive count as 1. Tile size uses
     * integer division, so a 100-pixel width in 3 columns gives 33-pixel tiles and the last pixel
     * column is left out. Tiles are ordered column by column: with 2 columns and 2 rows, index 1
     * is column 0, row 1.
     */
    public static KonyImage[] splitIntoTiles(KonyImage parentImage, int numColumns, int numRows) {
        if (numColumns <= 0) {
            numColumns = 1;
        }
        if (numRows <= 0) {
            numRows = 1;
        }
        int width = parentImage.getWidth();
        int height = parentImage.getHeight();
        int tileWidth = width / numColumns;
        int tileHeight = height / numRows;
        Rect[] regions = new Rect[numColumns * numRows];
        for (int i = 0, n = 0; i < numColumns; i++) {
            for (int j = 0; j < numRows; j++, n++) {
                Rect region = new Rect();
                region.left = i * tileWidth;
                region.top = j * tileHeight;
                // right and bottom hold the tile's width and height, not its far edge, as
                // decodeRegions expects.
                region.right = tileWidth;
                region.bottom = tileHeight;
                regions[n] = region;
            }
        }
        return KonyImage.cropRegions(parentImage, regions);
    }

    /**
     * Returns null for a null image or an empty region list. Otherwise each cropped Bitmap is
     * wrapped in RawBytes and then in a new Image through the JS VM, so every tile goes through
     * that Image's constructor.
     */
    public static KonyImage[] cropRegions(KonyImage image, Rect[] regions) {
        if (image == null || regions == null || regions.length == 0) {
            return null;
        }
        Bitmap[] bitmaps = decodeRegions(image.imageData, regions);
        KonyImage[] images = new KonyImage[bitmaps.length];
        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap bitmap = bitmaps[i];
            ImageSource source;
            source = (ImageSource) KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] { bitmap });
            images[i] = (KonyImage) KonyJSVM.createJSObject("kony.image.Image", new Object[] { source });
        }
        return images;

    }

    /**
     * Cuts each region out of the source, returning one Bitmap per Rect in the same order. A
     * Bitmap source is sliced directly, while bytes and streams go through a BitmapRegionDecoder
     * so that only the requested areas are decoded. Each Rect's right and bottom are read as width
     * and height, so Rect(10, 20, 30, 40) covers x 10 to 40 and y 20 to 60. Any region that yields
     * no Bitmap aborts the whole call with LuaError 1000.
     */
    private static Bitmap[] decodeRegions(ImageSource source, Rect[] regions) {
        int type = source.getType();
        Bitmap originalBitmap = null;
        BitmapRegionDecoder decoder = null;
        if (type == 1004) {
            originalBitmap = (Bitmap) source.getSource();
        } else if (type == 1005) {
            byte[] data = (byte[]) source.getSource();
            try {
                decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, true);
            } catch (IOException ie) {
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            }
        } else {
            InputStream is = null;
            try {
                is = source.openStream();
                decoder = BitmapRegionDecoder.newInstance(is, true);
            } catch (IOException e) {
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            } finally {
                // The stream is closed once the decoder has been created; the decoder is then used
                // for every region.
                CommonUtil.closeQuietly(is);
            }
        }

        if (originalBitmap == null && decoder == null) {
            throw new LuaError(1000, "Error", "Failed to crop iamge");
        }
        Bitmap[] bitmaps = new Bitmap[regions.length];
        for (int i = 0; i < bitmaps.length; i++) {
            Rect r = regions[i];
            Bitmap resultBitmap = null;
            // right and bottom hold the region's width and height
            if (originalBitmap != null) {
                resultBitmap = Bitmap.createBitmap(originalBitmap, r.left, r.top, r.right, r.bottom);
            } else if (decoder != null) {
                resultBitmap = decoder.decodeRegion(new Rect(r.left, r.top, r.left + r.right, r.top + r.bottom), null);
            }
            if (resultBitmap == null) {
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            }
            bitmaps[i] = resultBitmap;
        }
        return bitmaps;
    }

    /**
     * width and height are placed in the Rect's right and bottom slots, following decodeRegions'
     * convention. The cached size is updated from the cropped Bitmap.
     */
    public void crop(int x, int y, int width, int height) {
        Bitmap[] bitmaps = decodeRegions(imageData, new Rect[] { new Rect(x, y, width, height) });
        Bitmap bitmap = bitmaps[0];
        if (bitmap != null) {
            imageData = new ImageSource(bitmap, 0L);
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
        } else {
            throw new LuaError(1000, "Error", "Failed to crop image");
        }
    }

    /**
     * Scales both axes by ratio with filtering, so 0.5 turns 200x100 into 100x50. The source is
     * replaced by the resulting Bitmap and the cached size is updated.
     */
    public void scale(float ratio) {
        Bitmap bitmap = decodeBitmap(false);
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setScale(ratio, ratio);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != null) {
                // Receives the source held before it is replaced on the next line.
                bitmap = MediaUtil.applyExifRotation(imageData.getSource(), bitmap);
                imageData = new ImageSource(bitmap, 0L);
                this.width = bitmap.getWidth();
                this.height = bitmap.getHeight();
            } else {
                throw new LuaError(1000, "Error", "Failed to scale image.");
            }
        } else {
            throw new LuaError(1000, "Error",
                    "Failed to scale image. Unable to decode source bitmap");
        }
    }

    /**
     * Re-encodes the decoded image into a byte array source. quality is clamped to 0..1 and scaled
     * to 0..100, so 0.755 becomes 75 and 2 becomes 100; Android ignores this value for PNG. The
     * cached size is reset so the next getWidth or getHeight reads the new bytes.
     */
    public void compress(int fmt, float quality) {
        Bitmap bitmap = decodeBitmap(false);
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            if (quality > 1) {
                quality = 1;
            } else if (quality < 0) {
                quality = 0;
            }
            int q = (int) (100 * quality);

            if (fmt == FORMAT_PNG)
                format = Bitmap.CompressFormat.PNG;
            if (bitmap != null)
                bitmap = MediaUtil.applyExifRotation(imageData.getSource(), bitmap);
            // On failure the source is left unchanged and LuaError 1000 is thrown.
            if (bitmap.compress(format, q, baos)) {
                imageData = new ImageSource(baos.toByteArray(), 0L);
                width = -1;
                height = -1;
            } else {
                throw new LuaError(1000, "Error", "Failed to compress image.");
            }
        } else {
            throw new LuaError(1000, "Error",
                    "Failed to compress image. Unable to decode source bitmap");
        }
    }

    /**
     * Send failure callback
     * 
     * @param callBack
     */
    public void sendCallback(Object callBack, int errorCode, String errorMsg) {
        if (callBack != LuaNil.nil) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = callBack;
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key0", errorCode);
            bundle.putSerializable("key1", errorMsg);
            message.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getUiHandler().sendMessage(message);
        }
    }

    /**
     * Send success callback
     * 
     * @param callBack
     * @param successMsg
     */
    public void sendSuccess(Object callBack, String successMsg) {
        if (callBack != LuaNil.nil) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = callBack;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", successMsg);

            message.setData(bundle);

            KonyMain.getActContext();
            KonyMain.getUiHandler().sendMessage(message);
        }
    }

    /**
     * Requires non-zero usable space in the public Pictures directory greater than twice the
     * Bitmap's byte count. For example, a 4,000,000-byte Bitmap needs more than 8,000,000 bytes
     * free.
     */
    public boolean hasEnoughSpace(Bitmap bm) {
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
        long aStorage = path.getUsableSpace();

        if (aStorage != 0 && (aStorage > (bm.getByteCount() * 2))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the fully mounted state counts as writable.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Reads optional settings from a LuaTable and starts a background save of the decoded image.
     * Absent keys keep their defaults (null names, overwrite false, no extension and no
     * callbacks), while a present key of the wrong type throws LuaError 100 before anything is
     * decoded. After decoding, the permission, free-space and storage-state checks run in that
     * order. Their failures are reported through onFailure with codes 50001, 2 and 3.
     */
    public void writeToMediaGallery2(Object params) {
        Bitmap realBitmap;
        String albumName = null;
        String imageName = null;
        boolean overWrite = false;
        String extensionType = null;
        Object onSuccess = null;
        Object onFailure = null;
        if (params != null && params instanceof LuaTable) {
            LuaTable passedParams = (LuaTable) params;
            Object tmp = null;

            if ((tmp = passedParams.getTable("albumName")) != LuaNil.nil) {
                if (tmp instanceof String) {
                    albumName = (String) tmp;
                } else {
                    throw new LuaError(100, "Error", "Invalid albumName passed to writeToMediaGallery()");
                }
            }
            if ((tmp = passedParams.getTable("imageName")) != LuaNil.nil) {
                if (tmp instanceof String) {
                    imageName = (String) tmp;
                } else {
                    throw new LuaError(100, "Error", "Invalid imageName  passed to writeToMediaGallery()");
                }
            }

            if ((tmp = passedParams.getTable("overwrite")) != LuaNil.nil) {
                tmp = CommonUtil.coerceBoolean(tmp);
                if (tmp != null) {
                    overWrite = (boolean) (Boolean) tmp;
                } else {
                    throw new LuaError(100, "Error", "Invalid overwrite type passed to writeToMediaGallery()");
                }
            }

            // The extension type is read from the extensionType key.
            if ((tmp = passedParams.getTable("extensionType")) != LuaNil.nil) {
                // The value is coerced to a number: 0 (FORMAT_PNG) selects "png", 1 (FORMAT_JPEG)
                // selects "jpg", and any other number throws.
                tmp = CommonUtil.coerceValue(tmp, 1);
                if (tmp != null) {
                    int type = ((Double) tmp).intValue();

                    if (type == FORMAT_PNG) {
                        extensionType = "png";
                    } else if (type == FORMAT_JPEG) {
                        extensionType = "jpg";
                    } else {
                        throw new LuaError(100, "Error", "Invalid extensionType  passed to writeToMediaGallery()");
                    }

                } else {
                    throw new LuaError(100, "Error", "Invalid extension  passed to writeToMediaGallery()");
                }
            }

            if ((onSuccess = passedParams.getTable("onSuccess")) != LuaNil.nil) {
                if (!(onSuccess instanceof Function)) {
                    throw new LuaError(100, "Error", "Invalid onSuccess callback  passed to writeToMediaGallery()");
                }

            }
            if ((onFailure = passedParams.getTable("onFailure")) != LuaNil.nil) {
                if (!(onFailure instanceof Function)) {
                    throw new LuaError(100, "Error", "Invalid onFailure callback  passed to writeToMediaGallery()");
                }
            }

        }
        // A full decode is needed because the worker saves the Bitmap itself.
        realBitmap = decodeBitmap(false);
        if (realBitmap != null) {
            Bitmap bitmap = realBitmap;
            String albumNameF = albumName;
            String imageNameF = imageName;
            boolean overWriteF = overWrite;
            String extensionTypeF = extensionType;
            Object onSuccessF = onSuccess;
            Object onFailureF = onFailure;
            int code = 1536;
            boolean hasPermission = false;
            try {
                // 50002 means the permission is granted
                hasPermission = (RuntimePermissions.ensurePermission(code, "denied") == 50002);
            } catch (Exception e) {
                sendCallback(onFailureF, 50001, "Insufficient permissions");
                return;
            }

            if (hasPermission) {

                if (hasEnoughSpace(bitmap)) {
                    if (isExternalStorageWritable()) {
                        // Write to MediaGallery
                        new MediaGalleryWriter(bitmap, albumNameF, imageNameF, overWriteF, extensionTypeF, onSuccessF, onFailureF).start();

                    } else {
                        sendCallback(onFailureF, 3, "EXTERNAL STORAGE IS NOT WRITABLE");
                    }
                } else {
                    sendCallback(onFailureF, 2, "Insufficient external storage memory");
                }
            }
        } else {
            // Unlike the other failure paths, this passes onFailure itself rather than its copy;
            // both hold the same value.
            sendCallback(onFailure, 3, "INVALID IMAGE OBJECT");
        }

    }

    /**
     * Looks up an image in the media gallery by album and image name.
     */
    public static Object findImageInGallery(Object params) {
        // params is cast without a check, so a value that is not a LuaTable fails with
        // ClassCastException. imageName is required and must be a String; albumName is optional.
        LuaTable passedParams = (LuaTable) params;
        String albumName = null;
        String imageName = null;
        Object tmp = null;
        if ((tmp = passedParams.getTable("imageName")) != LuaNil.nil && tmp instanceof String) {
            imageName = (String) tmp;
        } else {
            throw new LuaError(100, "Error", "ImageName is not specified/Invalid ImageName passed to kony.image.findImageInGallery()");
        }
        if ((tmp = passedParams.getTable("albumName")) != LuaNil.nil) {
            if (tmp instanceof String) {
                albumName = (String) tmp;
            } else {
                throw new LuaError(100, "Error", "Inavalid albumname passed to kony.image.findImageInGallery()");
            }
        }
        int code = 512;
        boolean hasPermission = false;
        // 50002 means the permission is granted
        hasPermission = (RuntimePermissions.ensurePermission(code, "permissionsDenied") == 50002);

        if (hasPermission) {
            // A matching file's Uri is wrapped in RawBytes, so the caller can build an Image from
            // it.
            Uri fileUri = MediaUtil.findImageUriByFile(albumName, imageName);
            if (fileUri != null)
                return KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] { fileUri });
            else
                return null;
        } else
            return null;
    }

    /**
     * Runs MediaUtil.saveBitmap off the calling thread. As an inner class it reports through the
     * enclosing image's sendSuccess and sendCallback, which hand the result to the UI handler.
     */
    public class MediaGalleryWriter extends Thread {
        private Bitmap bitmap;
        private Object failureCallback;
        private Object successCallback;
        private String albumName;
        private String imageName;
        private Boolean overwrite;
        private String extensionType;

        public MediaGalleryWriter(Bitmap bm, String albumName, String imageName, boolean overWrite, String extensionType, Object successCallback, Object failureCallback) {
            this.bitmap = bm;
            this.failureCallback = failureCallback;
            this.successCallback = successCallback;
            this.albumName = albumName;
            this.imageName = imageName;
            this.overwrite = overWrite;
            this.extensionType = extensionType;
        }

        @Override
        public void run() {
            try {
                // A null file name counts as failure. Any exception is reported with code 3 and
                // its message, so no error escapes the thread.
                String fileName = MediaUtil.saveBitmap(bitmap, albumName, imageName, overwrite, extensionType);
                if (fileName != null) {
                    sendSuccess(successCallback, fileName);
                } else {
                    sendCallback(failureCallback, 3, "Failed to insert/update the image");
                }
            } catch (FileNotFoundException e) {
                sendCallback(failureCallback, 3, e.getMessage());
            } catch (IOException e) {
                sendCallback(failureCallback, 3, e.getMessage());
            } catch (Exception e) {
                sendCallback(failureCallback, 3, e.getMessage());
            }
        }
    }
}
