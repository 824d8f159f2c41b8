/*
 * Builds an Android alert dialog from settings stored by the setters and reports the user's answer
 * through Callback.onResult. show reads those settings, so they must be set before it is called;
 * only setMessageText writes into the builder at once, using the gravity current at that moment.
 * show picks either a plain builder title with an icon, or a custom title row of icon and message,
 * then adds either one neutral button or a Yes/No pair depending on iconType. Button clicks,
 * cancellation and dismiss(false) all end in the same Callback, which is read when the event
 * fires, not when show runs.
 */
package app.tables;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

public class AlertDialogHelper {

	public static final int ICON_ALERT = 0;
	public static final int ICON_WARNING = 1;
	public static final int ICON_INFO = 2;

	public static final int GRAVITY_START = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	public static final int GRAVITY_CENTER = Gravity.CENTER;
	public static final int GRAVITY_END = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

	public static final int MODE_ONE_BUTTON = 1;
	public static final int MODE_TWO_BUTTONS = 2;

	/**
	 * Holds a MODE_ value; MODE_ONE_BUTTON together with GRAVITY_START selects the plain title in
	 * show, and otherwise the value only changes the icon and message order in arrangeViews.
	 */
	private int iconMode = MODE_ONE_BUTTON;
	private String message;
	private TextView messageView;
	private LinearLayout contentLayout;
	private Context context;
	private Drawable iconDrawable;
	public AlertDialog.Builder builder;
	public int iconType = ICON_ALERT;
	/**
	 * The positive and negative texts are used only when iconType is ICON_INFO; every other type
	 * shows a single button labeled with neutralText.
	 */
	public String positiveText = "Yes";
	public String negativeText = "No";
	private String neutralText = "OK";
	public Callback callback;
	private ImageView iconView;

 /**
  * Set by show and read by dismiss; it stays null until show runs, so an earlier dismiss does
  * nothing.
  */
 private AlertDialog dialog;

