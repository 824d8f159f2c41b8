package app.tables;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The rich text widget (the library's RichText): its view is a RichTextView in its container,
 * showing the markup of "text" in the style of "skin", its links in the style of "linkSkin". A
 * click on a link runs the Function of "onClick" with the widget, the link's text and its address,
 * through the UI handler.
 */
public class RichTextWidget extends LuaWidget {

	public static final String KEY_TEXT = "text";
	public static final String KEY_LINK_SKIN = "linkSkin";
	public static final String KEY_ON_CLICK = "onClick";

	/** The widget's view, built by getWidget. */
	private transient RichTextView richText;

	/** A rich text of the constructor's one table. */
	public RichTextWidget(LuaTable main) {
		super(main, null);
	}

	/** A rich text of the constructor's main, layout and platform tables. */
	public RichTextWidget(LuaTable main, LuaTable layoutTable, LuaTable platform) {
		super(main, null);
		bЬЬЬЬ042CЬЬ = layoutTable;
		b042CЬЬЬ042CЬЬ = platform;
		b042CЬЬ042C042C042CЬ042C(main, layoutTable, platform);
	}

	@Override
	public View getWidget() {
		if (bЯЯЯЯ042F042F042F != null) {
			return bЯЯЯЯ042F042F042F;
		}
		Context context = KonyMain.getActContext();
		if (context == null) {
			return null;
		}
		richText = new RichTextView(context);
		richText.setStyle(ThemeManager.resolveStyle(super.getTable(bИИ04180418И04180418)));
		richText.setLinkStyle(ThemeManager.resolveStyle(super.getTable(KEY_LINK_SKIN)));
		richText.setRichText(LabelWidget.textOf(super.getTable(KEY_TEXT)));
		richText.setLinkListener(new RichTextView.LinkClickListener() {
			public void onLinkClick(View view, String linkText, String url) {
				runOnClick(linkText, url);
			}
		});
		richText.addToContainer();
		bЯЯЯЯ042F042F042F = richText.getContainer();
		b042F042FЯ042FЯ042F042F = bЯ042FЯ042FЯ042F042F;
		b042C042C042CЬЬ042C042C042C();
		return bЯЯЯЯ042F042F042F;
	}

	/** Runs the onClick Function with the widget, the link's text and address (what 1). */
	private void runOnClick(String linkText, String url) {
		Object callback = getTable(KEY_ON_CLICK);
		if (callback instanceof Function) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;
			Bundle data = new Bundle(3);
			data.putSerializable("key0", this);
			data.putSerializable("key1", linkText);
			data.putSerializable("key2", url);
			msg.setData(data);
			KonyMain.b042F042F042FЯ042FЯЯЯ().sendMessage(msg);
		}
	}

	/** The value stored; a built rich text shows a changed text or skin. */
	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (b042F042FЯ042FЯ042F042F == bЯ042FЯ042FЯ042F042F) {
			bЬ042CЬЬЬ042C042C042C(key, value);
		}
	}

	@Override
	public void b042904290429Щ04290429Щ0429(Object key, Object value) {
		if (richText == null || !(key instanceof String)) {
			return;
		}
		String name = ((String) key).intern();
		if (name == KEY_TEXT) {
			richText.setRichText(LabelWidget.textOf(value));
			richText.applyAppearance();
		} else if (name == bИИ04180418И04180418) {
			richText.setStyle(ThemeManager.resolveStyle(value));
			richText.applyAppearance();
		} else if (name == KEY_LINK_SKIN) {
			richText.setLinkStyle(ThemeManager.resolveStyle(value));
			richText.invalidate();
		} else {
			super.b042904290429Щ04290429Щ0429(key, value);
		}
	}

	@Override
	public String getType() {
		return "RichText";
	}

	@Override
	public int getWidth() {
		return bЯЯЯЯ042F042F042F != null ? bЯЯЯЯ042F042F042F.getWidth() : 0;
	}

	@Override
	public Hashtable getProperties() {
		return new Hashtable();
	}

	@Override
	public void cleanup() {
		if (richText != null) {
			richText.release();
		}
		richText = null;
		b042F042FЯ042FЯ042F042F = b042FЯЯ042FЯ042F042F;
		super.cleanup();
	}
}
