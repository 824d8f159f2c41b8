package app.tables;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import tables.ManagedEntry;

// Segment widget ("SegmentUI2") that shows sectioned rows in a RecyclerView.
public class DefaultWidget extends LuaWidget implements WidgetBridge2, DrawableStates.SegUIStatusListener {
	private SegmentAdapter adapter = null;
	private RecyclerView.LayoutManager layoutManager = null;
	private DividerItemDecoration scrollHelper = null;
	private DrawableStates recyclerView;
	private SectionModel state;
	private boolean needsRebind = false;
	private boolean hasPendingScroll = false;
	private ItemTableSource layout;
	private SeekBarListener adapterListener;
	private String itemKey;
	private Object defaultText = null;
	private Object defaultHint = null;
	private LinkedHashSet<String> bindKeys = new LinkedHashSet<String>();
	private LuaTable dataTable;
	private Map<LuaWidget.jbjbjj, HashSet<String>> dependencies = null;
	public static String animationsKey;
	private static String sectionKey;
	private static String rowKey;
	public static String dataKey;
	public static String animateKey;
	public static String eventSetFocusedItem;
	public static String eventSetPressedItem;
	public static String eventSetPageSize;
	public static String labelKey2;
	public static String bounceKey;
	public static String keyOrientation;

	// Returns the first child between the two indices that is at least partly inside the padded area.
	private View findChildViewInRange(final int num, final int b) {
		OrientationHelper orientationHelper;
		if (layoutManager.canScrollVertically()) {
			orientationHelper = OrientationHelper.createVerticalHelper(layoutManager);
		} else {
			orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
		}
		final int start = orientationHelper.getStartAfterPadding();
		final int end = orientationHelper.getEndAfterPadding();
		// The step is +1 when b is above num and -1 otherwise, and b itself is never checked. For
		// example, num 0 and b 3 check children 0, 1 and 2. When num equals b, nothing is checked
		// and null is returned.
		final int n = (b > num) ? 1 : -1;
		View childAt = null;
		for (int i = num; i != b; i += n) {
			final View child = layoutManager.getChildAt(i);
			final int decoratedStart = orientationHelper.getDecoratedStart(child);
			final int decoratedEnd = orientationHelper.getDecoratedEnd(child);
			final int dividerSize = this.scrollHelper.getDividerSize();
			// The divider size is taken off the child's end, so a child whose only part inside the
			// padded area is its divider does not count.
			if (decoratedStart < end && decoratedEnd - dividerSize > start) {
				childAt = child;
				break;
			}
		}
		return childAt;
	}

	// Section and row index of the first visible row.
	public LuaTable toLuaTable() {
		if (b042F042FЯ042FЯ042F042F == b042FЯЯ042FЯ042F042F) {
			return null;
		}
		LuaTable theSegmentTable = null;
		if (this.layoutManager != null) {
			int position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
			// While needsRebind is set, a first visible position of 0 is reported as position 1.
			if (needsRebind && position == 0) {
				position = position + 1;
			}
			// A position of -1 (RecyclerView.NO_POSITION) means no item is visible, so the result
			// stays null.
			int[] locateRowInSections = position != -1 ? state.locateRowInSections(position) : null;
			if (locateRowInSections != null) {
				theSegmentTable = new LuaTable(2, 0);
				theSegmentTable.setTable(sectionKey, LuaValueUtils.toLuaNumber(locateRowInSections[0]));
				// A row index of -1 leaves the row key unset, so the table holds only the section.
				if (locateRowInSections[1] != -1) {
					theSegmentTable.setTable(rowKey, LuaValueUtils.toLuaNumber(locateRowInSections[1]));
				}
			}
		}
		return theSegmentTable;
	}

