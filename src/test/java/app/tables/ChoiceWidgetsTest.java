/*
 * Runs one app script, APP, whose form holds a check group, radio group, list box, combo box,
 * switch, slider and two-wheel picker. Each widget has a callback that writes what it saw into the
 * global last. A test starts the app with start() and acts on the views as a user would, by click,
 * key press, touch or dialog row click. It then reads last through picked(), which waits for it to
 * leave 'none'. Selections set by the script are read back through the same globals and must leave
 * last at 'none'.
 */
package app.tables;

import static app.tables.AppHarness.find;
import static app.tables.AppHarness.findClass;
import static app.tables.AppHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The choice and value widgets (createLibrary6 and 7) of an app's script, as the program runs it:
 * each user pick runs the app's callback with the new selection.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoiceWidgetsTest {

    /**
     * The starting selections the tests count from: fruit c, size m, city osl, colour g, wifi
     * index 1, volume 30 on steps of 10, and day tue with pm.
     */
    private static final String APP = "var last = 'none';"
            + "var fruit = CheckGroup({id: 'fruit', masterData: [['a', 'Apples'], ['p', 'Pears'], ['c', 'Cherries']],"
            + " selectedKeys: ['c'], onSelection: function (w) { last = 'check ' + w.selectedKeys.join('+'); }});"
            + "var size = RadioGroup({id: 'size', masterData: [['s', 'Small'], ['m', 'Medium'], ['l', 'Large']],"
            + " selectedKey: 'm', onSelection: function (w) { last = 'radio ' + w.selectedKey; }});"
            + "var city = ListBox({id: 'city', masterData: [['ber', 'Berlin'], ['osl', 'Oslo'], ['rom', 'Rome']],"
            + " selectedKey: 'osl', placeholder: 'City', onSelection: function (w) { last = 'list ' + w.selectedKey; }});"
            + "var colour = ComboBox({id: 'colour', masterData: [['r', 'Red'], ['g', 'Green'], ['b', 'Blue']],"
            + " selectedKey: 'g', onSelection: function (w) { last = 'combo ' + w.selectedKey; }});"
            + "var wifi = Switch({id: 'wifi', selectedIndex: 1, onSlide: function (w) { last = 'switch ' + w.selectedIndex; }});"
            + "var volume = Slider({id: 'volume', min: 0, max: 100, step: 10, selectedValue: 30,"
            + " onSlide: function (w) { last = 'slider ' + w.selectedValue; }});"
            + "var day = WheelContainer({id: 'day', masterData: [[['mon', 'Mon'], ['tue', 'Tue'], ['wed', 'Wed']],"
            + " [['am', 'AM'], ['pm', 'PM']]], selectedKeys: ['tue', 'pm'],"
            + " onSelection: function (w) { last = 'picker ' + w.selectedKeys.join(' '); }});"
            + "var box = Box({id: 'box', orientation: 'vertical'});"
            + "kony.ui.FlexContainer.add(box, fruit, size, city, colour, wifi, volume, day);"
            + "var form = Form({id: 'choices'}); kony.ui.FlexContainer.add(form, box); showForm(form);";

    @Test
    public void checkingABoxRunsTheCallbackWithTheCheckedKeys() {
        View root = start();
        // Checking Pears adds p to the already checked c. The keys are joined in masterData order,
        // p before c.
        find(root, "Pears").performClick();
        assertEquals("check p+c", picked());
    }

    @Test
    public void pickingARadioButtonRunsTheCallbackWithItsKey() {
        View root = start();
        find(root, "Large").performClick();
        assertEquals("radio l", picked());
    }

    @Test
    public void pickingAListItemInItsDialogRunsTheCallbackAndClosesIt() {
        View root = start();
        // The list box shows its selected item, Oslo, and clicking it opens a dialog. The dialog
        // is taken before the row click so the test can check afterwards that it closed.
        find(root, "Oslo").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickRow("Rome");
        assertEquals("list rom", picked());
        assertFalse(dialog.isShowing());
        // After the pick the list box shows Rome in place of Oslo.
        assertTrue(find(root, "Rome") != null);
    }

    @Test
    public void theListsDialogShowsThePlaceholderAsItsTitle() {
        View root = start();
        find(root, "Oslo").performClick();
        // The placeholder is shown in the dialog's standard title view, which must also be
        // visible.
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.R.id.title);
        assertEquals("City", title.getText().toString());
        assertTrue(title.isShown());
    }

    @Test
    public void pickingAComboItemRunsTheCallbackWithItsKey() {
        View root = start();
        ((View) find(root, "Green").getParent()).performClick();
        clickRow("Blue");
        assertEquals("combo b", picked());
    }

    @Test
    public void togglingTheSwitchRunsOnSlideWithItsIndex() {
        View root = start();
        // The switch starts at index 1, so one click toggles it to 0.
        findClass(root, KonySwitch.class).performClick();
        assertEquals("switch 0", picked());
    }

    @Test
    public void movingTheSliderRunsOnSlideWithTheValueOnItsStep() {
        View root = start();
        // One right key moves the slider by its step of 10, from 30 to 40.
        findClass(root, LabeledSlider.class).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("slider 40", picked());
    }

    @Test
    public void aSliderFromBelowZeroStartsAtItsValue() {
        start();
        // With a minimum below zero, a value of 0 must read back as 0.
        KonyJSVM.evaluate("volume.min = -10; volume.max = 10; volume.step = 1; volume.selectedValue = 0;", "t.js");
        assertEquals(0.0, KonyJSVM.evaluate("volume.selectedValue", "t.js"));
    }

    @Test
    public void tappingAWheelsItemTurnsItAndRunsTheCallback() {
        View root = start();
        View wed = find(root, "Wed");
        View wheel = (View) wed.getParent();
        // A down and an up at the middle of the Wed row, 50 ms apart, make a tap. The first wheel
        // turns to wed and the second keeps pm.
        float y = wed.getTop() + wed.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals("picker wed pm", picked());
    }

    @Test
    public void aConstructorWithoutItsTableGivesTheCodesError() {
        start();
        // Only the end of the message is compared, so whatever prefix the error carries does not
        // matter.
        Object message = KonyJSVM.evaluate("var m; try { ListBox(); } catch (e) { m = e.message; } m", "t.js");
        assertTrue(String.valueOf(message), String.valueOf(message).endsWith("Invalid parameters specified for widget ListBox()"));
    }

    /** Selections that the script sets are shown, kept to the items, and run no callback. */
    @Test
    public void scriptSelectionsFollowTheItemsAndRunNoCallback() {
        View root = start();
        // Keys that are not in masterData are dropped, so fruit keeps only a, and size, city and
        // colour keep m, osl and g. 137 is held to max 100. In day, 'x' leaves tue on the first
        // wheel while am applies to the second.
        KonyJSVM.evaluate("fruit.selectedKeys = ['a', 'x']; size.selectedKey = 'x'; city.selectedKey = 'x';"
                + " colour.selectedKey = 'x'; volume.selectedValue = 137; day.selectedKeys = ['x', 'am'];", "t.js");
        settle(() -> ((CheckBox) find(root, "Apples")).isChecked());
        assertEquals("a|m|osl|g|100|tue am", KonyJSVM.evaluate("[fruit.selectedKeys.join('+'), size.selectedKey,"
                + " city.selectedKey, colour.selectedKey, volume.selectedValue, day.selectedKeys.join(' ')].join('|')", "t.js"));
        assertFalse(((CheckBox) find(root, "Cherries")).isChecked());
        // New masterData keeps key a because Apricots has it. 37 goes to the nearest step, 40, and
        // last staying 'none' shows that no callback ran.
        KonyJSVM.evaluate("fruit.masterData = [['k', 'Kiwis'], ['a', 'Apricots']]; volume.selectedValue = 37;", "t.js");
        settle(() -> find(root, "Kiwis") != null);
        assertTrue(((CheckBox) find(root, "Apricots")).isChecked());
        assertEquals("a|40|none", KonyJSVM.evaluate("[fruit.selectedKeys.join('+'), volume.selectedValue, last].join('|')", "t.js"));
    }

    /** Starts the program with its app, then runs APP, whose form is shown once this returns. */
    private static View start() {
        View root = AppHarness.start();
        KonyJSVM.evaluate(APP, "app.js");
        // Waits until the first and last widgets exist and the wheel has a height, since the wheel
        // tap is aimed at row coordinates.
        settle(() -> find(root, "Apples") != null && find(root, "Wed") != null && find(root, "Wed").getHeight() > 0);
        return root;
    }

    /** What the app's last callback noted, once one ran. */
    private static Object picked() {
        settle(() -> !"none".equals(KonyJSVM.evaluate("last", "r.js")));
        return KonyJSVM.evaluate("last", "r.js");
    }

    /** Clicks the row of the text in the dialog's list as a tap on it does: the list's item click. */
    private static void clickRow(String text) {
        settle(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        View row = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // A row's parent is its AbsListView. performItemClick reaches the list's item click
        // listener, as a real tap on the row would.
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
