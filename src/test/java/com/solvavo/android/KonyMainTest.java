/*
 * Checks the activity on its own: that it launches and loads its resources, that its UI handler
 * runs script functions with arguments taken from a Bundle, and that its loading screen hides
 * after being shown twice. Messages and posted work run when the main looper is idled.
 */
package com.solvavo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import app.tables.AppHarness;
import app.tables.KonyPopup;
import app.tables.LoadingScreen;

import com.solvavo.vm.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class KonyMainTest {
    @Test
    public void launches() {
        KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        assertFalse(activity.isFinishing());
        // The activity is registered as the static context as it is created.
        assertSame(activity, KonyMain.getActContext());
        // The program's own manifest and resources were loaded.
        int id = activity.getResources().getIdentifier("app_name", "string", activity.getPackageName());
        assertEquals("Program", activity.getString(id));
    }

    @Test
    public void uiHandlerRunsScriptFunctionWithBundleArguments() {
        final Object[][] seen = new Object[1][];
        Function function = new Function() {
            @Override
            public Object[] execute(Object[] args) {
                seen[0] = args;
                return null;
            }
        };
        Message msg = Message.obtain();
        // With what set to 1 and obj holding a Function, the handler calls that function with
        // arguments read from the Bundle.
        msg.what = 1;
        msg.obj = function;
        Bundle bundle = new Bundle();
        bundle.putSerializable("key0", "tapped");
        bundle.putSerializable("key1", 2.0);
        // The handler reads key0, key1 and so on until a key is missing. Because key2 is absent,
        // key3 is never passed, and the arguments stop at "tapped" and 2.0.
        bundle.putSerializable("key3", "not after a gap");
        msg.setData(bundle);
        KonyMain.getUiHandler().sendMessage(msg);
        // sendMessage only queues the message, so the main looper must be idled before seen is
        // set.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[] {"tapped", 2.0}, seen[0]);
    }

    /** A page that starts twice (a redirect) shows the loading screen twice; its finish hides it. */
    @Test
    public void aLoadingScreenShownTwiceGoesWhenHidden() {
        AppHarness.start();
        KonyMain activity = KonyMain.getActContext();
        activity.showLoadingScreen();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        KonyPopup first = LoadingScreen.getDialog(LoadingScreen.getInstance());
        assertTrue(first.isShowing());
        // The second show does not stack a second screen. One dismiss hides the dialog and leaves
        // no active screen.
        activity.showLoadingScreen();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        activity.dismissLoadingScreen();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        assertFalse(LoadingScreen.hasActiveScreen());
    }
}
