/*
 * Shows check log records passed in through the hosting activity's intent and lets the user
 * reorder them by touching one of three column headers: date, payment type or sum. Each header
 * press sorts the shared list in place, builds a new adapter over it, and highlights that header
 * with a direction arrow. If a second header is pressed while the first is still held, the list is
 * sorted again by both keys: the held header's key first, and the new one to break ties. Tapping a
 * row opens a details activity for that record's Id, and the icon button finishes the activity.
 */
package com.norriria.mobilecommerce.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norriria.mobilecommerce.CheckBackSearchResultsDetailsActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.CheckLogBackAdapterNew;
import com.norriria.mobilecommerce.data.CheckLogData;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.collections.comparators.ComparatorChain;

public class CheckBackSearchResultsFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Void>, View.OnTouchListener {

	/**
	 * Values stored in currentPressedHeaderId to record which header is held down; -1 there means
	 * no header is held.
	 */
	private static final int ID_DATE_HEADER = 1;	
	private static final int ID_TYPEPAY_HEADER = 2;
	private static final int ID_SUMMA_HEADER = 3;

	ImageButton icon = null;

	/**
	 * Arrows shown beside the header of a single-key sort; GoneAll hides all of them, and two-key
	 * sorts show none.
	 */
	ImageView sortDateImage = null;
	ImageView sortTypePayImage = null;
	ImageView sortSummaImage = null;
	
	/**
	 * Touchable header areas, painted grey while they take part in the current sort.
	 */
	RelativeLayout rlDate = null;
	RelativeLayout rlTypePay = null;
	RelativeLayout rlSumma = null;
	
	// Header currently held down; pressing a second header meanwhile sorts by both
	private int currentPressedHeaderId = -1;
	
	/**
	 * Direction toggle for single-key sorts, shared by all three headers, so the direction a press
	 * gives depends on the last press of any header, not just this one.
	 */
	private boolean sort1lvlState = false;
	/**
	 * Separate toggle for two-key sorts; while false, the next two-key sort runs through
	 * reverseOrder, and the sort then flips the toggle.
	 */
	private boolean sort2lvlState = false;
	
	/**
	 * Sorted in place by onTouch; row clicks index into this same list, so positions match the
	 * order on screen.
	 */
	ArrayList<CheckLogData> checkLogDataList = null;
	
	ListView lv = null;
	CheckLogBackAdapterNew sa = null;
	
