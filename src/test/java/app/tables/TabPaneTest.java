package app.tables;

import static app.tables.AppHarness.click;
import static app.tables.AppHarness.find;
import static app.tables.AppHarness.findClass;
import static app.tables.AppHarness.js;
import static app.tables.AppHarness.settle;
import static app.tables.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tab pane (createLibrary11) of an app's script, as the program runs it: in each view type a
 * user's choice of the second tab shows its box and runs the app's onTabClick with its index.
 */
@RunWith(RobolectricTestRunner.class)
public class TabPaneTest {

    /** A pane of three tabs (boxes of one label each) in the view type of the script's variable TYPE. */
    private static final String APP = "var last = 'none';"
            + "function tab(id, name, text) { var b = Box({id: id, tabName: name, orientation: 'vertical'});"
            + " kony.ui.FlexContainer.add(b, Label({id: id + 'Text', text: text})); return b; }"
            + "var pane = TabPane({id: 'pane', viewType: TYPE, allowMultiSelect: MULTI,"
            + " onTabClick: function (p, index) { last = 'click ' + index; }});"
            + "kony.ui.FlexContainer.add(pane, tab('t1', 'First', 'apples'), tab('t2', 'Second', 'Oslo'), tab('t3', 'Third', 'red'));"
            + "var form = Form({id: 'tabs'}); kony.ui.FlexContainer.add(form, pane); showForm(form);";

    @Test
    public void aTapOnTheSecondTabOfTheBarShowsItsBoxAndRunsOnTabClick() {
        View root = start(2, false);
        assertTrue(find(root, "apples") != null);
        tap((View) find(root, "Second").getParent(), 1, 1);
        assertEquals("click 1", picked());
        settle(() -> find(root, "Oslo") != null);
        assertTrue(find(root, "Oslo") != null);
        assertNull(find(root, "apples"));
        assertEquals("1", js("pane.activeTabs.join()"));
    }

    @Test
    public void aClickOnASectionOpensItAndASecondClickClosesIt() {
        View root = start(1, false);
        assertNull(find(root, "Oslo"));
        click(find(root, "Second"));
        assertEquals("click 1", picked());
        assertTrue(find(root, "Oslo") != null);
        assertEquals("1", js("pane.activeTabs.join()"));
        js("last = 'none'");
        click(find(root, "Second"));
        assertEquals("click 1", picked());
        assertNull(find(root, "Oslo"));
        assertEquals("", js("pane.activeTabs.join()"));
    }

    @Test
    public void aTapOnThePagersSecondDotMovesToItsPage() {
        View root = start(3, false);
        assertEquals("click 0", picked());
        js("last = 'none'");
        ViewGroup dots = (ViewGroup) ((ViewGroup) findClass(root, ImageCell.class).getParent()).getParent();
        ((ViewGroup) dots.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("click 1", picked());
        android.support.v4.view.ViewPager pager = findClass(root, android.support.v4.view.ViewPager.class);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("1", js("pane.activeTabs.join()"));
    }

    @Test
    public void aTabPaneOfNoTableGivesTheCodesError() {
        start(2, false);
        Object message = js("var m; try { TabPane('pane'); } catch (e) { m = e.message; } m");
        assertTrue(String.valueOf(message), String.valueOf(message).endsWith("Invalid parameters specified for widget TabPane()"));
    }

    /** A click on a section closes the others; of the tabs that a script sets, only the first opens. */
    @Test
    public void aClickOnASectionClosesTheOthers() {
        View root = start(1, false);
        click(find(root, "First"));
        click(find(root, "Third"));
        assertEquals("2", js("pane.activeTabs.join()"));
        assertNull(find(root, "apples"));
        js("pane.activeTabs = [0, 1]");
        settle(() -> find(root, "apples") != null);
        assertNull(find(root, "Oslo"));
        assertNull(find(root, "red"));
    }

    /** A script that sets no open tabs closes the open section. */
    @Test
    public void noActiveTabsCloseTheOpenSection() {
        View root = start(1, false);
        click(find(root, "Second"));
        js("pane.activeTabs = []");
        settle(() -> find(root, "Oslo") == null);
        assertNull(find(root, "Oslo"));
        assertEquals("", js("pane.activeTabs.join()"));
    }

    /** With allowMultiSelect, sections stay open as others open, and a script opens several. */
    @Test
    public void severalSectionsStayOpenWhenAllowed() {
        View root = start(1, true);
        click(find(root, "First"));
        click(find(root, "Third"));
        assertEquals("0,2", js("pane.activeTabs.join()"));
        assertTrue(find(root, "apples") != null && find(root, "red") != null);
        js("pane.activeTabs = [1, 2]");
        settle(() -> find(root, "Oslo") != null);
        assertNull(find(root, "apples"));
        assertTrue(find(root, "red") != null);
    }

    /** A tab bar's tab that the script selects shows, and runs no onTabClick (no tap). */
    @Test
    public void aScriptsSelectedTabShowsWithoutAClick() {
        View root = start(2, false);
        js("pane.activeTabs = [2]");
        settle(() -> find(root, "red") != null);
        assertNull(find(root, "apples"));
        assertEquals("2", js("pane.activeTabs.join()"));
        assertEquals("none", js("last"));
    }

    /** A pager that has no tabs yet takes a selected tab and shows. */
    @Test
    public void aPagerWithNoTabsYetTakesASelectedTab() {
        View root = AppHarness.start();
        js("var pane = TabPane({id: 'pane', viewType: 3, activeTabs: [0]}); var form = Form({id: 'tabs'});"
                + " kony.ui.FlexContainer.add(form, pane, Label({id: 'l', text: 'shown'})); showForm(form);");
        settle(() -> find(root, "shown") != null);
        assertTrue(find(root, "shown") != null);
    }

    /** Starts the program with its app, then shows APP's pane of the view type. */
    private static View start(int type, boolean multi) {
        View root = AppHarness.start();
        js("var TYPE = " + type + "; var MULTI = " + multi + ";" + APP);
        settle(() -> find(root, "First") != null || findClass(root, ImageCell.class) != null);
        return root;
    }

    /** What the app's last onTabClick noted, once one ran. */
    private static Object picked() {
        settle(() -> !"none".equals(js("last")));
        return js("last");
    }
}
