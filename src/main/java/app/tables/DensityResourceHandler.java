/*
 * Maps a bare asset name to a screen-specific asset folder. The constructor measures the screen
 * once. It turns pixel width and height into inches, picks a size class from the diagonal and a
 * combined size-and-density bucket from the rounded dpi, then lists the matching asset folders
 * through the app's AssetManager. resolvePath later checks those cached name lists, trying the
 * bucket folder first, then the size folder, and otherwise returns the name unchanged. Nothing is
 * re-measured after construction, so the lists reflect the screen and the assets at that moment.
 */
package app.tables;

import android.content.res.AssetManager;
import android.util.DisplayMetrics;

import com.solvavo.android.KonyMain;

import java.io.IOException;
import java.util.ArrayList;

public class DensityResourceHandler {

    /* Size classes */
    private static final int SIZE_NONE        = 0;
    /**
     * Each bucket code is its size class times ten plus 1, 2 or 3 for ldpi, mdpi or hdpi, so
     * SMALL_LDPI is 1*10+1 = 11 and LARGE_HDPI is 3*10+3 = 33.
     */
    private static final int SIZE_SMALL       = 1;
    private static final int SMALL_LDPI       = 11;
    private static final int SMALL_MDPI       = 12;
    private static final int SMALL_HDPI       = 13;
    private static final int SIZE_NORMAL      = 2;
    private static final int NORMAL_LDPI      = 21;
    private static final int NORMAL_MDPI      = 22;
    private static final int NORMAL_HDPI      = 23;
    private static final int SIZE_LARGE       = 3;
    private static final int LARGE_LDPI       = 31;
    private static final int LARGE_MDPI       = 32;
    private static final int LARGE_HDPI       = 33;

    /* Folder names */
    private static final String SMALL_DIR     = "small";
    /**
     * Asset folder names, one per size class and one per bucket; resolvePath prefixes a found name
     * with the folder and a slash.
     */
    private static final String SMALL_LDPI_DIR= "small_ldpi";
    private static final String SMALL_MDPI_DIR= "small_mdpi";
    private static final String SMALL_HDPI_DIR= "small_hdpi";
    private static final String NORMAL_DIR    = "normal";
    private static final String NORMAL_LDPI_DIR="normal_ldpi";
    private static final String NORMAL_MDPI_DIR="normal_mdpi";
    private static final String NORMAL_HDPI_DIR="normal_hdpi";
    private static final String LARGE_DIR     = "large";
    private static final String LARGE_LDPI_DIR= "large_ldpi";
    private static final String LARGE_MDPI_DIR= "large_mdpi";
    private static final String LARGE_HDPI_DIR= "large_hdpi";

    private static final String TAG = "KonyResourceHandler";

    /* File lists */
    private ArrayList<String> smallFiles;
    /**
     * Only the list for the chosen bucket and the one for the chosen size class are ever created;
     * the rest stay null, and resolvePath reads no list but those two.
     */
    private ArrayList<String> smallLdpiFiles;
    private ArrayList<String> smallMdpiFiles;
    private ArrayList<String> smallHdpiFiles;
    private ArrayList<String> normalFiles;
    private ArrayList<String> normalLdpiFiles;
    private ArrayList<String> normalMdpiFiles;
    private ArrayList<String> normalHdpiFiles;
    private ArrayList<String> largeFiles;
    private ArrayList<String> largeLdpiFiles;
    private ArrayList<String> largeMdpiFiles;
    private ArrayList<String> largeHdpiFiles;

    /**
     * Supplies only the pixel dimensions; the density used in the inch arithmetic comes from a
     * separate DisplayMetrics reset to defaults.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Zero matches no bucket case, and it is what remains when the dpi is not 120, 160 or 240.
     */
    private int bucket = 0;
    /**
     * Stays SIZE_NORMAL when the dpi is unmatched, so the plain normal folder is still listed and
     * searched.
     */
    private int sizeClass = SIZE_NORMAL;

    /**
     * All screen detection and asset listing happen here, reading resources and assets from
     * KonyMain.getAppContext().
     */
    public DensityResourceHandler() {
        selectBucket();
    }

