/*
 * Maps script calls to widget work in two ways. An instance dispatches the methods in METHOD_NAMES
 * on existing widgets, choosing the call by the container's class, and WidgetLibrary instances
 * construct widgets by kind and by method index. requireWidget, requireInt and optional check the
 * arguments, and any bad call raises the same invalid-parameters LuaError. Work that touches views
 * is mostly posted to the UI thread. The alert state in currentAlert is static and shared by every
 * instance.
 */
package app.tables;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import tables.ManagedEntry;

/**
 * The script's UI library and the factory of the widget libraries.
 *
 * An instance is the library of the methods that act on widgets already made: forms (show,
 * destroy), boxes and flex containers (add, addat, remove, removeat, widgets, replaceat and the
 * flex container's own), text boxes (setSelection, getSelection) and the alert (Alert,
 * dismissAlert). Its JavaScript wrappers reach the methods by name (JSUILibrary, FlexContainerLib,
 * TextBox2Lib, LibraryBridge3) or, for Alert, by index 8 (GlobalLibrary), so the order of the
 * names must keep Alert at 8.
 *
 * The static createLibraryN methods make the libraries whose methods construct widgets from the
 * script's tables.
 */
public class LibraryFactory implements Library {

    /**
     * execute switches on the position in this array, so inserting or reordering names changes
     * which case a call reaches.
     */
    public static final String[] METHOD_NAMES = {
            "show",
            "destroy",
            "add",
            "addat",
            "remove",
            "removeat",
            "widgets",
            "replaceat",
            "Alert",
            "dismissAlert",
            "addAll",
            "removeAll",
            "setDefaultUnit",
            "forceLayout",
            "scrollToBeginning",
            "scrollToEnd",
            "scrollToWidget",
            "setContentOffset",
            "executeOnParent",
            "setSelection",
            "getSelection"
    };

    /** The key of the alert's text in its configuration table. */
    public static final String KEY_MESSAGE = "message";

    /** The alert shown last; dismissAlert without an alert of its own dismisses this one. */
    private static AlertDialogHelper currentAlert = null;

    /** The activity the alerts are shown over; null means the current one at the time. */
    private final Context context;

    public LibraryFactory() {
        // A null context makes alerts use whatever activity is current when they are shown.
        this(null);
    }

    public LibraryFactory(Context context) {
        this.context = context;
    }

    /** The library of the form methods show and destroy. */
    public static Library getLibrary() {
        // Every getter here returns the same full library; each wrapper uses only the names it
        // needs.
        return new LibraryFactory();
    }

    /** The library of the box and flex container methods. */
    public static Library getBoxLibrary() {
        return new LibraryFactory();
    }

    /** The library of the text box methods setSelection and getSelection. */
    public static Library getTextBox2Library() {
        return new LibraryFactory();
    }

    /** The library that the calendar's native API looks its methods up in. */
    public static Library makeCalendarLibrary() {
        return new LibraryFactory();
    }

    /** The box library: Box makes a tables.ManagedEntry (an HBox or a VBox by its orientation). */
    public static Library createLibrary1() {
        // Each createLibraryN pairs a kind with its constructor names. WidgetLibrary.execute picks
        // the constructor by kind and by the name's index in this array.
        return new WidgetLibrary(WidgetLibrary.BOX, new String[] {"Box"});
    }

    /**
     * The flex container library: FlexContainer and FlexScrollContainer make an ItemLayout, the
     * second with its isScrollContainer entry set.
     */
    public static Library createLibrary2() {
        return new WidgetLibrary(WidgetLibrary.FLEX, new String[] {"FlexContainer", "FlexScrollContainer"});
    }

    /** The label library: Label makes a LabelWidget (a StyledLabel). */
    public static Library createLibrary3() {
        return new WidgetLibrary(WidgetLibrary.LABEL, new String[] {"Label"});
    }

    /** The button library: Button makes a ButtonWidget (a KonyButton). */
    public static Library createLibrary4() {
        return new WidgetLibrary(WidgetLibrary.BUTTON, new String[] {"Button"});
    }

