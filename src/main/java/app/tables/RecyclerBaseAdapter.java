/*
 * Adapts a sectioned row model to a RecyclerView: each view type maps to one cached CellItem,
 * which decides whether a row is built by a subclass factory or from a template ItemLayout.
 * Binding fills text or widgets through the abstract hooks and gives each row a StateListDrawable
 * background whose selected, pressed and enabled layers come from the model's templates. Each
 * holder caches its drawables together with the template they came from, so a rebind rebuilds only
 * when a template reference changed. Clicks go through clickListener, which toggles selection in
 * modes 1 and 2, reports the section and row to setItemSelected, and moves the highlight from
 * selectedHolder to the clicked row when the model is dirty. Widgets created here are kept in
 * activeItems until clearItems releases them, and every change notification swallows
 * RecyclerView's IllegalStateException.
 */
package app.tables;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import tables.segmentlisteners;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Subclasses supply the view factories and data binding, while this class decides which factory a
 * row needs and which background it gets.
 */
public abstract class RecyclerBaseAdapter extends RecyclerView.Adapter<RecyclerBaseAdapter.RowViewHolder> {
	private static final String	TAG	= "KonyRecylerBaseAdapter";
	
	/**
	 * Holds one row's view, its ItemLayout and per-row caches. The CellStyle fields record which
	 * template each cached drawable was built from, and the resolve methods compare them by
	 * identity to decide whether to rebuild.
	 */
	protected static class RowViewHolder extends RecyclerView.ViewHolder {
		public final ItemLayout item;
		public int					rowIndex;
		public LuaTable			dataTable;
		public LuaTable			itemTable;
		public LuaTable			eventTable;
		public LuaTable			styleTable;
		/**
		 * Despite its name, this flag is set in onCreateViewHolder from
		 * CommonUtil.isCloneRequired, and onBindViewHolder reads it to post a relayout.
		 */
		private boolean				selected = false;
		public Drawable				cachedDrawable;
		public CellStyle			normalSkin;
		public CellStyle			focusSkin;
		public CellStyle			pressSkin;
		public CellStyle			selectSkin;
		public CellStyle			disabledSkin;
		public StateListDrawable	normalState;
		public StateListDrawable	focusState;
		public StateListDrawable	rowState;
		public StateListDrawable	cellState;
		public Drawable				cachedStateDrawable;
		
		public RowViewHolder(View itemView, ItemLayout item) {
			super(itemView);
			this.item = item;
		}
		
		/**
		 * Returns the value just stored, so a caller can assign and test in one expression.
		 */
		public static boolean setSelected(RowViewHolder vh, boolean sel) {
			return (vh.selected = sel);
		}
		
		public static boolean isSelected(RowViewHolder vh) {
			return vh.selected;
		}
	}
	
	/**
	 * Holds the ItemLayouts created by the fallback branch of onCreateViewHolder, in creation
	 * order. refreshItems relayouts each of them, and clearItems cleans them up and empties the
	 * list.
	 */
	private ArrayList<ItemLayout> activeItems = new ArrayList<ItemLayout>();
	private SectionModel model;
	private LuaWidget widget;
	
	/**
	 * A transparent drawable (colour 0) that fills the selected layer of the shared row and cell
	 * backgrounds.
	 */
	private Drawable placeholderDrawable;
	private StateListDrawable rowBackground;
	private StateListDrawable cellBackground;
	private StateListDrawable stateBackground;
	/**
	 * createSectionView serves visible cells without a style, createHeaderView serves selected
	 * cells without a style, and createTextView serves checked cells without a style.
	 */
	public abstract View createSectionView(CellItem item);
	public abstract View createHeaderView(CellItem item);
	public abstract void setItemSelected(int section, int index, boolean selected);
	public abstract String getContentDescription(Object data, String desc);
	/**
	 * Fills a styled row's widget from the row's data map. onBindViewHolder calls it after the
	 * accessibility table has been set on the holder's item.
	 */
	public abstract void bindWidget(RowViewHolder vh, Hashtable data, ItemLayout widget);
	public abstract View createTextView(CellItem item);

