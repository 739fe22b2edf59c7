/*
 * Links a period spinner to two optional date editors and reports the chosen range through
 * OnPeriodChangeListener. The private constructor fills the spinner from one of two label arrays
 * depending on mode. It makes each editor push the other along when the range would invert. On
 * every spinner selection it first computes dates in setupControls and then notifies the listener.
 * In routes mode there are no editors, and both getters derive one day from the spinner position.
 * restoreParams and saveParams keep the position, and for position 0 the two dates, in default
 * shared preferences under keys built from the given prefix.
 */
package com.norriria.mobilecommerce.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PeriodDateSelect {
	
	/**
	 * Main mode uses the long label list plus the date editors and optional layout.
	 */
	private static final int MODE_MAIN = 1;
	/**
	 * Routes mode uses the short label list and takes dates from the spinner position alone.
	 */
	private static final int MODE_ROUTES = 2;

	/**
	 * In routes mode dateFrom and dateTo are the same day, and both are null when nothing is
	 * selected.
	 */
	public interface OnPeriodChangeListener {
		void onPeriodChange(int position, Date dateFrom, Date dateTo);
	}
	
	/**
	 * The index order must match the case numbers in setupControls; index 0 is the only position
	 * that leaves the editors enabled for a hand-picked range.
	 */
	private final static String[] _datePeriodKinds = {"\u0420\u045f\u0420\u00b5\u0421\u0402\u0420\u0451\u0420\u0455\u0420\u0491 \u0420\u0491\u0420\u00b0\u0421\u201a",
		"\u0420\u040e\u0420\u00b5\u0420\u0456\u0420\u0455\u0420\u0491\u0420\u0405\u0421\u040f",
		"\u0420\u2014\u0420\u00b0\u0420\u0406\u0421\u201a\u0421\u0402\u0420\u00b0",
		"\u0420\u040e\u0420\u00b5\u0420\u0456\u0420\u0455\u0420\u0491\u0420\u0405\u0421\u040f \u0420\u0451 \u0420\u00b7\u0420\u00b0\u0420\u0406\u0421\u201a\u0421\u0402\u0420\u00b0",
		"\u0420\u045e\u0420\u00b5\u0420\u0454\u0421\u0453\u0421\u2030\u0420\u00b0\u0421\u040f \u0420\u0405\u0420\u00b5\u0420\u0491\u0420\u00b5\u0420\u00bb\u0421\u040f",
		"\u0420\u045f\u0421\u0402\u0420\u0455\u0421\u20ac\u0420\u00bb\u0420\u00b0\u0421\u040f  \u0420\u0405\u0420\u00b5\u0420\u0491\u0420\u00b5\u0420\u00bb\u0421\u040f",
		"\u0420\u040e\u0420\u00bb\u0420\u00b5\u0420\u0491\u0421\u0453\u0421\u040b\u0421\u2030\u0420\u00b0\u0421\u040f \u0420\u0405\u0420\u00b5\u0420\u0491\u0420\u00b5\u0420\u00bb\u0421\u040f",
		"\u0420\u045e\u0420\u00b5\u0420\u0454\u0421\u0453\u0421\u2030\u0420\u00b0\u0421\u040f \u0420\u0451 \u0421\u0403\u0420\u00bb\u0420\u00b5\u0420\u0491\u0421\u0453\u0421\u040b\u0421\u2030\u0420\u00b0\u0421\u040f \u0420\u0405\u0420\u00b5\u0420\u0491\u0420\u00b5\u0420\u00bb\u0421\u040f",
		"\u0420\u045f\u0421\u0402\u0420\u0455\u0421\u20ac\u0420\u00bb\u0420\u00b0\u0421\u040f \u0420\u0451 \u0421\u201a\u0420\u00b5\u0420\u0454\u0421\u0453\u0421\u2030\u0420\u00b0\u0421\u040f \u0420\u0405\u0420\u00b5\u0420\u0491\u0420\u00b5\u0420\u00bb\u0421\u040f",
		"\u0420\u045f\u0421\u0402\u0420\u0455\u0421\u20ac\u0420\u00bb\u0420\u00b0\u0421\u040f, \u0421\u201a\u0420\u00b5\u0420\u0454\u0421\u0453\u0421\u2030\u0420\u00b0\u0421\u040f \u0420\u0451 \u0421\u0403\u0420\u00bb\u0420\u00b5\u0420\u0491\u0421\u0453\u0421\u040b\u0421\u2030\u0420\u00b0\u0421\u040f \u0420\u0405\u0420\u00b5\u0420\u0491\u0420\u00b5\u0420\u00bb\u0421\u040f",
		"\u0420\u045e\u0420\u00b5\u0420\u0454\u0421\u0453\u0421\u2030\u0420\u0451\u0420\u2116 \u0420\u0458\u0420\u00b5\u0421\u0403\u0421\u040f\u0421\u2020",
		"\u0420\u045f\u0421\u0402\u0420\u0455\u0421\u20ac\u0420\u00bb\u0421\u2039\u0420\u2116 \u0420\u0458\u0420\u00b5\u0421\u0403\u0421\u040f\u0421\u2020",
		"\u0420\u045f\u0421\u0402\u0420\u0455\u0421\u20ac\u0420\u00bb\u0421\u2039\u0420\u2116 \u0420\u0451 \u0421\u201a\u0420\u00b5\u0420\u0454\u0421\u0453\u0421\u2030\u0420\u0451\u0420\u2116 \u0420\u0458\u0420\u00b5\u0421\u0403\u0421\u040f\u0421\u2020",
		"\u0420\u045e\u0420\u00b5\u0420\u0454\u0421\u0453\u0421\u2030\u0420\u0451\u0420\u2116 \u0420\u0456\u0420\u0455\u0420\u0491",
		"\u0420\u045f\u0421\u0402\u0420\u0455\u0421\u20ac\u0420\u00bb\u0421\u2039\u0420\u2116 \u0420\u0456\u0420\u0455\u0420\u0491"};
	
	/**
	 * getDateModeRoutes turns the index into a day offset of position minus one, so reordering
	 * these entries changes the dates returned.
	 */
	private final static String[] _datePeriodKindsRoutes = {"\u0420\u2019\u0421\u2021\u0420\u00b5\u0421\u0402\u0420\u00b0",
		"\u0420\u040e\u0420\u00b5\u0420\u0456\u0420\u0455\u0420\u0491\u0420\u0405\u0421\u040f",
		"\u0420\u2014\u0420\u00b0\u0420\u0406\u0421\u201a\u0421\u0402\u0420\u00b0",
		"\u0420\u045f\u0420\u0455\u0421\u0403\u0420\u00bb\u0420\u00b5\u0420\u00b7\u0420\u00b0\u0420\u0406\u0421\u201a\u0421\u0402\u0420\u00b0"};
	private final int _mode;
	private final Context _context;
	private final Spinner _datePeriod;
	private final LinearLayout _layoutOriented;
	private final DateEdit _dateFrom;
	private final DateEdit _dateTo;
	private final String _preferencesPrefix;
	/**
	 * Set after construction and may stay null; every notification site checks it first.
	 */
	private OnPeriodChangeListener _changeListener;

	/**
	 * Routes mode passes null editors and layout, so only the spinner drives dates and
	 * setupOrientation does nothing.
	 */
	public PeriodDateSelect(Context context, Spinner datePeriod, String preferences_prefix) {
		this(context, datePeriod, null, null, null, preferences_prefix, MODE_ROUTES);
	}
	
	public PeriodDateSelect(Context context, Spinner datePeriod, LinearLayout layoutOriented, DateEdit dateFrom, DateEdit dateTo, String preferences_prefix) {
		this(context, datePeriod, layoutOriented, dateFrom, dateTo, preferences_prefix, MODE_MAIN);
	}
	
	private PeriodDateSelect(Context context, Spinner datePeriod, LinearLayout layoutOriented, DateEdit dateFrom, DateEdit dateTo, String preferences_prefix, int mode) {
		_mode = mode;
		_context = context;
		_datePeriod = datePeriod;
		_layoutOriented = layoutOriented;
		_dateFrom = dateFrom;
		_dateTo = dateTo;
		_preferencesPrefix = preferences_prefix;
		// The cross-editor listeners are installed only when both editors exist.
		if (_dateFrom != null && _dateTo != null) {
			_dateFrom.setOnDateSetListener(new DateEdit.DateSetListener() {
				@Override
				public void onDateSet(DateEdit edit, Date date) {
					// A missing end, or an end earlier than the new start, is moved to the new
					// start; for example, start 10th with end 8th becomes 10th–10th. Otherwise the
					// listener is called directly, but only at position 0, since other positions
					// get their dates from setupControls.
					if (_dateTo.getDate() == null || date.getTime() > _dateTo.getDate().getTime()) {
						_dateTo.setDate(date);
					} else if (_datePeriod.getSelectedItemPosition() == 0 && _changeListener != null) {
						_changeListener.onPeriodChange(_datePeriod.getSelectedItemPosition(), _dateFrom.getDate(), _dateTo.getDate());
					}
				}
			});
			_dateTo.setOnDateSetListener(new DateEdit.DateSetListener() {					
				@Override
				public void onDateSet(DateEdit edit, Date date) {
					// Mirrors the start-editor rule: an end before the current start, or a missing
					// start, pulls the start down to the same day.
					if (_dateFrom.getDate() == null || date.getTime() < _dateFrom.getDate().getTime()) {
						_dateFrom.setDate(date);
					} else if (_datePeriod.getSelectedItemPosition() == 0 && _changeListener != null) {
						_changeListener.onPeriodChange(_datePeriod.getSelectedItemPosition(), _dateFrom.getDate(), _dateTo.getDate());
					}
				}
			});
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item,
				 (_mode == MODE_ROUTES) ? _datePeriodKindsRoutes : _datePeriodKinds);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _datePeriod.setAdapter(adapter);
        // The prompt text differs by mode, like the label arrays.
        _datePeriod.setPrompt((_mode == MODE_ROUTES)
        		? "\u0420\u2019\u0421\u2039\u0420\u00b1\u0420\u0455\u0421\u0402 \u0420\u0491\u0420\u0405\u0421\u040f"
        		: "\u0420\u2019\u0421\u2039\u0420\u00b1\u0420\u0455\u0421\u0402 \u0420\u0457\u0420\u00b5\u0421\u0402\u0420\u0451\u0420\u0455\u0420\u0491\u0420\u00b0 \u0420\u0491\u0420\u00b0\u0421\u201a");
        _datePeriod.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Dates are computed before notifying, so getDateFrom and getDateTo return the
				// values for the new position.
				setupControls(position);			
				if (_changeListener != null) {
					_changeListener.onPeriodChange(_datePeriod.getSelectedItemPosition(), getDateFrom(), getDateTo());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
        // Orientation is applied once here from the current configuration.
        setupOrientation();

	}
	
	public void setOnChangeListener(OnPeriodChangeListener changeListener) {
		_changeListener = changeListener;
	}
	
	public OnPeriodChangeListener getChangeListener() {
		return _changeListener;
	}

    /**
     * In main mode without a from-editor this returns the current moment including time of day,
     * not a day start.
     */
    public Date getDateFrom() {
		if (_mode == MODE_ROUTES) {
			return getDateModeRoutes();
		}
        return (_dateFrom == null) ? new Date() : _dateFrom.getDate();
    }

    /**
     * Same rules as getDateFrom, read from the end editor.
     */
    public Date getDateTo() {
		if (_mode == MODE_ROUTES) {
			return getDateModeRoutes();
		}
        return (_dateTo == null) ? new Date() : _dateTo.getDate();
    }

	// Position 0 is yesterday, 1 today, and so on
	private Date getDateModeRoutes() {
		// Returns null when there is no spinner or no selection (position -1). Position 3, for
		// example, gives the current date plus 2 days.
		if (_datePeriod != null) {
			int position = _datePeriod.getSelectedItemPosition();
			if (position >= 0) {
				return Utils.addDays(Utils.currentDate(), position - 1);
			}
		}
		return null;
	}

    public void setupOrientation() {
    	if (_layoutOriented != null) {
    		final int current_orientation = _context.getResources().getConfiguration().orientation;
    		// Landscape lays the layout out horizontally; any other orientation is vertical.
    		_layoutOriented.setOrientation((current_orientation == Configuration.ORIENTATION_LANDSCAPE) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    	}
    }

	public void restoreParams() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		// Defaults to position 0 when nothing was saved under this prefix.
		final int date_period_kind = prefs.getInt(_preferencesPrefix + ":date_period_kind", 0);
		if (_datePeriod != null) {
			_datePeriod.setSelection(date_period_kind);			
		}
		// Dates are read back only for position 0; at other positions setupControls sets them for
		// the selected period. Each missing key defaults to Utils.currentDate.
		if (date_period_kind == 0) {
			final long current_date = Utils.currentDate().getTime(); // TODO возможно нужно проверять существование date_from и date_to
			if (_dateFrom != null) {
				_dateFrom.setDate(new Date(prefs.getLong(_preferencesPrefix + ":date_from", current_date)));
			}
			if (_dateTo != null) {
				_dateTo.setDate(new Date(prefs.getLong(_preferencesPrefix + ":date_to", current_date)));
			}
		}
	}

	public void saveParams() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = prefs.edit();
        // With no spinner, position 0 is stored, so the dates are saved as well.
        final int date_period_kind = (_datePeriod == null) ? 0 : _datePeriod.getSelectedItemPosition();
        editor.putInt(_preferencesPrefix + ":date_period_kind", date_period_kind);
        // Dates are stored as epoch milliseconds, and only for position 0, matching what
        // restoreParams reads.
        if (date_period_kind == 0) {
        	if (_dateFrom != null) {
        		editor.putLong(_preferencesPrefix + ":date_from", _dateFrom.getDate().getTime());
        	}
        	if (_dateTo != null) {
        		editor.putLong(_preferencesPrefix + ":date_to", _dateTo.getDate().getTime());
        	}
        }
    	// commit writes synchronously, before saveParams returns.
    	editor.commit();
	}
	
	private void setupControls(int position) {
		// In routes mode no editors are set here; getDateModeRoutes derives dates on demand.
		if (_mode == MODE_ROUTES) {
			setupControlsModeRoutes(position);
		} else if (_dateFrom != null && _dateTo != null) {
			// The editors can be edited only at position 0; all other positions overwrite both
			// dates below.
			_dateFrom.setEnabled(position == 0);
			_dateTo.setEnabled(position == 0);
			int current_day_of_week;
			Date current_date;
			final Calendar c = Calendar.getInstance();
	        // With Monday as the first day, subtracting it gives the count of days since Monday.
	        c.setFirstDayOfWeek(Calendar.MONDAY);
			current_date = Utils.currentDate();
			c.setTime(current_date);
			// Example: Wednesday is 4 and Monday is 2, so the value is 2; Sunday is 1, giving -1,
			// which becomes 6 below.
			current_day_of_week = c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek();
			// Sunday ends the Monday-based week
			if (current_day_of_week < 0) {
				current_day_of_week += 7;
			}
			switch(position) {
				case 0 : 
					break;
				case 1 :
					_dateFrom.setDate(current_date);
					_dateTo.setDate(current_date);
					break;
				case 2 :
					_dateFrom.setDate(Utils.addDays(current_date, 1));
					_dateTo.setDate(Utils.addDays(current_date, 1));
					break;
				case 3 :
					_dateFrom.setDate(current_date);
					_dateTo.setDate(Utils.addDays(current_date, 1));
					break;
				// Monday to Sunday of this week: with a Wednesday offset of 2, that is today minus
				// 2 through today plus 4.
				case 4 :
					_dateFrom.setDate(Utils.addDays(current_date, -current_day_of_week));
					_dateTo.setDate(Utils.addDays(current_date, -current_day_of_week + 6));
					break;
				// Previous week: the same Monday-to-Sunday span shifted back 7 days.
				case 5 :
					_dateFrom.setDate(Utils.addDays(current_date, -current_day_of_week - 7));
					_dateTo.setDate(Utils.addDays(current_date, -current_day_of_week + 6 - 7));
					break;
				// Next week: shifted forward 7 days.
				case 6 :
					_dateFrom.setDate(Utils.addDays(current_date, -current_day_of_week + 7));
					_dateTo.setDate(Utils.addDays(current_date, -current_day_of_week + 6 + 7));
					break;
				// Two weeks: this week's Monday through next week's Sunday.
				case 7 :
					_dateFrom.setDate(Utils.addDays(current_date, -current_day_of_week));
					_dateTo.setDate(Utils.addDays(current_date, -current_day_of_week + 6 + 7));
					break;
				// Two weeks: last week's Monday through this week's Sunday.
				case 8 :
					_dateFrom.setDate(Utils.addDays(current_date, -current_day_of_week - 7));
					_dateTo.setDate(Utils.addDays(current_date, -current_day_of_week + 6));
					break;
				// Three weeks, from last week's Monday through next week's Sunday.
				case 9 :
					_dateFrom.setDate(Utils.addDays(current_date, -current_day_of_week - 7));
					_dateTo.setDate(Utils.addDays(current_date, -current_day_of_week + 6 + 7));
					break;
				case 10 :
					// Starts at day 1 of the current month; adding a month and going back one day
					// gives the month's last day, for example 1 February minus a day gives 31
					// January.
					Calendar temp2 = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
					_dateFrom.setDate(temp2.getTime());
					temp2.add(Calendar.MONTH, 1);temp2.add(Calendar.DAY_OF_MONTH, -1);
					_dateTo.setDate(temp2.getTime());
					break;
				case 11 :
					// In January the month index becomes -1, and the lenient GregorianCalendar
					// rolls that to December of the previous year.
					temp2 = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) - 1, 1);
					_dateFrom.setDate(temp2.getTime());
					temp2.add(Calendar.MONTH, 1);temp2.add(Calendar.DAY_OF_MONTH, -1);
					_dateTo.setDate(temp2.getTime());
					break;
				case 12 :
					// Two months: from the first of the previous month to the last day of the
					// current month, hence adding 2 months before stepping back a day.
					temp2 = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) - 1, 1);
					_dateFrom.setDate(temp2.getTime());
					temp2.add(Calendar.MONTH, 2);temp2.add(Calendar.DAY_OF_MONTH, -1);
					_dateTo.setDate(temp2.getTime());
					break;
				case 13 :
					// Month 0 is January and 11 is December, so this covers the whole current
					// calendar year.
					_dateFrom.setDate(new GregorianCalendar(c.get(Calendar.YEAR), 0, 1).getTime());
					_dateTo.setDate(new GregorianCalendar(c.get(Calendar.YEAR), 11, 31).getTime());
					break;
				case 14 :
					// The whole previous calendar year.
					_dateFrom.setDate(new GregorianCalendar(c.get(Calendar.YEAR) - 1, 0, 1).getTime());
					_dateTo.setDate(new GregorianCalendar(c.get(Calendar.YEAR) - 1, 11, 31).getTime());
					break;
				// Any position beyond the known cases falls back to today as a one-day range.
				default:
					_dateFrom.setDate(current_date);
					_dateTo.setDate(current_date);
					break;
				}
		}
	}

	private void setupControlsModeRoutes(int position) {
	}
}
