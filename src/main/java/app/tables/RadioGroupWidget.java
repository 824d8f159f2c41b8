/*
 * Builds a radio group from masterData and keeps selectedKey in step with the checked button in
 * both directions. build creates the group, then showItems fills it and showChecked checks a
 * button and stores its key. The change listener reports the user's pick through picked, and show
 * repeats the matching step when the script sets masterData or selectedKey.
 */
package app.tables;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.solvavo.vm.LuaTable;

/**
 * The radio button group widget (the library's RadioGroup): its view is a KonyRadioGroup in its
 * container, one radio button for each [key, text] pair of masterData, the one of selectedKey
 * checked, in the skin "skin" and, checked, "focusSkin"; itemOrientation "horizontal" lines them up
 * in a row. selectedKey holds the key of the checked button; the user's pick runs onSelection.
 */
public class RadioGroupWidget extends ChoiceWidget {

	private transient KonyRadioGroup group;

	public RadioGroupWidget(LuaTable main) {
		super(main);
	}

	public RadioGroupWidget(LuaTable main, LuaTable layoutTable, LuaTable platform) {
		super(main, layoutTable, platform);
	}

	@Override
	View build(Context context) {
		group = new KonyRadioGroup(context);
		group.setOrientation("horizontal".equals(getTable(CheckGroupWidget.KEY_ITEM_ORIENTATION))
				? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		group.setUncheckedStyle(skin(KEY_SKIN));
		CellStyle checked = skin(KEY_FOCUS_SKIN);
		// Without a focusSkin the group keeps its own checked style.
		if (checked != null) {
			group.setCheckedStyle(checked);
		}
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				KonyRadioGroup.RadioItem item = group.getCheckedItem();
				// A change that leaves no button checked does not call picked.
				if (item != null) {
					picked(KEY_SELECTED_KEY, item.key, KEY_ON_SELECTION);
				}
			}
		});
		showItems();
		group.attachToContainer();
		return group.getContainer();
	}

	/** The buttons of masterData, the one of selectedKey checked. */
	private void showItems() {
		group.removeAllItems();
		for (String[] pair : pairs(getTable(KEY_MASTER_DATA))) {
			group.addItem(group.new RadioItem(pair[0], pair[1]));
		}
		showChecked();
	}

	/** Checks the button of selectedKey (nil clears); an unknown key leaves the check as it is. */
	private void showChecked() {
		group.checkByKey(keyOf(getTable(KEY_SELECTED_KEY)));
		KonyRadioGroup.RadioItem item = group.getCheckedItem();
		// Writing back the key that is actually checked keeps selectedKey accurate: after an
		// unknown key it returns to the key still checked, or nil when none is.
		store(KEY_SELECTED_KEY, item != null ? item.key : null);
	}

	@Override
	boolean show(String key, Object value) {
		// The == tests match only the same String instances as the constants.
		if (key == KEY_MASTER_DATA) {
			showItems();
		} else if (key == KEY_SELECTED_KEY) {
			showChecked();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public String getType() {
		return "RadioGroup";
	}

	@Override
	public void cleanup() {
		if (group != null) {
			group.release();
		}
		group = null;
		super.cleanup();
	}
}
