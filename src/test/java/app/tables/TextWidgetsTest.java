/*
 * Builds text widgets, toasts, native containers and user widgets from script, and checks both the
 * Android views and the script values they lead to. show starts the app, runs the script, and,
 * when given widget names, puts those widgets in a vertical box on a new form and shows it. The
 * tests find views by their visible text or placeholder, act on them through Android's input, span
 * and toast APIs, and read results back with js. Numbers come back from script as Double, which is
 * why counts are compared with 2.0 and 1.0.
 */
package app.tables;

import static app.tables.AppHarness.find;
import static app.tables.AppHarness.js;
import static app.tables.AppHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The text widgets, toast and native container (LibraryFactory.createLibrary5) as an app's script
 * makes and uses them, in the program as it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class TextWidgetsTest {

    @Test
    public void typingIntoATextBoxReachesTheApp() {
        View root = show("var seen = []; var name = TextBox({id: 'name', placeholder: 'Your name',"
                + " onTextChange: function (tb) { seen.push('change ' + tb.text); },"
                + " onDone: function (tb) { seen.push('done ' + tb.text); }});", "name");
        // The field is found by its placeholder because it holds no text yet.
        EditText field = (EditText) find(root, "Your name");
        assertNotNull(field);
        // The input connection is opened on a focused field, the way a keyboard would attach to
        // it.
        assertTrue(field.requestFocus());
        EditorInfo info = new EditorInfo();
        InputConnection input = field.onCreateInputConnection(info);
        // Committing text fires onTextChange with "Ada", and the Done action then fires onDone, so
        // seen ends up with the two entries in that order.
        input.commitText("Ada", 1);
        input.performEditorAction(EditorInfo.IME_ACTION_DONE);
        // The script callbacks run asynchronously, so the test waits until both entries are in
        // seen before comparing the joined text.
        settle(() -> js("seen.length").equals(2.0));
        assertEquals("change Ada,done Ada", js("seen.join()"));
        assertEquals("Ada", js("name.text"));
    }

    @Test
    public void aTextBoxSelectionIsSetAndReadThroughTextbox2() {
        // A TextArea goes through the same textbox2 selection calls as a TextBox.
        show("var notes = TextArea({id: 'notes', text: 'first line'});", "notes");
        // The selection from 1 to 5 is read straight back as the pair [1, 5], which joins to
        // "1,5".
        assertEquals("1,5", js("kony.ui.textbox2.setSelection(notes, 1, 5); kony.ui.textbox2.getSelection(notes).join()"));
    }

    @Test
    public void aRichTextLinkClickReachesTheApp() {
        View root = show("var clicked = ''; var rich = RichText({id: 'rich',"
                + " text: 'Read the <a href=\"http://host.invalid/terms\">terms</a> or <a href=\"http://host.invalid/help\">help</a>',"
                + " onClick: function (w, text, url) { clicked = w.id + ' ' + text + ' ' + url; }});", "rich");
        // The view is found by its shown text, with the anchor markup stripped out.
        TextView view = (TextView) find(root, "Read the terms or help");
        assertNotNull(view);
        Spanned text = (Spanned) view.getText();
        // Each anchor becomes its own LinkSpan, so two anchors give two spans in text order.
        RichTextView.LinkSpan[] links = text.getSpans(0, text.length(), RichTextView.LinkSpan.class);
        assertEquals(2, links.length);
        // Clicking the second span must report the widget id, the anchor text help and that
        // anchor's href to onClick.
        links[1].onClick(view);
        settle(() -> !"".equals(js("clicked")));
        assertEquals("rich help http://host.invalid/help", js("clicked"));
    }

    @Test
    public void aToastShowsItsText() {
        // Passing no widget names starts the app without showing a form.
        show("", null);
        js("kony.ui.Toast.show(Toast({text: 'Saved', duration: 1}))");
        // ShadowToast records the toasts shown, so the count rising above zero means the toast
        // reached the toast API.
        settle(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNativeContainerHoldsWhatTheAppGivesIt() {
        // onCreated receives the container view. The script builds an Android TextView through
        // Packages and adds it to that container itself.
        View root = show("var nc = NativeContainer({id: 'nc', onCreated: function (container) {"
                + " var view = new Packages.android.widget.TextView(container.getContext());"
                + " view.setText('given by the app'); container.addView(view); }});", "nc");
        View given = find(root, "given by the app");
        assertNotNull(given);
        // The added view must sit directly in the NativeContainer, and getContainerView must
        // return that same parent holding exactly one child.
        assertTrue(given.getParent() instanceof NativeContainer);
        assertEquals(1.0, js("kony.ui.NativeContainer.getContainerView(nc).getChildCount()"));
    }

    @Test
    public void aConstructorWithoutItsTableGivesTheCodesError() {
        show("", null);
        // TextBox() with no argument and Toast with a string instead of a table both fail with the
        // same message shape, differing only in the widget name.
        assertEquals("com.solvavo.vm.LuaError: 900nullInvalid parameters specified for widget TextBox()",
                js("var message; try { TextBox(); } catch (e) { message = e.message; } message"));
        assertEquals("com.solvavo.vm.LuaError: 900nullInvalid parameters specified for widget Toast()",
                js("try { Toast('Saved'); } catch (e) { message = e.message; } message"));
    }

    @Test
    public void registerMasterMakesTheUserWidgetsConstructor() {
        // The stub _kony.mvc.initializeMasterController builds a FlexContainer whose skin is the
        // type and the first argument's info, so the skin shows what registerMaster passed it.
        show("var _kony = {mvc: {initializeMasterController: function (type, id, args) {"
                + " return FlexContainer({id: id, skin: type + ' ' + args[0].info}); }}};"
                + " var master = {namespace: 'com.acme', classname: 'com.acme.Rating', name: 'Rating'};"
                + " kony.application.registerMaster(master);"
                + " var rating = new com.acme.Rating({id: 'rating', info: 'four'}, {}, {});", null);
        // registerMaster makes a constructor at the master's classname path, and the object it
        // returns is a UserWidgetWrapper on the Java side.
        UserWidgetWrapper rating = (UserWidgetWrapper) js("rating");
        assertEquals("rating", rating.getID());
        // The skin "Rating four" shows that the type passed is the master's name, Rating, and that
        // args[0] is the first constructor argument, {id: 'rating', info: 'four'}.
        assertEquals("Rating four", rating.getTable("skin"));
        assertEquals("function", js("typeof rating.setVisibility"));
        // Registering the same master a second time throws, and the message names the master.
        assertEquals("com.solvavo.vm.LuaError: 103ErrorRating is already registered",
                js("var message; try { kony.application.registerMaster(master); } catch (e) { message = e.message; } message"));
    }

    /** The input type of each TextBox constant: mode, keyboard style, capitalization, secure entry. */
    @Test
    public void theInputTypeFollowsTheTextBoxConstants() {
        // Each widget gets one-letter text, so that each EditText can be found by that text.
        View root = show("var digits = TextBox({id: 'digits', text: 'd', textInputMode: 'N', keyBoardStyle: 7});"
                + " var secret = TextBox({id: 'secret', text: 's', keyBoardStyle: 9, secureTextEntry: true});"
                + " var mail = TextBox({id: 'mail', text: 'm', keyBoardStyle: 9});"
                + " var words = TextArea({id: 'words', text: 'w', autoCapitalize: 1});", "digits,secret,mail,words");
        EditText digits = (EditText) find(root, "d");
        // Text input mode 'N' with keyBoardStyle 7 gives the phone input class and a
        // DigitsKeyListener.
        assertEquals(InputType.TYPE_CLASS_PHONE, digits.getInputType());
        assertTrue(digits.getKeyListener() instanceof DigitsKeyListener);
        // The listener keeps the sign, digits and point of "-1.5x" and drops the x.
        assertEquals("-1.5", filtered(digits, "-1.5x"));
        // secureTextEntry turns keyBoardStyle 9 into a password field, while the same style
        // without it gives an email address field.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, ((EditText) find(root, "s")).getInputType());
        EditText mail = (EditText) find(root, "m");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, mail.getInputType());
        // A TextArea is always multi-line, and autoCapitalize 1 adds the word-capitalization flag.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                ((EditText) find(root, "w")).getInputType());
        // Setting keyBoardStyle after creation updates the live field's input type, back to plain
        // text for 0.
        js("mail.keyBoardStyle = 0");
        assertEquals(InputType.TYPE_CLASS_TEXT, mail.getInputType());
    }

    /** Turning secure entry off shows the text again. */
    @Test
    public void aSecureTextBoxShowsItsTextWhenSecureEntryIsTurnedOff() {
        View root = show("var secret = TextBox({id: 'secret', text: 's', secureTextEntry: true});", "secret");
        EditText secret = (EditText) find(root, "s");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, secret.getInputType());
        // Clearing secureTextEntry drops the password variation and leaves plain text.
        js("secret.secureTextEntry = false");
        assertEquals(InputType.TYPE_CLASS_TEXT, secret.getInputType());
    }

    private static String filtered(EditText field, String typed) {
        // Under Android's InputFilter contract, a null result means the whole typed range is
        // accepted as it is, so null maps back to typed.
        CharSequence kept = ((DigitsKeyListener) field.getKeyListener()).filter(typed, 0, typed.length(), field.getText(), 0, 0);
        return kept == null ? typed : kept.toString();
    }

    /**
     * Starts the program with the example app, then runs script and shows a form of the widgets that
     * it makes under the comma-separated names (none when null).
     */
    private static View show(String script, String widgets) {
        View root = AppHarness.start();
        js(script);
        if (widgets != null) {
            // widgets is pasted into the FlexContainer.add argument list, so each comma-separated
            // name must be a script variable that the script has already set.
            js("var box = Box({id: 'box', orientation: 'vertical'}); kony.ui.FlexContainer.add(box, " + widgets
                    + "); var form = Form({id: 'form'}); kony.ui.FlexContainer.add(form, box); showForm(form);");
            // The wait ends once no view shows the text Tap, which this test takes as the sign
            // that the new form has replaced the first screen.
            settle(() -> find(root, "Tap") == null);
        }
        return root;
    }
}