	// Section and row index of the last visible row.
	public LuaTable getLuaTable() {
		if (b042F042FЯ042FЯ042F042F == b042FЯЯ042FЯ042F042F) {
			return null;
		}
		LuaTable theSegmentTable = null;
		if (this.layoutManager != null) {
			int n = ((LinearLayoutManager) this.layoutManager).findLastVisibleItemPosition();
			// While hasPendingScroll is set, a last visible position on the final adapter item is
			// moved back by one.
			if (this.hasPendingScroll && n == ((LinearLayoutManager) this.layoutManager).getItemCount() - 1) {
				--n;
			}
			int[] locateRowInSections = null;
			if (n != -1) {
				locateRowInSections = this.state.locateRowInSections(n);
			}
			if (locateRowInSections != null) {
				theSegmentTable = new LuaTable(2, 0);
				theSegmentTable.setTable(sectionKey, LuaValueUtils.toLuaNumber(locateRowInSections[0]));
				if (locateRowInSections[1] != -1) {
					theSegmentTable.setTable(rowKey, LuaValueUtils.toLuaNumber(locateRowInSections[1]));
				}
			}
		}
		return theSegmentTable;
	}

	public void addValues(final Object[] array) {
		// Exactly two arguments are needed, and the second must be a non-empty LuaTable. The error
		// codes are 101, 100 and 102.
		if (array.length != 2) {
			throw new LuaError("Invalid number of arguments to Segment setAnimations method", 101);
		}
		if (!(array[1] instanceof LuaTable)) {
			throw new LuaError("Invalid type of argument to Segment setAnimations method", 100);
		}
		final LuaTable luaTable = (LuaTable) array[1];
		if (luaTable.hashSize() <= 0) {
			throw new LuaError("Invalid input of argument to Segment setAnimations method", 102);
		}
		final Object table = luaTable.getTable(animateKey);
		// An absent key leaves the current state field as it is. A present value that is not a
		// LuaTable fails the cast.
		if (table != LuaNil.nil) {
			this.state.selectedData = (LuaTable) table;
		}
		final Object table2 = luaTable.getTable(animationsKey);
		if (table2 != LuaNil.nil) {
			this.state.pendingData = (LuaTable) table2;
		}
	}

	private void releaseResources() {
	}

	private void initListeners() {
	}

	public void refreshSegments() {
		if (this.b042F042FЯ042FЯ042F042F == bЯ042FЯ042FЯ042F042F && this.adapter != null) {
			this.adapter.clearItems();
		}
	}

	@Override
	public void setVisibility(final boolean b) {
		if (this.b042F042FЯ042FЯ042F042F == bЯ042FЯ042FЯ042F042F) {
			this.recyclerView.setVisibilityValue(bее04350435ее0435е(b));
			// Hiding also clears the adapter items. Showing does not reload them.
			if (!b) {
				this.refreshSegments();
			}
		}
		// The property is stored whatever happened in the branch above.
		super.setTable(bИ041804180418И04180418, new Boolean(b));
	}

	@Override
	public void setEnabled(final boolean b) {
	}

	@Override
	public void setFontColor(final Object[] array) {
	}

	@Override
	public void setFocus() {
	}

	@Override
	public View getWidget() {
		// The view is built once and cached. Later calls skip the layout params step.
		if (this.bЯЯЯЯ042F042F042F != null) {
			return this.bЯЯЯЯ042F042F042F;
		}
		if (this.b042F042FЯ042FЯ042F042F == b042FЯЯ042FЯ042F042F) {
			this.applyProperties();
		}
		this.recyclerView.applyLayoutParams();
		this.bЯЯЯЯ042F042F042F = this.recyclerView.getSelfView();
		return this.bЯЯЯЯ042F042F042F;
	}

	@Override
	public void setWeight() {
	}

