/*
 * Keeps a segment's sections and rows in vectors and binds each row's data to a widget the segment
 * creates itself. The bound views go to an ItemListener renderer, not to an adapter. Widgets are
 * only created and bound once the view is built. Insert, append, remove and cache-clearing methods
 * keep the section and row vectors in step with widget creation and release. Every Section and Row
 * holds the template item from its base class plus the bound widget in its own widget field.
 * newBinder maps a bound widget back to its section and row indices. Set the renderer before any
 * built-state call, since those calls use it without a null check.
 */
package app.tables;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public abstract class NonAdapterSegment extends WidgetModel {
	
	/**
	 * Receives each bound row view and the change notifications. getWidget also casts it to
	 * ViewControl and View, so the object given to setRenderer must be both.
	 */
	private ItemListener renderer;
	public static final String SEGMENT_UI_NAME = "LuaNonAdapterSegUI";
	public NonAdapterSegment(LuaTable header, long segmentId) {
		super(header, segmentId);
		initSections();
	}
	
	public NonAdapterSegment(LuaTable Sections, LuaTable SectionsData,
			LuaTable Attributes, long segmentID) {
		super(Sections, SectionsData, Attributes, segmentID);
		initSections();
	}

	/**
	 * Starts from an empty section vector. So when a data source is present, onDataChanged finds
	 * no sections and loads them from the sections table instead of rebinding.
	 */
	private void initSections() {
		sections = new Vector<>(1);
		loadDefaults();
		if(dataSource != null) {
			onDataChanged();
		}
	}
	
	public void setRenderer(ItemListener itemListener) {
		this.renderer = itemListener;
	}
	
	@Override
	public void createWidget() {
		super.createWidget();
	}

	@Override
	public View getWidget() {
		// The view is built on the first call only, but the renderer is refreshed on every call.
		if(viewState == VIEW_NOT_BUILT) {
			createWidget();
		}
		((ViewControl)renderer).refresh();
		// The renderer is the segment's view.
		widgetView = (View) renderer;
		return widgetView;
	}

	@Override
	public void onDataChanged() {
		// A missing data source or one with an empty map is an error, not an empty segment.
		if(dataSource == null || dataSource.map.size() == 0) {
			throw new LuaError(dataMapKey + " is not set for the Segment widget " + toString(), 9999);
		}

		int secNo = 0;
		Hashtable $secTemp = null;
		PageItem secWidget = null, rowWidget = null;
		Vector<WidgetModelEntry> rows = null;
		LuaTable rowData = null;
		if(sections != null) {
			secNo = sections.size();
		}
		// With no sections yet, they are loaded from the table under sectionsKey; nil or absent
		// leaves the segment empty. Otherwise every existing section and row is rebound to its
		// stored data, and widgets are created only where none exists yet.
		if(secNo == 0) {
			Object obj = super.getTable(sectionsKey);
			if(obj != LuaNil.nil && obj != null) {
				loadSections((LuaTable)obj);
			}
		} else {
			for(int i = 0; i < secNo; i++) {
				Section sec = (Section) sections.elementAt(i);
				String templateId = sec.title;
				// A section with a title takes the template path. Otherwise the header is built
				// from the section's table, if it has one.
				if(templateId != null) {
					String actualTemplateId = resolveTemplateName(sec.tableData, sec.title);
					applySectionTemplate(templateId, i, actualTemplateId);
				} else {
					LuaTable sectionTable = sec.tableMeta;
					if(sectionTable != null) {
						$secTemp = sectionTable.map;
						secWidget = sec.widget;
						// The bound header widget is created lazily here and reused on later
						// rebinds.
						if(secWidget == null) {
							secWidget = (PageItem) newHeaderItem($secTemp).findGestureTarget(this);
							if(secWidget instanceof ItemLayout) {
								CommonUtil.cloneWidgetIfNeeded(secWidget, this);
							}
							sec.widget = secWidget;
						}
						if(secWidget != null) {
							secWidget.setTable(LuaWidget.KEY_ACCESSIBILITY, sec.tableData);
							bindWidgetData(secWidget, $secTemp, sec.headerItem);
							CellStyle style = getDrawableState(sectionTable).config;
							applyRowStyle(secWidget, i, style);
						}
					}
				}
				
				rows = sec.items;
				int length = rows.size();
				for(int j = 0; j < length; j++) {
					Row row;
					row = (Row) rows.elementAt(j);
					rowData = row.tableMeta;
					rowWidget = row.widget;
					// Row widgets are also created once; the context and title tables are copied
					// only at creation.
					if(rowWidget == null) {
						rowWidget = (PageItem) newItem(rowData.map).findGestureTarget(this);
						if(rowWidget instanceof ItemLayout) {
							CommonUtil.cloneWidgetIfNeeded(rowWidget, this);
						}
						rowWidget.setTable(SEGMENT_CONTEXT_KEY, super.getTable(SEGMENT_CONTEXT_KEY));
						rowWidget.setTable(SEGMENT_TITLE_KEY, super.getTable(SEGMENT_TITLE_KEY));
						row.widget = rowWidget;
					}
				
					rowWidget.setTable(LuaWidget.KEY_ACCESSIBILITY, row.tableData);
					bindWidgetData(rowWidget, rowData.map, row.item);
					// Each row view goes to the renderer together with its section index i, not
					// its row index.
					renderer.onItemClick(rowWidget.getWidget(), i, getDrawableState(rowData));
				}
			}
		}
	}
	
	
	@Override
	public void appendEntries(Vector sections) {
		Section sec = null;
		int id = 0;
		int size = this.sections.size();
		if(size == 0) {
			sec = new Section();
			this.sections.add(sec);
		} else {
			id = size - 1;
			sec = (Section) this.sections.elementAt(id);
		}
		populateRows(sections, id, sec);
	}
	
	
	@Override
	public void insertSections(Vector sections, int pos) {
		Object obj = null;
		LuaTable listTable = null;
		Section sec = null;
		
		int secLength = sections.size();
		LuaTable table = null;
		this.sections.ensureCapacity(secLength);
		Vector<WidgetModelSection> sectionList = this.sections;
		
		int size = sectionList.size();
		// -1 or any position past the end appends. For example, size 4 and pos 7 gives pos 4.
		if(pos == -1 || pos >= size) {
			pos = size;
		}
		
		LuaTable rows = null;
		for(int i = 0; i < secLength; i++) {
			sec = null;
			table = (LuaTable) sections.elementAt(i);
			int tableLength = table.list.size();
			// An empty section table adds no section and does not increase pos, so the later input
			// sections follow directly after the ones already inserted.
			if(tableLength != 0) {
				// The first entry picks the header kind. nil means no header, a string means a
				// title template, where the empty string counts as no title. A table means header
				// data.
				obj = table.list.get(0);
				if(obj == LuaNil.nil) {
					sec = new Section();
				} else if(obj instanceof String) {
					String templateId = (String)obj;
					templateId = templateId.equals("") ? null : templateId;
					// An optional third entry gives the title's header table, which
					// resolveTemplateName uses for the displayed text.
					Object headerObj = tableLength > 2 ? table.list.get(2) : null;
					rows = headerObj instanceof LuaTable ? (LuaTable)headerObj : null;
					sec = new Section(templateId, rows);
					// Before the view is built the template is not applied; onDataChanged applies
					// it later from the stored title.
					if(viewState == VIEW_BUILT && templateId != null) {
						String actualTemplateId = resolveTemplateName(rows, templateId);
						applySectionTemplate(templateId, pos, actualTemplateId);
					}
				} else if(obj instanceof LuaTable) {
					LuaTable secData = (LuaTable) obj;
					Hashtable $secTemp = secData.map;
					PageItem secWidget = newHeaderItem($secTemp);
					LuaTable headerTable = getItemInfo($secTemp, secWidget);
					PageItem secWidgetToBind = null;
					// Before the view is built no bound widget exists, so the Section stores null
					// and onDataChanged creates the widget later.
					if(viewState == VIEW_BUILT) {
						secWidgetToBind = (PageItem)secWidget.findGestureTarget(this);
						if(secWidgetToBind instanceof ItemLayout) {
							CommonUtil.cloneWidgetIfNeeded(secWidgetToBind, this);
						}
						secWidgetToBind.setTable(LuaWidget.KEY_ACCESSIBILITY, headerTable);
						bindWidgetData(secWidgetToBind, secData.map, secWidget);
						CellStyle style = getDrawableState(secData).config;
						applyRowStyle(secWidgetToBind, pos, style);
					}
					sec = new Section(secWidget, secWidgetToBind, secData, headerTable);
				}
				
				// The rows are the second entry of the section table. A nil first entry gives a
				// section without a header.
				obj = tableLength > 1 ? table.list.get(1) : null;
				if(sec != null && obj instanceof LuaTable) {
					// The rows are bound with the section's final position pos as their section
					// index.
					populateRows(((LuaTable)obj).list, pos, sec);
				}
				
				sectionList.add(pos, sec);
				// Advancing pos keeps the input order. For example, two sections inserted at 1 end
				// up at 1 and 2.
				pos++;
			}
			
		}
	}
	
	/**
	 * Rows whose table has an empty map are skipped. A section without a row list gets a new one
	 * sized to the input. Bound widgets are made and sent to the renderer only when the view is
	 * built; before that each Row stores a null bound widget.
	 */
	private void populateRows(Vector rows, int index, WidgetModelSection section) {
		PageItem rowWidget = null, rowWidgetToBind = null;
		Hashtable $rowTemp = null;
		LuaTable rowHeaderTable = null;
		Row row;
		Vector<WidgetModelEntry> rowList = null;
		int length = rows.size();
		LuaTable rowData = null;
		rowList = section.items;
		if(rowList == null) {
			rowList = new Vector<>(length);
			section.items = rowList;
		}
		for(int i = 0; i < length; i++) {
			rowData = (LuaTable) rows.elementAt(i);
			if(rowData.map.size() != 0) {
				$rowTemp = rowData.map;
				rowWidget = newItem($rowTemp);
				
				rowHeaderTable = null;
				if(rowWidget != null) {
					rowHeaderTable = getItemInfo($rowTemp, rowWidget);
				}
				
				rowWidgetToBind = null;
				if(viewState == VIEW_BUILT) {
					rowWidgetToBind = (PageItem)rowWidget.findGestureTarget(this);
					if(rowWidgetToBind instanceof ItemLayout) {
						CommonUtil.cloneWidgetIfNeeded(rowWidgetToBind, this);
					}
					rowWidgetToBind.setTable(SEGMENT_CONTEXT_KEY, super.getTable(SEGMENT_CONTEXT_KEY));
					rowWidgetToBind.setTable(SEGMENT_TITLE_KEY, super.getTable(SEGMENT_TITLE_KEY));
					rowWidgetToBind.setTable(LuaWidget.KEY_ACCESSIBILITY, rowHeaderTable);	
					bindWidgetData(rowWidgetToBind, rowData.map, rowWidget);
					renderer.onItemClick(rowWidgetToBind.getWidget(), index, getDrawableState(rowData));
				}
				row = new Row(rowWidget, rowWidgetToBind, rowData, rowHeaderTable); 
				rowList.add(row);
			}
		}
	}
	
	
	@Override
	public void removeAt(int index, boolean ignoreEmptyRow) {
		PageItem secWidget = null;
		if(this.sections == null) {
			return;
		}
		// A null section list or an out-of-range index is silently ignored.
		if(index < 0 || index >= sections.size()) {
			return;
		}
		super.removeAt(index, ignoreEmptyRow);
		Section sec = null;
		sec = (Section) sections.get(index);
		Vector<WidgetModelEntry> rowList = sec.items;
		ArrayList childWidgets = null;
		secWidget = sec.headerItem;
		// Template items other than the shared placeholder are taken out of sharedItem and queued
		// for release.
		if(secWidget != null && secWidget != headerPlaceholder) {
			childWidgets = new ArrayList();
			childWidgets.add(secWidget);
			if(sharedItem != null) {
				sharedItem.remove(secWidget);
			}
		}
		
		secWidget = sec.widget;
		if(secWidget != null) {
			// Bound widgets are always cleaned up but only released when a clone was created for
			// them. All widgets are released together after the section leaves the vector.
			secWidget.cleanup();	
			if(secWidget.isJsObjectCloneCreated()) {
				if(childWidgets == null) {
					childWidgets = new ArrayList();
				}
				childWidgets.add(secWidget);
			}
			sec.widget = null;
		}
		if(rowList != null) {
			PageItem rowWidget = null;
			int length = rowList.size();
			for(int i = 0; i < length; i++) {
				Row row = (Row) rowList.get(i);
				rowWidget = row.item;
				if(rowWidget != null && rowWidget != placeholder) {
					if(childWidgets == null) {
						childWidgets = new ArrayList();
					}
					childWidgets.add(rowWidget);
					if(sharedItem != null) {
						sharedItem.remove(rowWidget);
					}
				}
				
				rowWidget = row.widget;
				if(rowWidget != null) {
					rowWidget.cleanup();
					if(rowWidget.isJsObjectCloneCreated()) {
						if(childWidgets == null) {
							childWidgets = new ArrayList();
						}
						childWidgets.add(rowWidget);
					}	
				}
			}
			sec.items = null;
		}
		sections.remove(index);
		if(childWidgets != null) {
			CommonUtil.releaseWidgets(this, childWidgets);
		}
	}
	
	/**
	 * Removes the row at the given position and releases its widgets.
	 * 
	 * @param position
	 * @param sectionIndex
	 */
	@Override
	public void removeItem(Vector<WidgetModelEntry> rows, int position, int sectionIndex) {
		WidgetModelEntry row = null;
		PageItem rowWidget = null;
		row = rows.elementAt(position);
		rowWidget = ((Row)row).item;
		ArrayList childWidgets = null;
		// As in removeAt, the placeholder is never released or taken out of sharedItem.
		if(rowWidget != null && rowWidget != placeholder) {
			childWidgets = new ArrayList(1);
			childWidgets.add(rowWidget);
			if(sharedItem != null) {
				sharedItem.remove(rowWidget);
			}
		}
		
		rowWidget = ((Row)row).widget;
		if(rowWidget != null) {
			rowWidget.cleanup();
			if(rowWidget.isJsObjectCloneCreated()) {
				if(childWidgets == null) {
					childWidgets = new ArrayList(1);
				}
				childWidgets.add(rowWidget);
			}	
		}
		
		if(childWidgets != null) {
			CommonUtil.releaseWidgets(this, childWidgets);
		}
		
		// The row leaves the list only after its widgets are released. The renderer is told only
		// when the view is built.
		rows.removeElementAt(position);
		if(viewState == VIEW_BUILT) {
			renderer.onItemRangeChanged(position, sectionIndex);
		}
	}
	
	@Override
	public int removeRange(Vector<WidgetModelEntry> rows, 
			int startIndex, int endIndex, int sectionIndex) {
		ArrayList childWidgets = null;
		int size = rows.size(), count = 0;
		// The end index is inclusive; clamp it to the list size.
		if(++endIndex > size) {
			endIndex = size;
		}
		// For example, start 2, end 4 and size 4 makes end 5, clamped to 4. That gives rows 2 and
		// 3 and a count of 2.
		List altered = rows.subList(startIndex, endIndex);
		count = altered.size();
		PageItem rowWidget = null;
		Row row = null;
		
		int rowIndex = 0;
		// The rows stay in the list during the loop, so each onRowDeleted call gets its original
		// index, startIndex + i.
		for(int i = 0; i < count; i++) {
			row = (Row)altered.get(i);
			rowWidget = row.item;
			childWidgets = null;
			if(rowWidget != null && rowWidget != placeholder) {
				childWidgets = new ArrayList(1);
				childWidgets.add(rowWidget);
				if(sharedItem != null) {
					sharedItem.remove(rowWidget);
				}
			}
			
			rowWidget = row.widget;
			if(rowWidget != null) {
				rowWidget.cleanup();
				if(rowWidget.isJsObjectCloneCreated()) {
					if(childWidgets == null) {
						childWidgets = new ArrayList(1);
					}
					childWidgets.add(rowWidget);
				}	
			}
			
			if(childWidgets != null) {
				CommonUtil.releaseWidgets(this, childWidgets);
			}
			
			rowIndex = startIndex + i;
			onRowDeleted(sectionIndex, rowIndex);
		}
		// Reset focus/anchor inside the removed range, shift those after it.
		if(highlightSection >= sectionIndex) {
			if(focusRow >= startIndex && focusRow < endIndex) {
				focusSection = -1;
				focusRow = -1;
			} else if(focusRow >= endIndex) {
				focusRow -= count;
			}
			if(highlightRow >= startIndex && highlightRow < endIndex) {
				highlightSection = -1;
				highlightRow = -1;
			} else if(highlightRow >= endIndex) {
				highlightRow -= count;
			}
		}
		// Clearing the subList view removes those rows from the backing vector.
		altered.clear();
		return count;
	}
	
	/** The text of a title header: its accessibility description when it has one, else the title. */
	private String resolveTemplateName(LuaTable headerTable, String title) {
		return headerTable == null ? title : accessibilityText(headerTable, title);
	}

	/**
	 * Subclasses lay out title sections, given the raw title and its displayed text.
	 */
	public abstract void applySectionTemplate(String templateId, int sectionIndex, String actualTemplateId);
	/**
	 * Subclasses style a bound header or row widget; the section index is passed along.
	 */
	public abstract void applyRowStyle(PageItem rowWidget, int section, CellStyle style);
	
	@Override
	public void setEnabled(boolean enabledState) {
		//First set the state to widget and native adapter. 
		//And after that navigate through the bindings.
		//In case of initial render collection will not be present. 
		if(viewState == VIEW_BUILT) {
			renderer.onItemsChanged();
		}
		super.setEnabled(enabledState);
	}
	
	/**
	 * Rebinds the row's widget to the given row data without rebuilding
	 * the row view.
	 * 
	 * @param rowEntry
	 * @param rowTable
	 */
	@Override
	public void onEntryChanged(WidgetModelEntry rowEntry, LuaTable rowTable) {
		// Same data-source check as onDataChanged. Before the view is built there is no bound
		// widget, so nothing is rebound.
		if(dataSource == null || dataSource.map.size() == 0) {
			throw new LuaError(dataMapKey + " is not set for the Segment widget " + toString(), 9999);
		} 
		if(viewState == VIEW_BUILT) {
			PageItem rowWidget = ((Row)rowEntry).widget;
			LuaTable headerTable = getItemInfo(rowTable.map, rowWidget);
			rowWidget.setTable(LuaWidget.KEY_ACCESSIBILITY, headerTable);
			bindWidgetData(rowWidget, rowTable.map, rowEntry.item);
		} 
	}
	
	@Override
	public void insertItem(LuaTable rowData, Vector<WidgetModelEntry> rowList,
			int position, int sectionIndex) {
		PageItem rowWidgetToBind = null;
		LuaTable rowHeaderTable = null;
		PageItem rowWidget = null;
		Hashtable $rowTemp = rowData.map;
		rowWidget = newItem($rowTemp);
		// The new template item is retained, except for the shared placeholder.
		if(rowWidget != placeholder) {
			CommonUtil.retainWidget(this, rowWidget);
		}
		rowHeaderTable = getItemInfo($rowTemp, rowWidget);
		rowWidgetToBind = null;
		if(viewState == VIEW_BUILT) {
			rowWidgetToBind = (PageItem)rowWidget.findGestureTarget(this);
			if(rowWidgetToBind instanceof ItemLayout) {
				CommonUtil.cloneWidgetIfNeeded(rowWidgetToBind, this);
			}
			rowWidgetToBind.setTable(SEGMENT_CONTEXT_KEY, super.getTable(SEGMENT_CONTEXT_KEY));	
			rowWidgetToBind.setTable(SEGMENT_TITLE_KEY, super.getTable(SEGMENT_TITLE_KEY));
			
			rowWidgetToBind.setTable(LuaWidget.KEY_ACCESSIBILITY, rowHeaderTable);	
			bindWidgetData(rowWidgetToBind, rowData.map, rowWidget);
		}
		
		// A position inside the list inserts there and reports position and section through
		// onItemChildClick. Any other position appends and reports only the section through
		// onItemClick.
		if(position < rowList.size()) {
			rowList.add(position, new Row(rowWidget, rowWidgetToBind, rowData, rowHeaderTable));
			if(viewState == VIEW_BUILT) {
				renderer.onItemChildClick(rowWidgetToBind.getWidget(), 
						position, sectionIndex, getDrawableState(rowData));
			}
		} else {
			rowList.add(new Row(rowWidget, rowWidgetToBind, rowData, rowHeaderTable));
			if(viewState == VIEW_BUILT) {
				renderer.onItemClick(rowWidgetToBind.getWidget(), sectionIndex, 
							getDrawableState(rowData));
			}
		}
	}
	@Override
	public void clearCache() {
		if(sections == null) {
			return;
		}
        int length = 0;
        ArrayList child_list = null;
        Vector<WidgetModelEntry> row_list = null;
        Section section = null;
        Row row = null;
        PageItem widget = null;
        length = sections.size();
        for(int i = 0; i < length; i++) {
            section = (Section)sections.elementAt(i);
            if(section != null) {
                widget = section.widget;
                if(widget != null) {
                    widget.cleanup();
                    if(widget.isJsObjectCloneCreated()) {
                        if(child_list == null)
                            child_list = new ArrayList();
                        child_list.add(widget);
                    }
                    section.widget = null;
                }
                row_list = section.items;
                if(row_list != null) {
                    int len2 = row_list.size();
                    for(int j = 0 ; j < len2; j++) {
                        row = (Row)row_list.elementAt(j);
                        widget = row.widget;
                        if(widget != null) {
                            widget.cleanup();
                            if(widget.isJsObjectCloneCreated()) {
                                if(child_list == null)
                                    child_list = new ArrayList();
                                child_list.add(widget);
                            }
                        }
                        row.widget = null;
                    }
                }
            }
        }
        if(child_list != null) {
                CommonUtil.releaseWidgets(this, child_list);
        }
	}
	
	@Override
	public void cleanup() {
		// The renderer is dropped before the base cleanup, so later built-state calls need a new
		// renderer.
		renderer = null;
		super.cleanup();
	}
	
	/**
	 * widget is the bound header widget. It is null before the view is built, after clearCache,
	 * and for sections with a title or no header.
	 */
	public class Section extends WidgetModelSection {
		public PageItem widget;
		
		public Section() {
			super();
		}
		
		public Section(String templateId, LuaTable headerTable) {
			super(templateId, headerTable);
		}
		
		public Section(PageItem templateWidget,
				PageItem widget, LuaTable sectionData, LuaTable headerTable) {
			super(templateWidget, sectionData, headerTable);
			this.widget = widget;
		}
	}
	
	/**
	 * widget is the bound row widget; it is null before the view is built and after clearCache.
	 */
	public class Row extends WidgetModelEntry {
		public PageItem widget;
		
		public Row(PageItem entryWidget, PageItem rowWidget,
				LuaTable rawRowEntry, LuaTable headerTable) {
			super(entryWidget, rawRowEntry, headerTable);
			widget = rowWidget;
		}
	}
	
	/**
	 * The row table of an event in a bound row: the section and row of the row whose bound widget
	 * the event came from (a section header has no row index), and this segment.
	 */
	@Override
	public ItemTableSource newBinder() {
		return new ItemTableSource() {
			public LuaTable getItemTable(View requester, PageItem rowWidget, boolean handlerActive) {
				for (int i = 0, n = sections.size(); i < n; i++) {
					Section sec = (Section) sections.get(i);
					// -2 means the widget is not in this section; -1 means it is the section's
					// header widget. Sections are searched in order, the first match wins, and
					// null comes back when no section holds the widget. For example, the bound
					// widget of the third row in section 1 gives sectionIndex 1 and rowIndex 2.
					int row = -2;
					if (sec.widget == rowWidget) {
						row = -1;
					}
					for (int j = 0; row == -2 && sec.items != null && j < sec.items.size(); j++) {
						if (((Row) sec.items.get(j)).widget == rowWidget) {
							row = j;
						}
					}
					if (row != -2) {
						LuaTable table = new LuaTable();
						table.setTable("sectionIndex", CommonUtil.getCachedDouble(i));
						if (row != -1) {
							table.setTable("rowIndex", CommonUtil.getCachedDouble(row));
						}
						table.setTable("widgetInfo", NonAdapterSegment.this);
						return table;
					}
				}
				return null;
			}
		};
	}

	@Override
	public WidgetModelSection newSection() {
		return new Section();
	}
	
	@Override
	public void handleOrientationChange(int newOrientation) {
		// The new orientation goes to every bound header and row widget before the base class
		// handles it.
		int sectionCount = sections.size();
		Section section = null;
		PageItem widget = null;
		for(int i = 0; i < sectionCount; i++) {
			section = (Section)sections.elementAt(i);
			if(section != null) {
				widget = section.widget;
				if(widget != null) {
					widget.handleOrientationChange(newOrientation);
				}
				Vector<WidgetModelEntry> rows = section.items;
				if(rows != null) {
					for(int j = 0, rowCount = rows.size(); j < rowCount; j++) {
						widget = ((Row)rows.elementAt(j)).widget;
						if(widget != null) {
							widget.handleOrientationChange(newOrientation);
						}
					}
				}
			}
		}
		super.handleOrientationChange(newOrientation);
	}
	
}
