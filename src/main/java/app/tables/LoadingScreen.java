/*
 * Shows a single app-wide loading popup with an optional spinner and message. configure resets the
 * options and reads a six-element argument array. show then posts work to the UI thread that
 * builds a KonyPopup from those options and displays it, and hide and dismissCurrent post its
 * dismissal. One lazily created instance holds the options and the current popup, while the static
 * showing flag records whether a popup is up. While shown, the screen is registered as an event
 * sink with UiStateNotifier, and the dismiss callback unregisters it and clears both the popup and
 * the flag.
 */
package app.tables;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class LoadingScreen
  implements EventSink
{
  public static final String MODE_FULLSCREEN = "fullscreen";
  public static final String MODE_CENTER = "center";
  public static final String PROGRESS_COLOR_KEY = "progressIndicatorColor";
  public static final String TRANSPARENCY_KEY = "transparencybehindloadingscreen";
  private static LoadingScreen instance = null;
  /**
   * Static. It is set true after a popup is shown and false on hide or dismiss, and it is read by
   * hasActiveScreen and dispatchEvent.
   */
  private static boolean showing = false;
  private boolean cancelable = true;
  /**
   * Properties table taken from the sixth argument of the last configure call; it is only read
   * inside configure.
   */
  private LuaTable config = null;
  private KonyPopup dialog;
  public KonyPopup.DismissCallback dismissListener;
  private String displayMode = "fullscreen";
  private boolean hasProgressColor = false;
  public UiStateNotifier host;
  private String message = "Please wait...";
  private int progressColor = 0;
  /**
   * Table stored under KEY_ACCESSIBILITY in the properties. getConfig returns this table, and show
   * reads the loading accessibility text from it.
   */
  private LuaTable progressOptions = null;
  private boolean showSpinner = true;
  private CellStyle theme = null;
  /**
   * -1 means not set; any other value is a dim percent that show applies over the display mode's
   * default.
   */
  private int transparency = -1;
  
  private LoadingScreen()
  {
    // Runs when the popup is dismissed. It unregisters from the notifier and clears the popup and
    // the showing flag, so the next show starts with no dialog.
    this.dismissListener = new KonyPopup.DismissCallback()
    {
      public void onDismissed()
      {
        if (LoadingScreen.this.host != null)
        {
          LoadingScreen.this.host.removeEventSink(LoadingScreen.this);
          LoadingScreen.this.host = null;
        }
        LoadingScreen.setDialog(LoadingScreen.this, null);
        LoadingScreen.setShowing(false);
      }
    };
  }
  
  public static boolean hasActiveScreen()
  {
    // True only when an instance exists and a popup is marked showing; it never creates the
    // instance.
    return (instance != null) && (showing);
  }
  
  public static LoadingScreen getInstance()
  {
    if (instance == null) {
      instance = new LoadingScreen();
    }
    return instance;
  }
  
  public View getLoadingView()
  {
    // The dialog is only read while the screen is marked showing; otherwise the result is null.
    if (hasActiveScreen()) {
      return this.dialog.getContentRoot();
    }
    return null;
  }
  
  public void show()
  {
    // All popup work runs on the UI thread, so show returns before the popup exists. The runnable
    // uses whatever options are set at the moment it runs.
    KonyMain.postToUi(new Runnable()
    {
      public void run()
      {
        KonyMain localKonyMain = KonyMain.getActContext();
        // With no activity or no current form, nothing is shown and showing stays unchanged.
        if ((localKonyMain == null) || (localKonyMain.getCurrentForm() == null)) {
          return;
        }
        localKonyMain.endImageLoad();
        // A visible dialog is dismissed first, directly in this pass, before the new one is made.
        if (LoadingScreen.isShowing() && (LoadingScreen.getDialog(LoadingScreen.this) != null)) {
          LoadingScreen.getDialog(LoadingScreen.this).dismiss();
          LoadingScreen.setDialog(LoadingScreen.this, null);
          LoadingScreen.setShowing(false);
        }
        // A new popup is built on every call, so options changed by configure take effect on the
        // next show.
        LoadingScreen.setDialog(LoadingScreen.this, new KonyPopup(localKonyMain));
        LoadingScreen.getDialog(LoadingScreen.this).setFocusFlag(false);
        if (!LoadingScreen.isCancelable(LoadingScreen.this)) {
          LoadingScreen.getDialog(LoadingScreen.this).setTouchOutsideCancelable(true);
        }
        LoadingScreen.getDialog(LoadingScreen.this).setContentContainer(LoadingScreen.createLayout(LoadingScreen.this));
        LoadingScreen.getDialog(LoadingScreen.this).setHeaderVisible(false);
        // Registers for events from the notifier; dismissListener removes the registration again.
        LoadingScreen.this.host = UiStateNotifier.getInstance();
        if (LoadingScreen.this.host != null) {
          LoadingScreen.this.host.addEventSink(LoadingScreen.this);
        }
        // Any mode other than exactly "fullscreen", including "center", takes the second branch
        // with a 100 percent dim.
        if (LoadingScreen.getDisplayMode(LoadingScreen.this).equals("fullscreen"))
        {
          LoadingScreen.getDialog(LoadingScreen.this).setExactSize(true);
        }
        else
        {
          LoadingScreen.getDialog(LoadingScreen.this).setExactSize(false);
          LoadingScreen.getDialog(LoadingScreen.this).setDimPercent(100);
        }
        // This runs after the mode branch, so a configured transparency replaces center mode's
        // 100. For example, 40 gives setDimPercent(40) in either mode.
        if (LoadingScreen.getTransparency(LoadingScreen.this) != -1) {
          LoadingScreen.getDialog(LoadingScreen.this).setDimPercent(LoadingScreen.getTransparency(LoadingScreen.this));
        }
        if (LoadingScreen.getTheme(LoadingScreen.this) != null) {
          LoadingScreen.getDialog(LoadingScreen.this).setPopupStyle(LoadingScreen.getTheme(LoadingScreen.this));
        }
        LoadingScreen.getDialog(LoadingScreen.this).applyAnimation(KonyPopup.ANIMATION_DIALOG, KonyPopup.slotOne);
        Object localObject;
        // getConfig returns progressOptions (the accessibility table), not config. The description
        // is set only when that table holds a non-nil entry.
        if ((LoadingScreen.getConfig(LoadingScreen.this) != null) && ((localObject = LoadingScreen.getConfig(LoadingScreen.this).getTable(LuaWidget.KEY_LOADING_A11Y_TEXT)) != LuaNil.nil)) {
          LoadingScreen.getDialog(LoadingScreen.this).setContentDescription(localObject.toString());
        }
        // Gives the content root a fixed id, looked up by the name LOADING_SCREEN.
        int i = KonyMain.getViewId("LOADING_SCREEN");
        LoadingScreen.getDialog(LoadingScreen.this).getContentRoot().setId(i);
        LoadingScreen.getDialog(LoadingScreen.this).setAnchorView(null);
        LoadingScreen.getDialog(LoadingScreen.this).show();
        // showing is set only after show(), and the dismiss callback is attached last.
        LoadingScreen.setShowing(true);
        LoadingScreen.getDialog(LoadingScreen.this).setDismissCallback(LoadingScreen.this.dismissListener);
      }
    });
  }
  
  private LinearLayout buildLayout()
  {
    KonyMain localKonyMain = KonyMain.getActContext();
    LinearLayout localLinearLayout = new LinearLayout(localKonyMain);
    // Full-size column: -1 is MATCH_PARENT, orientation 1 is vertical, and gravity 17 centers
    // children both ways.
    localLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    localLinearLayout.setOrientation(1);
    localLinearLayout.setGravity(17);
    // Wrap-content params (-2) with a left margin of 1 and a top margin of 8, shared by the
    // spinner and the text.
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -2);
    localLayoutParams.setMargins(1, 8, 0, 0);
    if (this.showSpinner)
    {
      ProgressBar localProgressBar = new ProgressBar(localKonyMain);
      localProgressBar.setLayoutParams(localLayoutParams);
      // MULTIPLY tints the spinner's indeterminate drawable with progressColor; otherwise any
      // filter on that drawable is cleared.
      if (this.hasProgressColor) {
        localProgressBar.getIndeterminateDrawable().setColorFilter(this.progressColor, PorterDuff.Mode.MULTIPLY);
      } else {
        localProgressBar.getIndeterminateDrawable().clearColorFilter();
      }
      localLinearLayout.addView(localProgressBar);
    }
    // An empty message omits the text view. That leaves only the spinner, or an empty column if
    // the spinner is also off.
    if (!this.message.equals(""))
    {
      TextView localTextView = new TextView(localKonyMain);
      localTextView.setText(this.message);
      if (this.theme == null) {
        // -16777216 is 0xFF000000, opaque black, used when no theme is set.
        localTextView.setTextColor(-16777216);
      } else {
        localTextView.setTextColor(this.theme.getTextColor());
      }
      localTextView.setLayoutParams(localLayoutParams);
      if (this.theme != null) {
        // Applies the theme's other styling; the text color was already set from getTextColor
        // above.
        this.theme.applyStyleNoColor(localTextView);
      }
      localLinearLayout.addView(localTextView);
    }
    return localLinearLayout;
  }
  
  public void hide()
  {
    // Posted to the UI thread like show; with no popup it does nothing.
    KonyMain.postToUi(new Runnable()
    {
      public void run()
      {
        if (LoadingScreen.getDialog(LoadingScreen.this) != null)
        {
          LoadingScreen.getDialog(LoadingScreen.this).dismiss();
          LoadingScreen.setDialog(LoadingScreen.this, null);
          LoadingScreen.setShowing(false);
        }
      }
    });
  }
  
  /**
   * Hides an existing instance only and never creates one.
   */
  public static void dismissCurrent()
  {
    if (instance != null) {
      instance.hide();
    }
  }
  
  /**
   * Takes effect on the next show; configure's reset restores the default message.
   */
  public void setMessage(String paramString)
  {
    this.message = paramString;
  }
  
  private void reset()
  {
    // Restores defaults. config and progressColor keep their old values, and progressColor is only
    // used when hasProgressColor is true.
    this.theme = null;
    this.message = "Please wait...";
    this.displayMode = "fullscreen";
    this.cancelable = true;
    this.showSpinner = true;
    this.transparency = -1;
    this.progressOptions = null;
    this.hasProgressColor = false;
  }
  
  // Expects exactly six arguments: skin, message, display mode, cancelable, spinner flag and a properties table
  public void configure(Object[] paramArrayOfObject)
  {
    // Reset runs first, so a null or wrong-length array leaves every option at its default.
    reset();
    if (paramArrayOfObject == null) {
      return;
    }
    if (paramArrayOfObject.length != 6) {
      return;
    }
    // Each element is used only when it is neither Java null nor LuaNil. An element of the wrong
    // type throws ClassCastException at its cast.
    if ((paramArrayOfObject[0] != null) && (paramArrayOfObject[0] != LuaNil.nil)) {
      this.theme = ThemeManager.resolveStyle(paramArrayOfObject[0]);
    }
    if ((paramArrayOfObject[1] != null) && (paramArrayOfObject[1] != LuaNil.nil)) {
      this.message = ((String)paramArrayOfObject[1]);
    }
    if ((paramArrayOfObject[2] != null) && (paramArrayOfObject[2] != LuaNil.nil)) {
      this.displayMode = ((String)paramArrayOfObject[2]);
    }
    if ((paramArrayOfObject[3] != null) && (paramArrayOfObject[3] != LuaNil.nil)) {
      this.cancelable = ((Boolean)paramArrayOfObject[3]).booleanValue();
    }
    if ((paramArrayOfObject[4] != null) && (paramArrayOfObject[4] != LuaNil.nil)) {
      this.showSpinner = ((Boolean)paramArrayOfObject[4]).booleanValue();
    }
    // Without a properties table, transparency, the accessibility table and the progress color
    // keep their reset values.
    if ((paramArrayOfObject[5] == null) || (paramArrayOfObject[5] == LuaNil.nil)) {
      return;
    }
    this.config = ((LuaTable)paramArrayOfObject[5]);
    Object localObject = this.config.getTable("transparencybehindloadingscreen");
    if (localObject != LuaNil.nil) {
      // Numbers arrive as Double and are truncated; for example, 55.9 becomes 55.
      this.transparency = ((Double)localObject).intValue();
    }
    localObject = this.config.getTable(LuaWidget.KEY_ACCESSIBILITY);
    if (localObject != LuaNil.nil) {
      this.progressOptions = ((LuaTable)localObject);
    }
    localObject = this.config.getTable("progressIndicatorColor");
    if (localObject != LuaNil.nil)
    {
      // Names are matched ignoring case: Gray gives 0xFF888888 and White gives 0xFFFFFFFF (-1).
      if (localObject.toString().equalsIgnoreCase("Gray"))
      {
        this.hasProgressColor = true;
        this.progressColor = -7829368;
      }
      else if (localObject.toString().equalsIgnoreCase("White"))
      {
        this.hasProgressColor = true;
        this.progressColor = -1;
      }
      else
      {
        try
        {
          // Any other value must be an 8-digit hex color
          this.hasProgressColor = Pattern.compile("^([A-Fa-f0-9]{8})$").matcher(localObject.toString()).matches();
          if (this.hasProgressColor) {
            this.progressColor = ColorParser.parseColor(localObject);
          }
        }
        catch (PatternSyntaxException localPatternSyntaxException)
        {
          localPatternSyntaxException.printStackTrace();
        }
      }
    }
  }
  
  public static boolean hasActiveScreenShowing()
  {
    return hasActiveScreen();
  }
  
  /**
   * The event code is ignored; while the screen is marked showing, the current popup is shown
   * again.
   */
  public void dispatchEvent(int paramInt)
  {
    if ((showing) && (this.dialog != null)) {
      this.dialog.show();
    }
  }
  
  public void onResume(int paramInt)
  {
    // Refreshes only a popup that is currently on screen.
    if ((this.dialog != null) && (this.dialog.isShowing())) {
      this.dialog.refresh();
    }
  }
  
  public static boolean isShowing()
  {
    return showing;
  }
  
  /**
   * Static accessors that take the instance, used by the posted runnables. setDialog and
   * setShowing return the value they store.
   */
  public static KonyPopup setDialog(LoadingScreen paramLoadingScreen, KonyPopup paramKonyPopup)
  {
    paramLoadingScreen.dialog = paramKonyPopup;
    return paramKonyPopup;
  }
  
  public static KonyPopup getDialog(LoadingScreen paramLoadingScreen)
  {
    return paramLoadingScreen.dialog;
  }
  
  public static boolean isCancelable(LoadingScreen paramLoadingScreen)
  {
    return paramLoadingScreen.cancelable;
  }
  
  public static LinearLayout createLayout(LoadingScreen paramLoadingScreen)
  {
    return paramLoadingScreen.buildLayout();
  }
  
  public static String getDisplayMode(LoadingScreen paramLoadingScreen)
  {
    return paramLoadingScreen.displayMode;
  }
  
  public static int getTransparency(LoadingScreen paramLoadingScreen)
  {
    return paramLoadingScreen.transparency;
  }
  
  public static CellStyle getTheme(LoadingScreen paramLoadingScreen)
  {
    return paramLoadingScreen.theme;
  }
  
  public static LuaTable getConfig(LoadingScreen paramLoadingScreen)
  {
    return paramLoadingScreen.progressOptions;
  }
  
  public static boolean setShowing(boolean paramBoolean)
  {
    showing = paramBoolean;
    return paramBoolean;
  }
}
