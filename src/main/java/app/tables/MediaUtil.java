/*
 * Loads, samples, rotates and stores images through Android's content resolver, MediaStore, the
 * app cache directory and the shared Pictures directory. Most decoding follows one pattern: a
 * bounds-only decode reads the image size, calculateInSampleSize turns that size and a requested
 * or screen size into an integer divisor, and a second decode applies it. EXIF rotation comes from
 * a file path, a MediaStore content or document URI, or raw JPEG bytes, and is applied by
 * redrawing the bitmap. saveBitmap writes a file and then inserts or updates its MediaStore row.
 * Several methods need an activity or application context, and many return null on failure instead
 * of throwing.
 */
package app.tables;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.solvavo.android.KonyMain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaUtil {

  public static final String TAG = "MediaUtil";

  /**
   * Chooses the encoder in saveBitmapToCache and saveThumbnailToCache.
   */
  public static final int FORMAT_PNG = 1;

  public static final int FORMAT_JPEG = 2;

  /**
   * Written as the kind column of each thumbnail row that createThumbnailForImage inserts.
   */
  public static final int KIND_MINI = 1;

  public static final int KIND_FULL_SCREEN = 2;

  public static final int KIND_MICRO = 3;

  public static final int SIZE_NONE = 0;

  public static final int SIZE_SMALL = 1;

  public static final int SIZE_MEDIUM = 2;

  public static final int EXIF_UNDEFINED = 0;
  public static final int EXIF_NORMAL_ALT = 1;
  public static final int EXIF_ROTATE_180_ALT = 2;
  public static final int EXIF_ROTATE_270_ALT = 3;
  public static final int EXIF_FLIP_ALT = 4;
  public static final int EXIF_TRANSPOSE_ALT = 5;
  public static final int EXIF_TRANSVERSE_ALT = 6;
  public static int ORIENTATION_NORMAL;
  public static int ORIENTATION_ROTATE_270;
  public static int ORIENTATION_ROTATE_90;
  public static int ORIENTATION_TRANSPOSE;
  public static int ORIENTATION_FLIP_VERTICAL;
  public static int ORIENTATION_ROTATE_180;
  public static int ORIENTATION_TRANSVERSE;
  public static int ORIENTATION_TRANSVERSE_FLIP;

  static {
    ORIENTATION_NORMAL = EXIF_NORMAL_ALT;
    ORIENTATION_ROTATE_270 = 8;
    ORIENTATION_ROTATE_90 = 6;
    ORIENTATION_TRANSPOSE = EXIF_TRANSPOSE_ALT;
    ORIENTATION_FLIP_VERTICAL = EXIF_FLIP_ALT;
    ORIENTATION_ROTATE_180 = EXIF_ROTATE_270_ALT;
    ORIENTATION_TRANSVERSE = 7;
    ORIENTATION_TRANSVERSE_FLIP = 7;
  }

  public static int YEAR_2000 = 2000;
  public static int YEAR_2005 = YEAR_2000 + 5;
  public static int YEAR_2004 = YEAR_2000 + 4;
  public static int YEAR_2003 = YEAR_2000 + 3;
  public static int YEAR_2002 = YEAR_2000 + 2;
  public static int YEAR_2000_DEFAULT = YEAR_2000 + 0;

  /**
   * Matches storageLocation 2 in getVideoOutputFile, which puts videos under the app's private
   * files directory.
   */
  public static final int LOCATION_INTERNAL = 2;

  /**
   * Matches storageLocation 1 in getVideoOutputFile, which puts videos in a subfolder of the
   * shared public Pictures directory.
   */
  public static final int LOCATION_EXTERNAL = 1;

  /**
   * For file URIs, derives a sibling name with "Thumb" before the extension. For other URIs, it
   * reads the trailing numeric id and asks findThumbnailUri for the MediaStore thumbnail. If
   * parseId throws NumberFormatException, the input URI comes back unchanged. If the id parses but
   * no thumbnail row exists, the result is null.
   */
  public static Uri getThumbnailUri(Uri uri) {
    Uri thumbnailUri = uri;
    if ("file".equals(uri.getScheme())) {
      String path = uri.toString();
      // A path whose file name has no dot is left unchanged, also under a folder with a dot in
      // its name. "photo.jpg" becomes "photoThumb.jpg".
      int dotIndex = path.lastIndexOf(".");
      if (dotIndex > 0 && dotIndex > path.lastIndexOf('/'))
        path = path.substring(0, dotIndex) + "Thumb" + path.substring(dotIndex, path.length());
      // The derived file is not checked for existence here; loadBitmap handles a missing or
      // undecodable thumbnail by falling back to the original.
      return Uri.parse(path);
    }
    try {
      thumbnailUri = findThumbnailUri(ContentUris.parseId(uri));
    } catch (NumberFormatException e) {
    }
    return thumbnailUri;
  }

  /**
   * Queries the external thumbnail table for a row whose image_id equals imageId, then builds a
   * content URI by appending that row's _id. Only the first row is used. The result is null when
   * there is no activity context, the query returns no cursor, or no row matches.
   */
  public static Uri findThumbnailUri(long imageId) {
    Uri thumbnailUri = null;
    KonyMain context = KonyMain.getActContext();
    ContentResolver resolver = null;
    if (context != null)
      resolver = context.getContentResolver();
    String[] projection = { "_id" };
    String selection = "image_id=?";
    String[] selectionArgs = { String.valueOf(imageId) };
    Cursor cursor = null;
    if (resolver != null)
      cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, selection,
          selectionArgs, null);
    if (cursor != null && cursor.moveToFirst()) {
      thumbnailUri = Uri.parse(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI + "/" + cursor.getString(0));
      cursor.close();
    }
    return thumbnailUri;
  }

  /**
   * Returns a thumbnail URI, not an image URI. It finds the MediaStore image row whose _data
   * column equals path and passes that row's _id to findThumbnailUri. The result is null when
   * there is no context, no matching image or no thumbnail.
   */
  public static Uri findImageUriByPath(String path) {
    Uri thumbnailUri = null;
    KonyMain context = KonyMain.getActContext();
    ContentResolver resolver = null;
    if (context != null)
      resolver = context.getContentResolver();
    String[] projection = { "_id" };
    String selection = "_data=?";
    String[] selectionArgs = { path };
    Cursor cursor = null;
    if (resolver != null)
      cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
          selectionArgs, null);
    if (cursor != null && cursor.moveToFirst()) {
      long imageId = cursor.getLong(0);
      cursor.close();
      thumbnailUri = findThumbnailUri(imageId);
    }
    return thumbnailUri;
  }

  /**
   * Re-initialises the ContactAccessor singleton with the activity context and its resolver on
   * every call, then delegates. Unlike loadBitmap, it does not check that an activity context
   * exists.
   */
  private static Bitmap loadContactBitmap(Uri uri) {
    ContactAccessor contactAccessor = ContactAccessor.getInstance();
    contactAccessor.initialize(KonyMain.getActContext());
    contactAccessor.setContentResolver(KonyMain.getActContext().getContentResolver());
    return contactAccessor.loadPhoto(uri);
  }

  /**
   * Any URI whose text contains "contacts" goes to the contact photo path. Otherwise there are up
   * to three passes: a bounds pass on the thumbnail, a bounds pass on the original when the
   * thumbnail fails, then a full decode of whichever source passed. The caller's options object is
   * changed, because inSampleSize is overwritten. Example: a 4000x3000 source on a 1080x1920
   * screen gives ratios ceil(3000/1920)=2 and ceil(4000/1080)=4, so it is decoded at sample size
   * 4.
   */
  public static Bitmap loadBitmap(Uri uri, BitmapFactory.Options options) {
    if (uri.toString().contains("contacts"))
      return loadContactBitmap(uri);
    KonyMain context = KonyMain.getActContext();
    if (context == null)
      return null;
    // Prefer the thumbnail; fall back to the original image when the thumbnail cannot be decoded
    Uri sourceUri = getThumbnailUri(uri);
    InputStream stream = null;
    BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
    boolean decodable = true;
    try {
      if (sourceUri != null) {
        stream = context.getContentResolver().openInputStream(sourceUri);
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, boundsOptions);
        // BitmapFactory reports -1 for both dimensions when it cannot parse the image header.
        if (boundsOptions.outWidth == -1 || boundsOptions.outHeight == -1)
          decodable = false;
      } else {
        decodable = false;
      }
    } catch (FileNotFoundException e) {
      decodable = false;
    } finally {
      try {
        if (stream != null)
          stream.close();
      } catch (IOException e) {
      }
    }
    // Only on this path does sourceUri switch to the original image. boundsOptions is then
    // overwritten with the original's size, so the sample size matches the source that is actually
    // decoded.
    if (!decodable) {
      boolean fallbackDecodable;
      try {
        sourceUri = uri;
        stream = context.getContentResolver().openInputStream(sourceUri);
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, boundsOptions);
        fallbackDecodable = boundsOptions.outWidth != -1 && boundsOptions.outHeight != -1;
      } catch (FileNotFoundException e) {
        fallbackDecodable = false;
      } finally {
        try {
          if (stream != null)
            stream.close();
        } catch (IOException e) {
        }
      }
      if (!fallbackDecodable)
        return null;
    }
    if (options == null)
      options = new BitmapFactory.Options();
    // Passing -1 for both requested dimensions makes calculateInSampleSize fit the image to the
    // screen.
    options.inSampleSize = calculateInSampleSize(boundsOptions.outWidth, boundsOptions.outHeight, -1, -1);
    Bitmap bitmap = null;
    try {
      // The stream is opened again because the bounds pass consumed and closed the previous one.
      stream = context.getContentResolver().openInputStream(sourceUri);
      bitmap = BitmapFactory.decodeStream(stream, null, options);
    } catch (FileNotFoundException e) {
    } finally {
      try {
        if (stream != null)
          stream.close();
      } catch (IOException e) {
      }
    }
    return bitmap;
  }

  /**
   * Copies the bytes unchanged into the cache directory. The file name is the current time in
   * milliseconds plus ".jpg", whatever the bytes contain. Returns a file URI, or null when opening
   * or writing the file fails.
   */
  public static Uri writeBytesToCache(byte[] data) {
    String fileName = "" + System.currentTimeMillis() + ".jpg";
    File file = new File(KonyMain.getAppContext().getCacheDir(), fileName);
    Uri fileUri = Uri.fromFile(file);
    try {
      FileOutputStream stream = new FileOutputStream(file);
      try {
        stream.write(data);
        stream.flush();
        return fileUri;
      } finally {
        stream.close();
      }
    } catch (FileNotFoundException e) {
      return null;
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Decodes the bytes at the given sample size; on API 11 and above it rotates the pixels by the
   * EXIF orientation found in the bytes. It then re-encodes as JPEG at quality 100 into a
   * time-named cache file. Example: inSampleSize 2 on a 4000x3000 JPEG writes about 2000x1500.
   * Returns null when the bytes cannot be decoded or the file cannot be written.
   */
  public static Uri writeSampledBytesToCache(byte[] data, int inSampleSize) {
    String fileName = "" + System.currentTimeMillis() + ".jpg";
    File file = new File(KonyMain.getAppContext().getCacheDir(), fileName);
    Uri fileUri = Uri.fromFile(file);
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = inSampleSize;
    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
    if (KonyMain.sdkVersion >= 11)
      bitmap = applyExifRotation(data, bitmap);
    if (bitmap != null) {
      try {
        FileOutputStream stream = new FileOutputStream(file);
        try {
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
          stream.flush();
          return fileUri;
        } finally {
          stream.close();
          // The bitmap belongs to this method and is recycled here; callers get only the URI.
          bitmap.recycle();
        }
      } catch (FileNotFoundException e) {
        return null;
      } catch (IOException e) {
        return null;
      }
    }
    return null;
  }

  /**
   * Inserts a new external MediaStore image row first, then streams the unchanged bytes into the
   * URI the insert returned. On API 11 and above, the EXIF rotation in degrees is stored in the
   * orientation column rather than applied to the pixels.
   */
  public static Uri insertBytesToMediaStore(byte[] data) {
    ContentValues values = new ContentValues(3);
    values.put("title", "App captured");
    values.put("description", "Captured via application");
    values.put("mime_type", "image/jpeg");
    if (KonyMain.sdkVersion >= 11)
      values.put("orientation", Integer.valueOf(getExifRotation(data)));
    ContentResolver contentResolver = KonyMain.getAppContext().getContentResolver();
    Uri imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    try {
      OutputStream stream = contentResolver.openOutputStream(imageUri);
      try {
        stream.write(data);
        stream.flush();
      } finally {
        stream.close();
      }
      return imageUri;
    } catch (FileNotFoundException e) {
      return null;
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Unlike insertBytesToMediaStore, this bakes rotation into the re-encoded pixels, so it writes
   * no orientation column. The bytes are downsampled by inSampleSize and written as JPEG at
   * quality 100.
   */
  public static Uri insertSampledBytesToMediaStore(byte[] data, int inSampleSize) {
    ContentValues values = new ContentValues(3);
    values.put("title", "App captured");
    values.put("description", "Captured via application");
    values.put("mime_type", "image/jpeg");
    ContentResolver contentResolver = KonyMain.getAppContext().getContentResolver();
    Uri imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = inSampleSize;
    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
    if (KonyMain.sdkVersion >= 11) {
      bitmap = applyExifRotation(data, bitmap);
    }
    if (bitmap != null) {
      try {
        OutputStream stream = contentResolver.openOutputStream(imageUri);
        try {
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
          stream.flush();
          return imageUri;
        } finally {
          stream.close();
          bitmap.recycle();
        }
      } catch (FileNotFoundException e) {
        return null;
      } catch (IOException e) {
        return null;
      }
    }
    return null;
  }

  /**
   * Writes through the content resolver to a file URI built with File.toURI, so the cache file is
   * created by the resolver's file handling. Only FORMAT_PNG selects PNG compression. The bitmap
   * is recycled after encoding, so callers must not draw it afterwards.
   */
  public static Uri saveBitmapToCache(Bitmap bitmap, int format, int mode) {
    ContentResolver contentResolver = KonyMain.getAppContext().getContentResolver();
    String extension = "png";
    if (format == FORMAT_JPEG)
      extension = "jpg";
    String fileName = "" + System.currentTimeMillis() + "." + extension;
    Uri fileUri = Uri.parse(new File(KonyMain.getAppContext().getCacheDir(), fileName).toURI().toString());
    try {
      OutputStream stream = contentResolver.openOutputStream(fileUri);
      try {
        if (format == FORMAT_PNG) {
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } else
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        stream.flush();
      } finally {
        stream.close();
        bitmap.recycle();
      }
      return fileUri;
    } catch (FileNotFoundException e) {
      return null;
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Builds a MediaStore thumbnail for an image. It reads the image's _data path, downsamples to
   * roughly 320 px wide, inserts a thumbnail row with KIND_MINI, the image id and the thumbnail's
   * size, then writes a JPEG into that row. I/O errors are swallowed, and the method does nothing
   * without an activity context.
   */
  public static void createThumbnailForImage(Uri imageUri) {
    try {
      KonyMain context = KonyMain.getActContext();
      Cursor cursor = null;
      if (context != null)
        cursor = context.getContentResolver().query(imageUri, new String[] { "_data" }, null, null, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          String imagePath = cursor.getString(0);
          BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
          boundsOptions.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(imagePath, boundsOptions);
          BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
          // Example: 1280 px wide gives round(4.0)=4 and a 320 px thumbnail. Widths below 160
          // round to 0, which BitmapFactory treats like 1.
          sampleOptions.inSampleSize = Math.round(boundsOptions.outWidth / 320.0F);
          Bitmap thumbnail = BitmapFactory.decodeFile(imagePath, sampleOptions);
          if (thumbnail != null) {
            long imageId = ContentUris.parseId(imageUri);
            ContentValues values = new ContentValues(4);
            values.put("kind", Integer.valueOf(KIND_MINI));
            // The image id is narrowed to int before it is stored.
            values.put("image_id", Integer.valueOf((int) imageId));
            values.put("height", Integer.valueOf(thumbnail.getHeight()));
            values.put("width", Integer.valueOf(thumbnail.getWidth()));
            Uri thumbnailUri = KonyMain.getAppContext().getContentResolver()
                .insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
            OutputStream stream = KonyMain.getAppContext().getContentResolver().openOutputStream(thumbnailUri);
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();
            thumbnail.recycle();
          }
        }
        cursor.close();
      }
    } catch (FileNotFoundException e) {
    } catch (IOException e) {
    }
  }

  /**
   * Acts only on file URIs; other schemes are ignored. The sample size is about width/320, and a
   * rounded result of 0 is replaced by 4; for example, a 100 px wide image gives round(0.3125)=0,
   * so it is sampled at 4. The output goes to the cache directory under the source's last path
   * segment with "Thumb" inserted, so "photo.jpg" becomes "photoThumb.jpg".
   */
  public static void saveThumbnailToCache(Uri uri, int format) {
    if ("file".equals(uri.getScheme())) {
      BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
      boundsOptions.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(uri.getPath(), boundsOptions);
      BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
      int sampleSize = Math.round(boundsOptions.outWidth / 320.0F);
      sampleOptions.inSampleSize = sampleSize == 0 ? 4 : sampleSize;
      Bitmap thumbnail = BitmapFactory.decodeFile(uri.getPath(), sampleOptions);
      if (thumbnail != null) {
        String extension;
        if (format == FORMAT_JPEG) {
          extension = ".jpg";
        } else
          extension = ".png";
        String fileName = uri.getLastPathSegment();
        int dotIndex = fileName.lastIndexOf(".");
        // A name without a dot, or starting with its only dot, keeps its name unchanged.
        if (dotIndex > 0)
          fileName = fileName.substring(0, dotIndex) + "Thumb" + fileName.substring(dotIndex, fileName.length());
        File thumbnailFile = new File(KonyMain.getAppContext().getCacheDir(), fileName);
        try {
          OutputStream stream = new FileOutputStream(thumbnailFile);
          try {
            if (format == FORMAT_PNG) {
              thumbnail.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } else
              thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
          } finally {
            stream.close();
            thumbnail.recycle();
          }
        } catch (FileNotFoundException e) {
          return;
        } catch (IOException e) {
          return;
        }
      }
    }
  }

  /**
   * Uses two passes on the same byte array, bounds first and then a sampled decode. On
   * OutOfMemoryError it asks the widget bridge to free memory and returns null without retrying.
   */
  public static Bitmap decodeSampledBytes(byte[] data, int reqWidth, int reqHeight) {
    Bitmap bitmap = null;
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeByteArray(data, 0, data.length, options);
      options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
      options.inJustDecodeBounds = false;
      options.inPurgeable = true;
      bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
    } catch (OutOfMemoryError e) {
      KonyMain.getWidgetBridge().freeMemory(null);
    }
    return bitmap;
  }

  /**
   * Returns 1 without an activity context. A requested size of -1 falls back to the display size.
   * Each ratio is rounded up and the larger one wins; it is not rounded to a power of two.
   * Example: 1081x500 against a 1080 px wide request gives ceil(1.0009)=2, so the sample size is
   * 2. Images no larger than the target give 1.
   */
  public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
    KonyMain context = KonyMain.getActContext();
    if (context == null)
      return 1;
    int screenWidth = context.getDisplayWidth();
    int screenHeight = context.getDisplayHeight();
    // A requested size of -1 means the screen size
    int heightRatio = (int) Math.ceil(height / (reqHeight != -1 ? (float) reqHeight : screenHeight));
    int widthRatio = (int) Math.ceil(width / (reqWidth != -1 ? (float) reqWidth : screenWidth));
    int sampleSize = 1;
    if (heightRatio > 1 || widthRatio > 1) {
      if (heightRatio > widthRatio) {
        sampleSize = heightRatio;
      } else
        sampleSize = widthRatio;
    }
    return sampleSize;
  }

  /**
   * Maps EXIF orientation values 3, 6 and 8 to 180, 90 and 270 degrees. Every other value,
   * including the mirrored orientations, gives 0.
   */
  public static int exifOrientationToDegrees(int orientation) {
    switch (orientation) {
    case 0:
    case 1:
      return 0;
    case 3:
      return 180;
    case 6:
      return 90;
    case 8:
      return 270;
    default:
      return 0;
    }
  }

  /**
   * Accepts a Uri or a byte array; any other type, or null, gives 0. For content URIs it resolves
   * a file path from the _data column and reads EXIF with ExifInterface; for file URIs it uses the
   * path directly. Byte arrays go to ExifOrientationReader. When no path is found or ExifInterface
   * cannot open the path, the result is 0.
   */
  public static int getExifRotation(Object source) {
    if (source == null)
      return 0;
    int rotation = 0;
    if (source instanceof Uri) {
      String path = null;
      Context appContext = KonyMain.getAppContext();
      Uri uri = (Uri) source;
      if ("content".equals(uri.getScheme())) {
        String selection = null;
        String[] selectionArgs = null;
        Uri queryUri = uri;
        // On API 19 and above, documents from the media provider are looked up in the external
        // images table instead of being queried directly.
        if (KonyMain.sdkVersion >= 19 && DocumentsContract.isDocumentUri(appContext, uri)
            && isMediaProviderDocument(uri)) {
          queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
          String documentId = DocumentsContract.getDocumentId(uri);
          try {
            String[] parts = documentId.split(":");
            // Example: the document id "image:42" splits into "image" and "42", giving the
            // selection "_id=?" with the argument "42".
            if (parts.length > 1 && "image".equalsIgnoreCase(parts[0])) {
              selection = "_id=?";
              selectionArgs = new String[] { parts[1] };
            }
          } catch (Exception e) {
          }
        }
        path = queryDataColumn(queryUri, selection, selectionArgs);
      } else if ("file".equals(uri.getScheme())) {
        path = uri.getPath();
      }
      if (path != null) {
        ExifInterface exif = null;
        try {
          exif = new ExifInterface(path);
        } catch (IOException e) {
        }
        if (exif != null) {
          int orientation = exif.getAttributeInt("Orientation", 0);
          // Orientation 0 (missing) and 1 (normal) skip the conversion and leave rotation at 0.
          if (orientation != 1 && orientation != 0)
            rotation = exifOrientationToDegrees(orientation);
        }
      }
    } else if (source instanceof byte[]) {
      rotation = ExifOrientationReader.readOrientation((byte[]) source);
    }
    return rotation;
  }

  /**
   * The authority is compared without regard to case.
   */
  private static boolean isMediaProviderDocument(Uri uri) {
    return "com.android.providers.media.documents".equalsIgnoreCase(uri.getAuthority());
  }

  /**
   * Returns the _data value of the first row. It returns null when there is no cursor, the cursor
   * is empty, or the column is absent. The cursor is closed whenever one was returned.
   */
  private static String queryDataColumn(Uri uri, String selection, String[] selectionArgs) {
    String data = null;
    String[] projection = { "_data" };
    Cursor cursor = KonyMain.getAppContext().getContentResolver().query(uri, projection, selection, selectionArgs,
        null);
    if (cursor != null && cursor.moveToFirst()) {
      int columnIndex = cursor.getColumnIndex("_data");
      if (columnIndex != -1)
        data = cursor.getString(columnIndex);
    }
    if (cursor != null)
      cursor.close();
    return data;
  }

  /**
   * Returns the input unchanged for null arguments or zero rotation. Otherwise it draws a rotated
   * copy, which swaps width and height for 90 and 270 degrees, and recycles the input when a
   * distinct bitmap comes back. Callers must keep only the returned bitmap.
   */
  public static Bitmap applyExifRotation(Object source, Bitmap bitmap) {
    if ((source == null) || (bitmap == null))
      return bitmap;
    int rotation = getExifRotation(source);
    if (rotation == 0)
      return bitmap;
    Matrix matrix = new Matrix();
    matrix.setRotate(rotation);
    Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    if (rotated != null) {
      if (bitmap != rotated)
        bitmap.recycle();
      return rotated;
    }
    return bitmap;
  }

  /**
   * Returns the same instance when no reduction is needed. Otherwise it returns a new, filtered
   * bitmap scaled by 1/sampleSize and leaves the original unrecycled, so the caller owns both.
   * Example: 4000x3000 against a 1000x1000 request gives ratios 3 and 4, so the result is scaled
   * by 0.25 to 1000x750.
   */
  public static Bitmap scaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
    if (bitmap == null)
      return null;
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int sampleSize = calculateInSampleSize(width, height, reqWidth, reqHeight);
    if (sampleSize <= 1)
      return bitmap;
    float scale = 1.0F / sampleSize;
    Matrix matrix = new Matrix();
    matrix.setScale(scale, scale);
    return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
  }

  /**
   * Values other than 1 or 2 for storageLocation give null, as does a directory that cannot be
   * created. Format 1 gives ".3gp" and any other value gives ".mp4". The name is "video_" plus a
   * second-resolution timestamp, so two calls in the same second name the same file. Only the
   * directory is created here, not the file.
   */
  public static File getVideoOutputFile(int videoFormat, int storageLocation) {
    File directory = null;
    File videoFile = null;
    if (storageLocation == 1) {
      directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
          "MyVideoCameraApp");
    } else if (storageLocation == 2) {
      directory = new File(KonyMain.getAppContext().getFilesDir(), "MyVideoCameraApp");
    }
    if (directory != null) {
      if (!directory.exists() && !directory.mkdirs())
        return null;
      String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
      String extension = ".mp4";
      if (videoFormat == 1)
        extension = ".3gp";
      videoFile = new File(directory.getPath() + "/video_" + timeStamp + extension);
    }
    return videoFile;
  }

  /**
   * Returns null when the stream is null, reading fails or the bounds cannot be read. The stream
   * is not closed here; the caller owns it.
   */
  public static Bitmap decodeSampledStream(InputStream stream, int reqWidth, int reqHeight) {
    Bitmap bitmap = null;
    BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
    boundsOptions.inJustDecodeBounds = true;
    // The stream is read once into memory, so the bounds pass and the second decode both see the
    // whole image.
    byte[] data = readStreamBytes(stream);
    if (data == null)
      return null;
    BitmapFactory.decodeByteArray(data, 0, data.length, boundsOptions);
    if ((boundsOptions.outWidth != -1) && (boundsOptions.outHeight != -1)) {
      BitmapFactory.Options sampleOptions = null;
      if (sampleOptions == null)
        sampleOptions = new BitmapFactory.Options();
      sampleOptions.inSampleSize = calculateInSampleSize(boundsOptions.outWidth, boundsOptions.outHeight, reqWidth,
          reqHeight);
      bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, sampleOptions);
    }
    return bitmap;
  }

  /**
   * Reads to the end in 8 KB chunks. An IOException discards any partial data and gives null. The
   * stream is left open.
   */
  private static byte[] readStreamBytes(InputStream stream) {
    if (stream == null)
      return null;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    byte[] chunk = new byte[8192];
    try {
      int count;
      while ((count = stream.read(chunk)) != -1)
        buffer.write(chunk, 0, count);
    } catch (IOException e) {
      return null;
    }
    return buffer.toByteArray();
  }

  /**
   * Asks the media scanner to index the file. The listener does nothing, so the call returns
   * before the scan finishes. The null MIME type leaves the type to the scanner.
   */
  private static void scanMediaFile(File path) {
    final class ScanListener implements MediaScannerConnection.OnScanCompletedListener {
      public void onScanCompleted(String scannedPath, Uri uri) {
      }
    }
    MediaScannerConnection.scanFile(KonyMain.getAppContext(), new String[]{path.toString()}, null, new ScanListener());
  }

  /**
   * Looks up the "app_name" string by name at runtime. If it is missing, getIdentifier returns 0
   * and getString throws Resources.NotFoundException.
   */
  private static String getAppName() {
    int appNameId = KonyMain.getAppContext().getResources().getIdentifier("app_name", "string",
        KonyMain.getAppContext().getPackageName());
    return KonyMain.getAppContext().getString(appNameId);
  }

  private static Boolean fileExists(File f) {
    return f.exists();
  }

  /**
   * Returns the text after the last '/'. With no slash, lastIndexOf gives -1, so the whole string
   * is returned.
   */
  private static String getFileName(File f) {
    String file = f.toString();
    return file.substring(file.lastIndexOf("/") + 1, file.length());
  }

  /**
   * Places the file in the public Pictures directory, or in a named subfolder of it. Without
   * fileName, the name is "<app_name>-dd-MM-yyyy-hh-mm-ss-SSS.<format>", where hh is a 12-hour
   * field. Only the directory may be created here, not the file.
   */
  private static File createOutputFile(final String fileDirectory, final String fileName, final String fileFormat)
      throws NullPointerException {
    String outputFileName = null;
    File directory = null;
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss-SSS");

    if (fileDirectory != null) {
      directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
          + File.separator + fileDirectory);
      // mkdirs also returns false when the folder already exists, so isDirectory separates an
      // existing folder from a real failure.
      if (!directory.mkdirs()) {
        if (!directory.isDirectory()) {
          return null;
        }
      }
    } else {
      directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    if (fileName != null) {
      outputFileName = fileName + "." + fileFormat;
    } else {
      String appName = getAppName();
      outputFileName = appName + "-" + sdf.format(new Date()) + "." + fileFormat;
    }

    File outputFile = new File(directory, outputFileName);

    return outputFile;
  }

  /**
   * Returns what compress reports. PNG is chosen only for the exact lower-case "png"; any other
   * format is written as JPEG at quality 100. An IOException is rethrown after the stream is
   * closed. The bitmap is not recycled.
   */
  private static boolean writeBitmapToFile(final File outputFile, final Bitmap bitmap, final String fileFormat)
      throws IOException {
    FileOutputStream fos = null;
    Boolean written = false;
    try {
      fos = new FileOutputStream(outputFile);
      if ("png".equals(fileFormat)) {
        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
          written = true;
        }
      } else {
        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
          written = true;
        }
      }
      fos.flush();
      CommonUtil.closeQuietly(fos);
    } catch (IOException e) {
      CommonUtil.closeQuietly(fos);
      throw e;
    } finally {
      CommonUtil.closeQuietly(fos);
    }

    return written;
  }

  /**
   * Inserts an external image row that points at an already written file through its _data path.
   * The MIME type is "image/" plus the format text, for example "image/jpg" for the default. Both
   * date columns get System.currentTimeMillis().
   */
  private static Uri insertImageRecord(final File imageFile, final String fileFormat) {
    ContentResolver contentResolver = KonyMain.getAppContext().getContentResolver();

    ContentValues values = new ContentValues();
    values.put(android.provider.MediaStore.Images.ImageColumns.DISPLAY_NAME, "Application Image");
    values.put(android.provider.MediaStore.Images.ImageColumns.DESCRIPTION, "Saved Via Application");
    values.put(android.provider.MediaStore.Images.ImageColumns.MIME_TYPE, "image/" + fileFormat);
    values.put(android.provider.MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
    values.put(android.provider.MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
    values.put(android.provider.MediaStore.Images.ImageColumns.DATA, imageFile.toString());

    return contentResolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
  }

  /**
   * Rewrites the metadata of each external image row whose _data equals the file's path and
   * returns how many rows changed. The path column itself is left as it is.
   */
  private static int updateImageRecord(final File imageFile, final String fileFormat) {
    ContentResolver contentResolver = KonyMain.getAppContext().getContentResolver();

    ContentValues values = new ContentValues();
    values.put(android.provider.MediaStore.Images.ImageColumns.DISPLAY_NAME, "Application Image");
    values.put(android.provider.MediaStore.Images.ImageColumns.DESCRIPTION, "Saved Via Application");
    values.put(android.provider.MediaStore.Images.ImageColumns.MIME_TYPE, "image/" + fileFormat);
    values.put(android.provider.MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
    values.put(android.provider.MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());

    String where = MediaStore.Images.ImageColumns.DATA + "=?";
    String[] selectionArgs = { imageFile.toString() };

    return contentResolver.update(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, where,
        selectionArgs);
  }

  /**
   * Returns the bare file name that was written, or null. A new file is written and then inserted
   * into MediaStore. An existing file with overwrite is rewritten, its row updated, then
   * rescanned. An existing file without overwrite gets a timestamp suffix and is written and
   * inserted as new. Example: fileName "receipt" with a null format targets "receipt.jpg", and if
   * that file exists without overwrite, "receipt-<timestamp>.jpg".
   */
  public static String saveBitmap(final Bitmap bitmap, final String fileDirectory, final String fileName,
      final boolean overwrite, final String fileFormat) throws IOException {
    String fileFormatString = "jpg";
    File outputFile = null;
    Uri insertUri = null;

    if (fileFormat != null) {
      fileFormatString = fileFormat;
    }

    outputFile = createOutputFile(fileDirectory, fileName, fileFormatString);
    if (outputFile == null) {
      return null;
    }

    if (fileExists(outputFile)) {
      if (overwrite) {
        if (writeBitmapToFile(outputFile, bitmap, fileFormatString)) {
          // Success needs exactly one updated row. With zero or several matching rows the file is
          // still rewritten, but the method returns null and skips the scan.
          if (updateImageRecord(outputFile, fileFormatString) == 1) {
            scanMediaFile(outputFile);
            return getFileName(outputFile);
          }
        }
      } else {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss-SSS");
        File newOutputFile = createOutputFile(fileDirectory, fileName + "-" + sdf.format(new Date()), fileFormatString);
        if (newOutputFile != null) {
          if (writeBitmapToFile(newOutputFile, bitmap, fileFormatString)) {
            insertUri = insertImageRecord(newOutputFile, fileFormatString);
            if (insertUri != null) {
              return getFileName(newOutputFile);
            }
          }
        }
      }
    } else {
      if (writeBitmapToFile(outputFile, bitmap, fileFormatString)) {
        insertUri = insertImageRecord(outputFile, fileFormatString);
        if (insertUri != null) {
          return getFileName(outputFile);
        }
      }
    }

    return null;
  }

  /**
   * Resolves a name in the public Pictures directory, or in a subfolder of it, to the content URI
   * of its MediaStore image row. fileName must include its extension, as in the names saveBitmap
   * returns. Returns null when the file is missing, no row matches or any exception occurs; the
   * cursor is closed in every case.
   */
  public static Uri findImageUriByFile(final String fileDirectory, final String fileName) {

    StringBuffer pathBuilder = new StringBuffer();

    File file = null;
    Cursor cursor = null;
    Uri imageUri = null;
    int imageId;

    if (fileDirectory != null) {
      pathBuilder.append((Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator
          + fileDirectory).toString());
    } else {
      pathBuilder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString());
    }
    pathBuilder.append(File.separator + fileName);

    try {
      file = new File(pathBuilder.toString());

      if (!file.exists()) {
        return null;
      }

      String[] projection = { android.provider.MediaStore.Images.Media._ID };

      ContentResolver contentResolver = KonyMain.getAppContext().getContentResolver();
      cursor = contentResolver.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
          MediaStore.Images.ImageColumns.DATA + "=?", new String[] { file.toString() }, null);
      if (cursor != null && cursor.moveToFirst()) {
        int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
        // The _id is read as int and appended to the external images URI.
        imageId = cursor.getInt(idColumn);
        imageUri = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
      } else {
        return null;
      }
    } catch (Exception e) {
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return imageUri;
  }
}