    /**
     * The text widget library: TextBox and TextArea make a TextBoxWidget (a TextBox, single-line or
     * multi-line), RichText a RichTextWidget (a RichTextView); with them Toast makes a ToastWidget
     * (shown by kony.ui.Toast.show) and NativeContainer a NativeContainerWidget.
     */
    public static Library createLibrary5() {
        return new WidgetLibrary(WidgetLibrary.TEXT, new String[] {"TextBox", "TextArea", "RichText", "Toast", "NativeContainer"});
    }

    /**
     * The choice widget library: CheckGroup makes a CheckGroupWidget (a CheckGroup), RadioGroup a
     * RadioGroupWidget (a KonyRadioGroup), ListBox a ListBoxWidget (a ListBox), ComboBox a
     * ComboBoxWidget (a ComboBox).
     */
    public static Library createLibrary6() {
        return new WidgetLibrary(WidgetLibrary.CHOICE, new String[] {"CheckGroup", "RadioGroup", "ListBox", "ComboBox"});
    }

    /**
     * The value widget library: Switch makes a SwitchWidgetModel (a KonySwitch), Slider a
     * SliderWidget (a LabeledSlider), WheelContainer a WheelContainerWidget (the picker).
     */
    public static Library createLibrary7() {
        return new WidgetLibrary(WidgetLibrary.VALUE, new String[] {"Switch", "Slider", "WheelContainer"});
    }

    /**
     * The calendar library: Calendar makes a CalendarWidget, whose view WidgetFactory makes by the
     * calendar's viewType.
     */
    public static Library createLibrary8() {
        return new WidgetLibrary(WidgetLibrary.CALENDAR, new String[] {"Calendar"});
    }

    /**
     * The image library: Image makes an ImageWidget (an ImageWidgetA), ImageGallery and HImageStrip
     * an ImageListWidget (a grid, slot or cover flow gallery; a CellFactory cell).
     */
    public static Library createLibrary9() {
        return new WidgetLibrary(WidgetLibrary.IMAGE, new String[] {"Image", "ImageGallery", "HImageStrip"});
    }

    /**
     * The segment library: SegmentUI2 makes a segment through WidgetFactory2 (by its viewType: a
     * DefaultWidget, a SegmentTableView, a PagerWidget or a ViewTypeTwoWidget) and DataGrid a
     * DataGridWidget; the other methods change a segment's rows (see segmentMethod).
     */
    public static Library createLibrary10() {
        // Indices 0 and 1 construct widgets, and from index 2 on execute hands the call to
        // segmentMethod, so the two constructors must stay first.
        return new WidgetLibrary(WidgetLibrary.SEGMENT, new String[] {"SegmentUI2", "DataGrid", "setData", "addAll",
                "addDataAt", "setDataAt", "removeAt", "removeAll", "addSectionAt", "setSectionAt", "removeSectionAt",
                "removeRowsInRange", "setAnimations", "animateRows"});
    }

    /**
     * The tab pane library: TabPane makes an EventType2 (the tab widget), whose view is picked by its
     * viewType; its tabs are the boxes added to it.
     */
    public static Library createLibrary11() {
        return new WidgetLibrary(WidgetLibrary.TAB, new String[] {"TabPane"});
    }

    /**
     * The browser library: WebWidget and CordovaWebWidget make a WebNavigationKeys, the browser
     * widget, over a KonyWeb (the second over a KonyCordovaWeb).
     */
    public static Library createLibrary12() {
        return new WidgetLibrary(WidgetLibrary.BROWSER, new String[] {"WebWidget", "CordovaWebWidget"});
    }

    /** The map library: Map makes a MapWidget (a MapView), whose methods are kony.ui.Map's (MapLibrary). */
    public static Library createLibrary13() {
        return new WidgetLibrary(WidgetLibrary.MAP, new String[] {"Map"});
    }

    /**
     * The camera library: Camera makes a CameraWidget over a CameraPreview, VideoCamera one over a
     * VideoCameraView.
     */
    public static Library createLibrary14() {
        return new WidgetLibrary(WidgetLibrary.CAMERA, new String[] {"Camera", "VideoCamera"});
    }

