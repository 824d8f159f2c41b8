/*
 * Builds the table of named option codes that a library host reads under the "constants"
 * namespace. The codes cover widget modes, alignments, keyboard styles and view types.
 * getConstants fills a fresh Hashtable on each call with String keys mapped to Double numbers or
 * short strings. The library exposes no methods, so that table is all it provides.
 */
package app.tables;

import com.solvavo.libintf.LibraryWithConstants;

import java.util.Hashtable;

public class ConstantsLibrary implements LibraryWithConstants {

    /**
     * Shared zero-length array returned by getMethods; being empty, one instance serves every
     * caller.
     */
    public static final String[] EMPTY_METHODS = new String[] {  };


    public ConstantsLibrary() {
    }

    
    /**
     * Returns a raw Hashtable, so callers get untyped values and must cast. Numbers come back as
     * java.lang.Double, because each literal such as 1.0 is autoboxed as a double, and text comes
     * back as String.
     */
    public Hashtable getConstants() {
        // A new table per call means a caller that edits its copy leaves later calls unaffected.
        Hashtable h = new Hashtable();
                    // A key put more than once keeps the value of its last put.
                    // APPLICATION_MODE_NATIVE, APPLICATION_MODE_WRAPPER and some textbox and
                    // alignment keys below are repeated with the same value, so the final table is
                    // unchanged.
                    h.put("APPLICATION_MODE_NATIVE", 1.0);
                    h.put("APPLICATION_MODE_HYBRID", 2.0);
                    h.put("APPLICATION_MODE_WRAPPER", 3.0);
                    // Input modes are one-letter strings, not numbers, so a receiver has to
                    // compare them as text.
                    h.put("TEXTBOX_INPUT_MODE_NUMERIC", "N");
                    h.put("TEXTBOX_INPUT_MODE_ANY", "A");
                    h.put("TEXTBOX_VIEW_TYPE_DEFAULT", "textbox");
                    h.put("TEXTBOX_VIEW_TYPE_SEARCH_VIEW", "searchbox");
                    // Height policy codes 1.0 and 2.0; the two TEXTBOX height codes below continue
                    // the numbering at 3.0 and 4.0.
                    h.put("CONTAINER_HEIGHT_BY_FORM_REFERENCE", 1.0);
                    h.put("CONTAINER_HEIGHT_BY_PARENT_WIDTH", 2.0);
                    h.put("TEXTBOX_FONT_METRICS_DRIVEN_HEIGHT", 3.0);
                    h.put("TEXTBOX_CUSTOM_HEIGHT", 4.0);
                    // Keyboard style codes are not unique. DEFAULT and CHAT both map to 0.0, and
                    // PHONE_PAD and SIGNED_NUMBER both map to 5.0, so reading a value back cannot
                    // tell those pairs apart.
                    h.put("TEXTBOX_KEY_BOARD_STYLE_DEFAULT", 0.0);
                    h.put("TEXTBOX_KEY_BOARD_STYLE_EMAIL", 9.0);
                    h.put("TEXTBOX_KEY_BOARD_STYLE_URL", 10.0);
                    h.put("TEXTBOX_KEY_BOARD_STYLE_CHAT", 0.0);
                    h.put("TEXTBOX_KEY_BOARD_STYLE_DECIMAL", 6.0);
                    h.put("TEXTBOX_KEY_BOARD_STYLE_NUMBER_PAD", 8.0);
                    h.put("TEXTBOX_KEY_BOARD_STYLE_PHONE_PAD", 5.0);
                    h.put("TEXTBOX_KEY_BOARD_STYLE_SIGNED_NUMBER", 5.0);
                    h.put("TEXTBOX_KEY_BOARD_STYLE_SIGNED_DECIMAL_NUMBER", 7.0);
                    // Capitalization codes run from 0.0 for none up to 3.0 for all, one step per
                    // level.
                    h.put("TEXTBOX_AUTO_CAPITALIZE_NONE", 0.0);
                    h.put("TEXTBOX_AUTO_CAPITALIZE_WORDS", 1.0);
                    h.put("TEXTBOX_AUTO_CAPITALIZE_SENTENCES", 2.0);
                    h.put("TEXTBOX_AUTO_CAPITALIZE_ALL", 3.0);
                    h.put("TEXTBOX_NUMERIC_PASSWORD", 11.0);
                    // Action button codes count up from 0.0 for DONE to 5.0 for PREVIOUS in the
                    // order listed.
                    h.put("TEXTBOX_KEYBOARD_ACTION_BUTTON_DONE", 0.0);
                    h.put("TEXTBOX_KEYBOARD_ACTION_BUTTON_GO", 1.0);
                    h.put("TEXTBOX_KEYBOARD_ACTION_BUTTON_NEXT", 2.0);
                    h.put("TEXTBOX_KEYBOARD_ACTION_BUTTON_SEARCH", 3.0);
                    h.put("TEXTBOX_KEYBOARD_ACTION_BUTTON_SEND", 4.0);
                    h.put("TEXTBOX_KEYBOARD_ACTION_BUTTON_PREVIOUS", 5.0);
                    // The TEXTAREA keys repeat the TEXTBOX values entry for entry, so the same
                    // code means the same setting on either widget.
                    h.put("TEXTAREA_INPUT_MODE_NUMERIC", "N");
                    h.put("TEXTAREA_INPUT_MODE_ANY", "A");
                    // These two repeat the earlier TEXTBOX view-type entries with identical
                    // strings; the second put replaces the first and leaves the table unchanged.
                    h.put("TEXTBOX_VIEW_TYPE_DEFAULT", "textbox");
                    h.put("TEXTBOX_VIEW_TYPE_SEARCH_VIEW", "searchbox");
                    h.put("TEXTAREA_KEY_BOARD_STYLE_DEFAULT", 0.0);
                    h.put("TEXTAREA_KEY_BOARD_STYLE_EMAIL", 9.0);
                    h.put("TEXTAREA_KEY_BOARD_STYLE_URL", 10.0);
                    h.put("TEXTAREA_KEY_BOARD_STYLE_CHAT", 0.0);
                    h.put("TEXTAREA_KEY_BOARD_STYLE_DECIMAL", 6.0);
                    h.put("TEXTAREA_KEY_BOARD_STYLE_NUMBER_PAD", 8.0);
                    h.put("TEXTAREA_KEY_BOARD_STYLE_PHONE_PAD", 5.0);
                    h.put("TEXTAREA_KEY_BOARD_STYLE_SIGNED_NUMBER", 5.0);
                    h.put("TEXTAREA_KEY_BOARD_STYLE_SIGNED_DECIMAL_NUMBER", 7.0);
                    h.put("TEXTAREA_AUTO_CAPITALIZE_NONE", 0.0);
                    h.put("TEXTAREA_AUTO_CAPITALIZE_WORDS", 1.0);
                    h.put("TEXTAREA_AUTO_CAPITALIZE_SENTENCES", 2.0);
                    h.put("TEXTAREA_AUTO_CAPITALIZE_ALL", 3.0);
                    h.put("IMAGE_SCALE_MODE_CROP", 1.0);
                    h.put("IMAGE_SCALE_MODE_MAINTAIN_ASPECT_RATIO", 2.0);
                    h.put("IMAGE_SCALE_MODE_FIT_TO_DIMENSIONS", 3.0);
                    // The nine alignments number a three-by-three grid row by row: top row 1.0 to
                    // 3.0, middle 4.0 to 6.0, bottom 7.0 to 9.0. So CENTER is 5.0 and BOTTOM_RIGHT
                    // is 9.0.
                    h.put("WIDGET_ALIGN_TOP_LEFT", 1.0);
                    h.put("WIDGET_ALIGN_TOP_CENTER", 2.0);
                    h.put("WIDGET_ALIGN_TOP_RIGHT", 3.0);
                    h.put("WIDGET_ALIGN_MIDDLE_LEFT", 4.0);
                    h.put("WIDGET_ALIGN_CENTER", 5.0);
                    h.put("WIDGET_ALIGN_MIDDLE_RIGHT", 6.0);
                    h.put("WIDGET_ALIGN_BOTTOM_LEFT", 7.0);
                    h.put("WIDGET_ALIGN_BOTTOM_CENTER", 8.0);
                    h.put("WIDGET_ALIGN_BOTTOM_RIGHT", 9.0);
                    // Orientation values are the plain words "vertical" and "horizontal", shared
                    // by check boxes, radio groups and box layouts.
                    h.put("CHECKBOX_ITEM_ORIENTATION_VERTICAL", "vertical");
                    h.put("CHECKBOX_ITEM_ORIENTATION_HORIZONTAL", "horizontal");
                    h.put("RADIOGROUP_ITEM_ORIENTATION_VERTICAL", "vertical");
                    h.put("RADIOGROUP_ITEM_ORIENTATION_HORIZONTAL", "horizontal");
                    h.put("LISTBOX_VIEW_TYPE_LISTVIEW", 0.0);
                    h.put("LISTBOX_VIEW_TYPE_SPINNER", 1.0);
                    h.put("BOX_LAYOUT_HORIZONTAL", "horizontal");
                    h.put("BOX_LAYOUT_VERTICAL", "vertical");
                    // Box alignment codes run from left 1.0 through right 3.0.
                    h.put("BOX_LAYOUT_ALIGN_FROM_LEFT", 1.0);
                    h.put("BOX_LAYOUT_ALIGN_FROM_CENTER", 2.0);
                    h.put("BOX_LAYOUT_ALIGN_FROM_RIGHT", 3.0);
                    // Position codes 1.0 to 4.0: header and footer, then the screen-level segment
                    // header and footer.
                    h.put("BOX_POSITION_AS_HEADER", 1.0);
                    h.put("BOX_POSITION_AS_FOOTER", 2.0);
                    h.put("BOX_POSITION_AS_SCREENLEVEL_SEG_HEADER", 3.0);
                    h.put("BOX_POSITION_AS_SCREENLEVEL_SEG_FOOTER", 4.0);
                    // Form type, display orientation, adjust mode and menu position codes are all
                    // zero-based.
                    h.put("FORM_TYPE_NATIVE", 0.0);
                    h.put("FORM_TYPE_STATIC", 1.0);
                    h.put("FORM_TYPE_DYNAMIC", 2.0);
                    h.put("FORM_DISPLAY_ORIENTATION_PORTRAIT", 0.0);
                    h.put("FORM_DISPLAY_ORIENTATION_LANDSCAPE", 1.0);
                    h.put("FORM_DISPLAY_ORIENTATION_BOTH", 2.0);
                    // FORWARD_NAVIGATION shares the counter with the two adjust modes and takes
                    // 2.0; the popup group below uses the same three values.
                    h.put("FORM_ADJUST_RESIZE", 0.0);
                    h.put("FORM_ADJUST_PAN", 1.0);
                    h.put("FORM_FORWARD_NAVIGATION", 2.0);
                    h.put("FORM_MENU_POSITION_AFTER_APPMENU", 0.0);
                    h.put("FORM_MENU_POSITION_BEFORE_APPMENU", 1.0);
                    h.put("POPUP_TYPE_NATIVE", 0.0);
                    h.put("POPUP_TYPE_SPA", 1.0);
                    h.put("POPUP_TYPE_TC", 2.0);
                    h.put("POPUP_ADJUST_RESIZE", 0.0);
                    h.put("POPUP_ADJUST_PAN", 1.0);
                    h.put("POPUP_FORWARD_NAVIGATION", 2.0);
                    // Alert types are zero-based, while the alert content alignment and icon
                    // position codes start at 1.0.
                    h.put("ALERT_TYPE_INFO", 0.0);
                    h.put("ALERT_TYPE_ERROR", 1.0);
                    h.put("ALERT_TYPE_CONFIRMATION", 2.0);
                    h.put("ALERT_CONTENT_ALIGN_LEFT", 1.0);
                    h.put("ALERT_CONTENT_ALIGN_CENTER", 2.0);
                    h.put("ALERT_CONTENT_ALIGN_RIGHT", 3.0);
                    h.put("ALERT_ICON_POSITION_LEFT", 1.0);
                    h.put("ALERT_ICON_POSITION_RIGHT", 2.0);
                    // This block repeats the widget alignment entries above with the same values,
                    // so the table keeps the 1.0 to 9.0 grid unchanged.
                    h.put("WIDGET_ALIGN_TOP_LEFT", 1.0);
                    h.put("WIDGET_ALIGN_TOP_CENTER", 2.0);
                    h.put("WIDGET_ALIGN_TOP_RIGHT", 3.0);
                    h.put("WIDGET_ALIGN_MIDDLE_LEFT", 4.0);
                    h.put("WIDGET_ALIGN_CENTER", 5.0);
                    h.put("WIDGET_ALIGN_MIDDLE_RIGHT", 6.0);
                    h.put("WIDGET_ALIGN_BOTTOM_LEFT", 7.0);
                    h.put("WIDGET_ALIGN_BOTTOM_CENTER", 8.0);
                    h.put("WIDGET_ALIGN_BOTTOM_RIGHT", 9.0);
                    // Content alignment uses the same row-by-row grid numbering as widget
                    // alignment, so CONTENT_ALIGN_CENTER equals WIDGET_ALIGN_CENTER at 5.0.
                    h.put("CONTENT_ALIGN_TOP_LEFT", 1.0);
                    h.put("CONTENT_ALIGN_TOP_CENTER", 2.0);
                    h.put("CONTENT_ALIGN_TOP_RIGHT", 3.0);
                    h.put("CONTENT_ALIGN_MIDDLE_LEFT", 4.0);
                    h.put("CONTENT_ALIGN_CENTER", 5.0);
                    h.put("CONTENT_ALIGN_MIDDLE_RIGHT", 6.0);
                    h.put("CONTENT_ALIGN_BOTTOM_LEFT", 7.0);
                    h.put("CONTENT_ALIGN_BOTTOM_CENTER", 8.0);
                    h.put("CONTENT_ALIGN_BOTTOM_RIGHT", 9.0);
                    h.put("APPLICATION_MODE_NATIVE", 1.0);
                    h.put("APPLICATION_MODE_HYBDRID", 2.0);
                    h.put("APPLICATION_MODE_WRAPPER", 3.0);
                    // Device orientations use 1.0 and 2.0, while the form display orientations
                    // above use 0.0 and 1.0 for the same two words, so the two groups cannot be
                    // swapped.
                    h.put("DEVICE_ORIENTATION_PORTRAIT", 1.0);
                    h.put("DEVICE_ORIENTATION_LANDSCAPE", 2.0);
                    h.put("WEBWIDGET_REQUEST_METHOD_GET", "get");
                    h.put("WEBWIDGET_REQUEST_METHOD_POST", "post");
                    // Map view modes are not consecutive: 1.0, 2.0, 4.0 and 6.0.
                    h.put("MAP_PROVIDER_GOOGLE", 1.0);
                    h.put("MAP_VIEW_MODE_NORMAL", 1.0);
                    h.put("MAP_VIEW_MODE_SATELLITE", 2.0);
                    h.put("MAP_VIEW_MODE_STREET", 4.0);
                    h.put("MAP_VIEW_MODE_TRAFFIC", 6.0);
                    h.put("CALENDAR_VIEW_TYPE_DEFAULT", 1.0);
                    h.put("CALENDAR_VIEW_TYPE_GRID_ONSCREEN", 2.0);
                    h.put("CALENDAR_VIEW_TYPE_GRID_POPUP", 3.0);
                    // Segment view types count from 0.0 up to 8.0 in the order listed.
                    h.put("SEGUI_VIEW_TYPE_TABLEVIEW", 0.0);
                    h.put("SEGUI_VIEW_TYPE_PAGEVIEW", 1.0);
                    h.put("SEGUI_VIEW_TYPE_COVERFLOW", 2.0);
                    h.put("SEGUI_VIEW_TYPE_STACK", 3.0);
                    h.put("SEGUI_VIEW_TYPE_LINEAR", 4.0);
                    h.put("SEGUI_VIEW_TYPE_ROTATORY", 5.0);
                    h.put("SEGUI_VIEW_TYPE_INVERTED_ROTARY", 6.0);
                    h.put("SEGUI_VIEW_TYPE_CYLINDER", 7.0);
                    h.put("SEGUI_VIEW_TYPE_INVERTED_ CYLINDER", 8.0);
                    // Selection behavior codes are zero-based. The segment height codes after them
                    // reuse 1.0 and 2.0, like the container and scroll box height codes.
                    h.put("SEGUI_DEFAULT_BEHAVIOR", 0.0);
                    h.put("SEGUI_SINGLE_SELECT_BEHAVIOR", 1.0);
                    h.put("SEGUI_MULTI_SELECT_BEHAVIOR", 2.0);
                    h.put("SEGUI_HEIGHT_BY_FORM_REFERENCE", 1.0);
                    h.put("SEGUI_HEIGHT_BY_PARENT_WIDTH", 2.0);
                    // Image strip view types skip 3.0: strip 1.0, slot 2.0, cover flow 4.0.
                    h.put("HORIZONTAL_IMAGESTRIP_VIEW_TYPE_STRIPVIEW", 1.0);
                    h.put("HORIZONTAL_IMAGESTRIP_VIEW_TYPE_SLOTVIEW", 2.0);
                    h.put("HORIZONTAL_IMAGESTRIP_VIEW_TYPE_COVERFLOW", 4.0);
                    h.put("CAMERA_IMAGE_ACCESS_MODE_PUBLIC", 1.0);
                    h.put("CAMERA_IMAGE_ACCESS_MODE_PRIVATE", 2.0);
                    h.put("CAMERA_IMAGE_ACCESS_MODE_INMEMORY", 3.0);
                    h.put("CAMERA_IMAGE_FORMAT_PNG", 1.0);
                    h.put("CAMERA_IMAGE_FORMAT_JPEG", 2.0);
                    h.put("SCROLLBOX_HEIGHT_BY_FORM_REFERENCE", 1.0);
                    h.put("SCROLLBOX_HEIGHT_BY_PARENT_WIDTH", 2.0);
                    // Scroll directions: horizontal 1.0, vertical 2.0, both 3.0 and none 4.0.
                    h.put("SCROLLBOX_SCROLL_HORIZONTAL", 1.0);
                    h.put("SCROLLBOX_SCROLL_VERTICAL", 2.0);
                    h.put("SCROLLBOX_SCROLL_BOTH", 3.0);
                    h.put("SCROLLBOX_SCROLL_NONE", 4.0);
                    // Tab pane view types and the collapsible image position and tab name
                    // alignment codes each start at 1.0.
                    h.put("TABPANE_VIEW_TYPE_COLLAPSIBLEVIEW", 1.0);
                    h.put("TABPANE_VIEW_TYPE_TABVIEW", 2.0);
                    h.put("TABPANE_VIEW_TYPE_PAGEVIEW", 3.0);
                    h.put("TABPANE_VIEW_TYPE_PANORAMAVIEW", 4.0);
                    h.put("TABPANE_COLLAPSIBLE_IMAGE_POSITION_LEFT", 1.0);
                    h.put("TABPANE_COLLAPSIBLE_IMAGE_POSITION_RIGHT", 2.0);
                    h.put("TABPANE_COLLAPSIBLE_TABNAME_ALIGNMENT_LEFT", 1.0);
                    h.put("TABPANE_COLLAPSIBLE_TABNAME_ALIGNMENT_RIGHT", 2.0);
                    h.put("TABPANE_COLLAPSIBLE_TABNAME_ALIGNMENT_CENTER", 3.0);
                    h.put("DATAGRID_COLUMN_TYPE_TEXT", "text");
                    h.put("DATAGRID_COLUMN_TYPE_IMAGE", "image");
                    h.put("BROWSER_REQUEST_METHOD_GET", "get");
                    h.put("BROWSER_REQUEST_METHOD_POST", "post");
                    h.put("LOADING_SCREEN_POSITION_FULL_SCREEN", "fullscreen");
                    h.put("LOADING_SCREEN_POSITION_ONLY_CENTER", "center");
                    // These five values are read from MenuItem2's static fields each time the
                    // table is built, so they follow whatever those fields hold. Hashtable rejects
                    // null values, so a null field would make put throw NullPointerException and
                    // getConstants would return nothing.
                    h.put("MENUITEM_SHOW_AS_ACTION_NEVER", MenuItem2.TYPE_ACTION);
                    h.put("MENUITEM_SHOW_AS_ACTION_ALWAYS", MenuItem2.TYPE_CHECKABLE);
                    h.put("MENUITEM_SHOW_AS_ACTION_IF_ROOM", MenuItem2.TYPE_TOGGLE);
                    h.put("MENUITEM_SHOW_AS_ACTION_ALWAYS_WITH_TEXT", MenuItem2.TYPE_COLLAPSED);
                    h.put("MENUITEM_SHOW_AS_ACTION_IF_ROOM_WITH_TEXT", MenuItem2.TYPE_HIDDEN);
        return h;
    }

    /**
     * No method ids are exposed, so every call returns null whatever the id and parameters.
     */
    public Object[] execute(int methodId, Object[] params){
    return null;
    }

    /**
     * Always the shared empty array: this library publishes constants only.
     */
    public String[] getMethods() {
        return EMPTY_METHODS;
    }

    public String getNameSpace() {
        return "constants";
    }
}
