package app.tables;

import android.graphics.Typeface;

/**
 * The app's configuration as the skin code reads it. Nothing in the program supplies other values,
 * so each one is the default that CellStyle starts from.
 */
public class ConfigReader {
    /** Percent of the app's memory class given to the image LRU cache; 0 keeps that cache off. */
    private static float cacheFraction = 0f;
    private static float baseTextSize = CellStyle.DEFAULT_TEXT_SIZE;
    private static Typeface baseTypeface = Typeface.DEFAULT;
    /** A Typeface style for the base text, or -1 for underlined text. */
    private static int configFlag = Typeface.NORMAL;
    private static boolean antiAlias = false;

    public static float getCacheFraction() {
        return cacheFraction;
    }

    public static float getBaseTextSize() {
        return baseTextSize;
    }

    public static Typeface getBaseTypeface() {
        return baseTypeface;
    }

    public static int getConfigFlag() {
        return configFlag;
    }

    public static boolean isAntiAliasEnabled() {
        return antiAlias;
    }

    /** How old, in minutes, a last known location may be to count as current. */
    public static long getRefreshIntervalMinutes() {
        // In milliseconds this is 60000.
        return 1;
    }

    /** The time, in seconds, between a watched position's updates. */
    public static long getTimeoutSeconds() {
        // In milliseconds this is 10000.
        return 10;
    }

    /** The distance, in meters, that a watched position moves between updates (LocationTracker.defaultMinDistance). */
    public static long getLastFixTime() {
        // 0 sets no minimum distance, so updates are governed by time alone.
        return 0;
    }

    /**
     * The size configured for a kind of widget by its key (such as "FlexContainerWidth" or
     * "SegUITemplateHeight"), as a flex value (see FlexLayout.FlexValue): what the widget takes
     * when its own width or height is not set. No key has a size of its own, so each gets the
     * default size.
     */
    public static long getLong(String key) {
        // Every key gets the same flex value, so the key never changes the result.
        return FlexLayout.FlexValue.defaultSize;
    }

    /** The folder under the app's files where the app keeps its data; "/" is the files folder itself. */
    public static String getDataSubPath() {
        return "/";
    }
}
