/*
 * Keeps the app's chosen status bar color, navigation bar color, full-screen choice and system UI
 * mode, each with its own "set" bit mask so that restore can tell a chosen value from none.
 * Setters store a value, set the bit and notify UiStateNotifier if an instance exists, and
 * resetters clear both. Setters and resetters do not touch the window. The restore methods pick
 * the stored value or a fallback and call the matching apply method. Each apply method builds a
 * Runnable and hands it to KonyMain.postToUi. The Runnable fetches the current activity's window
 * when it runs and changes it there.
 */
package app.tables;

import android.os.Build;
import android.view.View;
import android.view.Window;

import com.solvavo.android.KonyMain;

public class StatusBarStyle {
    /**
     * The values 0 to 19 match the cases that applySystemUiVisibility maps to View flags; any
     * other value maps to 0.
     */
    public static final int STYLE_0 = 0;
    public static final int STYLE_1 = 1;
    public static final int STYLE_10 = 10;
    public static final int STYLE_11 = 11;
    public static final int STYLE_12 = 12;
    public static final int STYLE_13 = 13;
    public static final int STYLE_14 = 14;
    public static final int STYLE_15 = 15;
    public static final int STYLE_16 = 16;
    public static final int STYLE_17 = 17;
    public static final int STYLE_18 = 18;
    public static final int STYLE_19 = 19;
    public static final int STYLE_2 = 2;
    public static final int STYLE_3 = 3;
    public static final int STYLE_4 = 4;
    public static final int STYLE_5 = 5;
    public static final int STYLE_6 = 6;
    public static final int STYLE_7 = 7;
    public static final int STYLE_8 = 8;
    public static final int STYLE_9 = 9;
    /**
     * Fallback colors used by the restore methods when no color has been set. They stay 0 until
     * the default setters are called.
     */
    private static int defaultNavigationBarColor;
    private static int defaultStatusBarColor;
    private static int navigationBarColor;
    private static int statusBarColor;
    /**
     * Each mask holds at most one bit, the matching FLAG_ constant; the masks are separate fields,
     * so clearing one never affects another.
     */
    private static int statusBarSetFlags = 0;
    private static int fullScreenSetFlags = 0;

    private static boolean fullScreen;
    private static int navigationBarSetFlags = 0;
    private static int systemUiSetFlags = 0;

    private static int systemUiFlags;
    private static final int FLAG_STATUS_BAR_COLOR = 1;
    private static final int FLAG_NAVIGATION_BAR_COLOR = 2;
    private static final int FLAG_FULLSCREEN = 4;
    private static final int FLAG_SYSTEM_UI = 8;

    public static void setDefaultStatusBarColor(int col) {
        defaultStatusBarColor = col;
    }

    public static void setDefaultNavigationBarColor(int col) {
        defaultNavigationBarColor = col;
    }

    public static void applyStatusBarColor(final int col) {
        // Window.setStatusBarColor exists only from API 21, so on older releases the call does
        // nothing and nothing is posted.
        if (KonyMain.sdkVersion < 21) {
            return;
        }
        final class StatusBarColorTask implements Runnable {
            @Override // java.lang.Runnable
            public void run() {
                // The activity and window are read when the task runs, not when it is posted. If
                // either is null at that moment, the change is skipped without error.
                KonyMain currentActivity = KonyMain.getActContext();
                if (currentActivity != null) {
                    final Window window = currentActivity.getWindow();
                    if (window != null) {
                        // Integer.MIN_VALUE is the single bit 0x80000000, which is Window's
                        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. The bar color is drawn only while
                        // this flag is on.
                        window.addFlags(Integer.MIN_VALUE);
                        window.setStatusBarColor(col);
                    }
                }
            }
        }
        KonyMain.postToUi(new StatusBarColorTask());
    }

    public static void restoreStatusBarColor() {
        if (KonyMain.sdkVersion < 21) {
            return;
        }
        // Example: setStatusBarColor(c) then restore applies c. After resetStatusBarColor clears
        // bit 1, restore applies defaultStatusBarColor instead.
        applyStatusBarColor((statusBarSetFlags & FLAG_STATUS_BAR_COLOR) == FLAG_STATUS_BAR_COLOR ? statusBarColor : defaultStatusBarColor);
    }

