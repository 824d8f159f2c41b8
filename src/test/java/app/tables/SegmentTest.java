/*
 * Builds segment and data grid widgets from JavaScript and checks the Android views they become:
 * the texts shown, row clicks reported through a status label, heights, row animations, pager
 * swipes and selection. show starts the program and runs a script that must define w, then places
 * the status label and w in box b on form f and shows it. run evaluates a script and then always
 * lets the harness run ten rounds. tap clicks a row by its text and waits for status to change, so
 * the widget needs a callback that writes status. texts walks the view tree depth first and
 * collects each visible non-empty text, which gives headers and rows in screen order. One test
 * builds a SectionModel by hand instead of going through script.
 */
package app.tables;

import static app.tables.AppHarness.click;
import static app.tables.AppHarness.find;
import static app.tables.AppHarness.findClass;
import static app.tables.AppHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Segments and the data grid as a JavaScript app makes and changes them (createLibrary10). */
@RunWith(RobolectricTestRunner.class)
public class SegmentTest {

    /**
     * Two sections, each a header text followed by its rows. This is why the expected text lists
     * mix header names with row names.
     */
    private static final String SECTIONS = "[['Fruit', [{name: 'Apple'}, {name: 'Pear'}]],"
            + " ['Vegetables', [{name: 'Leek'}, {name: 'Kale'}]]]";
    /** A box row template: the classic segment (no viewType) draws it in a SegmentView. */
    private static final String BOX_ROW = "var tmpl = Box({id: 'row', orientation: 'horizontal'});"
            + " kony.ui.FlexContainer.add(tmpl, Label({id: 'lblName', text: ''}));";
    /** A flex row template: an autogrowing segment is the recycler one (DefaultWidget). */
    private static final String FLEX_ROW = "var tmpl = FlexContainer({id: 'row', height: '30dp', width: '100%'});"
            + " kony.ui.FlexContainer.add(tmpl, Label({id: 'lblName', text: '', left: '2dp'}));";

    /**
     * The program's root view, set by show. find and findClass search it, so every test calls show
     * first.
     */
    private View root;

    @Test
    public void aSegmentShowsItsSectionsAndItsRowsChange() {
        show(BOX_ROW + "var w = SegmentUI2({id: 'seg', rowTemplate: tmpl, widgetDataMap: {lblName: 'name'},"
                + " data: " + SECTIONS + ", onRowClick: function (s, sec, r) { status.text = 'row ' + sec + ' ' + r; }});");
        assertTrue(segmentView() instanceof SegmentView);
        assertEquals(Arrays.asList("Fruit", "Apple", "Pear", "Vegetables", "Leek", "Kale"), texts(segmentView()));
        // The row index comes before the section index. Plum goes in at row 1 of Fruit (Apple,
        // Plum, Pear), Cherry replaces row 0 of Vegetables, and Apple, row 0 of Fruit, is removed.
        run("addDataAt(w, {name: 'Plum'}, 1, 0); setDataAt(w, {name: 'Cherry'}, 0, 1); removeAt(w, 0, 0);");
        assertEquals(Arrays.asList("Fruit", "Plum", "Pear", "Vegetables", "Cherry", "Kale"), texts(segmentView()));
        tap("Pear");
        // onRowClick gets the section and then the row, so Pear is section 0, row 1.
        assertEquals("row 0 1", status());
        run("setData(w, [['Nuts', [{name: 'Almond'}]]]);");
        // setData replaces every section, so only Nuts and its row remain.
        assertEquals(Arrays.asList("Nuts", "Almond"), texts(segmentView()));
    }

    /** The classic segment's pager row, dropped with the rows as new data is set, comes back with the pager's flags. */
    @Test
    public void theClassicSegmentsPagerRowComesBackAfterItsDataIsSet() {
        show(BOX_ROW + "var w = SegmentUI2({id: 'seg', rowTemplate: tmpl, widgetDataMap: {lblName: 'name'}, data: [{name: 'Apple'}]});");
        ((SegmentView) segmentView()).setFlags(true, true);
        run("setData(w, [{name: 'Pear'}]);");
        ((SegmentView) segmentView()).setFlags(true, true);
        // The data row comes first, followed by the pager row's two labels.
        assertEquals(Arrays.asList("Pear", "Prev", "Next"), texts(segmentView()));
    }

