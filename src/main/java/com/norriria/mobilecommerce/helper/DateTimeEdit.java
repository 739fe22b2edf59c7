/*
 * EditText holding an optional Date with time of day, picked through the sibling
 * DateTimePickerDialog rather than the platform date picker. Typing is blocked. A tap seeds the
 * dialog with the stored value or now, and the dialog's positive button reports back through
 * onDateSet. setDate updates the text and notifies the DateSetListener only when the value
 * changes, and a long click can clear it. Save and restore wrap the superclass state in a Bundle
 * with epoch milliseconds.
 */
package com.norriria.mobilecommerce.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimeEdit extends EditText implements DateTimePickerDialog.OnDateSetListener
{
	protected DateSetListener onDateSetListener = null;

	private Date _date;

	/**
	 * Set by the dialog's cancel override and reset before each dialog opens; onDateSet ignores
	 * values while it is true.
	 */
	private boolean _isPickerCanceled;

	private boolean _clearOnLongClick = false;

	public DateTimeEdit(Context context)
	{
		super(context);
		init();
	}

	public DateTimeEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public DateTimeEdit(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	protected void init()
	{
		setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);
		// Focus and the key listener are removed, so the text changes only through updateText.
		setFocusable(false);
		setKeyListener(null);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		if (state instanceof Bundle)
		{
			Bundle b = (Bundle) state;
			Long d = b.getLong("_date");

			_date = d == null ? null : new Date(d);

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

		// With no date, only the superclass state is saved, and restore then takes the non-Bundle
		// branch.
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
		// super.performClick is not called, so an OnClickListener on this view is skipped.
		pickDate();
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

	public static boolean equals(Date one, Date two)
	{
		return one == null ? two == null : one.equals(two);
	}

	public void setDate(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute)
	{
		// Month is zero-based; seconds and milliseconds are zero.
		Calendar c = new GregorianCalendar(year, monthOfYear, dayOfMonth, hourOfDay, minute);
		setDate(c.getTime());
	}

	public void setDate(Date value)
	{
		// An equal value, including null to null, does nothing, so the listener is not called
		// again.
		if (!equals(_date, value))
		{
			_date = value;

			updateText();

			doDateSet();
		}
	}

	protected void updateText()
	{
		// Medium-length date followed by short time, in the default locale.
		setText(_date == null ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(_date));
	}

	public void pickDate()
	{
		Calendar c = Calendar.getInstance();

		if (_date != null)
		{
			c.setTime(_date);
		}
		
		_isPickerCanceled = false;
		// c holds the stored date or now, and becomes the dialog's initial value.
		DateTimePickerDialog datePickerDialog = new DateTimePickerDialog(getContext(), this, c.getTime())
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

	/**
	 * Receives the date the dialog's positive button builds from both pickers.
	 */
	public void onDateSet(Date value)
	{
		if (!_isPickerCanceled)
		{
			setDate(value);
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
		void onDateSet(DateTimeEdit view, Date date);
	}
}