	@Override
	public LuaWidget getParent() {
		return this.b042CЬЬЬЬЬЬ;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public Object getProperty(final String s) {
		return super.getTable(s);
	}

	@Override
	public Hashtable getProperties() {
		final Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put(labelKey2, "table");
		hashtable.put(eventSetPageSize, "number");
		hashtable.put(dataKey, "table");
		hashtable.put(bИИ04180418И04180418, "table");
		hashtable.put(bounceKey, "table");
		hashtable.put(eventSetFocusedItem, "table");
		hashtable.put(eventSetPressedItem, "table");
		hashtable.put(keyOrientation, "table");
		return hashtable;
	}

	@Override
	public LuaWidget getChildWidget(final String s) {
		return null;
	}

	@Override
	public ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	@Override
	public String getType() {
		return "SegmentUI2";
	}

	@Override
	public String getID() {
		return super.getTable(b04180418И0418И04180418).toString();
	}

	@Override
	public void bч0447чччч0447ч(final int n) {
	}

	@Override
	public void b044704470447044704470447чч(final int n) {
	}

	@Override
	public void handleOrientationChange(final int n) {
		if (b042F042FЯ042FЯ042F042F == b042FЯЯ042FЯ042F042F) {
			return;
		}
		// Padding and margins are reapplied only when they are set to something other than null or
		// nil.
		Object table = super.getTable(bИИ04180418041804180418);
		if (table != null && table != LuaNil.nil) {
			recyclerView.setPaddingValues(bЬЬ042C042CЬЬЬ042C(table, this.b042CЬЬЬЬЬЬ));
		}
		table = super.getTable(b04180418И0418041804180418);
		if (table != null && table != LuaNil.nil) {
			recyclerView.setMarginValues(b042C042CЬ042CЬЬЬ042C(table, this.b042CЬЬЬЬЬЬ));
		}
		this.updateRowHeight();
		this.b042C042C042C042C042CЬ042C042C();
		// The check runs when the posted task runs on the UI thread, not at the time of posting.
		class PostLayoutTask implements Runnable {
			public void run() {
				if (DefaultWidget.getCachedCount(DefaultWidget.this) == LuaWidget.bЯ042FЯ042FЯ042F042F) {
					DefaultWidget.invokeScrollRestore(DefaultWidget.this);
				}
			}
		}
		recyclerView.post(new PostLayoutTask());
	}

	public ItemTableSource createItemListener() {
		return new ItemInfoProvider();
	}

	private SeekBarListener createAdapterListener() {
		return new ItemClickHandler();
	}

	// Copies the entries of the second table into the widget table, mapping the special keys.
	private void copyProperties(final LuaTable luaTable, final LuaTable luaTable2) {
		final Enumeration keys = luaTable2.map.keys();
		Object o = null;
		while (keys.hasMoreElements()) {
			// The key is interned so the identity comparisons below can match the key constants. A
			// key that is not a String fails the cast.
			final String intern = ((String) keys.nextElement()).intern();
			// Both of these keys end up under bИ041804180418И04180418.
			if (intern != b0418041804180418И04180418 && intern != bИ041804180418И04180418) {
				if (intern == bИИИ0418041804180418) {
					luaTable.setTable(b041804180418И041804180418, luaTable2.getTable(intern));
				}
				else if (intern == bИ0418И0418041804180418) {
					// This value goes through LocaleStore before it is stored under the other key.
					luaTable.setTable(b0418ИИ0418041804180418, LocaleStore.getInstance(KonyMain.getActContext()).getString(new Object[]{luaTable2.getTable(intern)}));
				}
				else {
					o = luaTable2.getTable(intern);
					// JSNull is stored as a Java null.
					if (o == JSNull.jsNull) {
						luaTable.setTable(intern, null);
					}
					else {
						luaTable.setTable(intern, o);
					}
				}
			}
			else {
				luaTable.setTable(bИ041804180418И04180418, luaTable2.getTable(intern));
			}
		}
	}

	public View createSegmentView(final CellItem obj) {
		final TextView textView = new TextView(this.recyclerView.getContext());
		// The width matches the parent and the height wraps the content.
		textView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		// The single space stays as the text when obj is null.
		textView.setText(" ");
		this.applyTextStyle(textView);
		if (obj != null) {
			// obj.data must be a String or the cast fails.
			final String text = (String) obj.data;
			textView.setText((CharSequence) text);
			textView.setContentDescription(bе0435е0435е04350435е(obj.props, text));
		}
		textView.setBackgroundDrawable(this.createBackground());
		return textView;
	}

	private void applyTextStyle(final TextView textView) {
		if (this.state.headerTemplate != null) {
			this.state.headerTemplate.applyStyle(textView);
		}
		else {
			textView.setTextSize(ScreenUtils.getScaledTextSize(10));
			// Style 1 is bold, and colour -1 is opaque white.
			textView.setTypeface(Typeface.SANS_SERIF, 1);
			textView.setTextColor(-1);
		}
	}

	private Drawable createBackground() {
		SkinDrawable roundedDrawable;
		if (this.state.headerTemplate != null) {
			final Drawable backgroundDrawable = this.state.headerTemplate.createDrawable(true);
			if (backgroundDrawable instanceof SkinDrawable) {
				roundedDrawable = (SkinDrawable) backgroundDrawable;
			}
			else {
				// A template background that is not a RoundedDrawable leaves the view with no
				// background.
				roundedDrawable = null;
			}
		}
		else {
			roundedDrawable = new SkinDrawable(180, new int[] { -16776961, -1 }, new float[] { 0.0f, 1.0f });
		}
		return roundedDrawable;
	}

	// Binds the row data to the row container and to each of its bound child widgets.
	public void bindRowWidgets(final RecyclerBaseAdapter.SegmentViewHolder segmentViewHolder, final Hashtable hashtable, final PageItem gestureContainerWidget) {
		// The passed container is used when no holder is given. It also stays the source that
		// templates are taken from below.
		final PageItem gestureContainerWidget2 = (segmentViewHolder != null) ? segmentViewHolder.rowWidget : gestureContainerWidget;
		gestureContainerWidget2.bЬЬЬ042CЬ042C042C042C(this.layout, gestureContainerWidget2);
		final Hashtable map = this.dataTable.map;
		for (final String s : this.bindKeys) {
			final Object table = gestureContainerWidget2.getTable(s);
			if (table != null && table != LuaNil.nil) {
				final LuaTable luaTable = (LuaTable) table;
				final LuaWidget luaWidget = (LuaWidget) luaTable;
				if (this.dependencies != null) {
					final Object templateTable = gestureContainerWidget.getTable(s);
					if (templateTable != null && templateTable != LuaNil.nil) {
						final LuaWidget.jbjbjj widgetType = luaWidget.b042CЬ042C042CЬ042CЬ042C();
						if (luaWidget.b042CЬ042CЬЬЬЬ == null) {
							luaWidget.bч04470447044704470447чч();
						}
						WidgetUtils.prepareView(luaWidget.getWidget());
						luaWidget.bЬЬ042CЬЬЬ042C042C((LuaWidget) templateTable, this.dependencies.get(widgetType));
					}
				}
				luaWidget.bЬЬЬ042CЬ042C042C042C(this.layout, gestureContainerWidget2);
				final Object value = map.get(s);
				if (value != null) {
					// The listener is attached only once, and only when a holder exists. Without a
					// holder, cell widgets get the listener with a null event.
					if (luaWidget.b042C042CЬЬ042CЬЬ == null && segmentViewHolder != null) {
						final WidgetEvent event = new WidgetEvent(segmentViewHolder.itemView, value);
						event.rowContainer = gestureContainerWidget2;
						luaWidget.bЙЙЙЙ0419Й04190419(this.adapterListener, event);
					}
					if (luaTable instanceof CellWidget && segmentViewHolder == null) {
						luaWidget.bЙЙЙЙ0419Й04190419(this.adapterListener, null);
					}
					// The value from the data map is the key into this row's data.
					Object value2 = hashtable.get(value);
					if (value2 != null && value2 != LuaNil.nil) {
						if (value2 instanceof LuaTable) {
							copyProperties(luaTable, (LuaTable) value2);
						}
						else {
							luaTable.setTable(luaWidget.bееее043504350435е(), value2);
						}
						// Cell defaults are applied only with a holder, for a row or cell widget
						// whose id equals itemKey, and only when selectionBehavior is 1 or 2.
						if (segmentViewHolder != null && (luaTable instanceof RowWidget || luaTable instanceof CellWidget)
								&& luaTable.getTable(b04180418И0418И04180418).equals(this.itemKey)
								&& (this.state.selectionBehavior == 2 || this.state.selectionBehavior == 1)) {
							this.applyCellDefaults(segmentViewHolder, luaTable);
						}
						if ((Boolean) luaTable.getTable(bИ041804180418И04180418)) {
							if (value2.equals("") && !luaWidget.b0435еее043504350435е()) {
								luaWidget.setVisibility(false);
							}
							else {
								luaWidget.setVisibility(true);
							}
						}
					}
					else {
						// A missing value hides the widget and skips its remaining steps,
						// including the box check below. Separators, containers and widgets that
						// fail the check keep going with an empty table.
						value2 = new LuaTable();
						if (!(luaTable instanceof SeparatorWidget) && !(luaTable instanceof PageItem)
								&& (Boolean) luaTable.getTable(bИ041804180418И04180418)
								&& !luaWidget.b0435еее043504350435е()) {
							luaWidget.setVisibility(false);
							continue;
						}
					}
					if (value2 instanceof LuaTable) {
						this.bЬ042CЬЬ042C042C042C042C(luaWidget, (LuaTable) value2);
					}
				}
				// A box stays visible only while it and at least one of its children are visible.
				if (luaTable instanceof ManagedEntry) {
					final PageItem box = (PageItem) luaTable;
					boolean hasVisibleChild = false;
					final Iterator iterator = box.children.iterator();
					while (iterator.hasNext()) {
						final LuaWidget child = (LuaWidget) iterator.next();
						boolean childVisible = true;
						// A visibility that is missing or does not convert counts as visible. A
						// box with no children is hidden.
						final Object childValue = LuaValueUtils.convert(child.getTable(bИ041804180418И04180418), 0);
						if (childValue != null) {
							childVisible = (Boolean) childValue;
						}
						if (childVisible) {
							hasVisibleChild = true;
							break;
						}
					}
					boolean boxVisible = true;
					final Object boxValue = LuaValueUtils.convert(box.getTable(bИ041804180418И04180418), 0);
					if (boxValue != null) {
						boxVisible = (Boolean) boxValue;
					}
					if (hasVisibleChild && boxVisible) {
						box.setVisibility(true);
					}
					else {
						box.setVisibility(false);
					}
				}
			}
		}
		final String rowId = (String) gestureContainerWidget2.getTable(b04180418И0418И04180418);
		if (this.dependencies != null) {
			final HashSet set = this.dependencies.get(gestureContainerWidget2.b042CЬ042C042CЬ042CЬ042C());
			if (set != null) {
				WidgetUtils.prepareView(gestureContainerWidget2.getWidget());
				gestureContainerWidget2.bЬЬ042CЬЬЬ042C042C(gestureContainerWidget, set);
			}
		}
		Object value3 = hashtable.get(rowId);
		if (value3 instanceof LuaTable) {
			this.copyProperties(gestureContainerWidget2, (LuaTable) value3);
		}
		else {
			// A non-table value is replaced by an empty table, so the call below always gets a
			// LuaTable.
			value3 = new LuaTable();
		}
		this.bЬ042CЬЬ042C042C042C042C(gestureContainerWidget2, (LuaTable) value3);
		if (gestureContainerWidget2.b042C042CЬЬ042CЬЬ == null && segmentViewHolder != null) {
			final WidgetEvent rowEvent = new WidgetEvent(segmentViewHolder.itemView, rowId);
			rowEvent.rowContainer = gestureContainerWidget2;
			gestureContainerWidget2.bЙЙЙЙ0419Й04190419(this.adapterListener, rowEvent);
		}
	}

	private void applyCellDefaults(final RecyclerBaseAdapter.SegmentViewHolder segmentViewHolder, final LuaTable table) {
		final int adapterPosition = segmentViewHolder.getAdapterPosition();
		// -1 means the holder has no adapter position, so there is nothing to fill.
		if (adapterPosition == -1) {
			return;
		}
		final CellItem cellItem = this.state.getCellItem(adapterPosition);
		final RowState rowState = cellItem.rowState;
		if (rowState == null) {
			return;
		}
		// The item view, tag and label are filled once and then kept in rowState.
		if (rowState.itemView == null) {
			if (table instanceof RowWidget) {
				rowState.itemView = ((RowWidget) table).getItemView();
			}
			else {
				rowState.itemView = ((CellWidget) table).getItemView();
			}
		}
		if (rowState.tag == null) {
			// Defaults must be Strings or the cast fails.
			rowState.tag = (this.defaultHint != null) ? (String) this.defaultHint : null;
		}
		if (rowState.label == null) {
			rowState.label = (this.defaultText != null) ? (String) this.defaultText : null;
		}
		table.setTable(RowWidget.valueKey, rowState.tag);
		// Expanded items get the label, which overwrites the tag just written.
		if (cellItem.expanded) {
			table.setTable(RowWidget.valueKey, rowState.label);
		}
	}
}
