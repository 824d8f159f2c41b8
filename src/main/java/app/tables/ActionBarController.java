/*
 * Keeps one action bar and a reusable title view in static fields, and sends title, icon,
 * background and visibility changes to them. Callers install the bar with setActionBar and switch
 * the controller on with setEnabled. While it is disabled, each bar-changing method does nothing,
 * except setTitle2, which falls back to the activity title. clear drops both references so that a
 * later activity can install its own.
 */
package app.tables;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

import com.solvavo.android.KonyMain;

public class ActionBarController {
	
	/**
	 * This is public and can be written directly. When it is true, actionBar must already be set,
	 * or the methods below throw NullPointerException.
	 */
	public static boolean enabled = false;
	private static ActionBar actionBar = null;
	private static TextView customTitleView = null;
	public static void setEnabled(boolean en) {
		enabled = en;
	}
	public static void setActionBar(ActionBar ab) {
		actionBar = ab;
	}
	public static void clear() {
		actionBar = null;
		customTitleView = null;
	}
	public static boolean isEnabled() {
		return enabled;
	}
	public static void setBackground(Drawable d) {
		if (enabled) {
			actionBar.setBackgroundDrawable(d);
		}
	}
	public static void setTitle2(String text, CellStyle style) {
		if (enabled) {
			if (style != null) {
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);
				// The view is created once and reused until clear. Each call only replaces its
				// text and reapplies the style.
				if (customTitleView == null) {
					customTitleView = new TextView(KonyMain.getActivityContext());
					customTitleView.setGravity(Gravity.CENTER_VERTICAL);
					LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					customTitleView.setLayoutParams(lp);
				}
				customTitleView.setText(text);
				style.applyStyle(customTitleView);
				actionBar.setCustomView(customTitleView);
			} else {
				// Without a style, the custom view is hidden and the platform title shows the
				// text, undoing an earlier styled call.
				actionBar.setDisplayShowCustomEnabled(false);
				actionBar.setDisplayShowTitleEnabled(true);
				KonyMain.getActivityContext().setTitle(text);
			}
		} else {
			KonyMain.getActivityContext().setTitle(text);
		}
	}
	public static void setHomeButtonEnabled(boolean en) {
		if (enabled) {
			actionBar.setDisplayShowHomeEnabled(en);
		}
	}
	
	public static void setIcon(String url) {
		if (enabled && url != null) {
			Drawable d = KonyMain.getActivityContext().getImageDrawable(url);
			// The setter is looked up by reflection and any failure is swallowed, so the icon
			// stays unchanged. Below API level 14, or when no drawable loads, nothing happens.
			if (KonyMain.sdkVersion >= 14 && d != null) {
				try {
					Method setIconM = actionBar.getClass().getMethod("setIcon", Drawable.class);
					setIconM.invoke(actionBar, d);
				} catch (Exception e) {
				}
			}
		}
	}
	public static void setHomeAsUpIcon(String homeAsUpIconUrl) {
		// Unlike setIcon, this method also ignores an empty string.
		if (enabled && homeAsUpIconUrl != null && homeAsUpIconUrl.length() > 0) {
			Drawable d = KonyMain.getActivityContext().getImageDrawable(homeAsUpIconUrl);
			if (KonyMain.sdkVersion >= 14 && d != null) {
				try {
					Method setIconM = actionBar.getClass().getMethod("setHomeAsUpIndicator", Drawable.class);
					setIconM.invoke(actionBar, d);
				} catch (Exception e) {
				}
			}
		}
	}
	public static void setShown(boolean shown) {
		if (enabled) {
			if (shown) {
				// isShowing is checked first, so show or hide is only called when the state
				// changes.
				if (!actionBar.isShowing()) {
					actionBar.show();
				}
			} else {
				if (actionBar.isShowing()) {
					actionBar.hide();
				}
			}
		}
	}
	public static void setHomeAsUpEnabled(boolean en) {
		if (enabled) {
			actionBar.setDisplayHomeAsUpEnabled(en);
		}
	}

}
