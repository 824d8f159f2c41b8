/*
 * Builds a calendar view of the kind that viewType picks and feeds it the stored date, range and
 * format properties. Dates cross between the script's {day, month 1 to 12, year} tables and the
 * view's 0-based months in dateOf and applyProperty. The view writes the picked date back into the
 * widget's table through its event handler, and a selection that reports enabled posts
 * onSelection. Later changes to the four date properties reach the built view through
 * showProperty; other keys go to the base class.
 */
package app.tables;

import android.content.Context;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * The calendar widget (the library's Calendar): its view is the one WidgetFactory makes for the
 * property "viewType" (2 the grid on the screen, 3 the grid in a popup, else a date field with a
 * picker dialog). Dates are tables {day, month (1 to 12), year}: "dateComponents" the date shown,
 * "validStartDate" and "validEndDate" the first and last dates that can be picked. "dateFormat" is
 * the pattern of the date's text. The view reports the picked date's properties (FieldKeys) into
 * the widget; a pick that the view accepts runs the Function of "onSelection" with the calendar,
 * through the UI handler.
 */
public class CalendarWidget extends LuaWidget {

	public static final String KEY_VIEW_TYPE = "viewType";
	public static final String KEY_DATE = FieldKeys.DATE_ARRAY;
	public static final String KEY_DATE_FORMAT = FieldKeys.DATE_FORMAT;
	public static final String KEY_VALID_START_DATE = "validStartDate";
	public static final String KEY_VALID_END_DATE = "validEndDate";
	public static final String KEY_ON_SELECTION = "onSelection";

	/** The calendar's view, built by getWidget. */
	private transient WidgetBase calendar;

	/** A calendar of the constructor's one table. */
	public CalendarWidget(LuaTable main) {
		super(main, null);
	}

	/** A calendar of the constructor's main, layout and platform tables. */
	public CalendarWidget(LuaTable main, LuaTable layoutTable, LuaTable platform) {
		super(main, layoutTable, platform);
	}

	@Override
	protected View buildView(Context context) {
		Object type = CommonUtil.coerceValue(super.getTable(KEY_VIEW_TYPE), CommonUtil.TYPE_NUMBER);
		// A missing or non-number viewType gives kind 1.
		calendar = WidgetFactory.create(type instanceof Double ? ((Double) type).intValue() : 1);
		calendar.setNormalStyle(styleOf(super.getTable(KEY_SKIN)));
		calendar.setFocusedStyle(styleOf(super.getTable(KEY_FOCUS_SKIN)));
		calendar.setEventHandler(new PropertyCallback() {
			public void onPropertySet(String key, Object val) {
				// Calls the base setTable, so the reported value is stored without being sent back
				// to the view. A date format arrives as its pattern string, so the script reads a
				// string.
				CalendarWidget.super.setTable(key, val instanceof SimpleDateFormat ? ((SimpleDateFormat) val).toPattern() : val);
			}
		});
		calendar.setSelectionListener(new EnabledChangeListener() {
			public void onEnabledChanged(boolean enabled) {
				if (enabled) {
					// onSelection runs only when the view reports true.
					postEvent(getTable(KEY_ON_SELECTION));
				}
			}
		});
		if (calendar instanceof CalendarView) {
			// The grid asks for each day's own view (none here: a cell shows its number) and tells
			// before it fills the days.
			((CalendarView) calendar).setDayViewProvider(new CalendarView.DayViewProvider() {
				public View getDayView(GregorianCalendar date) {
					return null;
				}
			});
			((CalendarView) calendar).setPrepareListener(new CalendarView.OnPrepareListener() {
				public void onPrepare() {
				}
			});
		}
		Object format = super.getTable(KEY_DATE_FORMAT);
		// A nil format takes the view's default pattern. The format is applied first, then the
		// range, then the date.
		applyProperty(KEY_DATE_FORMAT, format == LuaNil.nil ? WidgetBase.DATE_PATTERN : format);
		applyProperty(KEY_VALID_START_DATE, super.getTable(KEY_VALID_START_DATE));
		applyProperty(KEY_VALID_END_DATE, super.getTable(KEY_VALID_END_DATE));
		applyProperty(KEY_DATE, super.getTable(KEY_DATE));
		calendar.attachViews();
		calendar.refreshLayout();
		return calendar.getDisplayView();
	}

	/** The skin's style; a calendar without one takes a plain style, since its views draw with it. */
	private static CellStyle styleOf(Object skin) {
		CellStyle style = ThemeManager.resolveStyle(skin);
		return style != null ? style : new CellStyle();
	}

	/**
	 * {day, month (0 to 11), year} of a table {day, month (1 to 12), year} that names a real date,
	 * else null.
	 */
	static int[] dateOf(Object value) {
		// Needs at least three list entries; any further entries are ignored.
		if (!(value instanceof LuaTable) || ((LuaTable) value).list.size() < 3) {
			return null;
		}
		int[] date = new int[3];
		for (int i = 0; i < 3; i++) {
			Object number = CommonUtil.coerceValue(((LuaTable) value).list.get(i), CommonUtil.TYPE_NUMBER);
			if (!(number instanceof Double)) {
				return null;
			}
			// Each entry is truncated to a whole number, so 3.9 counts as 3; a non-number entry
			// gives null.
			date[i] = ((Double) number).intValue();
		}
		// The month moves to 0-based, as the view takes it: 1 becomes 0 and 12 becomes 11.
		date[1]--;
		return CalendarView2.isValidDate(date[0], date[1], date[2]) ? date : null;
	}

	/** Passes a date, range or format property to the view; one that it can't take is left out. */
	private void applyProperty(String key, Object value) {
		// Keys are compared by reference, so callers pass the constants or interned names. An
		// invalid or non-string pattern is ignored, and the view keeps its current one.
		if (key == KEY_DATE_FORMAT) {
			if (value instanceof String && CalendarView2.isValidPattern((String) value)) {
				calendar.setPattern((String) value);
			}
			return;
		}
		int[] date = dateOf(value);
		if (key == KEY_DATE) {
			if (date != null) {
				// setCurrentDate takes year, month, day, the reverse order of the range setters;
				// an invalid date leaves the shown date unchanged.
				calendar.setCurrentDate(date[2], date[1], date[0]);
			}
		} else if (key == KEY_VALID_START_DATE) {
			if (date != null) {
				calendar.setMinDate(date[0], date[1], date[2]);
			} else {
				// An invalid or missing bound clears the limit rather than keeping the old one.
				calendar.clearMinDate();
			}
		} else if (date != null) {
			calendar.setMaxDate(date[0], date[1], date[2]);
		} else {
			calendar.clearMaxDate();
		}
	}

	/** The value stored; a built calendar takes a changed date, range or format. */
	@Override
	public void setTable(Object key, Object value) {
		setTableAndShow(key, value);
	}

	@Override
	public void showProperty(Object key, Object value) {
		// Before the view is built the value is only stored.
		if (calendar == null || !(key instanceof String)) {
			return;
		}
		String name = ((String) key).intern();
		if (name == KEY_DATE || name == KEY_DATE_FORMAT || name == KEY_VALID_START_DATE || name == KEY_VALID_END_DATE) {
			applyProperty(name, value);
		} else {
			super.showProperty(key, value);
		}
	}

	@Override
	public String getType() {
		return "Calendar";
	}

	@Override
	public void cleanup() {
		if (calendar != null) {
			// Detaches the view before dropping it; the calendar is then marked unbuilt.
			calendar.onDetach();
			calendar = null;
		}
		viewState = VIEW_NOT_BUILT;
		super.cleanup();
	}
}