	// Toggles the selection of the row shown by the view and returns the new state.
	public static boolean isViewSelected(RecyclerBaseAdapter rba, View view) {
		return rba.toggleViewSelection(view);
	}

	public static SectionModel getModel(RecyclerBaseAdapter rba) {
		return rba.model;
	}

	// Toggles the selection of the holder's row and returns the new state.
	public static boolean isHolderSelected (RecyclerBaseAdapter rba, RowViewHolder vh) {
		return rba.toggleSelection(vh);
	}

	public static RowViewHolder getSelectedHolder(RecyclerBaseAdapter rba) {
		return rba.selectedHolder;
	}

	public static RowViewHolder setSelectedHolder(RecyclerBaseAdapter rba, RowViewHolder vh) {
		// Returns the holder it stored, which may be null.
		rba.selectedHolder = vh;
		return vh;
	}

	public RecyclerBaseAdapter(SectionModel model, LuaWidget widget) {
		super();
		this.model = model;
		this.widget = widget;
		// Runs after model is assigned, because both build methods read the model's templates.
		initDrawables();
	}

	private void initDrawables() {
		placeholderDrawable = new ColorDrawable(0);
		buildRowBackground();
		buildCellBackground();
	}
	public android.graphics.drawable.StateListDrawable getRowBackground() {
		return rowBackground;
	}
	public android.graphics.drawable.StateListDrawable getCellBackground() {
		return cellBackground;
	}

	/**
	 * loadingTemplate (the pressed skin) takes priority over emptyTemplate. The result is null when
	 * neither is set.
	 */
	public Drawable getDefaultDrawable() {
		Drawable drawable = null;
		if (model.loadingTemplate != null) {
			drawable = model.loadingTemplate.createBackgroundDrawable();
		} else if (model.emptyTemplate != null) {
			drawable = model.emptyTemplate.createBackgroundDrawable();
		}
		return drawable;
	}

	/**
	 * Builds the shared row background: transparent when selected, the default drawable when
	 * pressed, and the footerTemplate drawable otherwise. Both drawable variables stay null when
	 * their templates are unset. The method is public, so it can be called again to pick up
	 * changed templates.
	 */
	public void buildRowBackground() {
		Drawable temp = null;
		if (model.footerTemplate != null) {
			temp = model.footerTemplate.createBackgroundDrawable();
		}
		Drawable defaultDrawable = getDefaultDrawable();
		rowBackground = new StateListDrawable();
		/* StateListDrawable picks the first matching state, so the order matters. */
		rowBackground.addState(segmentlisteners.STATE_SELECTED, placeholderDrawable);
		rowBackground.addState(segmentlisteners.STATE_PRESSED, defaultDrawable);
		rowBackground.addState(segmentlisteners.STATE_ENABLED, temp);
	}

	/**
	 * Same layering as buildRowBackground, but the enabled layer comes from rowTemplate instead of
	 * footerTemplate.
	 */
	public void buildCellBackground() {
		Drawable temp = null;
		if (model.rowTemplate != null) {
			temp = model.rowTemplate.createBackgroundDrawable();
		}
		Drawable defaultDrawable = getDefaultDrawable();
		cellBackground = new StateListDrawable();
		cellBackground.addState(segmentlisteners.STATE_SELECTED, placeholderDrawable);
		cellBackground.addState(segmentlisteners.STATE_PRESSED, defaultDrawable);
		cellBackground.addState(segmentlisteners.STATE_ENABLED, temp);
	}

	/**
	 * Picks how a row view is made from the cached CellItem for this view type. Visible cells
	 * become section views, selected cells (footers) become header views, and checked cells with no style
	 * become plain text views. Anything else gets a FlexContainerWidget that is tracked in
	 * activeItems, so clearItems can clean it up later.
	 */
	@Override
	public RowViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
		// One CellItem describes every row of this view type, because getItemViewType returns
		// model.getItemType(position).
		CellItem cell = model.getCachedView(viewType);
		ItemLayout widget = null;
		View view = null;