    public static void setStatusBarColor(int col) {
        statusBarColor = col;
        // Recording the bit separately lets 0 be a real chosen color rather than meaning "unset".
        statusBarSetFlags |= FLAG_STATUS_BAR_COLOR;
        UiStateNotifier notifier = UiStateNotifier.getInstance();
        if (notifier != null) {
            notifier.notifyStatusBarChanged();
        }
    }

    public static void resetStatusBarColor() {
        statusBarColor = 0;
        // -2 is all ones except bit 0, so this clears FLAG_STATUS_BAR_COLOR and leaves the rest
        // unchanged.
        statusBarSetFlags &= -2;
        UiStateNotifier notifier = UiStateNotifier.getInstance();
        if (notifier != null) {
            notifier.notifyStatusBarChanged();
        }
    }

    public static void applyNavigationBarColor(final int col) {
        if (KonyMain.sdkVersion < 21) {
            return;
        }
        final class NavigationBarColorTask implements Runnable {
            @Override // java.lang.Runnable
            public void run() {
                KonyMain currentActivity = KonyMain.getActContext();
                if (currentActivity != null) {
                    final Window window = currentActivity.getWindow();
                    if (window != null) {
                        window.addFlags(Integer.MIN_VALUE);
                        window.setNavigationBarColor(col);
                    }
                }
            }
        }
        KonyMain.postToUi(new NavigationBarColorTask());
    }

    public static void restoreNavigationBarColor() {
        if (KonyMain.sdkVersion < 21) {
            return;
        }
        // Same choice as restoreStatusBarColor: the stored color if bit 2 is set, otherwise the
        // default.
        applyNavigationBarColor((navigationBarSetFlags & FLAG_NAVIGATION_BAR_COLOR) == FLAG_NAVIGATION_BAR_COLOR ? navigationBarColor : defaultNavigationBarColor);
    }

    public static void setNavigationBarColor(int col) {
        navigationBarColor = col;
        navigationBarSetFlags |= FLAG_NAVIGATION_BAR_COLOR;
        UiStateNotifier notifier = UiStateNotifier.getInstance();
        if (notifier != null) {
            notifier.notifyNavigationBarChanged();
        }
    }

    public static void resetNavigationBarColor() {
        navigationBarColor = 0;
        // -3 is all ones except bit 1, which clears FLAG_NAVIGATION_BAR_COLOR.
        navigationBarSetFlags &= -3;
        UiStateNotifier notifier = UiStateNotifier.getInstance();
        if (notifier != null) {
            notifier.notifyNavigationBarChanged();
        }
    }

    public static void applyFullScreen(final boolean full) {
        if (KonyMain.sdkVersion < 19) {
            return;
        }
        final class FullScreenTask implements Runnable {
            @Override // java.lang.Runnable
            public void run() {
                int flags = 0;
                if (full) {
                    // 4 | 4096 = 4100: View's SYSTEM_UI_FLAG_FULLSCREEN plus
                    // SYSTEM_UI_FLAG_IMMERSIVE_STICKY. When full is false, 0 clears every system
                    // UI flag, including any that applySystemUiVisibility set earlier.
                    flags = 4 | 4096;
                }
                KonyMain currentActivity = KonyMain.getActContext();
                if (currentActivity != null) {
                    Window window = currentActivity.getWindow();
                    if (window != null) {
                        View view = window.getDecorView();
                        if (view != null) {
                            view.setSystemUiVisibility(flags);
                        }
                    }
                }
            }
        }
        KonyMain.postToUi(new FullScreenTask());
    }

    public static void restoreFullScreen() {
        if (KonyMain.sdkVersion < 19) {
            return;
        }
        // When full-screen was never set or was reset, this falls back to false rather than
        // leaving the window as is.
        applyFullScreen((fullScreenSetFlags & FLAG_FULLSCREEN) == FLAG_FULLSCREEN ? fullScreen : false);
    }

    public static void setFullScreen(boolean full) {
        fullScreen = full;
        fullScreenSetFlags |= FLAG_FULLSCREEN;
        UiStateNotifier notifier = UiStateNotifier.getInstance();
        if (notifier != null) {
            notifier.notifyFullScreenChanged();
        }
    }

    public static void resetFullScreen() {
        fullScreen = false;
        // -5 is all ones except bit 2, which clears FLAG_FULLSCREEN.
        fullScreenSetFlags &= -5;
        UiStateNotifier notifier = UiStateNotifier.getInstance();
        if (notifier != null) {
            notifier.notifyFullScreenChanged();
        }
    }

