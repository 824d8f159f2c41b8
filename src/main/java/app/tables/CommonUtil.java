package app.tables;

import android.support.v4.util.LruCache;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Common methods used across the Android platform.
 */
public class CommonUtil {

    public static final int TYPE_BOOLEAN = 0;
    public static final int TYPE_NUMBER = 1;
    public static final int TYPE_STRING = 2;
    public static final int MODE_DECREMENT = 0;
    public static final int MODE_INCREMENT = 1;
    public static final String TAG = "CommonUtil";
    /**
     * Flag set once a widget requiring a clone has been found
     */
    private static boolean cloneDetected = false;

    public static HashMap<String, Integer> mapMethodIndexes(Library library) {
        String[] methods = library.getMethods();
        // The capacity is equal to the method count and the load factor is 1, so filling the map
        // never rehashes. A duplicate method name keeps the index of its last occurrence.
        HashMap<String, Integer> map = new HashMap<String, Integer>(methods.length, 1);

        for (int i = 0; i < methods.length; i++) {
            map.put(methods[i], i);
        }

        return map;
    }

    public static int secondsToMillis(int seconds) {
        // int arithmetic. 2 seconds gives 2000, but more than 2147483 seconds goes past the int
        // range.
        return (seconds * 1000);
    }

    public static int millisToSeconds(int millis) {
        // Rounds half up. 1500 ms gives 2, 1499 ms gives 1, and -1500 ms gives -1.
        return (int) Math.round((double) millis / 1000);
    }

    public static int adjustIndexForBase(int index, int mode) {
        // Has an effect only with one-based indexing. A mode other than the two constants leaves
        // the index as it is.
        if (KonyMain.isOneBasedIndexing()) {
            if (mode == MODE_DECREMENT) {
                index--;
            } else if (mode == MODE_INCREMENT) {
                index++;
            }
        }

        return index;
    }

    public static Object coerceValue(Object value, int type) {
        if (KonyMain.isTypeCoercionEnabled()) {
            // With coercion on, null and LuaNil.nil both become null, and a failed conversion also
            // gives null.
            if (value == null || value == LuaNil.nil) {
                return null;
            } else if (matchesType(value, type)) {
                return value;
            } else {
                Object result = null;

                try {
                    // The value's string form is parsed. For example, the String "2" asked for as
                    // TYPE_NUMBER gives 2.0.
                    result = convertType(value.toString(), type);
                } catch (Exception ex) {
                    // Nothing to do, return null
                }

                return result;
            }
        } else {
            return value;
        }
    }

    /**
     * Method to coerce field value of string type to boolean
     * 
     * @param value
     * @return Object
     */
    public static Object coerceBoolean(Object value) {
        if (KonyMain.isTypeCoercionEnabled()) {
            if ((value == null) || (value == LuaNil.nil)) {
                return null;
            } else {
                Object result = null;
                try {
                    String strValue = value.toString();

                    // The match ignores case, so "TRUE" gives true, while "yes" or "1" gives null.
                    if (strValue.equalsIgnoreCase("true")) {
                        return true;
                    } else if (strValue.equalsIgnoreCase("false")) {
                        return false;
                    } else {
                        return null;
                    }
                } catch (Exception ex) {
                    // Nothing to do, return null
                }

                return result;
            }
        } else {
            return value;
        }
    }

    static Object convertType(Object value, int type) {
        switch (type) {
            case TYPE_BOOLEAN:
                // Any text other than "true", in any case, parses to false and never to null.
                return Boolean.parseBoolean((String) value);
            case TYPE_NUMBER:
                try {
                    // Text that is not a number gives null instead of an exception.
                    return Double.parseDouble((String) value);
                } catch (NumberFormatException nfEx) {
                    return null;
                }
            case TYPE_STRING:
                return value.toString();
        }

        // An unknown type code returns the value unchanged.
        return value;
    }

    private static boolean matchesType(Object value, int type) {
        switch (type) {
            case TYPE_BOOLEAN:
                return (value instanceof Boolean) ? true : false;
            case TYPE_NUMBER:
                // Only Double counts as a number, so an Integer is converted through its string
                // form.
                return (value instanceof Double) ? true : false;
            case TYPE_STRING:
                return (value instanceof String) ? true : false;
        }

        return false;
    }

    /**
     * Converts a one-based {@link List} list of {@link Double} integers to a zero-based list of
     * {@link Integer} integers.
     *
     * @param list the one-based list to be converted
     * @return converted list
     */
    public static List<Integer> toZeroBasedIndexes(List<Double> list) {
        int size = list.size();
        List<Integer> result = new ArrayList<Integer>(size);

        // intValue truncates. 1.0 becomes 0 with one-based indexing, and 2.7 becomes 1.
        if (KonyMain.isOneBasedIndexing()) {
            for (int i = 0; i < size; i++) {
                result.add((list.get(i)).intValue() - 1);
            }
        } else {
            for (int i = 0; i < size; i++) {
                result.add((list.get(i)).intValue());
            }
        }

        return result;
    }

