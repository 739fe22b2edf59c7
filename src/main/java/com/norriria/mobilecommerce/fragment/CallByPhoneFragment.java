/*
 * Shows a list of phone numbers from the phone_numbers_array resource and starts a direct call
 * when an entry is tapped. The back icon and the settings button are wired from the host
 * activity's views.
 */
package com.norriria.mobilecommerce.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.PhoneNumberAdapter;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;

public class CallByPhoneFragment extends Fragment {
	// Variables	
	private ImageButton ibIcon = null;	
	private ListView lvPhoneNumbers = null;
	private PhoneNumberAdapter sa = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);	
		
		ibIcon = (ImageButton) getActivity().findViewById(R.id.ibIcon);
        ibIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
        
        //Settings image button setup
        TopRightMenuHelper.buildSettingExitMenu(getActivity(), getActivity().findViewById(R.id.ibSettings));
        
		String[] phone_numbers = getResources().getStringArray(R.array.phone_numbers_array);
		sa = new PhoneNumberAdapter(getActivity(), phone_numbers);
		lvPhoneNumbers = (ListView) getActivity().findViewById(R.id.lvPhoneNumbers);
		lvPhoneNumbers.setAdapter(sa);		
		
		lvPhoneNumbers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {				
				// ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE
				// permission. The switch ties positions 0 and 1 to fixed numbers regardless of the
				// text the adapter shows, so reordering the array changes which label dials which
				// number. Any other position starts the intent with no tel: data.
				Intent intent = new Intent(Intent.ACTION_CALL);
				switch(position)
				{
					case 0:
						intent.setData(Uri.parse("tel:0555000101")); 
						break;
					case 1:
						intent.setData(Uri.parse("tel:0555000102")); 
						break;
					default:
						break;
				}				
				startActivity(intent); 				
			}
		});
	}
	
}
