/*
 * Binds a ListBox to the widget's table. build makes the view, then showItems and showSelected
 * copy masterData and selectedKey into it. The selection listener and onPropertySet copy the
 * list's pick back into selectedKey. show routes later table changes to those two methods, and
 * cleanup releases the list.
 */
package app.tables;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The list box widget (the library's ListBox): its view is a ListBox's label and arrow, showing
 * the text of selectedKey's item, or the hint "placeholder"; a tap opens the list of masterData's
 * [key, text] pairs in a dialog titled by placeholder, and the user's pick closes it, sets
 * selectedKey and runs onSelection; an unknown selectedKey leaves the pick as it is, nil clears it.
 * "skin" styles the label, "focusSkin" the label while focused.
 */
public class ListBoxWidget extends ChoiceWidget implements PropertyCallback {

	/** The label's hint and the dialog's title while nothing is picked. */
	public static final String KEY_PLACEHOLDER = "placeholder";

	/**
	 * Set by build and cleared by cleanup; being transient, it is left out when the widget is
	 * serialized.
	 */
	private transient ListBox list;

	public ListBoxWidget(LuaTable main) {
		super(main);
	}

	public ListBoxWidget(LuaTable main, LuaTable layoutTable, LuaTable platform) {
		super(main, layoutTable, platform);
	}

	@Override
	View build(Context context) {
		list = new ListBox(context);
		// Dark text on the light dialog; this also makes the list's adapter.
		list.setDarkText(true);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// ListBox styles its label's plain state with the focused skin, and its focused state with
		// the normal one.
		list.setFocusedSkin(skin(KEY_SKIN));
		list.setNormalSkin(skin(KEY_FOCUS_SKIN));
		String placeholder = LabelWidget.textOf(getTable(KEY_PLACEHOLDER));
		list.setLabelHint(placeholder);
		// The label hint is always set, but the hint text is set only for a non-empty placeholder.
		if (placeholder.length() > 0) {
			list.setHintText(placeholder);
		}
		// Both listeners call back into this widget: changes to the list's properties reach
		// onPropertySet, and a user's pick goes through picked with the item's key and
		// KEY_ON_SELECTION.
		list.setChangeListener(this);
		list.setSelectionListener(new ListBox.ItemSelectedListener() {
			@Override
			public void onItemSelected(ListBox listBox, ListBox.Item item) {
				picked(KEY_SELECTED_KEY, item.key, KEY_ON_SELECTION);
			}
		});
		// Items and the pick are in place before the content is attached and the container is
		// returned.
		showItems();
		list.attachContent();
		return list.getListContainer();
	}

	/** The list of masterData, selectedKey's item picked. */
	private void showItems() {
		// Clearing first makes a new masterData replace the old items instead of adding to them;
		// each pair gives the key pair[0] and the text pair[1].
		list.clearItems();
		List<ListBox.Item> items = new ArrayList<ListBox.Item>();
		for (String[] pair : pairs(getTable(KEY_MASTER_DATA))) {
			items.add(new ListBox.Item(pair[0], pair[1]));
		}
		list.addItems(items.toArray(new ListBox.Item[0]));
		showSelected();
	}

	/** Picks selectedKey's item; nil clears the pick, an unknown key leaves it as it is. */
	private void showSelected() {
		String key = keyOf(getTable(KEY_SELECTED_KEY));
		// For nil, the choices, selected items and label text are dropped, then control falls
		// through to store null, since the pick is now empty.
		if (key == null) {
			list.clearChoices();
			list.getSelectedItems().clear();
			list.clearLabelText();
		} else if (list.selectByKey(key) != null) {
			return;
		}
		// Writes the current pick back; for example, with "a" picked, an unknown selectedKey "x"
		// becomes "a" again, or nil if nothing was picked.
		List<ListBox.Item> picked = list.getSelectedItems();
		store(KEY_SELECTED_KEY, picked.isEmpty() ? null : picked.get(0).key);
	}

	/** The list's picked items, as it reports them: selectedKey is the first one's key. */
	@Override
	public void onPropertySet(String key, Object val) {
		// Only the list's selected-items property is handled; val is its List of Items, and an
		// empty one stores nil.
		if (ListBox.selectedModelKey.equals(key)) {
			List picked = (List) val;
			store(KEY_SELECTED_KEY, picked.isEmpty() ? null : ((ListBox.Item) picked.get(0)).key);
		}
	}

	@Override
	boolean show(String key, Object value) {
		// Keys are compared by reference, so callers must pass these constants; any other key
		// returns false.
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
		return "ListBox";
	}

	@Override
	public void cleanup() {
		// list is null if build never ran or cleanup already ran.
		if (list != null) {
			list.releaseDrawables();
		}
		list = null;
		super.cleanup();
	}
}
