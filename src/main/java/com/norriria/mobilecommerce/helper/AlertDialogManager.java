package com.norriria.mobilecommerce.helper;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.ksoap.fsSoap;

/**
 * Dialogs of the main screen.
 */
public class AlertDialogManager
{
	/**
	 * Asks for a name and a message and sends both through fsSoap.Feedback to the maker's service
	 * at R.string.WebServiceUrl. The call runs off the main thread; a toast tells whether the
	 * service took the message.
	 */
	public void ShowFeedbackDialog(final Activity activity)
	{
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.feedback);
		dialog.setTitle(activity.getString(R.string.text_feedback));

		final EditText etName = (EditText) dialog.findViewById(R.id.etName);
		final EditText etFeedback = (EditText) dialog.findViewById(R.id.etFeedback);
		Button btnSend = (Button) dialog.findViewById(R.id.dialogButtonOK);
		btnSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new SendFeedback(activity).execute(etName.getText().toString(), etFeedback.getText().toString());
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private static class SendFeedback extends AsyncTask<String, Void, Boolean>
	{
		private Activity activity;
		private String address;

		SendFeedback(Activity activity)
		{
			this.activity = activity;
			address = activity.getResources().getString(R.string.WebServiceUrl);
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			fsSoap soap = new fsSoap();
			soap.Address = address;
			try {
				return soap.Feedback(params[0], params[1]);
			} catch (Exception e) {
				Log.e("Feedback", e.toString());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			Toast.makeText(activity, result ? "Сообщение отправлено" : "Не удалось отправить сообщение", Toast.LENGTH_LONG).show();
		}
	}
}