    private void selectBucket() {
        // The density comes from this fresh DisplayMetrics reset with setToDefaults, not from the
        // app's metrics read below.
        DisplayMetrics newMetrics = new DisplayMetrics();
        newMetrics.setToDefaults();

        displayMetrics = KonyMain.getAppContext().getResources().getDisplayMetrics();

        // Pixels are divided by dpi (density times 160), so 480 px at 160 dpi gives 3.0 inches.
        float widthInches = displayMetrics.widthPixels / (newMetrics.density * 160);
        float heightInches = displayMetrics.heightPixels / (newMetrics.density * 160);
        // Example: 480 by 800 pixels at density 1.5 (240 dpi) gives 2.0 by 3.33 inches and a
        // diagonal of about 3.89, so the 240 case below picks NORMAL_HDPI.
        double diagonalSize = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        // Adding 0.5 before the int cast rounds to the nearest dpi. Only an exact 120, 160 or 240
        // matches a case, so density 2.0 (320 dpi) falls through with bucket 0 and sizeClass left
        // at SIZE_NORMAL.
        int densityDpi = (int) ((newMetrics.density * 160) +0.5f);
        switch (densityDpi) {
            case 120: // LDPI
                // Below 3 inches is small, 3 up to and including 4.5 is normal, and anything above
                // is large; a diagonal of exactly 4.5 counts as normal.
                if (diagonalSize < 3) {
                    sizeClass = SIZE_SMALL;
                    bucket = SMALL_LDPI;
                    // This empty list keeps resolvePath from meeting null: loadFileLists assigns
                    // its replacement only after am.list returns, so if listing throws, this one
                    // stays and contains just reports false.
                    smallLdpiFiles = new ArrayList<String>(2);
                } else if (diagonalSize <= 4.5) {
                    sizeClass = SIZE_NORMAL;
                    bucket = NORMAL_LDPI;
                    normalLdpiFiles = new ArrayList<String>(2);
                } else {
                    sizeClass = SIZE_LARGE;
                    bucket = LARGE_LDPI;
                    largeLdpiFiles = new ArrayList<String>(2);
                }
                break;
            case 160: // MDPI
                if (diagonalSize < 3) {
                    sizeClass = SIZE_SMALL;
                    bucket = SMALL_MDPI;
                    smallMdpiFiles = new ArrayList<String>(2);
                } else if (diagonalSize <= 4.5) {
                    sizeClass = SIZE_NORMAL;
                    bucket = NORMAL_MDPI;
                    normalMdpiFiles = new ArrayList<String>(2);
                } else {
                    sizeClass = SIZE_LARGE;
                    bucket = LARGE_MDPI;
                    largeMdpiFiles = new ArrayList<String>(2);
                }
                break;
            case 240: // HDPI
                if (diagonalSize < 3) {
                    sizeClass = SIZE_SMALL;
                    bucket = SMALL_HDPI;
                    smallHdpiFiles = new ArrayList<String>(2);
                } else if (diagonalSize <= 4.5) {
                    sizeClass = SIZE_NORMAL;
                    bucket = NORMAL_HDPI;
                    normalHdpiFiles = new ArrayList<String>(2);
                } else {
                    sizeClass = SIZE_LARGE;
                    bucket = LARGE_HDPI;
                    largeHdpiFiles = new ArrayList<String>(2);
                }
                break;
        }
        // Runs only after sizeClass and bucket are final, because it picks folders from them.
        loadFileLists();
    }

