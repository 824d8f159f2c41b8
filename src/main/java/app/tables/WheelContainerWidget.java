/*
 * Shows masterData as a row of picker wheels and keeps selectedKeys in step with them. build makes
 * the WheelContainer, and showWheels rebuilds the wheels from masterData and then calls showPicked
 * to turn them to the stored keys. The wheels field is the shared record of each wheel's pairs
 * that showPicked matches keys against. When the user turns a wheel, the new key is written back
 * through picked.
 */
package app.tables;

import android.content.Context;
import android.view.View;

import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker widget (the library's WheelContainer): its view is a WheelContainer in its container,
 * one wheel for each list of masterData, a wheel of that list's [key, text] pairs, the wheels
 * sharing the width. Each wheel turns to the key of selectedKeys at its place (a new wheel shows
 * its first item; an unknown key leaves the wheel where it is); "skin" styles the wheels' items and
 * "focusSkin" the picked one. selectedKeys holds each wheel's picked key; the user's turn of a
 * wheel runs onSelection.
 */
public class WheelContainerWidget extends ChoiceWidget {

	private transient WheelContainer picker;
	/** The [key, text] pairs of each wheel. */
	private transient List<List<String[]>> wheels;

	public WheelContainerWidget(LuaTable main) {
		super(main);
	}

	public WheelContainerWidget(LuaTable main, LuaTable layoutTable, LuaTable platform) {
		super(main, layoutTable, platform);
	}

	@Override
	View build(Context context) {
		// The styles are set before the wheels are added, and applyStyles runs after they are
		// added.
		picker = new WheelContainer(context);
		picker.setWrapContent(true);
		picker.setNormalStyle(skin(KEY_SKIN));
		picker.setSelectedStyle(skin(KEY_FOCUS_SKIN));
		showWheels();
		picker.attach();
		return picker.getContainer();
	}

	/** A wheel for each list of masterData, each at its key of selectedKeys. */
	private void showWheels() {
		wheels = new ArrayList<List<String[]>>();
		Object data = getTable(KEY_MASTER_DATA);
		// A masterData that is not a table gives no wheels.
		for (Object wheel : data instanceof LuaTable ? ((LuaTable) data).list : new ArrayList<Object>()) {
			wheels.add(pairs(wheel));
		}
		// Wheels beyond the new count are dropped before the remaining ones are refilled by index.
		picker.removeItemsFrom(wheels.size());
		for (int i = 0; i < wheels.size(); i++) {
			List<WheelContainer.WheelItemData> items = new ArrayList<WheelContainer.WheelItemData>();
			for (String[] pair : wheels.get(i)) {
				items.add(new WheelContainer.WheelItemData(pair[0], pair[1], 0, null));
			}
			// The wheels share the width by integer division; for example, three wheels get 33
			// each and one wheel takes 100.
			picker.addItem(i, items, wheels.size() == 1 ? 100 : 100 / wheels.size());
		}
		picker.setItemListener(new WheelContainer.ItemClickListener() {
			@Override
			public void onItemClick(int rowIndex, WheelContainer.WheelItemData wheelItemData) {
				// showPicked stores one key per wheel, so the copied list has an entry at
				// rowIndex, the index of the turned wheel.
				List<String> keys = keys(getTable(KEY_SELECTED_KEYS));
				keys.set(rowIndex, wheelItemData.label);
				picked(KEY_SELECTED_KEYS, listOf(keys), KEY_ON_SELECTION);
			}
		});
		picker.applyStyles();
		showPicked();
	}

	/**
	 * Turns each wheel to its key of selectedKeys; an unknown key leaves the wheel where it is (a new
	 * wheel at its first item). selectedKeys then holds each wheel's key.
	 */
	private void showPicked() {
		List<String> asked = keys(getTable(KEY_SELECTED_KEYS));
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < wheels.size(); i++) {
			List<String[]> items = wheels.get(i);
			// The i < asked.size() guard skips the search for wheels that have no asked key, so
			// those wheels stay where they are.
			for (int j = 0; i < asked.size() && j < items.size(); j++) {
				if (items.get(j)[0].equals(asked.get(i))) {
					picker.setChildValue(i, j);
					break;
				}
			}
			// For example, two wheels with selectedKeys ["b"] turn wheel 0 to "b" and store ["b",
			// wheel 1's current label]; an empty wheel stores "".
			shown.add(items.isEmpty() ? "" : picker.getItemData(i).label);
		}
		store(KEY_SELECTED_KEYS, listOf(shown));
	}

	@Override
	boolean show(String key, Object value) {
		// Keys are compared by identity with the constants; false hands every other key back to
		// ChoiceWidget.
		if (key == KEY_MASTER_DATA) {
			showWheels();
		} else if (key == KEY_SELECTED_KEYS) {
			showPicked();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public String getType() {
		return "WheelContainer";
	}

	@Override
	public void cleanup() {
		if (picker != null) {
			// The items are cleared before the reference is dropped; wheels keeps its contents
			// until the next showWheels.
			picker.clearItems();
		}
		picker = null;
		super.cleanup();
	}
}
