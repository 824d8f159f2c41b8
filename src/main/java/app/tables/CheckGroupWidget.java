/*
 * Turns the masterData and selectedKeys properties into a CheckGroup of check boxes, and keeps
 * selectedKeys equal to the boxes that end up checked. build creates the group, wires the check
 * listener and fills it through showItems, which always ends in showChecked. A later script change
 * to either property arrives through show and reruns the same path. A user check rebuilds the key
 * list from the group and passes it to picked. Checks that showChecked makes itself happen under
 * the base class's showing flag, so they are not reported.
 */
package app.tables;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The check box group widget (the library's CheckGroup): its view is a CheckGroup in its wrapper,
 * one check box for each [key, text] pair of masterData, checked for the keys of selectedKeys, in
 * the skin "skin" and, checked, "focusSkin"; itemOrientation "horizontal" lines them up in a row.
 * selectedKeys holds the keys of the checked boxes, in their order; the user's check runs
 * onSelection.
 */
public class CheckGroupWidget extends ChoiceWidget {

	/** "vertical" (the default) or "horizontal". */
	public static final String KEY_ITEM_ORIENTATION = "itemOrientation";

	/**
	 * Created by build and dropped by cleanup; the helpers below run only from build or from show,
	 * which the base class calls only while the view is built.
	 */
	private transient CheckGroup group;

	public CheckGroupWidget(LuaTable main) {
		super(main);
	}

	public CheckGroupWidget(LuaTable main, LuaTable layoutTable, LuaTable platform) {
		super(main, layoutTable, platform);
	}

	@Override
	View build(Context context) {
		group = new CheckGroup(context);
		group.setGroupOrientation("horizontal".equals(getTable(KEY_ITEM_ORIENTATION))
				? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		group.setUncheckedSkin(skin(KEY_SKIN));
		group.setCheckedSkin(skin(KEY_FOCUS_SKIN));
		group.setCheckListener(new CheckGroup.CheckListener() {
			@Override
			public void onItemChecked(CheckGroup.CheckItem item) {
				// The whole checked list is stored, not only the toggled item, so selectedKeys
				// mirrors the group after every user check.
				picked(KEY_SELECTED_KEYS, checkedKeys(), KEY_ON_SELECTION);
			}
		});
		showItems();
		group.attachWrapper();
		return group.getWrapperView();
	}

	/** The boxes of masterData, checked for selectedKeys; selectedKeys keeps the keys that are there. */
	private void showItems() {
		group.clearItems();
		for (String[] pair : pairs(getTable(KEY_MASTER_DATA))) {
			// group.new makes this group the item's enclosing instance, as the inner class
			// requires.
			group.addItem(group.new CheckItem(pair[0], pair[1]));
		}
		showChecked();
	}

	private void showChecked() {
		// Clearing first makes selectedKeys replace the checked set instead of adding to it.
		group.clearChecked();
		for (String key : keys(getTable(KEY_SELECTED_KEYS))) {
			group.checkItem(key);
		}
		// store rather than setTable, so this write does not run back through show and call
		// showChecked again.
		store(KEY_SELECTED_KEYS, checkedKeys());
	}

	/** The keys of the checked boxes, in their order. */
	private LuaTable checkedKeys() {
		List<String> keys = new ArrayList<String>();
		for (Object item : group.getCheckedItems()) {
			keys.add(((CheckGroup.CheckItem) item).value);
		}
		return listOf(keys);
	}

	@Override
	boolean show(String key, Object value) {
		// The identity comparison holds because showProperty interns the key before calling show.
		if (key == KEY_MASTER_DATA) {
			showItems();
		} else if (key == KEY_SELECTED_KEYS) {
			showChecked();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public String getType() {
		return "CheckGroup";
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