    public static void applySystemUiVisibility(final int flags) {
        // This method checks Build.VERSION.SDK_INT directly, unlike the others, which read
        // KonyMain.sdkVersion. The value is captured so the task can use it for its per-case
        // version checks.
        final int sdkVer = Build.VERSION.SDK_INT;
        if (sdkVer < 14) {
            return;
        }
        final class SystemUiVisibilityTask implements Runnable {
            @Override // java.lang.Runnable
            public void run() {
                int value;
                // The mode maps to View system UI bits: 1 low profile, 2 hide navigation, 4 full
                // screen, 256 layout stable, 2048 immersive, 4096 immersive sticky. Modes whose
                // bits need a newer release map to 0 below it. Example: mode 9 on API 19 gives
                // 2048+256+4 = 2308, and on API 18 it gives 0.
                switch (flags) {
                    case 0:
                        value = 0;
                        break;
                    case 1:
                        value = 1;
                        break;
                    case 2:
                        // Modes 2 and 5 to 7 use full-screen or layout-stable bits, so they need
                        // API 16. Modes 8 to 19 add immersive bits and need API 19.
                        value = sdkVer >= 16 ? 4 : 0;
                        break;
                    case 3:
                        value = 2;
                        break;
                    case 4:
                        value = 6;
                        break;
                    case 5:
                        value = sdkVer >= 16 ? 260 : 0;
                        break;
                    case 6:
                        value = sdkVer >= 16 ? 258 : 0;
                        break;
                    case 7:
                        value = sdkVer >= 16 ? 256 | 6 : 0;
                        break;
                    case 8:
                        value = sdkVer >= 19 ? 2052 : 0;
                        break;
                    case 9:
                        value = sdkVer >= 19 ? 2308 : 0;
                        break;
                    case 10:
                        value = sdkVer >= 19 ? 2050 : 0;
                        break;
                    case 11:
                        value = sdkVer >= 19 ? 2306 : 0;
                        break;
                    case 12:
                        value = sdkVer >= 19 ? 2054 : 0;
                        break;
                    case 13:
                        value = sdkVer >= 19 ? 2310 : 0;
                        break;
                    case 14:
                        value = sdkVer >= 19 ? 4100 : 0;
                        break;
                    case 15:
                        value = sdkVer >= 19 ? 4356 : 0;
                        break;
                    case 16:
                        value = sdkVer >= 19 ? 4098 : 0;
                        break;
                    case 17:
                        value = sdkVer >= 19 ? 4354 : 0;
                        break;
                    case 18:
                        value = sdkVer >= 19 ? 4102 : 0;
                        break;
                    case 19:
                        value = sdkVer >= 19 ? 4358 : 0;
                        break;
                    default:
                        value = 0;
                        break;
                }
                // As in the other tasks, a missing activity, window or decor view at run time
                // drops the change without error.
                KonyMain currentActivity = KonyMain.getActContext();
                if (currentActivity != null) {
                    Window window = currentActivity.getWindow();
                    if (window != null) {
                        View view = window.getDecorView();
                        if (view != null) {
                            view.setSystemUiVisibility(value);
                        }
                    }
                }
            }
        }
        KonyMain.postToUi(new SystemUiVisibilityTask());
    }

    public static void setSystemUiFlags(int flags) {
        systemUiFlags = flags;
        // The literal 8 has the same value as FLAG_SYSTEM_UI.
        systemUiSetFlags |= 8;
        UiStateNotifier notifier = UiStateNotifier.getInstance();
        if (notifier != null) {
            notifier.notifySystemUiChanged();
        }
    }

    public static void resetSystemUiFlags() {
        systemUiFlags = 0;
        // -9 is all ones except bit 3, which clears the system UI bit.
        systemUiSetFlags &= -9;
        UiStateNotifier notifier = UiStateNotifier.getInstance();
        if (notifier != null) {
            notifier.notifySystemUiChanged();
        }
    }

    public static void restoreSystemUiFlags() {
        if (KonyMain.sdkVersion < 14) {
            return;
        }
        // Unlike the other restore methods, there is no fallback: if no mode was set, nothing is
        // posted and the current visibility stays as it is.
        if ((systemUiSetFlags & 8) == 8) {
            applySystemUiVisibility(systemUiFlags);
        }
    }
}