	@Override
	public void onResume() {		
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up in the activity's layout rather than a fragment view, so this needs
		// the activity's content view to be set first.
		icon = (ImageButton) getActivity().findViewById(R.id.ibIcon);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				getActivity().finish();
			}
		});

		View ibSettings = getActivity().findViewById(
				R.id.ibSettings);		

		TopRightMenuHelper.buildSettingExitMenu(getActivity(), ibSettings);
	
		sortDateImage = (ImageView) getActivity().findViewById(R.id.sortDateImage);		
		sortTypePayImage = (ImageView) getActivity().findViewById(R.id.sortTypePayImage);
		sortSummaImage = (ImageView) getActivity().findViewById(R.id.sortSummaImage);
		
		rlDate = (RelativeLayout) getActivity().findViewById(R.id.rlDate);
		rlTypePay = (RelativeLayout) getActivity().findViewById(R.id.rlTypePay);
		rlSumma = (RelativeLayout) getActivity().findViewById(R.id.rlSumma);
		
		rlDate.setOnTouchListener(this);
		rlTypePay.setOnTouchListener(this);
		rlSumma.setOnTouchListener(this);
		
		// Unchecked cast of the serialized extra; if the extra is absent this is null, and
		// Collections.sort on it would throw NullPointerException at the first header press.
		checkLogDataList = (ArrayList<CheckLogData>) getActivity().getIntent().getSerializableExtra("checkLogDataList");
		lv = (ListView) getActivity().findViewById(R.id.listContragents);

		sa = new CheckLogBackAdapterNew(getActivity(),
				checkLogDataList);
		
		lv.setAdapter(sa);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(CheckBackSearchResultsFragment.this.getActivity(), CheckBackSearchResultsDetailsActivity.class);		    		        
				// position indexes checkLogDataList directly, which works because refreshListView
				// builds each adapter over this same list after every sort.
				intent.putExtra("checkId", checkLogDataList.get(position).Id);
	            startActivity(intent);
			}
		});		
					
		
	}

	/**
	 * initLoader reuses loader 0 if it already exists, while restartLoader discards it and creates
	 * a new one through onCreateLoader.
	 */
	protected void startLoading() {
		getLoaderManager().initLoader(0, null, this);
	}

	protected void restartLoading() {
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {

		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
			@Override
			public Void loadInBackground() {
				
				return null;
			}
		};

		// forceLoad starts loadInBackground at once instead of waiting for the loader to be
		// started.
		loader.forceLoad();

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Void> loader, Void data) {

	}

	@Override
	public void onLoaderReset(Loader<Void> loader) {

	}
	
	/**
	 * Resets every header to the unsorted look, so that after each sort only the headers set right
	 * after this call show as active.
	 */
	private void GoneAll(){
		sortDateImage.setVisibility(View.GONE);
		sortTypePayImage.setVisibility(View.GONE);
		sortSummaImage.setVisibility(View.GONE);
		
		rlDate.setBackgroundColor(Color.TRANSPARENT);
		rlTypePay.setBackgroundColor(Color.TRANSPARENT);
		rlSumma.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Returns true for every event so each header keeps getting its gesture through ACTION_UP,
	 * which clears the held-header state.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		switch (v.getId()) {
		case R.id.rlDate: {
			// Sorting needs the list view for refreshListView, so touches are ignored until
			// onActivityCreated has set it.
			if(lv!=null){
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN: {
					
					// With the toggle false, date sorts descending and shows sortdown, then the
					// toggle becomes true. For example, pressing date and then sum gives
					// descending dates, then the sum branch sees true and sorts sums descending
					// with sortup.
					if (sort1lvlState == false)	{				
						Collections.sort(checkLogDataList, Collections.reverseOrder(new CheckLogDateComparator()));
						refreshListView();
						sort1lvlState = true;
						GoneAll();
						rlDate.setBackgroundColor(0xFFAEAEAE);
						sortDateImage.setVisibility(View.VISIBLE);
						sortDateImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(checkLogDataList, new CheckLogDateComparator());
						refreshListView();
						sort1lvlState = false;
						GoneAll();
						rlDate.setBackgroundColor(0xFFAEAEAE);
						sortDateImage.setVisibility(View.VISIBLE);
						sortDateImage.setImageResource(R.drawable.sortup);
					}
					
					// No other header is held, so this press only records itself. Otherwise the
					// single-key sort above is replaced by a two-key sort, and
					// currentPressedHeaderId stays on the first header.
					if (currentPressedHeaderId == -1){
						currentPressedHeaderId = 	ID_DATE_HEADER;
					} else {
						switch (currentPressedHeaderId) {
						case ID_DATE_HEADER: {
							// Pressing the held header again adds no second key and leaves the
							// single-key sort in place.
							break;							
						}
						case ID_TYPEPAY_HEADER: {
							// The held header's key comes first and the pressed header's key
							// breaks ties. For example, with payment type held and date pressed,
							// two "cash" rows are ordered by date.
							ComparatorChain chain = new ComparatorChain();						
							
							chain.addComparator(new CheckLogTypePayComparator());
							chain.addComparator(new CheckLogDateComparator());
							
							// The two-key direction is kept apart from sort1lvlState, so a two-key
							// sort never flips the single-key toggle.
							if (sort2lvlState == false)	{				
								Collections.sort(checkLogDataList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								// Clears the arrow set just above; a two-key sort shows only the
								// grey highlight on both headers.
								GoneAll();
								rlTypePay.setBackgroundColor(0xFFAEAEAE);
								rlDate.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(checkLogDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlTypePay.setBackgroundColor(0xFFAEAEAE);
								rlDate.setBackgroundColor(0xFFAEAEAE);
							}			
							break;
						}
						case ID_SUMMA_HEADER: {
							ComparatorChain chain = new ComparatorChain();						
							
							chain.addComparator(new CheckLogSummaComparator());
							chain.addComparator(new CheckLogDateComparator());
							
							if (sort2lvlState == false)	{				
								Collections.sort(checkLogDataList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlSumma.setBackgroundColor(0xFFAEAEAE);
								rlDate.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(checkLogDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlSumma.setBackgroundColor(0xFFAEAEAE);
								rlDate.setBackgroundColor(0xFFAEAEAE);
							}			
							break;
						}						
						}									 
					}							
					break;
				}				
				case MotionEvent.ACTION_UP: {	
					// Releasing any header ends the two-key window, so the next press starts a
					// single-key sort again.
					currentPressedHeaderId = -1;
					break;
				}
				}
			}
			break;
		}
		case R.id.rlTypePay: {
			if(lv!=null){
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN: {
					
					if (sort1lvlState == false)	{				
						// Unlike the date header, payment type sorts ascending when the toggle is
						// false.
						Collections.sort(checkLogDataList, new CheckLogTypePayComparator());
						refreshListView();
						sort1lvlState = true;
						GoneAll();
						rlTypePay.setBackgroundColor(0xFFAEAEAE);
						sortTypePayImage.setVisibility(View.VISIBLE);
						sortTypePayImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(checkLogDataList, Collections.reverseOrder(new CheckLogTypePayComparator()));
						refreshListView();
						sort1lvlState = false;
						GoneAll();
						rlTypePay.setBackgroundColor(0xFFAEAEAE);
						sortTypePayImage.setVisibility(View.VISIBLE);
						sortTypePayImage.setImageResource(R.drawable.sortup);
					}
					
					if (currentPressedHeaderId == -1){
						currentPressedHeaderId = ID_TYPEPAY_HEADER;
					} else {
						switch (currentPressedHeaderId) {
						case ID_DATE_HEADER: {
							// Same chain rule as under the date header: here date is held, so it
							// is the primary key and payment type breaks ties.
							ComparatorChain chain = new ComparatorChain();						
							
							chain.addComparator(new CheckLogDateComparator());
							chain.addComparator(new CheckLogTypePayComparator());
							
							if (sort2lvlState == false)	{				
								Collections.sort(checkLogDataList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlDate.setBackgroundColor(0xFFAEAEAE);
								rlTypePay.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(checkLogDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlDate.setBackgroundColor(0xFFAEAEAE);
								rlTypePay.setBackgroundColor(0xFFAEAEAE);
							}			
							break;
						}
						case ID_TYPEPAY_HEADER: {							
							break;							
						}
						case ID_SUMMA_HEADER: {
							ComparatorChain chain = new ComparatorChain();						
							
							// Sum was held first, so sum is the primary key and payment type only
							// orders rows with equal sums.
							chain.addComparator(new CheckLogSummaComparator());
							chain.addComparator(new CheckLogTypePayComparator());
							
							if (sort2lvlState == false)	{				
								Collections.sort(checkLogDataList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlSumma.setBackgroundColor(0xFFAEAEAE);
								rlTypePay.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(checkLogDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlSumma.setBackgroundColor(0xFFAEAEAE);
								rlTypePay.setBackgroundColor(0xFFAEAEAE);
							}			
							break;
						}						
						}									 
					}					
					break;
				}				
				case MotionEvent.ACTION_UP: {
					currentPressedHeaderId = -1;									 
					break;
				}
				}
			}
			break;
		}
		case R.id.rlSumma: {
			if(lv!=null){
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN: {

					if (sort1lvlState == false) {
						// Sum sorts ascending when the toggle is false, like payment type.
						Collections.sort(checkLogDataList, new CheckLogSummaComparator());
						refreshListView();
						sort1lvlState = true;
						GoneAll();
						rlSumma.setBackgroundColor(0xFFAEAEAE);
						sortSummaImage.setVisibility(View.VISIBLE);
						sortSummaImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(checkLogDataList, Collections.reverseOrder(new CheckLogSummaComparator()));
						refreshListView();
						sort1lvlState = false;
						GoneAll();
						rlSumma.setBackgroundColor(0xFFAEAEAE);
						sortSummaImage.setVisibility(View.VISIBLE);
						sortSummaImage.setImageResource(R.drawable.sortup);
					}

					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_SUMMA_HEADER;
					} else {
						switch (currentPressedHeaderId) {
						case ID_DATE_HEADER: {
							ComparatorChain chain = new ComparatorChain();

							// Date is held, so date leads and sum orders rows with equal date
							// text.
							chain.addComparator(new CheckLogDateComparator());
							chain.addComparator(new CheckLogSummaComparator());

							if (sort2lvlState == false) {
								Collections.sort(checkLogDataList,Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlSumma.setBackgroundColor(0xFFAEAEAE);
								rlDate.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(checkLogDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlSumma.setBackgroundColor(0xFFAEAEAE);
								rlDate.setBackgroundColor(0xFFAEAEAE);
							}
							break;
						}
						case ID_TYPEPAY_HEADER: {
							ComparatorChain chain = new ComparatorChain();

							// Payment type is held, so it leads and sum orders rows within each
							// payment type.
							chain.addComparator(new CheckLogTypePayComparator());
							chain.addComparator(new CheckLogSummaComparator());

							if (sort2lvlState == false) {
								Collections.sort(checkLogDataList,Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlSumma.setBackgroundColor(0xFFAEAEAE);
								rlTypePay.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(checkLogDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlSumma.setBackgroundColor(0xFFAEAEAE);
								rlTypePay.setBackgroundColor(0xFFAEAEAE);
							}
							break;
						}
						case ID_SUMMA_HEADER: {
							break;
						}
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					currentPressedHeaderId = -1;
					break;
				}
				}
			}
			break;
		}						
		}
		
		return true;
	}
	private void refreshListView(){
		// Builds a new adapter over the re-sorted list and sets it again, instead of notifying the
		// existing adapter.
		sa = new CheckLogBackAdapterNew(getActivity(),
				checkLogDataList);
		lv.setAdapter(sa);
	}

	public class CheckLogDateComparator implements Comparator<CheckLogData> {
		@Override
		public int compare(CheckLogData o1, CheckLogData o2) {
			// Compares the text form of Date character by character, so order follows the string,
			// not a numeric value; for example "10" sorts before "9". A null Date throws
			// NullPointerException.
			return ((o1.Date.toString()).compareTo(o2.Date.toString()));
					
		}
	}
	
	public class CheckLogTypePayComparator implements Comparator<CheckLogData> {
		@Override
		public int compare(CheckLogData o1, CheckLogData o2) {
			// Lowercasing makes the compare case-insensitive, so "Cash" and "cash" tie and are
			// left for the next comparator in a chain.
			return ((o1.TypePay.toLowerCase()).compareTo(o2.TypePay.toLowerCase()));
		}
	}
	
	public class CheckLogSummaComparator implements Comparator<CheckLogData> {
		@Override
		public int compare(CheckLogData o1, CheckLogData o2) {
			// Goes through Double.valueOf so sums compare as numbers, placing 9.5 before 10, which
			// a text compare would reverse.
			return ((Double.valueOf(o1.Summa)).compareTo(Double.valueOf(o2.Summa)));
		}
	}
}