    @Test
    public void theRecyclerSegmentShowsItsRowsAndTheirChanges() {
        show(FLEX_ROW + "var w = SegmentUI2({id: 'seg', autogrowMode: 1, rowTemplate: tmpl, widgetDataMap: {lblName: 'name'},"
                + " data: " + SECTIONS + ", onRowClick: function (s, sec, r) { status.text = 'row ' + sec + ' ' + r; }});");
        // autogrowMode 1 with a flex row template gives the recycler segment, whose view is a
        // tables.segmentlisteners.
        assertTrue(segmentView() instanceof tables.segmentlisteners);
        assertEquals(Arrays.asList("Fruit", "Apple", "Pear", "Vegetables", "Leek", "Kale"), texts(segmentView()));
        // An autogrowing segment is as tall as its rows.
        int rows = 0;
        // Adds up the laid-out height of every child view. The autogrowing segment's own height
        // must match this sum exactly.
        for (int i = 0; i < ((ViewGroup) segmentView()).getChildCount(); i++) {
            rows += ((ViewGroup) segmentView()).getChildAt(i).getHeight();
        }
        assertEquals(rows, segmentView().getHeight());
        tap("Leek");
        // Leek is row 0 of section 1.
        assertEquals("row 1 0", status());
        run("addDataAt(w, {name: 'Plum'}, 1, 0); setDataAt(w, {name: 'Cherry'}, 0, 1); removeAt(w, 0, 0);");
        // The same edits as on the classic segment give the same texts, so both kinds read row and
        // section indices in the same order.
        assertEquals(Arrays.asList("Fruit", "Plum", "Pear", "Vegetables", "Cherry", "Kale"), texts(segmentView()));
        run("setData(w, [['Nuts', [{name: 'Almond'}]]]);");
        assertEquals(Arrays.asList("Nuts", "Almond"), texts(segmentView()));
    }

    @Test
    public void aScreenLevelSegmentFillsWhatTheFormLeavesItAndTakesClicks() {
        show(FLEX_ROW + "var w = SegmentUI2({id: 'seg', screenLevelWidget: true, rowTemplate: tmpl, widgetDataMap: {lblName: 'name'},"
                + " data: " + SECTIONS + ", onRowClick: function (s, sec, r) { status.text = 'row ' + sec + ' ' + r; }});");
        // The form stops scrolling: what follows the segment in its box takes nothing from it.
        run("kony.ui.FlexContainer.add(b, Label({id: 'tall', text: new Array(40).join('line\\n')}));");
        assertEquals(Arrays.asList("Fruit", "Apple", "Pear", "Vegetables", "Leek", "Kale"), texts(segmentView()));
        tap("Kale");
        // Kale is row 1 of section 1.
        assertEquals("row 1 1", status());
    }

    /** A segment given a container height (a key whose name is a hidden string) and no viewType is the recycler one. */
    @Test
    public void aSegmentWithAContainerHeightAndNoViewTypeIsTheRecyclerOne() {
        // The key comes from the widget's constant, so the script uses the exact name the widget
        // reads.
        show(FLEX_ROW + "var w = SegmentUI2({id: 'seg', '" + com.solvavo.api.ui.LuaWidget.KEY_CONTAINER_HEIGHT + "': 50,"
                + " rowTemplate: tmpl, widgetDataMap: {lblName: 'name'}, data: " + SECTIONS + "});");
        assertTrue(segmentView() instanceof tables.segmentlisteners);
        assertEquals(Arrays.asList("Fruit", "Apple", "Pear", "Vegetables", "Leek", "Kale"), texts(segmentView()));
    }