    /**
     * Convert a List of Integer index values to a Lua table.  If the indexes are zero-based, they
     *  are adjusted 1 for one-based indexing in the Lua table.
     *
     * @param indexes The zero-based indexes
     * @return The converted Lua table
     */
    public static LuaTable toLuaTable(List<Integer> indexes) {
        int indexesCount = indexes.size();
        LuaTable luaTable = null;

        // With coercion on, the indexes go in as given. Otherwise they are shifted up by one only
        // for one-based indexing. With both settings off, the result is null.
        if(KonyMain.isTypeCoercionEnabled()) {
            luaTable = new LuaTable(indexesCount, 0);

            for (int i = 0; i < indexesCount; i++) {
                // Values come from doubleCache (made on first use), so equal indexes share one
                // Double instance.
                luaTable.add(getCachedDouble(indexes.get(i)));
            }
        } else if (KonyMain.isOneBasedIndexing()) {
            luaTable = new LuaTable(indexesCount, 0);

            for (int i = 0; i < indexesCount; i++) {
                luaTable.add(getCachedDouble(indexes.get(i) + 1));
            }
        }

        return luaTable;
    }

    /**
     * Cache to hold frequently used objects for returning quickly w/o creating new ones.
     */
    private static LruCache<Integer, Double> doubleCache = null;

    /**
     * Return Double as an object from a static cache w/o creating new ones. If value not found,
     * creates, adds and returns the value.
     * @param  val value to be converted
     * @return Double of val
     */
    public static Double getCachedDouble(int val) {
        if (doubleCache == null) {
            final class DoubleLruCache extends LruCache<Integer, Double> {
                /**
                 * Initializes an LruCache
                 *
                 * @param maxSize for caches that do not override {@link #sizeOf}, this is
                 *     the maximum number of entries in the cache. For all other caches,
                 *     this is the maximum sum of the sizes of the entries in this cache.
                 */
                public DoubleLruCache(int maxSize) {
                    super(maxSize);
                }

                @Override
                public Double create(Integer key) {
                    // A key of 3 maps to 3.0.
                    return new Double(key.intValue());
                }
            }

            // The cache holds at most 50 entries. A key that is missing is built by create() and
            // then stored.
            doubleCache = new DoubleLruCache(50);
        }

        return doubleCache.get(val);
    }

    /**
     * Apply given styles to the table widget.
     *
     * @param style existing skin style
     * @param styles styles to be applied
     * @return new skin style with modified attributes
     */
    public static CellStyle applyTableStyle(CellStyle style, LuaTable styles) {
        CellStyle newStyle = null;

        if(styles != null) {
            // Only keys of the hash part of the table are visited, and each key is cast to String.
            Enumeration styleKeys = styles.map.keys();

            // An empty table returns the style passed in, not a copy. Any key at all makes a new
            // SkinStyle copied from the old one.
            if (styleKeys.hasMoreElements()) {
                newStyle = new CellStyle(style);

                while (styleKeys.hasMoreElements()) {
                    String key = (String) styleKeys.nextElement();
                    Object object = styles.getTable(key);

                    // intern() returns the canonical instance of the key, and that is the same
                    // instance as the string literal, so == works here for key text equal to
                    // "background_image". Keys other than that one are read but change nothing.
                    if(key.intern() == "background_image") {
                        String value = (object != LuaNil.nil) ? (String) object : null;
                        newStyle.setBackgroundImageName(value);
                    }
                }
            } else {
                newStyle = style;
            }
        } else {
            newStyle = style;
        }

        return newStyle;
    }

    /**
     * Clones the first/second items - the action is posted to the handler
     * @param first
     * @param second
     */
    public static void cloneWidgetLater(final LuaWidget first, final LuaWidget second) {
        /**
         * A runnable to clone the widget
         */
        final class CloneRunnable implements Runnable {
            @Override
            public void run() {
                first.setTable("cloneId", System.currentTimeMillis());
                cloneWidget(first, second, false);
            }
        }

        // The clone runs later on the handler's thread. cloneId is stamped when it runs, not when
        // it is posted.
        KonyMain.getHandler().post(new CloneRunnable());
    }