    /**
     * Two separate try blocks let the bucket folder still be listed when listing the size folder
     * throws; each IOException is swallowed and leaves the field's previous value in place.
     */
    private void loadFileLists() {
        AssetManager am = KonyMain.getAppContext().getAssets();
        try {
            String[] listing;
            switch (sizeClass) {
                case SIZE_NONE:
                    break;
                case SIZE_SMALL:
                    // am.list returns the entry names directly inside the folder; they are copied
                    // one by one into a new list.
                    listing = am.list(SMALL_DIR);
                    smallFiles = new ArrayList<String>(2);
                    for (String s : listing) {
                        smallFiles.add(s);
                    }
                    break;
                case SIZE_NORMAL:
                    listing = am.list(NORMAL_DIR);
                    normalFiles = new ArrayList<String>(2);
                    for (String s : listing) {
                        normalFiles.add(s);
                    }
                    break;
                case SIZE_LARGE:
                    listing = am.list(LARGE_DIR);
                    largeFiles = new ArrayList<String>(2);
                    for (String s : listing) {
                        largeFiles.add(s);
                    }
            }
        } catch (IOException x) {
            // Do nothing
        }

        try {
            String[] listing;
            // Bucket 0 matches no case, so no density folder is listed and resolvePath goes
            // straight to the size folder.
            switch (bucket) {
                case SMALL_LDPI:
                    listing = am.list(SMALL_LDPI_DIR);
                    smallLdpiFiles = new ArrayList<String>(2);
                    for (String s : listing) {
                        smallLdpiFiles.add(s);
                    }
                    break;
                case SMALL_MDPI:
                    listing = am.list(SMALL_MDPI_DIR);
                    smallMdpiFiles = new ArrayList<String>(2);
                    for (String s : listing) {
                        smallMdpiFiles.add(s);
                    }
                    break;
                case SMALL_HDPI:
                    listing = am.list(SMALL_HDPI_DIR);
                    smallHdpiFiles = new ArrayList<String>(2);
                    for (String s : listing) {
                        smallHdpiFiles.add(s);
                    }
                    break;
                case NORMAL_LDPI:
                    listing = am.list(NORMAL_LDPI_DIR);
                    normalLdpiFiles = new ArrayList<String>(2);
                    for (String s : listing) {
                        normalLdpiFiles.add(s);
                    }
                    break;
                case NORMAL_MDPI:
                    listing = am.list(NORMAL_MDPI_DIR);
                    normalMdpiFiles = new ArrayList<String>(2);
                    for (String s : listing) {
                        normalMdpiFiles.add(s);
                    }
                    break;
                case NORMAL_HDPI:
                    listing = am.list(NORMAL_HDPI_DIR);
                    normalHdpiFiles = new ArrayList<String>(2);
                    for (String s : listing) {
                        normalHdpiFiles.add(s);
                    }
                    break;
                case LARGE_LDPI:
                    listing = am.list(LARGE_LDPI_DIR);
                    largeLdpiFiles = new ArrayList<String>(2);
                    for (String s : listing) {
                        largeLdpiFiles.add(s);
                    }
                    break;
                case LARGE_MDPI:
                    listing = am.list(LARGE_MDPI_DIR);
                    largeMdpiFiles = new ArrayList<String>(2);
                    for (String s : listing) {
                        largeMdpiFiles.add(s);
                    }
                    break;
                case LARGE_HDPI:
                    listing = am.list(LARGE_HDPI_DIR);
                    largeHdpiFiles = new ArrayList<String>(2);
                    for (String s : listing) {
                        largeHdpiFiles.add(s);
                    }
                    break;
            }
        } catch (IOException x){
            // Do nothing
        }
    }

    /**
     * Looks up path by exact string equality against the cached folder entries. Example: with
     * bucket NORMAL_HDPI, "logo.png" present in normal_hdpi gives "normal_hdpi/logo.png"; if it is
     * only in normal it gives "normal/logo.png"; otherwise "logo.png" comes back as is.
     */
    public String resolvePath(String path) {
        switch (bucket) {
            case SMALL_LDPI:
                if (smallLdpiFiles.contains(path)) {
                    return (SMALL_LDPI_DIR + "/" + path);
                }
                break;
            case SMALL_MDPI:
                if (smallMdpiFiles.contains(path)) {
                    return (SMALL_MDPI_DIR + "/" + path);
                }
                break;
            case SMALL_HDPI:
                if (smallHdpiFiles.contains(path)) {
                    return (SMALL_HDPI_DIR + "/" + path);
                }
                break;
            case NORMAL_LDPI:
                if (normalLdpiFiles.contains(path)) {
                    return (NORMAL_LDPI_DIR + "/" + path);
                }
                break;
            case NORMAL_MDPI:
                if (normalMdpiFiles.contains(path)) {
                    return (NORMAL_MDPI_DIR + "/" + path);
                }
                break;
            case NORMAL_HDPI:
                if (normalHdpiFiles.contains(path)) {
                    return (NORMAL_HDPI_DIR + "/" + path);
                }
                break;
            case LARGE_LDPI:
                if (largeLdpiFiles.contains(path)) {
                    return (LARGE_LDPI_DIR + "/" + path);
                }
                break;
            case LARGE_MDPI:
                if (largeMdpiFiles.contains(path)) {
                    return (LARGE_MDPI_DIR + "/" + path);
                }
                break;
            case LARGE_HDPI:
                if (largeHdpiFiles.contains(path)) {
                    return (LARGE_HDPI_DIR + "/" + path);
                }
                break;
        }
        // Reached when the bucket folder lacks the name or no bucket was chosen; the size folder
        // is the second choice.
        switch (sizeClass) {
            case SIZE_SMALL:
                if (smallFiles.contains(path)) {
                    return (SMALL_DIR + "/" + path);
                }
                break;
            case SIZE_NORMAL:
                if (normalFiles.contains(path)) {
                    return (NORMAL_DIR + "/" + path);
                }
                break;
            case SIZE_LARGE:
                if (largeFiles.contains(path)) {
                    return (LARGE_DIR + "/" + path);
                }
                break;
        }

        // Names found in neither folder come back unchanged, so callers fall back to the name as
        // given.
        return path;
    }
}