		if (cell.style != null) {
			// A template with a controller needs the owning widget as its parent.
			if (cell.style.getTable("_konyControllerName") != LuaNil.nil) {
				// The user data is set only once, and a parent that is already present is kept.
				if (cell.style.getUserData() == null) cell.style.setUserData(this.widget);
			}
		}
		// The flags are tested in order visible, selected, checked, so a cell with several flags
		// set takes the first branch that matches.
		if (cell.visible) {
			if (cell.style == null) {
				view = createSectionView(cell);
			} else {
				// Styled visible and selected cells reuse the template's own widget instead of a
				// copy, and they are not added to activeItems.
				view =cell.style.getWidget();
			}
		} else if (cell.selected) {
			if (cell.style == null) {
				view = createHeaderView(cell);
			} else {
				view = cell.style.getWidget();
			}
		} else if (cell.checked && cell.style == null) {
			view = createTextView(cell);
		} else {
			if (cell.visible || cell.selected) {
				widget = (ItemLayout) cell.style;
			} else {
				// cell.style is dereferenced here, so a cell that is neither visible, selected nor
				// plain checked text must carry a style.
				widget = (ItemLayout)cell.style.findGestureTarget(this.widget);

				if (widget instanceof ItemLayout) {
					CommonUtil.cloneWidgetIfNeeded(widget, this.widget);
				}

			}
			view = widget.getWidget();
			// Tracked so that clearItems can later clean it up and release any clone.
			activeItems.add(widget);
		}
		// For views made by the create*View factories, widget is still null here, so vh.item is
		// null for those rows.
		RowViewHolder vh = new RowViewHolder(view, widget);
		if (widget instanceof ItemLayout) {
			// The clone check's result is stored in the holder, and when it is true the widget
			// goes through cloneWidgetIfNeeded once more.
			RowViewHolder.setSelected(vh, CommonUtil.isCloneRequired(vh.item));
			if (RowViewHolder.isSelected(vh)) {
				CommonUtil.cloneWidgetIfNeeded(widget, this.widget);
			}
		}