    /**
     * Clones the widget and its children, then attaches it to the parent if one is given
     * @param first
     * @param parent
     */
    public static void cloneWidget(LuaWidget first, LuaWidget parent, boolean isSubWidget) {
        if(first.isJsObjectCloneCreated()) {
            return;
        }

        WidgetBridge bridge = KonyMain.getWidgetBridge();
        // The top-level call passes false, so only sub widgets are marked. On a later call a
        // marked sub widget returns early at the check above.
        first.setJsObjectCloneCreated(isSubWidget);

        if(first instanceof PageItem) {
            final PageItem gestureContainerWidget = (PageItem) first;
            ArrayList<LuaWidget> clonedSubItems = gestureContainerWidget.children;
            int size = clonedSubItems.size();

            for(int i = 0; i < size; i++) {
                LuaWidget sw = clonedSubItems.get(i);
                // Children are passed a null parent. The whole child list is attached to the
                // container once, after the loop.
                cloneWidget(sw, null, true);
            }

            bridge.setChildren(first, clonedSubItems);
        }

        if(parent != null) {
            ArrayList<LuaWidget> firstItems = new ArrayList<LuaWidget>(1);
            firstItems.add(first);
            bridge.setChildren(parent, firstItems);
        }
    }

    /**
     * Decrement the widgets' reference counts and pass those that reached 0
     * to the widget bridge. Used when releasing widgets from a widget's children
     *
     * @param parent
     * @param items
     */
    public static void releaseWidgets(LuaWidget parent, ArrayList<LuaWidget> items) {

        int length = items.size();

        //Performance optimizations
        if (length == 1) {
            //No need to iterate
            releaseWidget(parent, items.get(0));
        } else if (length > 1) {

            // The loop works on an array copy, so calls made during the loop do not change which
            // widgets are visited.
            LuaWidget[] widgets = items.toArray(new LuaWidget[length]);
            ArrayList<LuaWidget> toReattach = null;

            for (int i = 0; i < length; i++) {
                LuaWidget widget = widgets[i];
                // The count is decreased first, so a widget is collected only when this release
                // brings it to 0.
                widget.decreaseReferenceCount();

                if (widget.getReferenceCount() == 0) {
                    if (toReattach == null) {
                        toReattach = new ArrayList<LuaWidget>();
                    }
                    toReattach.add(widget);
                }
            }

            if (toReattach != null && !toReattach.isEmpty()) {
                WidgetBridge bridge = KonyMain.getWidgetBridge();
                bridge.addChildren(parent, toReattach);
            }
        }
    }

    /**
     * Decrement the widget's reference count and remove it from widgetBridge
     * if it 0. Used when releasing the widget from a widget's children
     *
     * @param widget
     */
    public static void releaseWidget(LuaWidget parent, LuaWidget widget) {
        widget.decreaseReferenceCount();

        if (widget.getReferenceCount() == 0) {
            WidgetBridge bridge = KonyMain.getWidgetBridge();
            bridge.removeWidget(parent, widget);
        }
    }

    /**
     * Increases the widget's reference count and attaches it into widgetBridge
     * if it is the first time. Used when adding the widget to a widget's children.
     *
     * @param widget
     */
    public static void retainWidget(LuaWidget parent, LuaWidget widget) {
        // The attach happens while the count is still 0, before the increase.
        if (widget.getReferenceCount() == 0) {
            WidgetBridge bridge = KonyMain.getWidgetBridge();
            bridge.attachWidget(parent, widget);
        }
        widget.increaseReferenceCount();
    }

    /**
     * Increases the widgets' reference counts and attaches them into widgetBridge
     * if it is the first time. Used when adding widgets to a widget's children.
     *
     * @param parent
     * @param items
     */
    public static void retainWidgets(LuaWidget parent, ArrayList<LuaWidget> items) {

        int length = items.size();

        //Performance optimizations
        if (length == 1) {
            //No need to iterate
            retainWidget(parent, items.get(0));
        } else if (length > 1) {

            LuaWidget[] widgets = items.toArray(new LuaWidget[length]);
            ArrayList<LuaWidget> toReattach = null;

            for (int i = 0; i < length; i++) {
                LuaWidget widget = widgets[i];

                // The count is read before it is increased, so a widget is collected for attaching
                // only on its first retain.
                if (widget.getReferenceCount() == 0) {
                    if (toReattach == null) {
                        toReattach = new ArrayList<LuaWidget>();
                    }
                    toReattach.add(widget);
                }
                // A widget that appears twice in the list is counted twice, but it is attached
                // only once, because the second pass sees a count of 1.
                widget.increaseReferenceCount();
            }

            if (toReattach != null && !toReattach.isEmpty()) {
                WidgetBridge bridge = KonyMain.getWidgetBridge();
                bridge.setChildren(parent, toReattach);
            }
        }
    }

