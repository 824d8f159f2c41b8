/*
 * Puts masterData's pairs into a dialog-mode ComboBox and keeps selectedKey equal to the key of
 * the item the spinner shows. build sets the skins, the prompt and the selection listener, then
 * fills the items through showItems, which always ends in showSelected. Script changes come back
 * through show and take the same path. shownPosition is updated both when the code selects an item
 * and when the user does, so the listener reports only positions that differ from the one already
 * shown.
 */
package app.tables;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The combo box widget (the library's ComboBox): its view is a ComboBox (a spinner that lists in a
 * dialog, titled by "placeholder") in its container, showing the text of selectedKey's item among
 * masterData's [key, text] pairs, in the skin "skin" and, focused or picked, "focusSkin". A spinner
 * always shows an item: new items show the first unless selectedKey names another; an unknown
 * key leaves the shown item. selectedKey holds the shown item's key; the user's pick runs
 * onSelection.
 */
public class ComboBoxWidget extends ChoiceWidget {

	private transient ComboBox combo;
	/** The position shown last, so that a notice of the same one is not taken for a pick. */
	private transient int shownPosition = AdapterView.INVALID_POSITION;

	public ComboBoxWidget(LuaTable main) {
		super(main);
	}

	public ComboBoxWidget(LuaTable main, LuaTable layoutTable, LuaTable platform) {
		super(main, layoutTable, platform);
	}

	@Override
	View build(Context context) {
		combo = new ComboBox(context, Spinner.MODE_DIALOG);
		combo.setNormalSkin(skin(KEY_SKIN));
		combo.setFocusSkin(skin(KEY_FOCUS_SKIN));
		combo.setNormalBackgroundSkin(skin(KEY_SKIN));
		combo.setFocusBackgroundSkin(skin(KEY_FOCUS_SKIN));
		// The prompt reads the placeholder property under ListBoxWidget's key name.
		combo.setPromptText(LabelWidget.textOf(getTable(ListBoxWidget.KEY_PLACEHOLDER)));
		combo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A notice for the position that was already recorded is not the user's pick. This
				// includes the notice the spinner can give after showSelected selected that
				// position.
				if (position != shownPosition) {
					shownPosition = position;
					picked(KEY_SELECTED_KEY, ((ComboBox.ComboItem) parent.getItemAtPosition(position)).value, KEY_ON_SELECTION);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		showItems();
		combo.attachToContainer();
		return combo.getContainer();
	}

	/** The items of masterData, selectedKey's shown. */
	private void showItems() {
		combo.clearItems();
		List<ComboBox.ComboItem> items = new ArrayList<ComboBox.ComboItem>();
		for (String[] pair : pairs(getTable(KEY_MASTER_DATA))) {
			items.add(new ComboBox.ComboItem(pair[0], pair[1]));
		}
		combo.setItems(items.toArray(new ComboBox.ComboItem[0]));
		showSelected();
	}

	/** Shows selectedKey's item, else the one shown (the first after new items). */
	private void showSelected() {
		String key = keyOf(getTable(KEY_SELECTED_KEY));
		// With selectedKey "b" over items a and b, selectItemByValue shows b. With "z" or nil, a
		// spinner that has no selection falls back to position 0, and one that already shows an
		// item keeps it.
		if ((key == null || !combo.selectItemByValue(key))
				&& combo.getSelectedItemPosition() == AdapterView.INVALID_POSITION && combo.getCount() > 0) {
			combo.setSelection(0);
		}
		// Recording the position here keeps the listener from reporting this programmatic
		// selection as a pick.
		shownPosition = combo.getSelectedItemPosition();
		Object shown = combo.getSelectedItem();
		// The key actually shown is written back with store, so it does not re-enter show. With no
		// items, null is stored.
		store(KEY_SELECTED_KEY, shown != null ? ((ComboBox.ComboItem) shown).value : null);
	}

	@Override
	boolean show(String key, Object value) {
		if (key == KEY_MASTER_DATA) {
			showItems();
		} else if (key == KEY_SELECTED_KEY) {
			showSelected();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public String getType() {
		return "ComboBox";
	}

	@Override
	public void cleanup() {
		if (combo != null) {
			combo.release();
		}
		combo = null;
		super.cleanup();
	}
}
