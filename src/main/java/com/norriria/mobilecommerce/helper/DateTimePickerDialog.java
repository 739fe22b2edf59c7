/*
 * AlertDialog that shows a date picker and a time picker from the datepick layout, seeded from a
 * given Date. The positive button combines both pickers into one Date and passes it to the
 * OnDateSetListener. The negative button uses the platform cancel label and has no handler. The
 * layout's own select button is hidden, so the dialog's buttons are the only way to confirm.
 */
package com.norriria.mobilecommerce.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.norriria.mobilecommerce.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimePickerDialog extends AlertDialog
{
	private final DatePicker _datePicker;
	private final TimePicker _timePicker;

	private final OnDateSetListener _callBack;

	public DateTimePickerDialog(Context context, OnDateSetListener callBack, Date initialValue)
	{
		// Theme 0 means the default dialog theme is used.
		this(context, 0, callBack, initialValue);
	}

	public DateTimePickerDialog(Context context, int theme, OnDateSetListener callBack, Date initialDate)
	{
		super(context, theme);
		_callBack = callBack;

		Context theContext = getContext();

		setButton(BUTTON_POSITIVE, "\u0420\u0408\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u0451\u0421\u201a\u0421\u040a", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// A null callback makes the positive button just close the dialog.
				if (_callBack != null)
				{
					// Clearing focus lets a value still being typed into a picker field be
					// committed before it is read.
					_datePicker.clearFocus();
					_timePicker.clearFocus();
					// Month is zero-based from the date picker; seconds and milliseconds are zero.
					Calendar c = new GregorianCalendar(_datePicker.getYear(), _datePicker.getMonth(), _datePicker.getDayOfMonth(), _timePicker.getCurrentHour(), _timePicker.getCurrentMinute());

					_callBack.onDateSet(c.getTime());
				}
			}
		});

		setButton(BUTTON_NEGATIVE, theContext.getText(android.R.string.cancel), (OnClickListener) null);

		setIcon(0);

		setTitle("\u0420\u2019\u0421\u2039\u0420\u00b1\u0420\u0455\u0421\u0402 \u0420\u0491\u0420\u00b0\u0421\u201a\u0421\u2039/\u0420\u0406\u0421\u0402\u0420\u00b5\u0420\u0458\u0420\u00b5\u0420\u0405\u0420\u0451");

		LayoutInflater inflater = (LayoutInflater) theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.datepick, null);
		
		setView(view);

		// The picker fields are assigned after the button listener is created; the listener reads
		// them only on click, after the constructor has finished.
		_datePicker = (DatePicker) view.findViewById(R.id.datePicker1);
		_timePicker = (TimePicker) view.findViewById(R.id.timePicker1);
		Button btnSelect = (Button) view.findViewById(R.id.btnSelect);

		btnSelect.setVisibility(View.GONE);

		// Follows the device's 12- or 24-hour setting.
		_timePicker.setIs24HourView(DateFormat.is24HourFormat(theContext));

		Calendar c = Calendar.getInstance();
		// initialDate must be non-null, otherwise setTime throws NullPointerException.
		c.setTime(initialDate);

		// A null change listener means nothing is notified until the positive button is pressed.
		_datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		
		_timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		_timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
	}

	public DatePicker getDatePicker()
	{
		return _datePicker;
	}

	public interface OnDateSetListener
	{
		void onDateSet(Date date);
	}
}