    /**
     * Recursive call to find whether the widget or one of its children
     * needs a clone.  Exit all searches when found.
     *
     * @param w LuaWidget which need to check for clone
     * @return true if a clone is required
     */
    public static boolean isCloneRequired(LuaWidget w) {
        Object clonedTable = w.getTable(LuaWidget.KEY_FIRST);
        Object successor = w.getTable(LuaWidget.KEY_SECOND);

        if(clonedTable != LuaNil.nil || successor != LuaNil.nil) {
            // cloneDetected is static and is never reset here. Once it is true, this and any later
            // call return true until cloneWidgetIfNeeded resets it.
            cloneDetected = true;
        }

        if(w instanceof PageItem) {
            final PageItem gestureContainerWidget = (PageItem) w;
            final ArrayList<LuaWidget> clonedSubItems = gestureContainerWidget.children;
            final int size = clonedSubItems.size();
            for(int i = 0; i < size; i++) {
                LuaWidget sw = clonedSubItems.get(i);
                // The flag is checked before each child, so the search stops at the first widget
                // that has either key set.
                if(cloneDetected) {
                    break;
                } else {
                    isCloneRequired(sw);
                }
            }
        }

        return cloneDetected;
    }

    /**
     * Clones the first item only if a clone is required
     * @param first
     * @param second
     */
    public static void cloneWidgetIfNeeded(LuaWidget first, LuaWidget second) {
        cloneDetected = false;
        isCloneRequired(first);
        if (!cloneDetected) {
            return;
        }

        // cloneId is set before cloning, as in cloneWidgetLater.
        first.setTable("cloneId", System.currentTimeMillis());
        cloneWidget(first, second, false);
    }

    /**
     * Converts px to dp value based on Resolution
     *
     * @param px int px value
     * @return returns corresponding dp values
     */
    public static int pxToDp(int px) {

        if (KonyMain.getActivityContext() == null) {
            return px;
        }
        float density = KonyMain.getActivityContext().getResources().getDisplayMetrics().density;

        // For example, 101 px at density 2.0 is 50.5, which rounds to 51. With no activity
        // context, px is returned unchanged.
        return (int) Math.round((float) px / density);
    }

    /**
     * Close the {@link Closeable} quietly without any exceptions.
     *
     * @param stream closeable to close
     */
    public static void closeQuietly(Closeable stream) {
        if (stream == null) {
            return;
        }

        try {
            stream.close();
        } catch (Exception e) {
            //Ignore possible exception
        }

        // This clears only the local parameter. The caller's reference is not changed.
        stream = null;
    }

    /**
     * All add-widgets callbacks run over the whole tree before any init callback runs, so init
     * code sees every child already added.
     */
    public static void initFlexContainer(ItemLayout container) {
        container.invokeAddWidgetsCallback();
        CommonUtil.refreshItems(container.getChildContainers());
        container.invokeInitCallback();
        CommonUtil.finishItems(container.getChildContainers());
    }

    public static void refreshItems(Vector<ItemLayout> itemContainers) {
        for (ItemLayout container : itemContainers) {
            container.invokeAddWidgetsCallback();
            refreshItems(container.getChildContainers());
        }
    }

    public static void finishItems(Vector<ItemLayout> itemContainers) {
        for (ItemLayout container : itemContainers) {
            container.invokeInitCallback();
            finishItems(container.getChildContainers());
        }
    }

    /**
     * To convert bytes to String
     * @param bytes
     * @return String
     */
    public static String bytesToString(byte[] bytes) {
        if(bytes == null){
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < bytes.length; i++) {
            sb.append((char)bytes[i]);
        }

        return sb.toString();
    }

    /**
     * To convert string to bytes
     *
     * @param s
     * @return bytes
     */
    public static byte[] stringToBytes(String s) {
        if(s == null){
            return null;
        }

        int len = s.length();
        byte[] b = new byte[len];
        for (int i = 0; i< len; i++){
            b[i] = (byte)s.charAt(i);
        }

        return b;
    }

    /**
     * Delete path recursively for given path.
     *
     * @param path Path to delete
     * @return Returns true if path successfully deleted else false.
     */
    public static boolean deletePath(String path) {
        return deleteFileRecursively(new File(path));
    }

    /**
     * Delete file or folder recursively
     * @param file
     */
    public static boolean deleteFileRecursively(File file) {
        if (file != null && file.exists()) {
            File[] files = file.listFiles();
            // listFiles returns null for a plain file, so it is deleted directly.
            if (files == null) {
                file.delete();
                return true;
            }

            for(int i = 0; i < files.length; i++){
                if(files[i].isDirectory()){
                    // Failures inside the tree are not reported here. They show up only as a false
                    // result from the final delete of a directory that is not empty.
                    deleteFileRecursively(files[i]);
                }else{
                    files[i].delete();
                }
            }

            return file.delete();
        }

        // Also returned for null or for a path that does not exist.
        return false;
    }
}
