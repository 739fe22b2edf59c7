/*
 * EditText that holds an optional Date and cannot be typed into. A tap opens the platform date
 * picker seeded with the current date or today. The chosen day goes through setDate, which redraws
 * the text in the default locale's date format and notifies the DateSetListener, but only when the
 * value actually changes. A long click can clear the date. The date survives state save and
 * restore by wrapping the superclass state in a Bundle together with epoch milliseconds.
 */
package com.norriria.mobilecommerce.helper;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateEdit extends EditText implements DatePickerDialog.OnDateSetListener
{
	protected DateSetListener onDateSetListener = null;

	private Date _date;

	/**
	 * Set by the dialog's cancel override and reset before each dialog is shown; onDateSet ignores
	 * the callback while it is true.
	 */
	private boolean _isPickerCanceled;

	private boolean _clearOnLongClick = false;

	public DateEdit(Context context)
	{
		super(context);
		init();
	}

	public DateEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public DateEdit(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	protected void init()
	{
		setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);
		// Removing focus and the key listener blocks keyboard editing, so the text changes only
		// through updateText.
		setFocusable(false);
		setKeyListener(null);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		if (state instanceof Bundle)
		{
			Bundle b = (Bundle) state;
			// getLong returns 0 for a missing key, and 0 is read as no date, so a date exactly at
			// the epoch restores as null.
			long d = b.getLong("_date");

			_date = d == 0 ? null : new Date(d);

			super.onRestoreInstanceState(b.getParcelable("instanceState"));
		} else
		{
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	public Parcelable onSaveInstanceState()
	{
		Parcelable result;

		// With no date, the plain superclass state is saved; restore then takes the non-Bundle
		// branch and leaves _date untouched.
		if (_date == null)
		{
			result = super.onSaveInstanceState();
		} else
		{
			Bundle b = new Bundle();

			result = b;

			b.putParcelable("instanceState", super.onSaveInstanceState());
			b.putLong("_date", _date.getTime());
		}
		return result;
	}

	public boolean getClearOnLongClick()
	{
		return _clearOnLongClick;
	}

	public void setClearOnLongClick(boolean value)
	{
		_clearOnLongClick = value;
	}

	@Override
	public boolean performClick()
	{
		pickDate();
		// super.performClick is not called, so an OnClickListener set on this view does not run on
		// a tap.
		return true;
	}

	@Override
	public boolean performLongClick()
	{
		boolean result;

		if (_clearOnLongClick)
		{
			result = true;

			clearDate();
		} else
		{
			result = super.performLongClick();
		}

		return result;
	}

	public DateSetListener getOnDateSetListener()
	{
		return onDateSetListener;
	}

	public void setOnDateSetListener(DateSetListener value)
	{
		onDateSetListener = value;
	}

	public void clearDate()
	{
		if (_date != null)
		{
			_date = null;
			updateText();

			doDateSet();
		}
	}

	public Date getDate()
	{
		return _date;
	}

	/**
	 * Null-safe equality: two nulls are equal, and null never equals a date.
	 */
	public static boolean equals(Date one, Date two)
	{
		return one == null ? two == null : one.equals(two);
	}

	public void setDate(int year, int monthOfYear, int dayOfMonth)
	{
		// monthOfYear is zero-based, as the picker supplies it; the time of day is local midnight.
		Calendar c = new GregorianCalendar(year, monthOfYear, dayOfMonth);
		setDate(c.getTime());
	}

	public void setDate(Date value)
	{
		// Setting an equal value is a no-op, so the listener fires only on a real change,
		// including a change to null.
		if (!equals(_date, value))
		{
			_date = value;
			updateText();

			doDateSet();
		}
	}

	protected void updateText()
	{
		setText(_date == null ? "" : DateFormat.getDateInstance().format(_date));
	}

	public void pickDate()
	{
		// Seeds the picker with the stored date, or with now when none is set.
		Calendar c = Calendar.getInstance();

		if (_date != null)
		{
			c.setTime(_date);
		}

		_isPickerCanceled = false;
		DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), this, c
				.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
		{
			@Override
			public void cancel()
			{
				_isPickerCanceled = true;

				super.cancel();
			}
		};
		datePickerDialog.show();
	}

	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		if (!_isPickerCanceled)
		{
			setDate(year, monthOfYear, dayOfMonth);
			// Focus is dropped after a pick so that the field does not stay highlighted.
			clearFocus();
		}

	}

	private void doDateSet()
	{
		if (onDateSetListener != null)
		{
			onDateSetListener.onDateSet(this, _date);
		}
	}

	public interface DateSetListener
	{
		void onDateSet(DateEdit view, Date date);
	}
}
