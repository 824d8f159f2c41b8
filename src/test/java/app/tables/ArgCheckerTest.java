/*
 * Checks that ArgChecker.isNetworkAvailable follows the active network that Robolectric's
 * connectivity shadow reports: true when it is connected, false when it is disconnected and false
 * when there is none.
 */
package app.tables;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArgCheckerTest {
    @Test
    public void isNetworkAvailableFollowsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        // The object is not kept; it is only constructed with the application's context before the
        // static calls below.
        new ArgChecker(context);
        ShadowConnectivityManager connectivity = shadowOf(
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        assertTrue(ArgChecker.isNetworkAvailable(3));

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        assertFalse(ArgChecker.isNetworkAvailable(3));

        // A null active network must read as unavailable rather than fail.
        connectivity.setActiveNetworkInfo(null);
        assertFalse(ArgChecker.isNetworkAvailable(3));
    }
}
