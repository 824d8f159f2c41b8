/*
 * Runs scripts through KonyJSVM.evaluate and checks how Java libraries appear to them and how
 * values cross between script and Java. Libraries are registered before the scripts that use them;
 * a class from getClasses is reached with new under its namespace, and its instance is the Java
 * object createInstance returns. Other tests load files through KonyJavaScriptVM and ScriptLoader
 * and check the status each reports.
 */
package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.tables.DefaultLibrary;
import app.tables.LibraryFactory;
import app.tables.MathLibrary;
import app.tables.ScriptLoader;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaTable;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KonyJSVMTest {

    /** A class that scripts construct with new: its instance counts calls of add. */
    static class Counter extends KonyJSObject {
        /**
         * Starts at the constructor's argument and grows by each add.
         */
        double total;
    }

    static class CounterClass extends JSLibrary {
        @Override
        public String getNameSpace() {
            return "test.Counter";
        }

        @Override
        public String[] getMethods() {
            return new String[] {"add"};
        }

        @Override
        public Object createInstance(Object[] args, long handle) {
            Counter counter = new Counter();
            counter.total = (Double) args[0];
            counter.setJSObject(handle);
            return counter;
        }

        @Override
        public Object[] execute(int method, Object[] args) {
            // For an instance method args[0] is the instance and args[1] the first argument:
            // c.add(2) on a counter built with 10 returns 12.
            Counter counter = (Counter) args[0];
            counter.total += (Double) args[1];
            return new Object[] {counter.total};
        }
    }

    static class TestLibrary extends JSLibrary {
        @Override
        public String getNameSpace() {
            return "test";
        }

        @Override
        public String[] getMethods() {
            // No functions of its own; it only publishes CounterClass under "test".
            return new String[0];
        }

        @Override
        public Object[] execute(int method, Object[] args) {
            return null;
        }

        @Override
        public Library[] getClasses() {
            return new Library[] {new CounterClass()};
        }
    }

    @Test
    public void scriptsCallLibrariesAndClasses() {
        KonyJSVM.registerLibrary(new MathLibrary());
        KonyJSVM.registerLibrary(new DefaultLibrary());
        KonyJSVM.registerLibrary(new TestLibrary());
        assertEquals("ababab", KonyJSVM.evaluate("string.rep('ab', 3)", "rep.js"));
        // pcall runs the function, so called becomes true.
        assertEquals(true, KonyJSVM.evaluate("var called = false; pcall(function() { called = true; }); called", "cb.js"));
        assertEquals(12.0, KonyJSVM.evaluate("var c = new test.Counter(10); c.add(2)", "new.js"));
        // Evaluating c hands back the Counter object itself, which the cast and its total show.
        Object counter = KonyJSVM.evaluate("c", "peer.js");
        assertEquals(12.0, ((Counter) counter).total, 0);
        // string.rep with no arguments throws, and the script's catch turns that into "Invalid".
        assertEquals("Invalid", KonyJSVM.evaluate(
                "try { string.rep(); 'no error' } catch (e) { 'Invalid' }", "error.js"));
    }

    @Test
    public void valuesConvertBothWays() {
        // Parentheses make the literal an expression; the object becomes a LuaTable, 1 becomes 1.0
        // and a null array element becomes JSNull.jsNull.
        LuaTable object = (LuaTable) KonyJSVM.evaluate("({a: 1, list: [true, 'x', null]})", "o.js");
        assertEquals(1.0, object.getTable("a"));
        LuaTable list = (LuaTable) object.getTable("list");
        assertEquals(Arrays.asList(true, "x", JSNull.jsNull), list.list);
        assertSame(JSUndefined.jsUndefined, KonyJSVM.evaluate("undefined", "u.js"));
        LuaTable table = new LuaTable();
        table.add("first");
        table.setTable("key", 2.0);
        // toJS goes the other way: the list part is indexed from 0 and the hash part by key.
        org.mozilla.javascript.Scriptable js = (org.mozilla.javascript.Scriptable) KonyJSVM.toJS(table);
        assertEquals("first", js.get(0, js));
        assertEquals(2.0, js.get("key", js));
        // An empty table becomes a script array.
        assertTrue(KonyJSVM.toJS(new LuaTable()) instanceof org.mozilla.javascript.NativeArray);
    }

    @Test
    public void aWidgetCrossesAsItselfAndItsPropertiesAreTheWidgets() {
        KonyJSVM.registerLibrary(LibraryFactory.createLibrary3());
        // Assigning w.text in script writes into the widget's own table.
        LuaWidget label = (LuaWidget) KonyJSVM.evaluate("var w = Label({id: 'w', text: 'a'}); w.text = 'b'; w", "w.js");
        assertEquals("b", label.getTable("text"));
        // Converting the same widget twice gives the same script object.
        assertSame(KonyJSVM.toJS(label), KonyJSVM.toJS(label));
        assertEquals("w b", KonyJSVM.evaluate("w.id + ' ' + w.text", "read.js"));
    }

    @Test
    public void aScriptThatFailsToLoadSurfacesAsKonyJSException() {
        // One-element arrays let the anonymous listener hand results back to the test.
        final KonyJSException[] seen = new KonyJSException[1];
        final int[] status = {-1};
        // The assets' README is text, not JavaScript.
        KonyJavaScriptVM.loadScriptFiles("app", new String[] {"README.txt"},
                new KonyJavaScriptVM.ScriptLoadListener() {
                    public void onScriptsLoaded(String id, int code, KonyJSException error) {
                        status[0] = code;
                        seen[0] = error;
                    }
                });
        // Read right after the call, so the listener has already run: status 1 and an exception
        // naming the file.
        assertEquals(1, status[0]);
        assertEquals("README.txt", seen[0].fileName);
        assertTrue(seen[0].lineNumber >= 1);
    }

    @Test
    public void aScriptLoaderIsLoadedOnlyWhenItsFilesLoaded() {
        ScriptLoader found = new ScriptLoader("found", false, null);
        found.setFileList(new String[] {"README.txt"});
        // loadScripts returns true when the listed file loads, and the loader then reports itself
        // loaded.
        assertTrue(found.loadScripts(null));
        assertTrue(found.isLoaded());
        ScriptLoader missing = new ScriptLoader("missing", true, null);
        missing.setFileList(new String[] {"missing.js"});
        // A missing file makes loadScripts return false and leaves the loader unloaded.
        assertFalse(missing.loadScripts(null));
        assertFalse(missing.isLoaded());
    }

    @Test
    public void konyStringForwardsToTheLuaStringFunctions() {
        // Registers every library the VM offers, so kony.string is defined.
        for (Library lib : KonyJavaScriptVM.libraries()) {
            KonyJSVM.registerLibrary(lib);
        }
        assertEquals("xyxy", KonyJSVM.evaluate("kony.string.rep('xy', 2)", "rep.js"));
        assertEquals(true, KonyJSVM.evaluate("kony.string.startsWith('runtime', 'run')", "starts.js"));
        // A null first argument raises an error, which the script's catch turns into the returned
        // text.
        assertEquals("wrong argument", KonyJSVM.evaluate(
                "try { kony.string.rep(null, 2); 'no error' } catch (e) { 'wrong argument' }", "wrong.js"));
    }
}