	/**
	 * Dismisses before calling back, so the callback sees a closed dialog; it also serves the
	 * single neutral button, which therefore reports true.
	 */
	private android.content.DialogInterface.OnClickListener positiveListener = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
if (callback != null) {
				callback.onResult(true);
			}
		}
	};

	private android.content.DialogInterface.OnClickListener negativeListener = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (callback != null) {
				callback.onResult(false);
			}
		}
	};
	
	/**
	 * A cancel, from the back key or from dismiss(false), reports the dialog's default answer:
	 * true for the one-button types, false for ICON_INFO, where it counts as the negative choice.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if (callback != null) {
				if (iconType != ICON_INFO) {
					callback.onResult(true);
				} else {
					callback.onResult(false);
				}
			}
		}
	};

	public AlertDialogHelper(Context context) {
		this.context = context;
int API = Build.VERSION.SDK_INT;
		// The themed builder is used only when both the app's configured SDK level and the device
		// API are at least 24; otherwise the default dialog theme applies.
		if ((KonyMain.sdkVersion >= 24) && (API >=24)) {
			builder = new AlertDialog.Builder(this.context, 16974545);
		} else {
			builder = new AlertDialog.Builder(this.context);
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Unlike setMessage, which stores title text for show, this sets the scrollable body view on
	 * the builder immediately.
	 */
	public void setMessageText(String message) {
		buildScrollableMessage(message);
	}

	public void buildCustomTitle() {
		contentLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(layoutParams);
		contentLayout.setPadding(CellStyle.dpToPx(10), CellStyle.dpToPx(10), CellStyle.dpToPx(10),
				CellStyle.dpToPx(10));
		iconView = new ImageView(context);

		LinearLayout.LayoutParams iconsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iconsParams.leftMargin = CellStyle.dpToPx(5);
		iconsParams.rightMargin = CellStyle.dpToPx(5);
		iconView.setLayoutParams(iconsParams);

		// A drawable named by setIconResName wins; if it is unset or fails to load, the icon falls
		// back to iconType, and an unknown iconType leaves the image empty.
		Drawable icon = null;
		if (iconResName != null) {
			icon = CellStyle.loadDrawable(iconResName);
		}

		if (icon != null) {
			iconView.setImageDrawable(icon);
		} else {
			switch (iconType) {
			case ICON_ALERT:
				iconView.setImageResource(android.R.drawable.ic_dialog_alert);
				break;
			case ICON_WARNING:
				iconView.setImageResource(17301533);
				break;
			case ICON_INFO:
				iconView.setImageResource(17301568);
				break;
			}
		}

		// Without a message only the icon goes into the row; show calls this method only for a
		// non-empty message, so this branch matters only for direct callers.
		if (message != null) {
			messageView = new TextView(context);
			LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			messageParams.leftMargin = CellStyle.dpToPx(5);
			messageParams.rightMargin = CellStyle.dpToPx(5);
			messageView.setLayoutParams(messageParams);
			messageView.setText(message);
			messageView.setTextSize(23);
			messageView.setTextColor(Color.WHITE);

			arrangeViews(iconMode);
		} else {
			contentLayout.addView(iconView);
		}
		contentLayout.setGravity(gravity);
		builder.setCustomTitle(contentLayout);
	}

	public void setIconMode(int mode) {
		iconMode = mode;
	}

	/**
	 * Needs contentLayout, iconView and messageView from buildCustomTitle first. MODE_TWO_BUTTONS
	 * puts the message left of the icon; any other value, including unknown ones, puts the icon
	 * first.
	 */
	public void arrangeViews(int mode) {
		switch (mode) {
		case MODE_ONE_BUTTON:
			contentLayout.addView(iconView);
			contentLayout.addView(messageView);
			break;
		case MODE_TWO_BUTTONS:
			contentLayout.addView(messageView);
			contentLayout.addView(iconView);
			break;
		default:
			contentLayout.addView(iconView);
			contentLayout.addView(messageView);
			break;
		}
	}

	public void buildScrollableMessage(String message) {
		// FocusFreeScrollView takes the place of ScrollView so that focus requests are filtered as
		// its override describes.
		ScrollView scroll = new FocusFreeScrollView(context);
		TextView messageView = new TextView(context);
		messageView.setGravity(gravity);
		messageView.setTextColor(Color.WHITE);
		messageView.setPadding(20, 5, 10, 10);
		messageView.setTextSize(18);
		messageView.setText(message);
		scroll.addView(messageView);
		builder.setView(scroll);
	}

	private class FocusFreeScrollView extends ScrollView {

		public FocusFreeScrollView(Context context) {
			super(context);
		}

		@Override
		public void requestChildFocus(View child, View focused) {
// From KonyMain.sdkVersion 25 on, requests with no focused view are dropped instead of being
// passed to ScrollView; lower levels pass every request through.
if (KonyMain.sdkVersion >= 25) {
				if (focused != null) {
					super.requestChildFocus(child, focused);
				}
			} else {
				super.requestChildFocus(child, focused);
			}
		}

	}

	public void setPositiveText(String text) {
		this.positiveText = text;
	}

	public void setNegativeText(String text) {
		this.negativeText = text;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setIconType(int iconType) {
		this.iconType = iconType;
	}

	private String iconResName = null;

	public void setIconResName(String iconResName) {
		this.iconResName = iconResName;
	}

	/**
	 * Sets the builder icon for the plain title path; the custom title path in buildCustomTitle
	 * makes the same drawable-then-iconType choice for its ImageView.
	 */
	private void applyIcon() {
		Drawable icon = null;
		if (iconResName != null) {
			icon = CellStyle.loadDrawable(iconResName);
			if (icon != null) {
				if (Build.VERSION.SDK_INT == 21) {
					builder.setIcon(-1).setIcon(icon);
				} else {
					builder.setIcon(icon);
				}
			}
		}
		// Covers both an unset name and a name whose drawable failed to load.
		if (icon == null) {
			switch (iconType) {
			case ICON_ALERT:
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				break;
			case ICON_WARNING:
				builder.setIcon(17301533);
				break;
			case ICON_INFO:
				builder.setIcon(17301568);
				break;
			}
		}

	}

	public void setNeutralText(String text) {
		neutralText = text;
	}

	public interface Callback {
		void onResult(boolean state);
	}

	/**
	 * Also serves as the text gravity in setMessageText and the row gravity of the custom title;
	 * only GRAVITY_START keeps the plain title path in show.
	 */
	public int gravity = GRAVITY_START;

	public void show() {

		// With the defaults (MODE_ONE_BUTTON, GRAVITY_START) the message becomes the plain title
		// even when null; for example, after setGravity(GRAVITY_CENTER) and setMessage("Saved")
		// the custom title row is built instead, and with an empty or null message that path gives
		// no title at all.
		if (iconMode == MODE_ONE_BUTTON && gravity == GRAVITY_START) {
			builder.setTitle(message);
			applyIcon();
		}
		else if (message != null && message.length()>0) {
			buildCustomTitle();
		} 
		
		
		builder.setOnCancelListener(cancelListener);
		
		// Non-info dialogs can still be closed by touching outside; the ICON_INFO path creates the
		// dialog first so it can turn that off before showing.
		if (iconType != ICON_INFO) {
			builder.setNeutralButton(neutralText, positiveListener);
			dialog = builder.show();
				}
		else {
			builder.setPositiveButton(positiveText, positiveListener);
			builder.setNegativeButton(negativeText, negativeListener);
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	/**
	 * With state false the cancelListener also runs, so the Callback gets the cancel result (true,
	 * or false for ICON_INFO); with state true the dialog closes without any callback, since
	 * dismissing fires no click listener.
	 */
	public void dismiss(boolean state) {
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();
			if (!state)
				cancelListener.onCancel(dialog);
		}
	}

}
