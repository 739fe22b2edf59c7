/*
 * Stand-in for ZXing's camera scanner (com.google.zxing.client.android.CaptureActivity), which is
 * not served and needs a camera. It answers the scan intent at once: RESULT_OK with SCAN_RESULT set
 * to the code handed to it (the intent's SCAN_RESULT extra, else the "stub_scan_code" setting in
 * the "MCver" preferences) and SCAN_RESULT_FORMAT "EAN_13"; with no code, RESULT_CANCELED.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String code = getIntent().getStringExtra("SCAN_RESULT");
		if (code == null)
			code = getSharedPreferences("MCver", Context.MODE_PRIVATE).getString("stub_scan_code", null);
		if (code == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent result = new Intent();
			result.putExtra("SCAN_RESULT", code);
			result.putExtra("SCAN_RESULT_FORMAT", "EAN_13");
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
