/*
 * Tests that DecimalDigitsInputFilter, set as the only input filter of an EditText, accepts text
 * within a given count of digits before and after the point. It also checks that an edit breaking
 * either limit is refused and the text stays as it was. Each case builds a field with field(),
 * edits its Editable and compares the resulting string.
 */
package com.norriria.mobilecommerce.helper;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The limits the fields rely on: (7,3) counts, (7,2) prices, (3,2) discount percent.
 */
@RunWith(RobolectricTestRunner.class)
public class DecimalDigitsInputFilterTest
{
	/**
	 * The pair (before, after) goes straight to the filter's constructor; setText already passes
	 * through the filter, so the starting text must itself be accepted.
	 */
	private EditText field(int before, int after, String text)
	{
		EditText et = new EditText(RuntimeEnvironment.getApplication());
		et.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(before, after) });
		et.setText(text);
		return et;
	}

	@Test
	public void validInputIsKept()
	{
		assertEquals("1234567.123", field(7, 3, "1234567.123").getText().toString());
		assertEquals("12.5", field(7, 2, "12.5").getText().toString());
		assertEquals("100", field(3, 2, "100").getText().toString());

		// Typed piece by piece, "12" then "." then "05", so each append is checked on its own
		// against the (7,2) limit.
		EditText et = field(7, 2, "12");
		et.getText().append(".");
		et.getText().append("05");
		assertEquals("12.05", et.getText().toString());
	}

	@Test
	public void tooManyDigitsBeforeThePointAreRefused()
	{
		EditText et = field(7, 3, "1234567");
		et.getText().append("8");
		assertEquals("1234567", et.getText().toString());

		EditText percent = field(3, 2, "100");
		percent.getText().append("0");
		assertEquals("100", percent.getText().toString());

		// Deleting the point would leave 8 digits before it.
		EditText price = field(7, 2, "1234567.5");
		price.getText().delete(7, 8);
		assertEquals("1234567.5", price.getText().toString());
	}

	@Test
	public void tooManyDigitsAfterThePointAreRefused()
	{
		// "1.123" already fills all 3 decimals, so a fourth digit is refused.
		EditText count = field(7, 3, "1.123");
		count.getText().append("4");
		assertEquals("1.123", count.getText().toString());

		EditText price = field(7, 2, "9.99");
		price.getText().append("9");
		assertEquals("9.99", price.getText().toString());

		// A second point is refused even though its digit counts would still fit.
		EditText twoPoints = field(7, 2, "9.9");
		twoPoints.getText().append(".");
		assertEquals("9.9", twoPoints.getText().toString());
	}
}