		return vh;
	}

	/**
	 * A non-nil visibility value must be a Boolean, because it is cast. A true value hides the
	 * view and its descendants on SDK 16 and above, while below 16 it only blanks the content
	 * description. Nil or false marks the view as important on 16 and above and changes nothing
	 * below 16.
	 */
	private void setAccessibilityVisibility(View view, Object visibility) {
		if (visibility != LuaNil.nil && (Boolean)visibility) {
			if (KonyMain.sdkVersion >= 16) {
				view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
			} else {
				view.setContentDescription("");
			}
		} else {
			if (KonyMain.sdkVersion >= 16) {
				view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
		}
	}
	
	/**
	 * Binds by row kind. Checked rows get text or a widget plus a cached drawable. Other
	 * non-visible, non-selected rows get a widget, a state background, a click listener when
	 * enabled, and the accessibility delegate in selection modes 1 and 2.
	 */
	@Override
	public void onBindViewHolder(RowViewHolder vh, int position) {
		View view = vh.itemView;
		// An unknown position returns early, which leaves the recycled view showing whatever it
		// was last bound to.
		CellItem container = model.getRowAt(position);
		if (container == null || view == null) {
			return;
		}
		
		// Visible and selected rows skip data binding. They only get the view link, tag and
		// accessibility handling below.
		if (!container.visible && !container.selected) {
			if (container.checked) {
				if (container.style == null) {
					// This requires the createTextView result to be a TextView and the row's data
					// to be a String.
					TextView textView = (TextView)view;
					String itemData = (String)container.data;
					textView.setText(itemData);
					textView.setContentDescription(getContentDescription(container.props, itemData));
				} else {
					vh.item.setTable(LuaWidget.KEY_ACCESSIBILITY, container.props);
					// Styled rows must carry a LuaTable as data, and its map is what the subclass
					// binds.
					bindWidget(vh, ((LuaTable)container.data).map, (ItemLayout) container.style);
				}

				// The view is set focusable only when props exist and is never reset to false, so
				// a recycled view stays focusable.
				if (container.props != null) {
					view.setFocusable(true);
				}

				view.setBackgroundDrawable(resolveRowDrawable(vh, container));
			} else {
				RowState state = container.behavior;
				vh.item.setTable(LuaWidget.KEY_ACCESSIBILITY, container.props);
				bindWidget(vh, ((LuaTable)container.data).map, (ItemLayout) container.style);
				view.setBackgroundDrawable(resolveCellBackground(vh, container, position));

				// model.position holds the selection mode. Modes 1 and 2 make a row toggle on
				// click and report a checkable state to accessibility services.
				int selectionMode = model.position;
				// A row with no behavior counts as enabled.
				if (state == null || state.enabled) {
					view.setEnabled(true);
					view.setOnClickListener(clickListener);
					if (selectionMode == 2 || selectionMode == 1)
						ViewCompat.setAccessibilityDelegate(view, accessibilityDelegate);
				} else {
					view.setEnabled(false);
				}
				// When dirty, the model's selected row gets the default highlight and becomes
				// selectedHolder, so the next click can restore it. For example, selectedSection 0
				// and selectedRow 2 become a flat index through getFlatPosition, and only the row
				// bound at that position is highlighted.
				if (model.dirty && model.selectedRow != -1 && model.selectedSection != -1) {
					int selectedIndex = model.getFlatPosition(model.selectedSection, model.selectedRow);
					if (selectedIndex == position) {
						Drawable d = getDefaultDrawable();
						if (d != null) {
							view.setBackgroundDrawable(d);
						}
						selectedHolder = vh;
					}
				}
			}
		}

		// Records the view currently showing this row, so the most recent binding wins.
		container.view = view;
		if (view instanceof FlexLayout) {
			if (RowViewHolder.isSelected(vh)) {
				// Cloned layouts need an explicit relayout once attached.
				Runnable layoutRunnable = new Runnable() {
					public void run() {
						((FlexLayout)view).requestLayout();
					}
				};
				// Posting defers the relayout until after the current layout pass.
				view.post(layoutRunnable);
			}
		}

		// The tag is how clickListener, toggleViewSelection and isRowChecked get from a view back
		// to its holder.
		view.setTag(vh);
		// The hidden flag is applied on every bind for every row kind, so a recycled view always
		// gets the current row's setting.
		if (container.props != null) {
			LuaTable styleTable = container.props;
			Object visibility =  styleTable.getTable(LuaWidget.KEY_A11Y_HIDDEN);
			setAccessibilityVisibility(view, visibility);
		}
	}
	
	@Override
	public int getItemCount() {
		return model.getItemCount();
	}
	
	@Override
	public int getItemViewType(int position) {
		// This returns -1 for an empty model, but RecyclerView does not ask for view types when
		// getItemCount is 0.
		if (model.getItemCount() == 0) 
			return -1;

		return model.getItemType(position);
	}
	
	public void clearItems() {
		ArrayList<ItemLayout> clonedObjectList = null;

		// Every item is cleaned up, but only those whose script-side clone was created are
		// collected for release.
		for (ItemLayout item : activeItems) {
			item.cleanup();
			if (item.isJsObjectCloneCreated()) {
				if (clonedObjectList == null) {
					clonedObjectList = new ArrayList<ItemLayout>();
				}
				clonedObjectList.add(item);
			}
		}

		if (clonedObjectList != null) {
			// Release happens in one batch against the owning widget.
			CommonUtil.releaseWidgets(widget, (ArrayList) clonedObjectList);
		}
		activeItems.clear();
		try {
			// RecyclerView throws IllegalStateException when notified during layout or scrolling,
			// and in that case the notification is dropped. The count is read from the model at
			// this moment, so nothing is notified if the model is already empty.
			notifyItemRangeRemoved(0, getItemCount());
		} catch (IllegalStateException e) {
			//This is a Runtime Exception that don't need explicit try/catch
		}
	}
	
	public void refreshItems() {
		for (ItemLayout item : activeItems) {
			item.requestLayoutLater();
		}
	}
	
	/**
	 * Converts the section and index to a flat position. For example, index 0 of section 1 maps to
	 * the first row after section 0's rows. When the position cannot be resolved (-1), it falls
	 * back to a full refresh.
	 */
	public void insertItems(int section, int index, int length) {
		try{
			int position = model.getFlatPosition(section, index);
			if (position != -1) {
				notifyItemRangeInserted(position, length);
			} else {
				notifyDataSetChanged();
			}
		} catch(IllegalStateException e) {
			//This is a Runtime Exception that don't need explicit try/catch
		}
	}
	
	/**
	 * Unlike insertItems and changeItems, this takes a flat position that has already been
	 * computed, and -1 again triggers a full refresh.
	 */
	public void removeItems(int position, int length) {
		try {
			if (position != -1) {
				notifyItemRangeRemoved(position, length);
			} else {
				notifyDataSetChanged();
			}
		} catch (IllegalStateException e) {
			//This is a Runtime Exception that don't need explicit try/catch
		}
	}
	
	public void changeItems(int section, int index, int length) {
		try {
			int position = model.getFlatPosition(section, index);
			if (position != -1) {
				notifyItemRangeChanged(position, length);
			} else {
				notifyDataSetChanged();
			}
		} catch (IllegalStateException e) {
			//This is a Runtime Exception that don't need explicit try/catch
		}
	}
	
	/**
	 * Returns the background for a checked row. The result is cached in the holder together with
	 * the skin it came from (normalSkin), and the cached drawable is returned while that skin is
	 * unchanged. With no row target and no headerTemplate (the section header skin), a fixed
	 * blue-to-white RoundedDrawable is used and normalSkin is set to null to mark that case.
	 */
	private Drawable resolveRowDrawable(RowViewHolder vh, CellItem item) {
		// The cache key is the target skin's identity, so returning to the same target reuses the
		// drawable without rebuilding.
		RowState state = item.behavior;
		CellStyle target = state != null ? state.target : null;
		Drawable drawable = null;
		
		if (target != null) {
			if (target == vh.normalSkin) {
				return vh.cachedDrawable;
			}
			
			drawable = target.createPrimaryDrawable();
			vh.cachedDrawable = drawable;
			vh.normalSkin = target;
		} else {
			// Because && binds tighter than ||, the cache is returned when a drawable exists and
			// either normalSkin is headerTemplate or both are null. For example, with no
			// headerTemplate the first bind builds the gradient and sets normalSkin to null, and
			// later binds return that same gradient.
			if (vh.cachedDrawable != null && vh.normalSkin == model.headerTemplate 
					|| vh.cachedDrawable != null && vh.normalSkin == null 
					&& model.headerTemplate == null) {
				return vh.cachedDrawable;
			}
			
			if (model.headerTemplate != null) {
				Drawable temp = model.headerTemplate.createDrawable(true);
				// A headerTemplate drawable that is not a SkinDrawable becomes null, and that null
				// is both returned and cached.
				drawable = temp instanceof SkinDrawable ? (SkinDrawable)temp : null;
				vh.cachedDrawable = drawable;
				vh.normalSkin = model.headerTemplate;
			} else {
				drawable = new SkinDrawable(180, new int[] {Color.BLUE, Color.WHITE},new float[] {0,1});
				vh.normalSkin = null;
				vh.cachedDrawable = drawable;
			}
		}
		return drawable;
	}
	
	/**
	 * Builds the background for an ordinary row and picks one of three per-holder caches:
	 * cellState when the row has a target skin, rowState for odd rows, and normalState otherwise.
	 * In each list the selected layer is transDr, the pressed layer is dragged (taken from
	 * loadingTemplate, else emptyTemplate), and the enabled layer is the matching template
	 * drawable.
	 */
	private StateListDrawable resolveCellBackground(RowViewHolder vh, CellItem item, int position) {
		RowState state = item.behavior;
		CellStyle target = state != null ? state.target : null;
		Drawable pressed = null, focused = null, normal = null, dragged = null;
		boolean alternateColor = false;
		StateListDrawable sd = null;
		
		if (target != null) {
			if (target != vh.normalSkin) {
				pressed = target.createBackgroundDrawable();
				
			}
		}
		
		// A fresh footer drawable is made whenever the template reference differs or nothing is
		// cached yet, and clearing normalState forces a new list to be built below.
		if (model.footerTemplate != vh.pressSkin || vh.normalState == null) {
			normal = model.footerTemplate != null ? model.footerTemplate.createBackgroundDrawable() : null;
			vh.normalState = null;
		}
		
		if (model.rowTemplate != null) {
			if (model.rowTemplate != vh.selectSkin || vh.rowState == null) {
				focused = model.rowTemplate != null ? model.rowTemplate.createBackgroundDrawable() : null;
				vh.rowState = null;
			}
		}
		
		// When both templates match the recorded skins, dragged stays null.
		if (model.loadingTemplate != vh.focusSkin || model.emptyTemplate != vh.disabledSkin) {
			
			if (model.loadingTemplate != null) {
				dragged = model.loadingTemplate.createBackgroundDrawable();
				
			} else if (model.emptyTemplate != null) {
				dragged = model.emptyTemplate.createBackgroundDrawable();
				
			}
			
		}
		// Reuses the holder's cached selected-layer drawable when there is one, and otherwise uses
		// a new transparent one.
		Drawable transDr = vh.cachedStateDrawable != null ? vh.cachedStateDrawable : new ColorDrawable(0);
		if (target != null) {
			// The cached cellState is reused only when no new pressed drawable was built and
			// normalSkin is set.
			if (pressed == null && vh.normalSkin != null) {
				sd = vh.cellState;
			} else {
				sd = new StateListDrawable();
				sd.addState(segmentlisteners.STATE_SELECTED, transDr);
				sd.addState(segmentlisteners.STATE_PRESSED, dragged);
				sd.addState(segmentlisteners.STATE_ENABLED, pressed);
				vh.cellState = sd;
			}
		} else {
			// Odd rows within a section use the alternate row template.
			if (model.rowTemplate != null) {
				// locateRowInSections returns {section, row}. For example, {1, 3} gives 3 % 2 = 1,
				// so that row uses the rowTemplate layer, while {0, 0} falls through to the
				// footer-based normal list.
				int[] pos = model.locateRowInSections(position);
				if (pos != null) {
					alternateColor = pos[1] % 2 != 0;
				}
			}
			if (alternateColor) {
				if (vh.rowState != null) {
					sd = vh.rowState;
				} else {
					sd = new StateListDrawable();
					sd.addState(segmentlisteners.STATE_SELECTED, transDr);
					sd.addState(segmentlisteners.STATE_PRESSED, dragged);
					sd.addState(segmentlisteners.STATE_ENABLED, focused);
					vh.rowState = sd;
				}
			} else if (normal == null && vh.normalState != null) {
				sd = vh.normalState;
			} else {
				sd = new StateListDrawable();
				sd.addState(segmentlisteners.STATE_SELECTED, transDr);
				sd.addState(segmentlisteners.STATE_PRESSED, dragged);
				sd.addState(segmentlisteners.STATE_ENABLED, normal);
				vh.normalState = sd;
			}
		}
		// Remembered so that clickListener can restore this background when the highlight moves to
		// another row.
		vh.focusState = sd;
		
		return sd;
	}
	
	/**
	 * In modes other than 1 and 2, selected stays false and no rebind is requested, but
	 * setItemSelected is still called with the row's section and row.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				RowViewHolder vh = (RowViewHolder) v.getTag();
				v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
				boolean selected = false;
				int mode = RecyclerBaseAdapter.this.model.position;
				int index = vh.getAdapterPosition();
				if (mode == 2 || mode == 1) {
					selected = isHolderSelected(RecyclerBaseAdapter.this, vh);
					// Rebinding the clicked row refreshes its appearance after the selection
					// toggled.
					notifyItemChanged(index);
				}
				int[] pos = model.locateRowInSections(index);
				if (pos != null) {
					setItemSelected(pos[0], pos[1], selected);
				}
				if (model.dirty) {
					// Restore the previously highlighted row before highlighting this one.
					if (selectedHolder == null) {
						// On the first click, the clicked row itself is treated as the previous
						// one, so its own focusState is applied before it is highlighted.
						selectedHolder = vh;
					}
					selectedHolder.itemView.setBackgroundDrawable(selectedHolder.focusState);
					selectedHolder = vh;
					// As in getDefaultDrawable, loadingTemplate takes precedence over
					// emptyTemplate, and with neither set the restored focusState remains.
					if (model.loadingTemplate != null) {
						vh.itemView.setBackgroundDrawable(model.loadingTemplate.createBackgroundDrawable());
					} else if (model.emptyTemplate != null) {
						vh.itemView.setBackgroundDrawable(model.emptyTemplate.createBackgroundDrawable());
					}
				}
			} catch (IllegalStateException e) {
				
			}
		}
	};
	/**
	 * Set by onBindViewHolder and clickListener, and exposed through the static accessors.
	 */
	private RowViewHolder selectedHolder = null;
	
	private boolean toggleViewSelection(View view) {
		return toggleSelection((RowViewHolder)view.getTag());
	}
	
	/**
	 * The expanded flag is what this class uses as a row's selection state.
	 */
	private boolean isRowChecked(View view) {
		CellItem cell = model.getRowAt(((RowViewHolder) view.getTag()).getAdapterPosition());
		return cell != null && cell.expanded;
	}
	
	/**
	 * In mode 1, clicking an unselected row first unselects model.selectedItem, restores its image
	 * from behavior.tag and rebinds it, then marks the new row. Clicking a row that is already
	 * selected leaves it selected. Every other mode flips the flag. The new expanded value is
	 * returned.
	 */
	private boolean toggleSelection(RowViewHolder vh) {
		CellItem cell = null;
		
		try {
			
			int index = vh.getAdapterPosition();
			cell = model.getRowAt(index);
			
			if (cell == null) {
				return false;
			} else if (model.position == 1) {
				// Single selection: deselect the previously selected item first.
				if (!cell.expanded) {
					
					if (model.selectedItem != null) {
						CellItem prevItem = model.selectedItem;
						prevItem.expanded = false;
						// This requires the previous item to have a behavior whose itemView is an
						// ImageView.
						ImageView image = (ImageView) prevItem.behavior.itemView;
						
						if (image instanceof ImageCell) {
							((ImageCell) image).setImageUrl(prevItem.behavior.tag);
						} else if (image instanceof  ImageCell) {
							((ImageCell) image).setImageUrl(prevItem.behavior.tag);
						}
						// An item the model can no longer find (-1) is not notified.
						int itemIndex = model.indexOfItem(model.selectedItem);
						if (itemIndex != -1) {
							notifyItemChanged(itemIndex);
						}
					}
					cell.expanded = true;
				}
				model.selectedItem = cell;
			} else {
				cell.expanded = !cell.expanded;
			}
		} catch(IllegalStateException e) {
			
		}
		return cell.expanded;
	}
	
	/**
	 * Both flat indices are converted to {section, row} first, and the move is abandoned if either
	 * cannot be located. The model is updated before notifyItemMoved, so the rebind sees the new
	 * order.
	 */
	public void moveItem(int srcIndex, int destIndex) {
		try {
			int[] src = model.locateRowInSections(srcIndex);
			int[] des = model.locateRowInSections(destIndex);
			if (src == null || des == null) {
				return;
			}
			model.moveRow(src, des);
			notifyItemMoved(srcIndex, destIndex);
		} catch (IllegalStateException e) {
			//This is a Runtime Exception that don't need explicit try/catch
		}
	}
	
	/**
	 * Attached only to enabled rows in modes 1 and 2. It presents each row as a checkable item
	 * whose checked state mirrors the row's expanded flag.
	 */
	public AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegateCompat(){

		@Override
		public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
			super.onInitializeAccessibilityEvent(host, event);
			event.setClassName(segmentlisteners.class.getName());
			event.setPackageName(KonyMain.getActivityContext().getPackageName());
			// isRowChecked reports the row's current selection state without changing it.
			event.setChecked(isRowChecked(host));
		}

		@Override
		public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
			super.onInitializeAccessibilityNodeInfo(host, info);
			info.setClassName(segmentlisteners.class.getName());
			info.setCheckable(true);
			info.setChecked(isRowChecked(host));}
	};
}