    /** The chart library: Chart2D3D makes a Chart2D3DWidget (a ChartWidget over the chart engine). */
    public static Library createLibrary15() {
        return new WidgetLibrary(WidgetLibrary.CHART, new String[] {"Chart2D3D"});
    }

    public String getNameSpace() {
        return "";
    }

    public String[] getMethods() {
        return METHOD_NAMES;
    }

    public Object[] execute(int index, Object[] args) {
        // An out-of-range index returns null rather than failing.
        if (index < 0 || index >= METHOD_NAMES.length) {
            return null;
        }
        String name = METHOD_NAMES[index];
        switch (index) {
            case 0: // show (the form moves itself to the UI thread)
                ((UiStateNotifier) requireWidget(name, args, 1)).show();
                return null;
            case 1: { // destroy
                // The form's cleanup runs later on the UI thread, and destroy returns at once.
                final LuaWidget form = requireWidget(name, args, 1);
                KonyMain.postToUi(new Runnable() {
                    public void run() {
                        form.cleanup();
                    }
                });
                return null;
            }
            case 2: { // add: args[0] is the container, the widgets follow it
                LuaWidget container = requireWidget(name, args, 1);
                // The container's class picks the call: boxes, forms and tab panes each have their
                // own, and anything else is taken for a flex container. Each receives the whole
                // args array, container first.
                if (container instanceof ManagedEntry) {
                    ((ManagedEntry) container).addChildArray(args);
                } else if (container instanceof UiStateNotifier) {
                    ((UiStateNotifier) container).addWidgets(args);
                } else if (container instanceof EventType2) {
                    ((EventType2) container).addTabs(args);
                } else {
                    ((ItemLayout) container).attachWidgets(args);
                }
                return null;
            }
            case 3: { // addat: container, widget, index, animation
                // addat needs at least three arguments. The animation in args[3] may be left out,
                // and optional then supplies LuaNil.nil.
                LuaWidget container = requireWidget(name, args, 3);
                // requireInt truncates, so 2.9 gives 2. The index is passed on as the script gave
                // it.
                int at = requireInt(name, args[2]);
                if (container instanceof ManagedEntry) {
                    ((ManagedEntry) container).insertChild(args[1], at, optional(args, 3));
                } else {
                    ((ItemLayout) container).insertWidget(args[1], at);
                }
                return null;
            }
            case 4: { // remove: container, widget, animation
                // remove treats every container as a PageItem and passes it the widget and the
                // optional animation.
                PageItem container = (PageItem) requireWidget(name, args, 2);
                container.registerTarget(args[1], optional(args, 2));
                return null;
            }
            case 5: { // removeat: container, index, animation
                LuaWidget container = requireWidget(name, args, 2);
                int at = requireInt(name, args[1]);
                if (container instanceof ManagedEntry) {
                    // removeat returns whatever the container's removal returns.
                    return ((ManagedEntry) container).removeChildAt(at, optional(args, 2));
                }
                return ((ItemLayout) container).removeWidgetAt(at);
            }
            case 6: { // widgets
                LuaWidget container = requireWidget(name, args, 1);
                if (container instanceof ManagedEntry) {
                    return ((ManagedEntry) container).getChildrenArray();
                }
                return ((ItemLayout) container).getWidgets();
            }
            case 7: { // replaceat: container, widget, index, animation
                LuaWidget container = requireWidget(name, args, 3);
                int at = requireInt(name, args[2]);
                if (container instanceof ManagedEntry) {
                    return ((ManagedEntry) container).insertChildWithAnimation(args[1], at, optional(args, 3));
                }
                return ((ItemLayout) container).removeWidgetAtIndex(args[1], at);
            }
            case 8: // Alert
                return showAlert(args);
            case 9: // dismissAlert
                dismissAlert(args);
                return null;
            case 10: { // addAll: container, table of widgets
                LuaWidget container = requireWidget(name, args, 2);
                // addAll needs its widgets in a table; a single widget or nil raises the
                // invalid-parameters error.
                if (!(args[1] instanceof LuaTable)) {
                    throw invalid(name);
                }
                Object[] widgets = ((LuaTable) args[1]).list.toArray();
                // The container is placed in front of the widgets so that the array has add's
                // shape. Example: for container c and the table {w1, w2}, all is [c, w1, w2].
                Object[] all = new Object[widgets.length + 1];
                all[0] = container;
                System.arraycopy(widgets, 0, all, 1, widgets.length);
                if (container instanceof ManagedEntry) {
                    ((ManagedEntry) container).addChildArray(all);
                } else if (container instanceof UiStateNotifier) {
                    ((UiStateNotifier) container).addWidgets(all);
                } else {
                    ((ItemLayout) container).attachWidgets(all);
                }
                return null;
            }
            case 11: // removeAll
                ((ItemLayout) requireWidget(name, args, 1)).removeAllWidgets();
                return null;
            case 12: { // setDefaultUnit: container, unit
                final ItemLayout container = (ItemLayout) requireWidget(name, args, 2);
                final Object unit = args[1];
                KonyMain.postToUi(new Runnable() {
                    public void run() {
                        container.setDefaultUnitSize(unit);
                    }
                });
                return null;
            }
            case 13: // forceLayout
                ((ItemLayout) requireWidget(name, args, 1)).requestLayoutLater();
                return null;
            case 14: // scrollToBeginning
            case 15: { // scrollToEnd
                final ItemLayout container = (ItemLayout) requireWidget(name, args, 1);
                // A missing or non-numeric second argument gives direction 0.
                Object value = args.length > 1 ? CommonUtil.coerceValue(args[1], CommonUtil.TYPE_NUMBER) : null;
                final int direction = value instanceof Double ? ((Double) value).intValue() : 0;
                // One runnable serves both methods; index 15 scrolls to the end.
                final boolean toEnd = index == 15;
                KonyMain.postToUi(new Runnable() {
                    public void run() {
                        if (toEnd) {
                            container.setOrientationRight(direction);
                        } else {
                            container.setOrientationLeft(direction);
                        }
                    }
                });
                return null;
            }
            case 16: { // scrollToWidget: container, widget, animate
                final ItemLayout container = (ItemLayout) requireWidget(name, args, 2);
                final Object widget = args[1];
                final Object animate = optional(args, 2);
                KonyMain.postToUi(new Runnable() {
                    public void run() {
                        container.setWidgetAtPending(widget, animate);
                    }
                });
                return null;
            }
            case 17: { // setContentOffset: container, {x, y}, animate
                final ItemLayout container = (ItemLayout) requireWidget(name, args, 2);
                final Object offset = args[1];
                final Object animate = optional(args, 2);
                KonyMain.postToUi(new Runnable() {
                    public void run() {
                        container.setScrollOffsetLua(offset, animate);
                    }
                });
                return null;
            }
            case 18: { // executeOnParent: container, function name, argument
                LuaWidget container = requireWidget(name, args, 2);
                LuaWidget parent = container.getParent();
                // The call is passed on only when the parent is a flex container; otherwise
                // executeOnParent does nothing.
                if (parent instanceof ItemLayout) {
                    ((ItemLayout) parent).invokeCallbackWithWidgets(new Object[] {parent, args[1], optional(args, 2)});
                }
                return null;
            }
            case 19: { // setSelection: text box, start, end (on the UI thread)
                final TextBoxWidget textBox = (TextBoxWidget) requireWidget(name, args, 3);
                final int start = requireInt(name, args[1]);
                final int end = requireInt(name, args[2]);
                Runnable select = new Runnable() {
                    public void run() {
                        if (textBox.getTextBox() != null) {
                            textBox.getTextBox().setSelection(start, end);
                        }
                    }
                };
                // On the main thread the selection is set at once; from any other thread it is
                // posted to the UI thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    select.run();
                } else {
                    KonyMain.postToUi(select);
                }
                return null;
            }
            case 20: { // getSelection: the start and end of the text box's selection
                // getSelection reads the view on the calling thread, without posting.
                TextBox textBox = ((TextBoxWidget) requireWidget(name, args, 1)).getTextBox();
                // A text box with no view yet gives no result.
                if (textBox == null) {
                    return null;
                }
                int[] range = textBox.getSelection();
                LuaTable selection = new LuaTable();
                // The start and end go into the table's list in that order, as Doubles, the
                // script's number type.
                selection.list.add(Double.valueOf(range[0]));
                selection.list.add(Double.valueOf(range[1]));
                return new Object[] {selection};
            }
        }
        return null;
    }

    /** Shows an alert with the text of the configuration table's "message"; returns the alert. */
    private Object[] showAlert(Object[] args) {
        // Alert needs a configuration table as its first argument.
        if (args == null || args.length == 0 || !(args[0] instanceof LuaTable)) {
            throw invalid("Alert");
        }
        Object text = ((LuaTable) args[0]).getTable(KEY_MESSAGE);
        // A missing message shows as empty text.
        final String message = (text == null || text == LuaNil.nil) ? "" : text.toString();
        Context owner = context != null ? context : KonyMain.getActContext();
        // Without an activity nothing is shown, and currentAlert keeps its previous value.
        if (owner == null) {
            return null;
        }
        final AlertDialogHelper alert = new AlertDialogHelper(owner);
        // currentAlert is set before the dialog is shown, so a dismissAlert called straight after
        // still finds it.
        currentAlert = alert;
        KonyMain.postToUi(new Runnable() {
            public void run() {
                alert.setMessageText(message);
                alert.setIconType(AlertDialogHelper.ICON_ALERT);
                alert.setGravity(Gravity.CENTER);
                alert.show();
            }
        });
        // The alert itself is returned so that the script can later pass it to dismissAlert.
        return new Object[] {alert};
    }

    /** Dismisses the alert given, or the one shown last. */
    private void dismissAlert(Object[] args) {
        AlertDialogHelper alert = (args != null && args.length > 0 && args[0] instanceof AlertDialogHelper)
                ? (AlertDialogHelper) args[0] : currentAlert;
        if (alert == null) {
            return;
        }
        // currentAlert is cleared only when it is the alert being dismissed, so dismissing an
        // older alert keeps the latest one remembered.
        if (alert == currentAlert) {
            currentAlert = null;
        }
        final AlertDialogHelper target = alert;
        KonyMain.postToUi(new Runnable() {
            public void run() {
                target.dismiss(true);
            }
        });
    }

    /** The widget in args[0], when args holds at least count arguments and args[0] is a widget. */
    static LuaWidget requireWidget(String method, Object[] args, int count) {
        // count is the minimum length of args; addat, for example, asks for 3.
        if (args == null || args.length < count || !(args[0] instanceof LuaWidget)) {
            throw invalid(method);
        }
        return (LuaWidget) args[0];
    }

    static int requireInt(String method, Object value) {
        Object number = CommonUtil.coerceValue(value, CommonUtil.TYPE_NUMBER);
        if (!(number instanceof Double)) {
            throw invalid(method);
        }
        return ((Double) number).intValue();
    }

    /** args[i], or LuaNil.nil when the script left it out. */
    static Object optional(Object[] args, int i) {
        // Arguments that are missing or Java null both become LuaNil.nil, so the callee sees a
        // single "left out" value.
        return args.length > i && args[i] != null ? args[i] : LuaNil.nil;
    }

    static LuaError invalid(String method) {
        // Every argument check in this file raises this same error, with code 900.
        return new LuaError("Invalid parameters specified for widget " + method + "()", 900);
    }

    /**
     * A library of widget constructors. A constructor takes one table (the widget's properties),
     * three tables (properties, layout, platform) or, for a box, the positional arguments that
     * tables.ManagedEntry reads (id, skin, orientation, spacing, alignment, visibility, weight and
     * the platform table).
     */
    static class WidgetLibrary implements Library {
        /**
         * The kind numbers follow the createLibraryN methods that make each kind.
         */
        static final int BOX = 1;
        static final int FLEX = 2;
        static final int LABEL = 3;
        static final int BUTTON = 4;
        static final int TEXT = 5;
        static final int CHOICE = 6;
        static final int VALUE = 7;
        static final int CALENDAR = 8;
        static final int IMAGE = 9;
        static final int SEGMENT = 10;
        static final int TAB = 11;
        static final int BROWSER = 12;
        static final int MAP = 13;
        static final int CAMERA = 14;
        static final int CHART = 15;

        private final int kind;
        private final String[] methods;

        WidgetLibrary(int kind, String[] methods) {
            this.kind = kind;
            this.methods = methods;
        }

        public String getNameSpace() {
            return "";
        }

        public String[] getMethods() {
            return methods;
        }

        public Object[] execute(int index, Object[] args) {
            String name = methods[index];
            // Every method, constructor or data operation, needs a first argument that is not nil.
            if (args == null || args.length == 0 || args[0] == null || args[0] == LuaNil.nil) {
                throw invalid(name);
            }
            // In the segment library only the first two names construct; the rest are data
            // operations on an existing segment.
            if (kind == SEGMENT && index > 1) {
                return segmentMethod(name, args);
            }
            // Later arguments that are not tables count as null. With more than one argument the
            // three-table constructors are used, even when layout or platform is null.
            LuaTable main = args[0] instanceof LuaTable ? (LuaTable) args[0] : null;
            LuaTable layout = args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : null;
            LuaTable platform = args.length > 2 && args[2] instanceof LuaTable ? (LuaTable) args[2] : null;
            LuaWidget widget;
            if (kind == BOX) {
                if (main == null) {
                    // A box without a properties table needs at least seven positional arguments.
                    if (args.length < 7) {
                        throw invalid(name);
                    }
                    widget = new ManagedEntry(args);
                } else if (args.length > 1) {
                    widget = new ManagedEntry(main, layout, platform);
                } else {
                    widget = new ManagedEntry(main);
                }
            } else if (kind == SEGMENT) {
                if (main == null) {
                    throw invalid(name);
                }
                if (index == 1) {
                    widget = args.length > 1 ? new DataGridWidget(main, layout, platform) : new DataGridWidget(main);
                } else {
                    widget = (LuaWidget) (args.length > 1 ? WidgetFactory2.create(main, layout, platform, 0L)
                            : WidgetFactory2.create(main, 0L));
                }
            } else if (kind == BROWSER) {
                if (main == null) {
                    throw invalid(name);
                }
                WebNavigationKeys web = args.length > 1 ? new WebNavigationKeys(main, layout, platform) : new WebNavigationKeys(main);
                // Only CordovaWebWidget, at index 1, sets the cordova flag.
                web.cordova = index == 1;
                widget = web;
            } else if (kind == LABEL || kind == BUTTON) {
                if (main == null) {
                    throw invalid(name);
                }
                if (kind == LABEL) {
                    widget = args.length > 1 ? new LabelWidget(main, layout, platform) : new LabelWidget(main);
                } else {
                    widget = args.length > 1 ? new ButtonWidget(main, layout, platform) : new ButtonWidget(main);
                }
            } else if (kind == TEXT) {
                if (main == null) {
                    throw invalid(name);
                }
                if (index < 2) {
                    // Index 0 is TextBox and index 1 TextArea; the flag index == 1 chooses
                    // multi-line.
                    widget = args.length > 1 ? new TextBoxWidget(main, layout, platform, index == 1) : new TextBoxWidget(main, index == 1);
                } else if (index == 2) {
                    widget = args.length > 1 ? new RichTextWidget(main, layout, platform) : new RichTextWidget(main);
                } else if (index == 3) {
                    // Toast and NativeContainer take only the properties table, whatever else is
                    // passed.
                    widget = new ToastWidget(main);
                } else {
                    widget = new NativeContainerWidget(main);
                }
            } else if (kind == CHOICE || kind == VALUE) {
                if (main == null) {
                    throw invalid(name);
                }
                widget = choiceWidget(name, main, layout, platform, args.length > 1);
            } else if (kind == CALENDAR) {
                if (main == null) {
                    throw invalid(name);
                }
                widget = args.length > 1 ? new CalendarWidget(main, layout, platform) : new CalendarWidget(main);
            } else if (kind == IMAGE) {
                if (main == null) {
                    throw invalid(name);
                }
                if (index == 0) {
                    widget = args.length > 1 ? new ImageWidget(main, layout, platform) : new ImageWidget(main);
                } else {
                    // index == 1 means ImageGallery, and 2 means HImageStrip.
                    widget = args.length > 1 ? new ImageListWidget(main, layout, platform, index == 1)
                            : new ImageListWidget(main, index == 1);
                }
            } else if (kind == TAB) {
                if (main == null) {
                    throw invalid(name);
                }
                widget = args.length > 1 ? new EventType2(main, layout, platform) : new EventType2(main);
            } else if (kind == CAMERA) {
                if (main == null) {
                    throw invalid(name);
                }
                // Both camera constructors always use the three-table form, even when layout and
                // platform are null.
                widget = new CameraWidget(main, layout, platform, index == 1);
            } else if (kind == CHART) {
                if (main == null) {
                    throw invalid(name);
                }
                widget = args.length > 1 ? new Chart2D3DWidget(main, layout, platform) : new Chart2D3DWidget(main);
            } else if (kind == MAP) {
                if (main == null) {
                    throw invalid(name);
                }
                widget = args.length > 1 ? new MapWidget(main, layout, platform) : new MapWidget(main);
            } else {
                // Only the flex kind is left for this branch.
                if (main == null) {
                    throw invalid(name);
                }
                if (args.length > 1) {
                    widget = new ItemLayout(main, layout, platform);
                } else {
                    widget = new ItemLayout(main, false);
                }
                if (index == 1) {
                    // FlexScrollContainer becomes a scroll container by this entry, which is set
                    // after construction.
                    widget.setTable(ItemLayout.KEY_IS_SCROLL_CONTAINER, Boolean.TRUE);
                }
            }
            return new Object[] {widget};
        }

        /**
         * A segment's data operation, run on the UI thread while the script waits: args[0] is the
         * segment, then the data (a table of rows or sections, or one row or section), the row's
         * and section's indices as the operation takes them, and an animation table. A
         * DefaultWidget runs them as its WidgetBridge2 methods (setAnimations and animateRows too);
         * the other segments (WidgetModel) as their data operations, and have no row animations.
         */
        private static Object[] segmentMethod(final String name, final Object[] args) {
            // Any other first argument raises the invalid-parameters error before anything is
            // posted.
            if (!(args[0] instanceof DefaultWidget) && !(args[0] instanceof WidgetModel)) {
                throw invalid(name);
            }
            UiTask task = new UiTask(new Runnable() {
                public void run() {
                    if (args[0] instanceof DefaultWidget) {
                        runOnDefaultWidget((DefaultWidget) args[0], name, args);
                    } else {
                        runOnSegment((WidgetModel) args[0], name, args);
                    }
                }
            });
            KonyMain.postToUi(task);
            task.start();
            // The operation's own result is never passed back to the script.
            return null;
        }

        private static void runOnDefaultWidget(DefaultWidget segment, String name, Object[] args) {
            // Indices go to the DefaultWidget as the script gave them, while runOnSegment converts
            // them with base.
            if (name.equals("setData")) {
                segment.setTableValue(table(name, args, 1), optionalTable(args, 2));
            } else if (name.equals("addAll")) {
                segment.setLuaValue(table(name, args, 1), optionalTable(args, 2));
            } else if (name.equals("addDataAt")) {
                segment.setLuaRange(table(name, args, 1), index(name, args, 2), index(name, args, 3), optionalTable(args, 4));
            } else if (name.equals("setDataAt")) {
                segment.replaceLuaRange(table(name, args, 1), index(name, args, 2), index(name, args, 3), optionalTable(args, 4));
            } else if (name.equals("removeAt")) {
                segment.insertAt(index(name, args, 1), index(name, args, 2), optionalTable(args, 3));
            } else if (name.equals("removeAll")) {
                segment.setSelectedValue(optionalTable(args, 1));
            } else if (name.equals("addSectionAt")) {
                segment.setLuaIndex(table(name, args, 1), index(name, args, 2), optionalTable(args, 3));
            } else if (name.equals("setSectionAt")) {
                segment.setLuaAt(table(name, args, 1), index(name, args, 2), optionalTable(args, 3));
            } else if (name.equals("removeRowsInRange")) {
                segment.indexOfValues(args);
            } else if (name.equals("setAnimations")) {
                segment.addValues(args);
            } else if (name.equals("animateRows")) {
                segment.setValues(args);
            } else {
                // Only removeSectionAt reaches this branch, since every other data name is matched
                // above.
                segment.setAt(index(name, args, 1), optionalTable(args, 2));
            }
        }

        private static void runOnSegment(WidgetModel segment, String name, Object[] args) {
            // setAnimations and animateRows match no branch here, so they do nothing on these
            // segments.
            if (name.equals("setData")) {
                segment.refreshAll(table(name, args, 1));
            } else if (name.equals("addAll")) {
                segment.appendItemsFrom(table(name, args, 1));
            } else if (name.equals("addDataAt")) {
                // Both indices are converted with base before use, and the true is passed as
                // given.
                segment.insertRange(table(name, args, 1), base(index(name, args, 2)), base(index(name, args, 3)), true);
            } else if (name.equals("setDataAt")) {
                segment.applyRange(table(name, args, 1), base(index(name, args, 2)), base(index(name, args, 3)));
            } else if (name.equals("removeAt")) {
                segment.selectRangeInternal(base(index(name, args, 1)), base(index(name, args, 2)), true);
            } else if (name.equals("removeAll")) {
                segment.refreshAll(null);
            } else if (name.equals("addSectionAt")) {
                segment.insertAt(table(name, args, 1), base(index(name, args, 2)), true);
            } else if (name.equals("setSectionAt")) {
                segment.refreshItem(table(name, args, 1), base(index(name, args, 2)));
            } else if (name.equals("removeRowsInRange")) {
                // removeRowsInRange takes start, end and section in that order. A section out of
                // range, or one without items, removes nothing.
                int section = base(index(name, args, 3));
                if (section >= 0 && section < segment.sections.size() && segment.sections.get(section).items != null) {
                    segment.removeRange(segment.sections.get(section).items, base(index(name, args, 1)),
                            base(index(name, args, 2)), section);
                }
            } else if (name.equals("removeSectionAt")) {
                segment.removeAt(base(index(name, args, 1)), true);
            }
        }

        private static LuaTable table(String name, Object[] args, int i) {
            // A missing or non-table argument raises the invalid-parameters error.
            if (args.length <= i || !(args[i] instanceof LuaTable)) {
                throw invalid(name);
            }
            return (LuaTable) args[i];
        }

        private static int index(String name, Object[] args, int i) {
            // A missing index counts as 0, while a present non-number raises the
            // invalid-parameters error.
            return args.length > i ? requireInt(name, args[i]) : 0;
        }

        /** The script's index as the segment's 0-based one. */
        private static int base(int index) {
            return CommonUtil.adjustIndexForBase(index, 0);
        }

        private static LuaTable optionalTable(Object[] args, int i) {
            // A missing or non-table argument gives null.
            return args.length > i && args[i] instanceof LuaTable ? (LuaTable) args[i] : null;
        }

        /** The choice or value widget of the constructor name, of one table or of three. */
        private static LuaWidget choiceWidget(String name, LuaTable main, LuaTable layout, LuaTable platform, boolean three) {
            if (name.equals("CheckGroup")) {
                return three ? new CheckGroupWidget(main, layout, platform) : new CheckGroupWidget(main);
            } else if (name.equals("RadioGroup")) {
                return three ? new RadioGroupWidget(main, layout, platform) : new RadioGroupWidget(main);
            } else if (name.equals("ListBox")) {
                return three ? new ListBoxWidget(main, layout, platform) : new ListBoxWidget(main);
            } else if (name.equals("ComboBox")) {
                return three ? new ComboBoxWidget(main, layout, platform) : new ComboBoxWidget(main);
            } else if (name.equals("Switch")) {
                return three ? new SwitchWidgetModel(main, layout, platform) : new SwitchWidgetModel(main);
            } else if (name.equals("Slider")) {
                return three ? new SliderWidget(main, layout, platform) : new SliderWidget(main);
            }
            // Only WheelContainer reaches here, since the two libraries offer no other names.
            return three ? new WheelContainerWidget(main, layout, platform) : new WheelContainerWidget(main);
        }
    }
}
