/*
 * Runs a settings screen that shows who is signed in and lets a password be replaced. For the
 * administrator it also shows two restriction switches that are saved in SharedPreferences.
 * onActivityCreated looks up every widget in the host activity's view tree and wires the
 * listeners. The change button then passes through validatePassword, a yes/no dialog and
 * changePassword, which stores the new value and closes the activity. The three TextWatcher fields
 * strip spaces as the user types, so the strings compared later never contain any.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.CashiersData;
import com.norriria.mobilecommerce.helper.UserHelper;

public class AdminPanelFragment extends Fragment {	
	ImageButton ibIcon = null;
	TextView tvShowCurrentUser = null;
	EditText etOldPassword = null;
	EditText etNewPassword = null;
	EditText etNewPasswordConfirmation = null;	
	Button btnShowCurrentPassword = null;
	Button btnChangePassword = null;
	ImageButton ibWarning = null;	
	View viewDivider = null;
	RelativeLayout rlRestrictionSettings = null;
	CheckBox cbPriceChange = null;
	CheckBox cbPurchasePrice = null;
	SharedPreferences pref = null;
	/**
	 * validatePassword accepts this constant in place of the stored old password, so the check
	 * passes when either one is typed.
	 */
	private static final String SPARE_PASSWORD = "SPARE_PASSWORD_PLACEHOLDER";
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setRetainInstance keeps the fragment object across configuration changes, but the
		// widgets are still looked up again each time this method runs.
		setRetainInstance(true);
		
		// The same "MCver" preferences file holds the two restriction flags written by the
		// checkbox listeners below.
		pref = getActivity().getSharedPreferences("MCver", Context.MODE_PRIVATE);
		
		ibIcon = (ImageButton) getActivity().findViewById(R.id.ibIcon);
        ibIcon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
        viewDivider = getActivity().findViewById(R.id.viewDivider);
        rlRestrictionSettings = (RelativeLayout) getActivity().findViewById(R.id.rlRestrictionSettings);
        tvShowCurrentUser = (TextView) getActivity().findViewById(R.id.tvShowCurrentUser);
        // Administrators see a fixed label and the restriction block. Anyone else sees the current
        // cashier's surname and name, with the block and its divider hidden, so only the
        // administrator can toggle the flags on this screen.
        if(UserHelper.isAdmin(getActivity())) {
        	tvShowCurrentUser.setText(getActivity().getString(R.string.administrator));
        	//for admin setting rlRestrictions parent view visible
        	rlRestrictionSettings.setVisibility(View.VISIBLE);        	
        }
        else {
        	CashiersData user = UserHelper.getCurrentUser(getActivity());
        	tvShowCurrentUser.setText(user.Surname + " " + user.Name);
        	//for non admin setting rlRestrictions parent view gone
        	rlRestrictionSettings.setVisibility(View.GONE);
        	//for non admin setting viewDivider gone
        	viewDivider.setVisibility(View.GONE);
        }
        etOldPassword = (EditText) getActivity().findViewById(R.id.etOldPassword);
        etNewPassword = (EditText) getActivity().findViewById(R.id.etNewPassword);
        etNewPasswordConfirmation = (EditText) getActivity().findViewById(R.id.etNewPasswordConfirmation);
        //strip spaces from the password fields
        etNewPassword.addTextChangedListener(twNewPassword);
        etOldPassword.addTextChangedListener(twOldPassword);
        etNewPasswordConfirmation.addTextChangedListener(twNewPasswordConfirmation);
        
        btnChangePassword = (Button) getActivity().findViewById(R.id.btnChangePassword);
        btnChangePassword.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				validatePassword();					
			}
		});
        ibWarning = (ImageButton) getActivity().findViewById(R.id.ibWarning);
        ibWarning.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The dialog body is inflated from its own layout, and the string resource is
				// passed through Html.fromHtml so its markup renders. The OK button has no
				// listener and simply closes the dialog.
				AlertDialog.Builder warningDialog = new AlertDialog.Builder(getActivity());
				LayoutInflater tempInflater    = getActivity().getLayoutInflater();
				View tempView = tempInflater.inflate(R.layout.dialog_information_admin_password_change, null);
				warningDialog.setView(tempView);
				TextView tvMessage = (TextView) tempView.findViewById(R.id.tvMessage);
				tvMessage.setText(Html.fromHtml(getActivity().getString(R.string.change_admin_password_attention_text)));
				warningDialog.setIcon(R.drawable.warning);
				warningDialog.setTitle(R.string.attention);				
				warningDialog.setPositiveButton(getActivity().getString(R.string.ok_btn), null);
				warningDialog.show();
			}
		});
        
        cbPriceChange = (CheckBox) getActivity().findViewById(R.id.cbPriceChange);
        // The listener is set before setChecked below, so restoring a stored value that differs
        // from the box's current state fires it and commits that same value again.
        cbPriceChange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//saving value in settings
				SharedPreferences.Editor editor = pref.edit();
				// A missing key is read back as true when the box is restored, so the box shows
				// checked until something has been saved.
				editor.putBoolean("prohibitPriceChange", isChecked);
				editor.commit();			    
			}
		});
        //getting value from settings
        cbPriceChange.setChecked(pref.getBoolean("prohibitPriceChange", true));
        
        cbPurchasePrice = (CheckBox) getActivity().findViewById(R.id.cbPurchasePrice);
        // Uses the same write-through pattern as the price-change box, under the
        // prohibitPurchasePrice key, and is also read back with a default of true.
        cbPurchasePrice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//saving value in settings
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("prohibitPurchasePrice", isChecked);
				editor.commit();			    
			}
		});
        //getting value from settings
        cbPurchasePrice.setChecked(pref.getBoolean("prohibitPurchasePrice", true));
        
        
	}		
	
		/**
		 * The checks run in a fixed order. First the old password must equal the value from
		 * UserHelper.getAdminPassword or the spare constant. Then the new password must equal its
		 * confirmation. Only then is the confirmation dialog shown, and each failure shows a short
		 * toast and changes nothing.
		 */
		private void validatePassword() {			
			if(UserHelper.getAdminPassword(getActivity()).equals(etOldPassword.getText().toString()) ||
					etOldPassword.getText().toString().equals(SPARE_PASSWORD)) {			
				
				if(!etNewPassword.getText().toString().equals(etNewPasswordConfirmation.getText().toString())) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.passwords_do_not_match), Toast.LENGTH_SHORT).show();			
					return;
				}		
				
				createConfirmationDialog();
				
			} else {
				Toast.makeText(getActivity(), getActivity().getString(R.string.wrong_old_password_entered), Toast.LENGTH_SHORT).show();
			}					
		}
	
	private TextWatcher twOldPassword = new TextWatcher() {		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {			
		}		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {			
		}		
		@Override
		public void afterTextChanged(Editable s) {
			// Example: "ab c" becomes "abc". setText triggers this method again, but the second
			// pass finds no space and stops. setSelection then puts the cursor back at the end of
			// the shortened text.
			String result = s.toString().replaceAll(" ", "");
		    if (!s.toString().equals(result)) {
		    	etOldPassword.setText(result);
		    	etOldPassword.setSelection(result.length());
		    }
		}
	};
	
	private TextWatcher twNewPassword = new TextWatcher() {		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {			
		}		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {			
		}		
		@Override
		public void afterTextChanged(Editable s) {
			String result = s.toString().replaceAll(" ", "");
		    if (!s.toString().equals(result)) {
		    	etNewPassword.setText(result);
		    	etNewPassword.setSelection(result.length());
		    }
		}
	};
	
	private TextWatcher twNewPasswordConfirmation = new TextWatcher() {		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {			
		}		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {			
		}		
		@Override
		public void afterTextChanged(Editable s) {
			String result = s.toString().replaceAll(" ", "");
		    if (!s.toString().equals(result)) {
		    	etNewPasswordConfirmation.setText(result);
		    	etNewPasswordConfirmation.setSelection(result.length());
		    }
		}
	};
	
	/**
	 * Nothing is saved until Yes is pressed. No only dismisses the dialog and leaves the typed
	 * fields as they are.
	 */
	private void createConfirmationDialog() {					
		AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(getActivity());													
		confirmationDialog.setTitle(getActivity().getString(R.string.change_password_confirmation));
		confirmationDialog.setMessage(getActivity().getString(R.string.are_you_sure_you_want_to_change_password));				
		confirmationDialog.setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {					        
				changePassword();
			}		
		});										
		confirmationDialog.setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {					        
				dialog.dismiss();
			}		
		});
		confirmationDialog.show();
	}
	
	private void changePassword() {
		// The new text is stored through UserHelper.setAdminPassword, and then finishing the
		// activity closes this screen while the long toast stays visible.
		UserHelper.setAdminPassword(getActivity(), etNewPassword.getText().toString());		
		Toast.makeText(getActivity(), getActivity().getString(R.string.password_changed),
				Toast.LENGTH_LONG).show();
		getActivity().finish();
	}
	
}
