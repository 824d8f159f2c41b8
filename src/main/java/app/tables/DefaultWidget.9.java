package app.tables;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class DefaultWidget extends LuaWidget implements WidgetBridge2, SegmentSupport.SegmentListener {
	private Vector<CellItem> headerItems;
	private SegmentAdapter adapter = null;
	private RecyclerView.LayoutManager layoutManager = null;
	private DividerItemDecoration scrollHelper = null;
	private SectionModel state;
	private boolean fromBottom = false;
	private Object defaultText = null;
	private Object defaultHint = null;
	private int addMode;

	private Vector<ChartModel> sections = new Vector<ChartModel>(1);
	private ArrayList<Object> sectionKeys = new ArrayList<Object>();

	private PageItem dataController = null;

	private PageItem fallbackPage = null;

	private ArrayList<LuaWidget> attachedWidgets;

	private void insertSections(Vector sections, int addIndex, LuaTable data) {
		int numSegments = sections.size();
		this.sections.ensureCapacity(numSegments);
		int rowCount = 0;

		int headerRows = 0;
		if(headerItems != null)
			headerRows = headerItems.size();

		int previousIndex = -1;
		int sectionCount = this.sections.size();
		if(sectionCount > 0) {
			if(addIndex == -1 || addIndex >= sectionCount) {
				previousIndex = (sectionCount - 1);
				addIndex = previousIndex + 1;
			} else 
				previousIndex = (addIndex - 1);

			if(previousIndex >= 0) {
				ChartModel section = this.sections.get(previousIndex);
				int previousRowIndex = 0;
				if(section.series != null)
					previousRowIndex = section.series.size() - 1;
				else
					previousRowIndex = -1;

				// Rows are inserted right after the last row of the section before addIndex; with
				// an empty series the row index is -1. The result is the adapter position where
				// the new block starts.
				headerRows = state.getFlatPosition(previousIndex, previousRowIndex);
				headerRows++;
			}
		} else {
			addIndex = sectionCount;
		}			

		// Keeps the adapter start position from going negative.
		if (headerRows < 0) {
			headerRows = 0;
		}

		for (int index = 0; index < numSegments; index++, addIndex++) {
			LuaTable tempSection = (LuaTable) sections.elementAt(index);
			if (tempSection.list.size() == 0) {
				continue;
			}
			Object headerData = tempSection.list.get(0);
			ChartModel newSection = null;
			// a section header is either a title string or a non-empty template table
			if (!(headerData instanceof String)
					&& (!(headerData instanceof LuaTable) || ((LuaTable) headerData).map.size() <= 0)) {
				newSection = new ChartModel();
			} else {
				LuaTable headerProps = null;
				CellItem headerItem = new CellItem();
				Object headerDataItem = headerData;
				int viewType = 0;
				if (headerData instanceof String) {
					viewType = getSectionKeyIndex("title", headerItem);
					// A title header may carry its properties as the third list element.
					if (tempSection.list.size() > 2) {
						headerData = tempSection.list.get(2);
						if (headerData instanceof LuaTable)
							headerProps = (LuaTable)headerData;
					}
					// The header row counts toward rowCount, so the adapter is told about headers
					// and rows together.
					rowCount++;
				} else if (headerData instanceof LuaTable && ((LuaTable) headerData).map.size() > 0) {
					LuaTable template = (LuaTable)headerData;
					Hashtable nameValMap = template.map;
					PageItem skinView = parseSectionTemplate(nameValMap);
					headerProps = getRowTable(nameValMap, skinView);
					viewType = getSectionKeyIndex(skinView, headerItem);
					headerItem.style = skinView;
					rowCount++;
				}
				headerItem.checked = true;
				headerItem.data = headerDataItem;
				headerItem.viewType = viewType;
				headerItem.behavior = parseMetaInfo(headerDataItem);
				headerItem.props = headerProps;
				updateRow(headerItem, data);
				newSection = new ChartModel(headerItem);
			}

			// Element 1 holds the section's rows; when it is null the section has only its header.
			headerData = tempSection.list.get(1);
			if(headerData != null) {
				LuaTable list = (LuaTable) headerData;
				rowCount += addRowsFrom(list.list, addIndex, newSection, data);
			}
			this.sections.add(addIndex, newSection);
		}

		if(layoutMode == FLEX_LAYOUT_MODE) {
			if(fromBottom) {
				resetAdapter();
				this.notifyDataChanged();
			}
			LinearLayoutManager layoutManager = (LinearLayoutManager) this.layoutManager;
			int firstVisibleItemPositon = layoutManager.findFirstCompletelyVisibleItemPosition();
			if(firstVisibleItemPositon == 0)
				layoutManager.scrollToPositionWithOffset(0, scrollHelper.getDividerSize());

			// IllegalStateException is swallowed so a refused adapter update does not abort the
			// insert; the model is already updated.
			try {
				adapter.notifyItemRangeInserted(headerRows, rowCount);
			} catch(IllegalStateException object_exception) {
				// ignored while the RecyclerView cannot take updates
			}
		}
	}

	private void appendSections(Vector sections, LuaTable data) {
		int sectionIndex = 0;
		int numSeg = this.sections.size();
		int headerRows = 0;
		if(headerItems != null)
			headerRows = headerItems.size();

		ChartModel section = null;
		if(numSeg == 0) {
			section = new ChartModel();
			this.sections.add(section);
			sectionIndex = 0;
		} else {
			sectionIndex = (numSeg - 1);
			section = this.sections.get(sectionIndex);
			// New rows go after the last row of the last section. The position is computed before
			// the rows are added, and the pre-increment below turns it into the first new
			// position.
			int lastRow = section.series.size() - 1;

			headerRows += state.getFlatPosition(sectionIndex, lastRow);
		}

		int rowCount = 0;
		rowCount = addRowsFrom(sections, sectionIndex, section, data);

		if(layoutMode == FLEX_LAYOUT_MODE) {
			if(fromBottom) {
				resetAdapter();
			}
			LinearLayoutManager layoutManager = (LinearLayoutManager) this.layoutManager;
			int firstVisibleItemPositon = layoutManager.findFirstCompletelyVisibleItemPosition();
			if(firstVisibleItemPositon == 0)
				layoutManager.scrollToPositionWithOffset(0, scrollHelper.getDividerSize());

			try {
				adapter.notifyItemRangeInserted(++headerRows, rowCount);
			} catch(IllegalStateException object_exception) {
				// ignored while the RecyclerView cannot take updates
			}
		}
	}

	/**
	 * Returns only the rows actually added; rows whose table has no named entries are skipped and
	 * not counted.
	 */
	private int addRowsFrom(Vector elements, int sectionIndex, ChartModel section, LuaTable data) {
		int numRows = elements.size();
		Vector series = section.series;
		if(series == null) {
			series = new Vector(numRows);
			section.series = series;
		}

		int rowCount = 0;
		for(int index = 0; index < numRows; index++) {
			LuaTable rowInput = (LuaTable) elements.elementAt(index);
			if (rowInput.map.size() == 0) {
				continue;
			}
			CellItem uniqueRowItem = new CellItem();
			LuaTable tempRowTable = null;
			Hashtable nameValMap = rowInput.map;
			PageItem dataControllerTemp = parseRowTemplate(nameValMap);
			if (dataControllerTemp != null) {
				tempRowTable = getRowTable(nameValMap, dataControllerTemp);
			}
			uniqueRowItem.viewType = getSectionKeyIndex(dataControllerTemp, uniqueRowItem);
			uniqueRowItem.style = dataControllerTemp;
			uniqueRowItem.data = rowInput;
			uniqueRowItem.props = tempRowTable;
			uniqueRowItem.behavior = parseMetaInfoTable(rowInput);
			updateRow(uniqueRowItem, data);
			series.add(new ItemRef(uniqueRowItem));

			rowCount++;
		}
		return rowCount;
	}

	/**
	 * The view type is the key's index in sectionKeys, so rows sharing a title key or template
	 * widget share a view type. Keys are never removed, which keeps these indices stable. The
	 * first item registered for a key is cached as that type's prototype.
	 */
	private int getSectionKeyIndex(Object key, CellItem uniqueRowItem) {
		int viewType = sectionKeys.indexOf(key);
		if (viewType == -1) {
			sectionKeys.add(key);
			viewType = sectionKeys.size() - 1;
			if(state != null)
				state.viewCache.put(viewType, uniqueRowItem);
		}
		return viewType;
	}

	/**
	 * A row's own ROWS_KEY table takes precedence over the template's. Without a template the
	 * result is always null.
	 */
	private LuaTable getRowTable(Hashtable nameValMap, PageItem dataController) {
		if(dataController == null)
			return null;

		Object attr = nameValMap.get(ROWS_KEY);
		if(attr != null && attr instanceof LuaTable)
			return (LuaTable) attr;

		attr = dataController.getTable(ROWS_KEY);
		if (attr != LuaNil.nil && attr instanceof LuaTable) {
			return (LuaTable)attr;
		}
		return null;
	}

	private void loadSections(Vector sections, LuaTable segmentData) {
		if (state.fromLoad) {
			insertSections(sections, -1, segmentData);
		} else {
			appendSections(sections, segmentData);
		}

		notifyAttachedWidgets();
	}

	private void notifyAttachedWidgets() {
		if(attachedWidgets != null && !attachedWidgets.isEmpty()) {
			CommonUtil.retainWidgets(this, attachedWidgets);
		}
	}

	private void notifyAttachedWidgetsFrom(int startIndex) {
		if(attachedWidgets != null && !attachedWidgets.isEmpty()) {
			// Only the widgets from startIndex on are passed, as a new list independent of
			// attachedWidgets.
			CommonUtil.retainWidgets(this, new ArrayList<LuaWidget>(attachedWidgets.subList(startIndex, attachedWidgets.size())));
		}
	}

	/**
	 * A row without its own template falls back to fallbackPage. getDefaultTemplateSkin falls back
	 * to dataController instead.
	 */
	public CellStyle getTemplateSkin(LuaTable data) {
		Object attribute = null;
		PageItem dataControllerTemp = (PageItem) data.map.get("template");
		if(dataControllerTemp == null)
			dataControllerTemp = fallbackPage;

		if(dataControllerTemp == null)
			return null;

		attribute = dataControllerTemp.getTable(SKIN_KEY);
		if (attribute != LuaNil.nil) {
			return ThemeManager.resolveStyle(attribute);
		}
		return null;
	}

	public CellStyle getDefaultTemplateSkin(LuaTable data) {
		Object attribute = null;
		PageItem dataControllerTemp = (PageItem) data.map.get("template");
		if(dataControllerTemp == null)
			dataControllerTemp = dataController;

		if(dataControllerTemp == null)
			return null;

		attribute = dataControllerTemp.getTable(SKIN_KEY);
		if (attribute != LuaNil.nil) {
			return ThemeManager.resolveStyle(attribute);
		}
		return null;
	}

	/**
	 * Returns null for non-table data. Both "metainfo" and "metaInfo" are accepted, with the
	 * lowercase key checked first.
	 */
	private RowState parseMetaInfo(Object data) {
		RowState state = null;

		if (!(data instanceof LuaTable))
			return state;

		LuaTable cellModel = (LuaTable) data;
		Object metaInfo = cellModel.getTable("metainfo");
		if (metaInfo == LuaNil.nil) {
			metaInfo = cellModel.getTable("metaInfo");
		}

		if (metaInfo == LuaNil.nil || metaInfo == null) {
			CellStyle skin = getDefaultTemplateSkin(cellModel);

			state = new RowState();
			state.target = skin;

			return state;
		}
		if (!(metaInfo instanceof LuaTable)) {
			// A metainfo value that is present but not a table is a script error.
			throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
		}
		LuaTable metaInfoTable = (LuaTable) metaInfo;
		state = new RowState();
		Object skin = metaInfoTable.getTable("skin");
		if (skin != LuaNil.nil) {
			state.target = ThemeManager.resolveStyle(skin);
		} else {
			state.target = getDefaultTemplateSkin(metaInfoTable);
		}
		return state;
	}

	private RowState parseMetaInfoTable(LuaTable cellModel) {
		Object metaInfo = cellModel.getTable("metainfo");
		if (metaInfo == LuaNil.nil) {
			metaInfo = cellModel.getTable("metaInfo");
		}

		if (metaInfo == LuaNil.nil) {
			CellStyle skin = getTemplateSkin(cellModel);

			RowState state = new RowState();
			state.enabled = true;
			state.target = skin;
			state.label = (defaultText != null) ? (String)defaultText : null;
			state.tag = (defaultHint != null) ? (String)defaultHint : null;

			return state;
		}

		if (!(metaInfo instanceof LuaTable)) {
			throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
		}

		LuaTable metaInfoTable = (LuaTable) metaInfo;
		// A metainfo with no named entries is treated as a wrapper, and its first array element is
		// used instead.
		if(metaInfoTable.hashSize() == 0)
			metaInfoTable = (LuaTable)metaInfoTable.getTable(1.0);

		RowState state = new RowState();
		state.enabled = true;

		Object clickable = metaInfoTable.getTable("clickable");
		if(clickable != LuaNil.nil) {
			// A string enables the row only if it equals "true" ignoring case; any other string
			// disables it. A non-string value must be a Boolean.
			if(clickable instanceof String)
				state.enabled = ((String)clickable).equalsIgnoreCase("true") ? true : false;
			else
				state.enabled = ((Boolean)clickable).booleanValue();
		}

		Object skin = metaInfoTable.getTable("skin");
		if (skin  != LuaNil.nil) {
			state.target = ThemeManager.resolveStyle(skin);
		} else {
			state.target = getTemplateSkin(cellModel);
		}

		state.label = (defaultText != null) ? (String)defaultText : null;
		state.tag = (defaultHint != null) ? (String)defaultHint : null;

		return state;
	}

	/**
	 * Only rows on screen have a view that can hold focus.
	 */
	private void clearRowFocus(CellItem item, int row) {
		if(layoutMode == FLEX_LAYOUT_MODE) {
			int firstVisibleItem = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
			int lastVisibleItem = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
			if(row >= firstVisibleItem && row <= lastVisibleItem) {
				View view = null;
				ViewGroup vg = null;
				if (item.view instanceof ItemSizeable) {
					vg = (ItemSizeable) item.view;
					view = vg.findFocus();
				} else if (item.view instanceof AdaptiveLinearLayout) {
					vg = (AdaptiveLinearLayout) item.view;
					view = vg.findFocus();
				}
				if(view instanceof EditWidget.FocusView) {
					EditWidget.FocusView v = (EditWidget.FocusView) view;
					View.OnFocusChangeListener focusListener = v.getOnFocusChangeListener();
					// The listener is detached while focus is cleared so the row's focus-change
					// handler does not run for the removal. Descendant focus is blocked so focus
					// does not move to another child of the row, and the listener is then
					// restored.
					vg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
					v.setOnFocusChangeListener(null);
					v.clearFocus();
					v.setOnFocusChangeListener(focusListener);
				}
			}
		}
	}

	public int removeRow(Vector<ItemRef> section, int row, int sectionIndex, LuaTable data) {
		ItemRef rowInfo = section.get(row);
		CellItem rowData = rowInfo.item;
		PageItem widget = rowData.style;
		// fallbackPage is shared by rows, so it is never released with a single row.
		if(widget != null && widget != fallbackPage) {
			CommonUtil.releaseWidget(this, widget);
			if(attachedWidgets != null)
				attachedWidgets.remove(widget);
		} 
		applyRowState(section.get(row).item, data, sectionIndex, row);

		// The flat position must be read before section.remove, which shifts every later row.
		int rowIndex = state.getFlatPosition(sectionIndex, row);

		clearRowFocus(rowData, rowIndex);
		Object removedRow = section.remove(row);
		if (removedRow != null) {
			// A selection pointing at the removed row is cleared so it does not refer to a row
			// that is gone.
			if (state.selectedItem == removedRow) {
				state.selectedItem = null;
			}
			return rowIndex;
		}
		return -1;
	}


	/**
	 * Call this after removing the section at removeIndex. A selection in that section is cleared,
	 * and a selection in a later section shifts down by one.
	 */
	private void adjustFocusIndex(int removeIndex) {
		if (state.selectedSection == removeIndex) {
			state.selectedSection = -1;
			state.selectedRow = -1;
		} else if (state.selectedSection > removeIndex) {
			state.selectedSection--;
		}
	}

	private void replaceRow(LuaTable data, int section, int row, LuaTable cellData) {
		try {
			// Here row picks the section and section picks the row within it; the flat position
			// below is looked up the same way.
			Vector<ItemRef> relatedRows = sections.get(row).series;
			if(section < relatedRows.size()) {
				// The old row is removed and the adapter told before the new row goes in, so the
				// adapter sees one removal followed by one insertion at the same place.
				int insertPos = setRowAt(section, row, null, false);
				if(layoutMode == FLEX_LAYOUT_MODE)
					adapter.notifyItemRangeRemoved(insertPos, 1);
				addMode = 2;
				insertRow(data, section, row, cellData, false);
				if(layoutMode == FLEX_LAYOUT_MODE) {
					// The layout cache is refreshed first so the flat position below reflects the
					// replaced row.
					if(state.locked && layoutManager != null)
						((FlexLayoutManager)layoutManager).refreshLayoutCache();

					insertPos = state.getFlatPosition(row, section);
					// A position of -1 means no adapter slot was found, so no insertion is
					// reported.
					if(insertPos != -1) {
						adapter.notifyItemInserted(insertPos);
					}
				}
			}
		} catch(IllegalStateException object_exception) {
			// ignored while the RecyclerView cannot take updates
		}
	}
}
