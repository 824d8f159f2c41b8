/*
 * Checks where flex containers and user widgets put their children after an app script builds a
 * form. show() starts the app, runs the script, waits for the starting form's "Tap" text to go and
 * lays out the tree. Tests then compare each child's left, top, width and height with pixel values
 * from dp(). The expected numbers follow from the flex values: dp sizes, percentages of the
 * parent, and plain numbers read as percent. Tests that use MvcBridge clear its static function
 * before and after, because it keeps the first VM's function and each test starts a new VM.
 */
package app.tables;

import static app.tables.AppHarness.find;
import static app.tables.AppHarness.js;
import static app.tables.AppHarness.layout;
import static app.tables.AppHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Flex containers (LibraryFactory.createLibrary2) and user widgets on them, as an app's script
 * makes them, in the program as it starts: each child stands where its flex values place it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlexContainerTest {

    @Test
    public void aFlexContainerInAFormPlacesItsChildrenAndTheyAnswer() {
        View root = show("var clicks = 0; var flex = FlexContainer({id: 'flex', width: '100%', height: '180dp', skin: 'sknOutput'}, {}, {});"
                + " kony.ui.FlexContainer.add(flex, Label({id: 'title', text: 'Title', left: '10dp', top: '20dp'}),"
                + " Button({id: 'go', text: 'Go', left: '50%', top: '60dp', width: '100dp', height: '40dp',"
                + " onClick: function () { clicks++; }}));"
                + " var scroll = FlexScrollContainer({id: 'scroll', height: '80dp'});"
                + " kony.ui.FlexContainer.add(scroll, Label({id: 'inside', text: 'Inside', top: '5dp'}));"
                + " var form = Form({id: 'form'}); kony.ui.FlexContainer.add(form, flex, scroll); showForm(form);");
        View title = find(root, "Title");
        View go = find(root, "Go");
        // The button's parent is the flex container view. Its skin gives it a background.
        View flex = (View) go.getParent();
        assertEquals(dp(180), flex.getHeight());
        assertNotNull(flex.getBackground());
        assertEquals(dp(10), title.getLeft());
        assertEquals(dp(20), title.getTop());
        // left: '50%' puts the button's left edge at half the container's width.
        assertEquals(flex.getWidth() / 2, go.getLeft());
        assertEquals(dp(60), go.getTop());
        assertEquals(dp(100), go.getWidth());
        assertEquals(dp(40), go.getHeight());
        go.performClick();
        settle(() -> js("clicks").equals(1.0));
        assertEquals(1.0, js("clicks"));
        View inside = find(root, "Inside");
        assertEquals(dp(5), inside.getTop());
        // A scroll container wraps its children, so the label's grandparent is the
        // FlexLayout.ScrollContainer.
        assertTrue(inside.getParent().getParent() instanceof FlexLayout.ScrollContainer);
    }

    @Test
    public void aUserWidgetShowsWhereItsPropertiesPlaceIt() {
        // MvcBridge keeps the MVC function of the VM that asked first (each test starts one).
        MvcBridge.initMasterControllerFn = null;
        // The script supplies _kony.mvc.initializeMasterController, which builds the registered
        // class as a flow flex container. Its label joins the type with args[0].info, giving
        // "Stars four".
        View root = show("var _kony = {mvc: {initializeMasterController: function (type, id, args) {"
                + " var stars = FlexContainer({id: id, layoutType: 2});"
                + " kony.ui.FlexContainer.add(stars, Label({id: id + 'Text', text: type + ' ' + args[0].info}));"
                + " return stars; }}};"
                + " kony.application.registerMaster({namespace: 'com.acme', classname: 'com.acme.Stars', name: 'Stars'});"
                + " var stars = new com.acme.Stars({id: 'stars', info: 'four'}, {}, {});"
                + " stars.left = '30dp'; stars.top = '40dp'; stars.width = '150dp'; stars.height = '50dp';"
                + " var host = FlexContainer({id: 'host', width: '100%', height: '200dp'});"
                + " kony.ui.FlexContainer.add(host, stars);"
                + " var form = Form({id: 'form'}); kony.ui.FlexContainer.add(form, host); showForm(form);");
        // The label's parent is the user widget's container, which the properties set after
        // construction must place and size.
        View stars = (View) find(root, "Stars four").getParent();
        assertEquals(dp(30), stars.getLeft());
        assertEquals(dp(40), stars.getTop());
        assertEquals(dp(150), stars.getWidth());
        assertEquals(dp(50), stars.getHeight());
        // The property reads back as the string it was set to, unit included, not as pixels.
        assertEquals("30dp", js("stars.left"));
        js("stars.setVisibility(false)");
        settle(() -> stars.getVisibility() == View.GONE);
        assertEquals(View.GONE, stars.getVisibility());
        // Cleared again so a later test's VM registers its own function.
        MvcBridge.initMasterControllerFn = null;
    }

    /** Free form: dp, percent and plain numbers (the default unit, percent); right, bottom, centres, zIndex. */
    @Test
    public void aChildStandsWhereItsFlexValuesPlaceIt() {
        View root = show("var flex = FlexContainer({id: 'flex', width: '300dp', height: '200dp'});"
                + " kony.ui.FlexContainer.add(flex, Label({id: 'a', text: 'a', left: '10%', top: '5dp', width: '20%', height: 10, zIndex: 2}),"
                + " Label({id: 'b', text: 'b', right: '10dp', bottom: '10dp', width: '50dp', height: '30dp'}),"
                + " Label({id: 'c', text: 'c', centerX: '50%', centerY: '50%', width: '40dp', height: '20dp'}),"
                + " Label({id: 'd', text: 'd', left: '10dp', right: '10dp', top: '100dp'}));"
                + " var form = Form({id: 'form'}); kony.ui.FlexContainer.add(form, flex); showForm(form);");
        View a = find(root, "a");
        int width = ((View) a.getParent()).getWidth();
        int height = ((View) a.getParent()).getHeight();
        assertEquals(dp(300), width);
        // a's left and width are 10% and 20% of the 300dp width. Its plain height 10 means 10% of
        // the 200dp height; at a density of 1 that is 30, 60 and 20 pixels.
        assertEquals(Math.round(width * 0.1), a.getLeft());
        assertEquals(dp(5), a.getTop());
        assertEquals(Math.round(width * 0.2), a.getWidth());
        assertEquals(Math.round(height * 0.1), a.getHeight());
        // The higher zIndex is drawn last.
        assertEquals(0, ((FlexLayout) a.getParent()).getChildDrawingOrder(4, 3));
        View b = find(root, "b");
        // Right and bottom place the far edges. Left is width − right − own width, so 300 − 10 −
        // 50 = 240 at density 1.
        assertEquals(width - dp(10) - dp(50), b.getLeft());
        assertEquals(height - dp(10) - dp(30), b.getTop());
        View c = find(root, "c");
        // Centre 50% puts the child's middle at the parent's middle: left = 150 − 20 = 130 at
        // density 1.
        assertEquals(width / 2 - dp(40) / 2, c.getLeft());
        assertEquals(height / 2 - dp(20) / 2, c.getTop());
        View d = find(root, "d");
        assertEquals(dp(10), d.getLeft());
        // Left and right without a width stretch the child to the parent's width less both
        // margins, 300 − 20 = 280 at density 1.
        assertEquals(width - dp(20), d.getWidth());
    }

    /** Layout types 2 and 3: each child follows the one before, its left/top as its margin. */
    @Test
    public void flowLayoutsSetChildrenOneAfterAnother() {
        View root = show("var row = FlexContainer({id: 'row', width: '100%', height: '40dp', layoutType: 2});"
                + " kony.ui.FlexContainer.add(row, Label({id: 'p', text: 'p', left: '5dp', width: '50dp'}),"
                + " Label({id: 'q', text: 'q', left: '10dp', width: '60dp'}));"
                + " var column = FlexContainer({id: 'column', width: '100%', height: '100dp', layoutType: 3});"
                + " kony.ui.FlexContainer.add(column, Label({id: 'r', text: 'r', top: '5dp', height: '20dp'}),"
                + " Label({id: 's', text: 's', top: '5dp'}));"
                + " var box = Box({id: 'box', orientation: 'vertical'}); kony.ui.FlexContainer.add(box, row, column);"
                + " var form = Form({id: 'form'}); kony.ui.FlexContainer.add(form, box); showForm(form);");
        assertEquals(dp(5), find(root, "p").getLeft());
        // In layout type 2, q starts after p: p's margin 5 + p's width 50 + q's margin 10 = 65dp.
        assertEquals(dp(5) + dp(50) + dp(10), find(root, "q").getLeft());
        assertEquals(dp(5), find(root, "r").getTop());
        // In layout type 3, s starts below r: 5 + 20 + 5 = 30dp.
        assertEquals(dp(5) + dp(20) + dp(5), find(root, "s").getTop());
    }

    /** A flex property set after the form shows moves, sizes and reorders the child; a tap finds it there. */
    @Test
    public void aFlexPropertySetAfterShowingMovesTheChild() {
        View root = show("var clicks = 0; var flex = FlexContainer({id: 'flex', width: '300dp', height: '200dp'});"
                + " var go = Button({id: 'go', text: 'Go', left: '10dp', top: '10dp', width: '60dp', height: '30dp',"
                + " onClick: function () { clicks++; }}); kony.ui.FlexContainer.add(flex, go, Label({id: 'x', text: 'x'}));"
                + " var form = Form({id: 'form'}); kony.ui.FlexContainer.add(form, flex); showForm(form);");
        js("go.left = '100dp'; go.top = '50dp'; go.width = '80dp'; go.zIndex = 3;");
        View go = find(root, "Go");
        // Property changes reach the view later, so the test waits for the new width and then lays
        // out again before reading positions.
        settle(() -> go.getWidth() == dp(80), 20);
        layout(root);
        assertEquals(dp(100), go.getLeft());
        assertEquals(dp(50), go.getTop());
        assertEquals(dp(80), go.getWidth());
        // With two children, go's zIndex 3 puts it, child 0, in the last drawing slot, 1.
        assertEquals(0, ((FlexLayout) go.getParent()).getChildDrawingOrder(2, 1));
        // The tap at 20, 20 lands where the button was and must miss. The one at 110, 60 falls
        // inside its new bounds, 100 to 180 across and 50 to 80 down, so clicks ends at exactly 1.
        AppHarness.tap((View) go.getParent(), dp(20), dp(20));
        AppHarness.tap((View) go.getParent(), dp(110), dp(60));
        settle(() -> js("clicks").equals(1.0), 20);
        assertEquals(1.0, js("clicks"));
    }

    @Test
    public void aRippleBackgroundWithoutARippleColorShowsItsLayers() {
        View root = show("var flex = FlexContainer({id: 'flex', width: '100%', height: '100dp',"
                + " rippleBackground: {contentLayers: [{background: 'FF0000FF', backgroundType: 0}]}}, {}, {});"
                + " kony.ui.FlexContainer.add(flex, Label({id: 'inside', text: 'Inside'}));"
                + " var form = Form({id: 'form'}); kony.ui.FlexContainer.add(form, flex); showForm(form);");
        View flex = (View) find(root, "Inside").getParent();
        // With no ripple colour the background is a plain ColorDrawable of the single layer's
        // colour.
        assertEquals(0xFF0000FF, ((ColorDrawable) flex.getBackground()).getColor());
    }

    /** executeOnParent runs the app's function through its MVC context, on the parent's controller. */
    @Test
    public void executeOnParentRunsTheAppsFunction() {
        // MvcBridge keeps the MVC function of the VM that asked first (each test starts one).
        MvcBridge.executeInJsContextFn = null;
        // The script supplies executeInJsContext, which logs the controller's id, the function
        // name and args[1]. 'host onChild hello' shows the call went to host, the parent with a
        // controller name, and not to child.
        show("var ran = []; var _kony = {mvc: {executeInJsContext: function (c, fn, args) { ran.push(c.id + ' ' + fn + ' ' + args[1]); }}};"
                + " var host = FlexContainer({id: 'host', _konyControllerName: 'hostController'}); var child = FlexContainer({id: 'child'});"
                + " kony.ui.FlexContainer.add(host, child); var form = Form({id: 'form'}); kony.ui.FlexContainer.add(form, host); showForm(form);");
        js("kony.ui.FlexContainer.executeOnParent(child, 'onChild', 'hello')");
        assertEquals("host onChild hello", js("ran.join()"));
        // Cleared again so a later test's VM registers its own function.
        MvcBridge.executeInJsContextFn = null;
    }

    /** A flex container in a box takes a label added together with a box: the label is known to both containers. */
    @Test
    public void aLabelAddedWithABoxToAFlexContainerInABoxIsKnownToBoth() {
        show("var flex = FlexContainer({id: 'flex', width: '100%', height: '100dp'}); var box = Box({id: 'box', orientation: 'vertical'});"
                + " kony.ui.FlexContainer.add(box, flex); var form = Form({id: 'form'}); kony.ui.FlexContainer.add(form, box); showForm(form);");
        // The label is added beside a new box. It must be reachable as flex.late, and box.late
        // must be the same object, or the text gains ' not in the box'.
        js("kony.ui.FlexContainer.add(flex, Box({id: 'inner', orientation: 'vertical'}), Label({id: 'late', text: 'Late'}))");
        assertEquals("Late", js("flex.late.text + (box.late === flex.late ? '' : ' not in the box')"));
    }

    /** A weighted box taken out of its box takes a new weight. */
    @Test
    public void aWeightedBoxOutOfItsBoxTakesANewWeight() {
        show("var inner = Box({id: 'inner', orientation: 'vertical', weight: 50});"
                + " kony.ui.FlexContainer.add(inner, Label({id: 'in', text: 'In'}));"
                + " var outer = Box({id: 'outer', orientation: 'horizontal'}); kony.ui.FlexContainer.add(outer, inner);"
                + " var form = Form({id: 'form'}); kony.ui.FlexContainer.add(form, outer); showForm(form);");
        // inner is removed from outer and added to another form before its weight is set; 30 must
        // read back.
        js("kony.ui.FlexContainer.remove(outer, inner); var other = Form({id: 'other'});"
                + " kony.ui.FlexContainer.add(other, inner); inner.weight = 30;");
        assertEquals(30.0, js("inner.weight"));
    }

    private static int dp(int value) {
        // Converts dp to pixels at the test device's density, so the expected values hold at any
        // density.
        return CellStyle.dpToPx(value);
    }

    /** Starts the program with the example app, then runs script, which shows a form of its own. */
    private static View show(String script) {
        View root = AppHarness.start();
        js(script);
        // "Tap" is text on the app's starting form; once it is gone, the script's form has
        // replaced it.
        settle(() -> find(root, "Tap") == null);
        // The layout pass makes getLeft, getTop, getWidth and getHeight show the new form's
        // positions before the tests read them.
        layout(root);
        return root;
    }
}
