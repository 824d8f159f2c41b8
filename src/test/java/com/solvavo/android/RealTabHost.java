package com.solvavo.android;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabHost and TabSpec stand a plain list of tabs in for the platform's
 * tab host (no TabWidget, no tab content), on which a tab bar (TabBarView) cannot run. These two
 * shadows, which robolectric.properties names, take their place and implement nothing, so that the
 * platform's own TabHost and TabSpec run, as on a device.
 */
public class RealTabHost {

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    /**
     * Likewise empty, so TabSpec runs the platform's code as well.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