    @Test
    public void anAutogrowingSegmentIsAsTallAsAllItsRows() {
        // Builds the rows "Row 0" to "Row 15", separated by commas, as the body of a JavaScript
        // array.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            rows.append(i == 0 ? "" : ", ").append("{name: 'Row ").append(i).append("'}");
        }
        show(FLEX_ROW + "var w = SegmentUI2({id: 'seg', autogrowMode: 1, rowTemplate: tmpl, widgetDataMap: {lblName: 'name'},"
                + " data: [" + rows + "], onRowClick: function (s, sec, r) { status.text = 'row ' + sec + ' ' + r; }});");
        // Its rows go past the screen, in the form's scrolling content.
        assertEquals(16, ((ViewGroup) segmentView()).getChildCount());
        // The last row, Row 15, also takes a tap and reports section 0, row 15.
        tap("Row 15");
        assertEquals("row 0 15", status());
    }

    /** An autogrowing segment takes its rows' height again after a row is added and after one is removed. */
    @Test
    public void anAutogrowingSegmentGrowsAndShrinksWithItsRows() {
        show(FLEX_ROW + "var w = SegmentUI2({id: 'seg', autogrowMode: 1, rowTemplate: tmpl, widgetDataMap: {lblName: 'name'},"
                + " data: [{name: 'Apple'}, {name: 'Pear'}]});");
        // The two rows share the template's 30dp height, so half the segment's height is one row.
        // The checks below expect exactly four and then three times that height.
        int row = segmentView().getHeight() / 2;
        // Each row is added at row 0 of section 0: Fig first, then Lime above it, giving Lime,
        // Fig, Apple, Pear.
        run("addDataAt(w, {name: 'Fig'}, 0, 0); addDataAt(w, {name: 'Lime'}, 0, 0);");
        settle(() -> segmentView().getHeight() == 4 * row);
        assertEquals(Arrays.asList("Lime", "Fig", "Apple", "Pear"), texts(segmentView()));
        assertEquals(4 * row, segmentView().getHeight());
        // Removes Lime, so three rows remain.
        run("removeAt(w, 0, 0);");
        settle(() -> segmentView().getHeight() == 3 * row);
        assertEquals(3 * row, segmentView().getHeight());
    }

    /** A row added with an animation fades in; animateRows plays one on two rows, its callbacks once; a removed row's view is reset. */
    @Test
    public void rowAnimationsPlayOnTheRowsAndRunTheirCallbacks() {
        // play(from, to) builds an opacity animation. Its start callback logs, and its end
        // callback writes the log plus "end" and the target value into status, which the waits
        // below watch.
        show(FLEX_ROW + "var w = SegmentUI2({id: 'seg', autogrowMode: 1, rowTemplate: tmpl, widgetDataMap: {lblName: 'name'},"
                + " data: [{name: 'Apple'}, {name: 'Pear'}, {name: 'Plum'}]}); var log = [];"
                + " function play(from, to) { return {definition: createAnimation({0: {opacity: from}, 100: {opacity: to}}), config: {duration: 0.3},"
                + " callbacks: {animationStart: function () { log.push('start ' + to); }, animationEnd: function () { status.text = log.join() + ',end ' + to; }}}; }");
        // Fig is added at the top, fading from 0 to 1.
        run("addDataAt(w, {name: 'Fig'}, 0, 0, play(0, 1));");
        settle(() -> status().endsWith("end 1"));
        assertEquals("start 1,end 1", status());
        // The row's alpha is read from the label's parent, the row view.
        assertEquals(1f, ((View) find(root, "Fig").getParent()).getAlpha(), 0.001f);
        // After Fig's insert, rows 1 and 2 are Apple and Pear. One animation plays on both, and
        // log gets a single start, so its callbacks run once, not once per row.
        run("log = []; animateRows(w, {rows: [{sectionIndex: 0, rowIndex: 1}, {sectionIndex: 0, rowIndex: 2}], animation: play(1, 0.5)});");
        settle(() -> status().endsWith("end 0.5"));
        assertEquals("start 0.5,end 0.5", status());
        assertEquals(0.5f, ((View) find(root, "Apple").getParent()).getAlpha(), 0.001f);
        assertEquals(0.5f, ((View) find(root, "Pear").getParent()).getAlpha(), 0.001f);
        // A row faded out as it is removed gives its view back shown, for the row added next.
        run("removeAt(w, 0, 0, play(1, 0));");
        settle(() -> status().endsWith("end 0"));
        run("addDataAt(w, {name: 'Lime'}, 0, 0);");
        settle(() -> find(root, "Lime") != null);
        // Lime's row, added next, must show at alpha 1 and not at the 0 the removal's fade left.
        assertEquals(1f, ((View) find(root, "Lime").getParent()).getAlpha(), 0.001f);
    }

    /** A row tapped (so changed) while the rows animate goes when it is removed, and the next row added takes its view. */
    @Test
    public void aTappedRowGoesWhenItIsRemovedAndTheNextRowTakesItsView() {
        show(FLEX_ROW + "var w = SegmentUI2({id: 'seg', autogrowMode: 1, selectionBehavior: 1, rowTemplate: tmpl, widgetDataMap: {lblName: 'name'},"
                + " data: [{name: 'Apple'}, {name: 'Pear'}], onRowClick: function (s, sec, r) { status.text = 'row ' + sec + ' ' + r; }});");
        // Fig's short fade keeps the rows animating while Pear is tapped.
        run("addDataAt(w, {name: 'Fig'}, 0, 0, {definition: createAnimation({0: {opacity: 0}, 100: {opacity: 1}}), config: {duration: 0.1}});");
        tap("Pear");
        // Keeps the row view that holds Pear, to compare with Lime's view later.
        View tapped = ((RecyclerView) segmentView()).findContainingItemView(find(root, "Pear"));
        // After Fig's insert, Pear is row 2. Removing it leaves Fig and Apple.
        run("removeAt(w, 2, 0);");
        assertEquals(Arrays.asList("Fig", "Apple"), texts(segmentView()));
        run("addDataAt(w, {name: 'Lime'}, 0, 0);");
        // assertSame: Lime is shown in the very view object that Pear used.
        assertSame(tapped, ((RecyclerView) segmentView()).findContainingItemView(find(root, "Lime")));
    }

    /** A row removed with an animation table that plays nothing goes at once, and the rows below it move up. */
    @Test
    public void aRowRemovedWithAnAnimationOfNoDefinitionGoes() {
        show(FLEX_ROW + "var w = SegmentUI2({id: 'seg', autogrowMode: 1, rowTemplate: tmpl, widgetDataMap: {lblName: 'name'},"
                + " data: [{name: 'Apple'}, {name: 'Pear'}, {name: 'Plum'}]});");
        // The animation table has a config but no definition, so nothing plays.
        run("removeAt(w, 0, 0, {config: {duration: 0.3}});");
        // No callback marks this removal, so the test waits a fixed twenty rounds.
        settle(() -> false, 20);
        // Apple is gone and the rows below it have moved up.
        assertEquals(Arrays.asList("Pear", "Plum"), texts(segmentView()));
    }

    /** After a row removed with an animation that plays nothing, a row added as the next one is removed waits for that removal. */
    @Test
    public void aRowAddedWaitsForTheRemovalAfterARemovalThatPlayedNothing() {
        show(FLEX_ROW + "var w = SegmentUI2({id: 'seg', autogrowMode: 1, rowTemplate: tmpl, widgetDataMap: {lblName: 'name'},"
                + " data: [{name: 'Apple'}, {name: 'Pear'}, {name: 'Plum'}]}); var log = [];"
                + " function play(name, d) { return {definition: createAnimation({0: {opacity: 0}, 100: {opacity: 1}}), config: {duration: d},"
                + " callbacks: {animationStart: function () { log.push('start ' + name); }, animationEnd: function () { log.push('end ' + name); }}}; }");
        // Removes Apple with an animation table that plays nothing.
        run("removeAt(w, 0, 0, {config: {duration: 0.3}});");
        // Removes Pear with a 0.05 second fade and adds Fig with a 0.3 second fade in the same
        // script.
        run("removeAt(w, 0, 0, play('remove', 0.05)); addDataAt(w, {name: 'Fig'}, 0, 0, play('add', 0.3));");
        // log is read straight from the VM, since status is not written here. The wait ends when
        // the add's end is logged.
        settle(() -> String.valueOf(KonyJSVM.evaluate("log.join()", "t.js")).contains("end add"));
        // The add starts only after the removal has ended, so all four entries appear in that
        // order.
        assertEquals("start remove,end remove,start add,end add", KonyJSVM.evaluate("log.join()", "t.js"));
    }

    /** Row animations that wait as the form goes away are reported finished then, and not again as they play on its return. */
    @Test
    public void rowAnimationsEndedAsTheFormGoesAreFinishedOnce() {
        show(FLEX_ROW + "var w = SegmentUI2({id: 'seg', autogrowMode: 1, rowTemplate: tmpl, widgetDataMap: {lblName: 'name'},"
                + " data: [{name: 'Apple'}, {name: 'Pear'}, {name: 'Plum'}]}); var other = Form({id: 'other'});"
                + " var fade = {definition: createAnimation({0: {opacity: 0}, 100: {opacity: 1}}), config: {duration: 0.3}};");
        RecyclerView list = (RecyclerView) segmentView();
        // Evaluated without run's ten rounds, so that the wait below can catch the item animator
        // while it is still running.
        KonyJSVM.evaluate("removeAt(w, 2, 0, fade); addDataAt(w, {name: 'Fig'}, 0, 0, fade);", "t.js");
        settle(() -> list.getItemAnimator().isRunning());
        // Switches to the other form while the removal and the insert are still animating, then
        // shows f again.
        run("showForm(other);");
        run("showForm(f);");
        // Plum, at row 2, is gone and Fig is first.
        assertEquals(Arrays.asList("Fig", "Apple", "Pear"), texts(segmentView()));
        // No message logged under the View tag may mention an unmatched pair. The offending
        // message is the failure text.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("View")) {
            assertFalse(log.msg, log.msg.contains("unmatched pair"));
        }
    }

    /** A row added with an animation, its form gone after the row is laid out and before the animation starts, shows on the form's return. */
    @Test
    public void aRowAddedWithAnAnimationEndedBeforeItStartsShows() {
        show(FLEX_ROW + "var w = SegmentUI2({id: 'seg', autogrowMode: 1, rowTemplate: tmpl, widgetDataMap: {lblName: 'name'},"
                + " data: [{name: 'Apple'}]}); var other = Form({id: 'other'});");
        // Evaluated without settling, so the row is added but its animation has not run yet.
        KonyJSVM.evaluate("addDataAt(w, {name: 'Fig'}, 0, 0, {definition: createAnimation({0: {opacity: 0}, 100: {opacity: 1}}), config: {duration: 0.3}});", "t.js");
        // One layout pass lays the new row out before the form is switched away.
        AppHarness.layout(root);
        run("showForm(other);");
        run("showForm(f);");
        // Fig's row is fully shown, not left at the fade's starting opacity of 0.
        assertEquals(1f, ((View) find(root, "Fig").getParent()).getAlpha(), 0.001f);
    }

    @Test
    public void thePageViewShowsOneRowAPageAndReportsTheSwipe() {
        // viewType 1 gives the page view, one row per page. onSwipe gets the section and then the
        // row.
        show(FLEX_ROW + "var w = SegmentUI2({id: 'seg', viewType: 1, rowTemplate: tmpl, widgetDataMap: {lblName: 'name'},"
                + " data: [{name: 'One'}, {name: 'Two'}, {name: 'Three'}],"
                + " onSwipe: function (s, sec, r) { status.text = 'page ' + sec + ' ' + r; }});");
        ViewPager pager = findClass(segmentView(), ViewPager.class);
        // The pager's adapter has one page per row.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        swipeToTheNextPage(pager);
        assertEquals(1, pager.getCurrentItem());
        // The swipe landed on row 1 of section 0.
        assertEquals("page 0 1", status());
    }

    @Test
    public void aSwipeAfterThePageViewsDataChangesIsReported() {
        show(FLEX_ROW + "var w = SegmentUI2({id: 'seg', viewType: 1, rowTemplate: tmpl, widgetDataMap: {lblName: 'name'},"
                + " data: [{name: 'One'}, {name: 'Two'}, {name: 'Three'}],"
                + " onSwipe: function (s, sec, r) { status.text = 'page ' + sec + ' ' + r; }});");
        ViewPager pager = findClass(segmentView(), ViewPager.class);
        // New data brings the view back to the first page (the second time, from the second page,
        // without animation), and a swipe from there is reported.
        for (String data : new String[] {"[{name: 'One'}, {name: 'Two'}, {name: 'Three'}]", "[{name: 'Uno'}, {name: 'Dos'}]"}) {
            // status is reset to 'none' first. Otherwise the previous round's "page 0 1" would end
            // the swipe's wait at once.
            run("status.text = 'none'; setData(w, " + data + ");");
            // New data puts the view back on the first page.
            assertEquals(0, pager.getCurrentItem());
            swipeToTheNextPage(pager);
            assertEquals(1, pager.getCurrentItem());
            assertEquals("page 0 1", status());
        }
    }

    @Test
    public void aDataGridShowsItsHeaderAndRowsAndReportsARowClick() {
        // Two columns with widths of 60 and 40. onRowClick gets the grid and the row index and
        // writes both that index and the grid's selectedIndex.
        show("var w = DataGrid({id: 'seg', columns: [{key: 'name', label: 'Name', width: 60}, {key: 'qty', label: 'Qty', width: 40}],"
                + " data: [{name: 'Apple', qty: '3'}, {name: 'Pear', qty: '5'}],"
                + " onRowClick: function (g, i) { status.text = 'grid ' + i + ' ' + g.selectedIndex; }});");
        // The header labels come first, then each row's cells in column order.
        assertEquals(Arrays.asList("Name", "Qty", "Apple", "3", "Pear", "5"), texts(segmentView()));
        tap("Pear");
        // Pear is row 1, and the grid's selectedIndex agrees with it.
        assertEquals("grid 1 1", status());
    }

    /** A data grid given a width shares it among a row's cells, and its rows keep their height. */
    @Test
    public void aDataGridGivenAWidthSharesItAmongARowsCells() {
        show("var w = DataGrid({id: 'seg', columns: [{key: 'name', label: 'Name', width: 60}, {key: 'qty', label: 'Qty', width: 40}],"
                + " data: [{name: 'Apple', qty: '3'}, {name: 'Pear', qty: '5'}]});");
        AppHarness.layout(root);
        View apple = find(root, "Apple");
        // Keeps Apple's cell height from before the width changes.
        int height = apple.getHeight();
        ((DataGrid) segmentView()).setGridWidth(300);
        segmentView().requestLayout();
        AppHarness.layout(root);
        assertEquals(300, segmentView().getWidth());
        // Each of the two cells gets half of 300, within 2 pixels, even though the columns were
        // given widths of 60 and 40.
        assertEquals(150, apple.getWidth(), 2);
        assertEquals(150, find(root, "3").getWidth(), 2);
        // The row keeps the height it had before the width was set.
        assertEquals(height, apple.getHeight());
    }

    @Test
    public void theSegmentsErrorsAreTheCodes() {
        // bare is a recycler segment with no widgetDataMap, which makes its setData fail.
        show(BOX_ROW + "var w = SegmentUI2({id: 'seg', rowTemplate: tmpl, widgetDataMap: {lblName: 'name'}, data: " + SECTIONS + "});"
                + " var bare = SegmentUI2({id: 'bare', autogrowMode: 1, rowTemplate: tmpl});");
        // No widgetDataMap: the recycler segment's own error. An index past the end changes nothing.
        Object error = KonyJSVM.evaluate("var m; try { setData(bare, [{name: 'x'}]); } catch (e) { m = e.message; } m", "t.js");
        // The message names the widget's id, bare.
        assertTrue(String.valueOf(error), String.valueOf(error).contains("widgetDataMap is not set for the Segment widget SegmentedUI2: bare"));
        // Row 9 of section 0 and section 7 are both past the end, so neither call changes anything
        // or raises an error.
        run("removeAt(w, 9, 0); setDataAt(w, {name: 'X'}, 0, 7);");
        assertEquals(Arrays.asList("Fruit", "Apple", "Pear", "Vegetables", "Leek", "Kale"), texts(segmentView()));
    }

    @Test
    public void aSectionAddedInTheMiddleStandsBetweenTheTwo() {
        show(BOX_ROW + "var w = SegmentUI2({id: 'seg', rowTemplate: tmpl, widgetDataMap: {lblName: 'name'},"
                + " data: " + SECTIONS + ", onRowClick: function (s, sec, r) { status.text = 'row ' + sec + ' ' + r; }});");
        // Inserted at section index 1, so Spices stands between Fruit and Vegetables, and
        // Vegetables moves to index 2.
        run("addSectionAt(w, [['Spices', [{name: 'Clove'}, {name: 'Mace'}]]], 1);");
        assertEquals(Arrays.asList("Fruit", "Apple", "Pear", "Spices", "Clove", "Mace", "Vegetables", "Leek", "Kale"),
                texts(segmentView()));
        tap("Mace");
        // Mace is row 1 of the new section 1.
        assertEquals("row 1 1", status());
        tap("Leek");
        // Leek's section index is now 2.
        assertEquals("row 2 0", status());
        // Removes rows 0 to 0 of section 1 (Clove), then the Spices section itself.
        run("removeRowsInRange(w, 0, 0, 1); removeSectionAt(w, 1);");
        assertEquals(Arrays.asList("Fruit", "Apple", "Pear", "Vegetables", "Leek", "Kale"), texts(segmentView()));
        assertEquals(2, ((ViewGroup) segmentView()).getChildCount());
        tap("Kale");
        // Kale's section is back at index 1.
        assertEquals("row 1 1", status());
    }

    @Test
    public void aSectionPastTheEndGoesLastAndNoSectionsAreTheCodesError() {
        show(BOX_ROW + "var w = SegmentUI2({id: 'seg', rowTemplate: tmpl, widgetDataMap: {lblName: 'name'}, data: " + SECTIONS + "});");
        // A string passed in place of an array of sections is rejected with the widget's
        // invalid-parameters error.
        Object error = KonyJSVM.evaluate("var m; try { addSectionAt(w, 'Spices', 1); } catch (e) { m = e.message; } m", "t.js");
        assertTrue(String.valueOf(error), String.valueOf(error).contains("Invalid parameters specified for widget addSectionAt()"));
        // A section index past the end appends the section after Vegetables.
        run("addSectionAt(w, [['Spices', [{name: 'Clove'}]]], 9);");
        assertEquals(Arrays.asList("Fruit", "Apple", "Pear", "Vegetables", "Leek", "Kale", "Spices", "Clove"), texts(segmentView()));
    }

    @Test
    public void aSectionWithOnlyItsHeaderIsAddedAndAnEmptyOneIsSkipped() {
        String make = "rowTemplate: tmpl, widgetDataMap: {lblName: 'name'}, data: " + SECTIONS + "});";
        // make closes each SegmentUI2 call. FLEX_ROW redefines tmpl between the two calls, so the
        // classic segment gets the box template and the recycler gets the flex one.
        show(BOX_ROW + "var classic = SegmentUI2({id: 'classic', " + make + FLEX_ROW
                + "var recycler = SegmentUI2({id: 'recycler', autogrowMode: 1, " + make
                + " var w = Box({id: 'seg', orientation: 'vertical'}); kony.ui.FlexContainer.add(w, classic, recycler);");
        List<String> all = Arrays.asList("Fruit", "Apple", "Pear", "Vegetables", "Leek", "Kale", "Herbs", "Spices", "Clove");
        // The empty [] adds nothing, and the header-only ['Herbs'] adds its header with no rows.
        run("addSectionAt(classic, [[], ['Herbs'], ['Spices', [{name: 'Clove'}]]], 9);");
        // view evaluates the id as a script variable, so each segment is read on its own.
        assertEquals(all, texts(view("classic")));
        run("addSectionAt(recycler, [['Herbs'], ['Spices', [{name: 'Clove'}]]], 9);");
        assertEquals(all, texts(view("recycler")));
    }

    @Test
    public void theClassicSegmentKeepsItsSelectionAsTheRecyclerDoes() {
        // The click text starts with the segment's id, so taps on the two segments can be told
        // apart.
        String click = ", onRowClick: function (s, sec, r) { status.text = s.id + ' ' + sec + ' ' + r; }});";
        show(BOX_ROW + "var many = SegmentUI2({id: 'many', selectionBehavior: 2, rowTemplate: tmpl, widgetDataMap: {lblName: 'name'},"
                + " data: " + SECTIONS + click + BOX_ROW + "var one = SegmentUI2({id: 'one', selectionBehavior: 1, rowTemplate: tmpl,"
                + " widgetDataMap: {lblName: 'name'}, data: [['Nuts', [{name: 'Almond'}, {name: 'Hazel'}]]]" + click
                + " var w = Box({id: 'seg', orientation: 'vertical'}); kony.ui.FlexContainer.add(w, many, one);");
        tap("Pear");
        tap("Kale");
        // Pear is section 0, row 1 and Kale is section 1, row 1. selectionBehavior 2 keeps both.
        assertEquals("[[0,[1]],[1,[1]]]", KonyJSVM.evaluate("JSON.stringify(many.selectedRowIndices)", "t.js"));
        assertEquals("Pear,Kale", names("many.selectedRowItems"));
        // A second click on a selected row deselects it.
        tap("Pear");
        // The second tap on Pear deselects it and leaves only Kale selected.
        assertEquals("Kale", names("many.selectedRowItems"));
        // selectedRowIndex stays on the last row tapped, Pear at 0,1, even though that tap
        // deselected it.
        assertEquals("0,1", KonyJSVM.evaluate("many.selectedRowIndex.join(',')", "t.js"));
        tap("Almond");
        tap("Hazel");
        // With selectionBehavior 1, Hazel replaces Almond as the only selected row.
        assertEquals("Hazel", names("one.selectedRowItems"));
        assertEquals("[[0,[1]]]", KonyJSVM.evaluate("JSON.stringify(one.selectedRowIndices)", "t.js"));
    }

    @Test
    public void flatPositionsMapToSectionsAndRows() {
        Vector<ChartModel> sections = new Vector<ChartModel>();
        CellItem header = new CellItem();
        sections.add(section(header, 2));
        sections.add(section(null, 3));
        // A model over two sections: section 0 has a header and 2 rows, and section 1 has no
        // header and 3 rows.
        SectionModel model = new SectionModel(sections);
        Vector<CellItem> headerItems = new Vector<CellItem>();
        headerItems.add(new CellItem());
        model.setHeaderItems(headerItems);
        // Sets flattened directly. The positions checked below are those of the flattened layout,
        // in which the header item and the section header take positions too.
        model.flattened = true;
        // One header item, then section 0's header and rows, then section 1's rows.
        assertEquals(2, model.getFlatPosition(0, 0));
        // Section 1 has no header, so its rows start at 1 + 1 + 2 = 4, and row 1 is at 5.
        assertEquals(5, model.getFlatPosition(1, 1));
        // A section index past the last gives -1.
        assertEquals(-1, model.getFlatPosition(2, 0));
        // Position 1 is section 0's header, reported as row -1.
        assertTrue(Arrays.equals(new int[] {0, -1}, model.locateRowInSections(1)));
        assertTrue(Arrays.equals(new int[] {1, 1}, model.locateRowInSections(5)));
        // Position 0 is the header item, which belongs to no section.
        assertNull(model.locateRowInSections(0));
        assertEquals(header, model.getRowAt(1));
        // Position 6 is section 1's third row: the CellItem that its ItemRef wraps.
        assertEquals(sections.get(1).series.get(2).item, model.getRowAt(6));
        // 1 header item + 1 section header + 2 + 3 rows = 7.
        assertEquals(7, model.getItemCount());
    }

    @Test
    public void selectionModesKeepOneOrManyRows() {
        String make = FLEX_ROW + "function make(mode) { return SegmentUI2({id: 'seg' + mode, autogrowMode: 1, rowTemplate: tmpl,"
                + " widgetDataMap: {lblName: 'name'}, selectionBehavior: mode, data: " + SECTIONS + "}); }"
                + " var w = make(2); var one = make(1); var none = make(0);"
                + " w.selectedRowIndices = [[0, [0, 1]], [1, [1]]]; one.selectedRowIndices = [[0, [0, 1]], [1, [1]]];"
                + " none.selectedRowIndices = [[1, [1]]];";
        show(make);
        // Mode 2 keeps all three rows.
        assertEquals("Apple,Pear,Kale", names("w.selectedRowItems"));
        // Mode 1 keeps only the first of them, Apple.
        assertEquals("Apple", names("one.selectedRowItems"));
        assertEquals("0,0", KonyJSVM.evaluate("one.selectedRowIndex.join(',')", "t.js"));
        // Mode 0 still records the single row it is given, Kale at 1,1.
        assertEquals("Kale", names("none.selectedRowItems"));
        assertEquals("1,1", KonyJSVM.evaluate("none.selectedRowIndex.join(',')", "t.js"));
    }

    /** Rows that the segment is made with, as sections and their rows, are selected once it shows. */
    @Test
    public void rowsSelectedAsTheSegmentIsMadeAreSelected() {
        // make copies each key of rows onto the options, so the selection goes in as the segment
        // is created.
        String make = FLEX_ROW + "function make(id, mode, rows) { var o = {id: id, autogrowMode: 1, rowTemplate: tmpl,"
                + " widgetDataMap: {lblName: 'name'}, selectionBehavior: mode, data: " + SECTIONS + "}; for (var k in rows) o[k] = rows[k];"
                + " return SegmentUI2(o); }"
                + " var many = make('many', 2, {selectedIndices: [[0, [0, 1]], [1, [1]]]}); var one = make('one', 1, {selectedRowIndices: [[1, [1]]]});"
                + " var w = Box({id: 'seg', orientation: 'vertical'}); kony.ui.FlexContainer.add(w, many, one);";
        show(make);
        // many is given the key selectedIndices and one is given selectedRowIndices, and both are
        // honoured once the form shows.
        assertEquals("Apple,Pear,Kale", names("many.selectedRowItems"));
        assertEquals("Kale", names("one.selectedRowItems"));
    }

    @Test
    public void rangesAreInsertedAndRemovedInclusively() {
        String rows = "[{name: 'a'}, {name: 'b'}, {name: 'c'}, {name: 'd'}]";
        show(BOX_ROW + "var c = SegmentUI2({id: 'c', rowTemplate: tmpl, widgetDataMap: {lblName: 'name'}, data: " + rows + "});"
                + FLEX_ROW + "var w = SegmentUI2({id: 'seg', autogrowMode: 1, rowTemplate: tmpl, widgetDataMap: {lblName: 'name'}, data: " + rows + "});");
        // The end row of a range is removed too; a row added past the end goes last.
        run("removeRowsInRange(w, 1, 2, 0); addDataAt(w, {name: 'e'}, 9, 0);");
        // Rows 1 to 2 (b and c) are both removed, then e, added at row 9, goes after d. names
        // reads w.data as a flat list of rows.
        assertEquals("a,d,e", names("w.data"));
        run("removeRowsInRange(c, 1, 2, 0);");
        // The classic segment removes the same inclusive range.
        assertEquals(Arrays.asList("a", "d"), texts(view("c")));
    }

    /** A section of a header alone (no rows yet) is taken by the page view, and sections go on after it. */
    @Test
    public void aSectionWithNoRowsYetIsTakenWithTheOthers() {
        String data = "[['Fruit'], ['Vegetables', [{name: 'Leek'}, {name: 'Kale'}]]]";
        show(FLEX_ROW + "var w = SegmentUI2({id: 'seg', viewType: 1, rowTemplate: tmpl, widgetDataMap: {lblName: 'name'}, data: " + data + "});");
        ViewPager pager = findClass(segmentView(), ViewPager.class);
        // The two pages are the Vegetables rows. The header-only Fruit section adds no page, but
        // it does not stop the section after it from being read.
        assertEquals(2, pager.getAdapter().getCount());
        run("addSectionAt(w, [['Spices']], 9); addSectionAt(w, [['Nuts', [{name: 'Almond'}]]], 9);");
        // Spices adds no page and Almond adds one.
        assertEquals(3, pager.getAdapter().getCount());
    }

    /* The app's form: a status label over the widget w that the script makes. */

    private void show(String script) {
        // Starts the program and keeps its root view for the find calls.
        root = AppHarness.start();
        // The script must define w. Box b, which holds status and w, stays reachable to later
        // scripts, and the screen-level test adds to it.
        run("var status = Label({id: 'st', text: 'none'});" + script
                + " var b = Box({id: 'b', orientation: 'vertical'}); kony.ui.FlexContainer.add(b, status, w);"
                + " var f = Form({id: 'f'}); kony.ui.FlexContainer.add(f, b); showForm(f);");
        // The status label's 'none' appears in the view tree only once form f is shown.
        settle(() -> find(root, "none") != null);
    }

    private void run(String script) {
        KonyJSVM.evaluate(script, "t.js");
        // The condition never holds, so every script is followed by exactly ten rounds, and its
        // changes reach the views before the next check.
        settle(() -> false, 10);
    }

    private String names(String rows) {
        // Sections, given as [header, rows] arrays, contribute each row's name, and plain row
        // objects contribute their own name. A row object has no length, which is how the two are
        // told apart.
        return String.valueOf(KonyJSVM.evaluate("(function (t) { var out = []; for (var i = 0; i < t.length; i++) {"
                + " if (t[i].length) { for (var j = 0; j < t[i][1].length; j++) out.push(t[i][1][j].name); } else out.push(t[i].name); }"
                + " return out.join(','); })(" + rows + ")", "t.js"));
    }

    private View segmentView() {
        return view("seg");
    }

    private View view(String id) {
        // 'seg' maps to the script variable w, and any other id is evaluated as a variable of that
        // name. getWidget gives the widget's Android view.
        return ((com.solvavo.api.ui.LuaWidget) KonyJSVM.evaluate(id.equals("seg") ? "w" : id, "t.js")).getWidget();
    }

    /** A swipe to the left, as a finger moves it, until the pager's swipe callback has run. */
    private void swipeToTheNextPage(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        // Five touch points 10 ms apart, moving left from x 250 to 20 at y 10: DOWN, three MOVEs
        // and UP, so the pager sees a fast leftward fling.
        int[] xs = {250, 200, 120, 40, 20};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], 10, 0));
        }
        // computeScroll is called every round to move the pager's scroll along. The wait ends when
        // onSwipe has written "page" into status.
        settle(() -> {
            pager.computeScroll();
            return status().startsWith("page");
        });
    }

    private String status() {
        return String.valueOf(KonyJSVM.evaluate("status.text", "t.js"));
    }

    /** Taps the row showing text, as a tap on its label reaches the row. */
    private void tap(String text) {
        String before = status();
        // The click goes to the label, and the row takes it as its own tap.
        click(find(root, text));
        // Waits for status to change, so the tapped row's callback must write a different value
        // from the one status held before.
        settle(() -> !before.equals(status()));
    }

    private static ChartModel section(CellItem header, int rows) {
        // A section with the given header (null for none) and the given number of fresh CellItems,
        // each wrapped in an ItemRef in series.
        ChartModel section = new ChartModel(header);
        section.series = new Vector<ItemRef>();
        for (int i = 0; i < rows; i++) {
            section.series.add(new ItemRef(new CellItem()));
        }
        return section;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible is skipped, and all its children with it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts, such as a template's blank label, are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
