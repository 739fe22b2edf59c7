/*
 * Shows a product stock list in a ListView. Rows come from the product database, filtered by four
 * text fields, and rows sharing an article and a name are merged into one entry with their
 * quantities summed. Typing in a filter field highlights and scrolls to matching rows through the
 * adapter. The last edited column survives recreation, so the highlight can be re-applied after
 * each reload or reorder. Touching a column header sorts by that column with a toggled direction,
 * and pressing a second header while the first is held sorts by both. Views are looked up from the
 * host activity, so onActivityCreated must run before search, verify or onTouch use them.
 */
package com.norriria.mobilecommerce.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norriria.mobilecommerce.OstatokDetailsActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.OstatokAdapterNew;
import com.norriria.mobilecommerce.data.OstatokData;
import com.norriria.mobilecommerce.data.ProductData;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.collections.comparators.ComparatorChain;

/**
 * Acts as the touch listener for all four header layouts and as the callback object for loader id
 * 0.
 */
public class OstatokFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void>, View.OnTouchListener{

	/**
	 * Rows currently shown: search replaces the whole list and header sorts reorder it in place.
	 * Positions match ListView positions, which the item click and verify both rely on.
	 */
	ArrayList<OstatokData> ostatokDataList = null;
	/**
	 * Adapter over ostatokDataList, recreated whenever the list object changes or is reordered; it
	 * also receives the highlighted position, filter text and column through
	 * setPositionOfSelectedItem.
	 */
	OstatokAdapterNew sa = null;
	ImageButton icon = null;
	
	ListView lv = null;
	EditText etArticul = null;
	EditText etName = null;
	EditText etOstatok = null;
	EditText etPrice = null;
	ImageButton ibtnSearch = null;
	
	ImageView sortArticulImage = null;
    ImageView sortNameImage = null;
    ImageView sortOstatokImage = null;
    ImageView sortPriceImage = null;
    
    RelativeLayout rlArticul = null;
    RelativeLayout rlName = null;
    RelativeLayout rlOstatok = null;
    RelativeLayout rlPrice = null;
    
    /**
     * Header code from an ACTION_DOWN that has not yet been followed by an ACTION_UP, or -1 when
     * no header is held; a second header pressed meanwhile reads it to build a two-key sort.
     */
    private int currentPressedHeaderId = -1;
    /**
     * Direction toggle for single-column sorts, shared by all four headers, so pressing one header
     * flips the direction the next header press will use.
     */
    private boolean sort1lvlState = false;
    /**
     * Direction toggle for two-header sorts, also shared by every header pair; while it is false,
     * the next chained sort is reversed.
     */
    private boolean sort2lvlState = false;
    
    /**
     * Last filter field typed into and its column code. Only lastEditColumn drives verifyAfterSort
     * and is saved in onSaveInstanceState; 0 means no filter has been edited.
     */
    EditText lastEditEditText = null;
    int lastEditColumn = 0;
    
    /**
     * Column codes passed to verify; the same numbers 1 to 4 are handed to the adapter as the
     * highlight column in setPositionOfSelectedItem.
     */
    private static final int ID_ARTICUL_COLUMN = 1;
	private static final int ID_NAME_COLUMN = 2;
	private static final int ID_OSTATOK_COLUMN = 3;
	private static final int ID_PRICE_COLUMN = 4;
	/**
	 * Header codes stored in currentPressedHeaderId; they share values with the column codes, and
	 * -1 stays free to mean no header is held.
	 */
	private static final int ID_ARTICUL_HEADER = 1;
	private static final int ID_NAME_HEADER = 2;
	private static final int ID_OSTATOK_HEADER = 3;
	private static final int ID_PRICE_HEADER = 4;
	
	boolean isNew = false;
	int itemClick = -1;
	
	 /**
	  * Lets the list be created only on the first onActivityCreated; with setRetainInstance the
	  * fragment object, and so this flag, is kept across activity recreation.
	  */
	 boolean mFirstRun = true;
	
	/**
	 * Scratch flag used by search, reset for each cursor row to record whether that row was merged
	 * into an existing entry.
	 */
	boolean isProductAlreadyExist = false;
	 ProductData oq = null;
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the adapter over the kept list and re-applies the last filter highlight, for
		// example on returning from the details screen. An empty list is left as it is.
		// onActivityCreated runs before this, so the list is not null here.
		if(!ostatokDataList.isEmpty())
		{
		sa = new OstatokAdapterNew(getActivity(), ostatokDataList);
		lv.setAdapter(sa);
		verifyAfterSort();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment instance, with its list, sort toggles and flags, when the activity
		// is recreated.
		setRetainInstance(true);
		
		// On first creation the bundle is null and getInt throws; any exception here is swallowed
		// and lastEditColumn keeps its value. A stored non-zero column is restored and its
		// highlight re-applied.
		try{
        	if(savedInstanceState.getInt("lastEditColumn") != 0)
        	{
        		lastEditColumn = savedInstanceState.getInt("lastEditColumn");
        		verifyAfterSort();
        	}
		}catch(Exception e){}
		
		// The icon button finishes the whole host activity, not only this fragment.
		icon = (ImageButton)getActivity().findViewById(R.id.ibIcon);
		icon.setOnClickListener(new View.OnClickListener() { 
 			public void onClick(View v) {
 				getActivity().finish();
 			}
 		});
		
		TopRightMenuHelper.buildRemainsMenu(getActivity(), getActivity().findViewById(R.id.ibSettings));
		
		// These lookups need the activity's content view to be set already, which holds by the
		// time onActivityCreated runs.
		sortArticulImage = (ImageView)getActivity().findViewById(R.id.sortArticulImage);
        sortNameImage = (ImageView)getActivity().findViewById(R.id.sortNameImage);
        sortOstatokImage = (ImageView)getActivity().findViewById(R.id.sortOstatokImage);
        sortPriceImage = (ImageView)getActivity().findViewById(R.id.sortPriceImage);
        
        rlArticul = (RelativeLayout)getActivity().findViewById(R.id.rlArticul);
        rlName = (RelativeLayout)getActivity().findViewById(R.id.rlName);
        rlOstatok = (RelativeLayout)getActivity().findViewById(R.id.rlOstatok);
        rlPrice = (RelativeLayout)getActivity().findViewById(R.id.rlPrice);
        
        // All four headers share this listener, and onTouch tells them apart by view id.
        rlArticul.setOnTouchListener(this);
        rlName.setOnTouchListener(this);
        rlOstatok.setOnTouchListener(this);
        rlPrice.setOnTouchListener(this);
		
		lv = (ListView)getActivity().findViewById(R.id.listProducts);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        {
	        	// Position indexes ostatokDataList directly, so list order must match what the
	        	// adapter shows; every search and sort rebuilds the adapter to keep them aligned.
	        	// Left is the merged total from search.
	        	Intent intent = new Intent(getActivity(), OstatokDetailsActivity.class);
				intent.putExtra("product_article", ostatokDataList.get(position).Article);
				intent.putExtra("product_name", ostatokDataList.get(position).Name);
				intent.putExtra("product_left", ostatokDataList.get(position).Left);
				intent.putExtra("product_primal_price", ostatokDataList.get(position).PrimalPrice);
				startActivity(intent);
	        }
	    });
		
		etArticul = (EditText)getActivity().findViewById(R.id.etArticul);
        etArticul.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            
	        }
	        
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            
	        }
	        
	        // Each watcher records its field as the last edited one before calling verify, so
	        // verifyAfterSort can repeat the same highlight later; the other three watchers follow
	        // this pattern with their own column codes.
	        @Override
	        public void afterTextChanged(Editable s) {
	        	lastEditEditText = etArticul;
        		lastEditColumn = ID_ARTICUL_COLUMN;
	        	verify(etArticul, ID_ARTICUL_COLUMN);
	        }
	    });
        
        etName = (EditText)getActivity().findViewById(R.id.etName);
        etName.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            
	        }
	        
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            
	        }
	        
	        @Override
	        public void afterTextChanged(Editable s) {
	        	lastEditEditText = etName;
        		lastEditColumn = ID_NAME_COLUMN;
	        	verify(etName, ID_NAME_COLUMN);
	        }
	    });
        
        etOstatok = (EditText)getActivity().findViewById(R.id.etOstatok);
        etOstatok.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            
	        }
	        
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            
	        }
	        
	        @Override
	        public void afterTextChanged(Editable s) {
	        	lastEditEditText = etOstatok;
        		lastEditColumn = ID_OSTATOK_COLUMN;
	        	verify(etOstatok, ID_OSTATOK_COLUMN);
	        }
	    });

        etPrice = (EditText)getActivity().findViewById(R.id.etPrice);
        etPrice.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            
	        }
	        
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            
	        }
	        
	        @Override
	        public void afterTextChanged(Editable s) {
	        	lastEditEditText = etPrice;
        		lastEditColumn = ID_PRICE_COLUMN;
	        	verify(etPrice, ID_PRICE_COLUMN);
	        }
	    });
        
        // The search button re-queries the database with the current text of all four filter
        // fields, replacing the list and adapter.
        ibtnSearch = (ImageButton)getActivity().findViewById(R.id.ibSearch);
        ibtnSearch.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) 
		    {
        		search();
			}
        });
        
        if(mFirstRun)
        {
        	mFirstRun = false;
        	// Makes sure the list exists before anything reads it, even if search below fails.
        	ostatokDataList = new ArrayList<OstatokData>();
        }
        
        // Loader 0 exists only if this fragment kept one from earlier; initLoader then reattaches
        // this object as its callbacks. This method does not start a new loader.
        LoaderManager lm = getLoaderManager();
        Loader loader  = lm.getLoader(0);

        if (loader != null) 
        {
            lm.initLoader(0, null, this);
        }
        // Initial load with whatever the filter fields hold; it also rebuilds the adapter and
        // re-applies the restored highlight.
        search();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the column code is stored, not the filter text; onActivityCreated reads it back and
		// calls verifyAfterSort when it is non-zero.
		outState.putInt("lastEditColumn", lastEditColumn);
	}
	
	/**
	 * Replaces the list with database rows matching the four lowercased filter texts and merges
	 * rows that share both Article and Name. For rows (A1, Bolt, left 3, price 10) and (A1, Bolt,
	 * left 5, price 12), the result is one entry with Left 8 and PrimalPrice 10, because only the
	 * first row's price is kept. Each row scans the whole list built so far, so the cost grows
	 * with the square of the row count.
	 */
	public void search()
	{
		// A new list object is created, so the adapter must also be recreated at the end to show
		// it.
		ostatokDataList = new ArrayList<OstatokData>();
		DatabaseConnectorProduct dbcp = new DatabaseConnectorProduct();
		Cursor c = dbcp.getProductsByArticulNameOstatokPrice(etArticul.getText().toString().toLowerCase(), etName.getText().toString().toLowerCase(), etOstatok.getText().toString().toLowerCase(), etPrice.getText().toString().toLowerCase());
		// Reads exactly getCount rows starting from the first, so an empty result skips the loop
		// and leaves the list empty.
		c.moveToFirst();
		for(int i = 0; i < c.getCount(); i++)
		{
			OstatokData od = new OstatokData();
			// getColumnIndexOrThrow throws if the query result lacks any of these four column
			// names.
			od.Article = c.getString(c.getColumnIndexOrThrow("product_article"));
			od.Name = c.getString(c.getColumnIndexOrThrow("product_name"));
			od.Left = c.getDouble(c.getColumnIndexOrThrow("product_left"));
			od.PrimalPrice = c.getDouble(c.getColumnIndexOrThrow("product_primal_price"));
			
			isProductAlreadyExist = false;
            for(int j = 0; j < ostatokDataList.size(); j++)
            {
            	// The match is exact and case-sensitive, so Bolt and bolt stay separate entries.
            	if((ostatokDataList.get(j).Article.equals(od.Article)) && (ostatokDataList.get(j).Name.equals(od.Name)))
            	{
					isProductAlreadyExist = true;
				
					// Adds this row's quantity to the existing entry; the new OstatokData object
					// is then dropped.
					ostatokDataList.get(j).Left += od.Left;
				}
            }

            if(!isProductAlreadyExist)
            {
				ostatokDataList.add(od);
			}
			
			c.moveToNext();
		}
		// Every row has been copied into OstatokData objects by this point, so the cursor is no
		// longer needed.
		c.close();
		
		sa = new OstatokAdapterNew(getActivity(), ostatokDataList);
		lv.setAdapter(sa);
		// Re-applies the last filter highlight, because matching rows may now sit at different
		// positions.
		verifyAfterSort();
	}
	
	/**
	 * Log tag used by the loader methods.
	 */
	private String TAG = "Test";

    /**
     * Create the loader and kick-off the loading process.
     */
	protected void startLoading() {
    // Uses loader id 0, the same id onActivityCreated checks for.
    getLoaderManager().initLoader(0, null, this);
	}

    /**
     * Kick off a forced re-load.
     */
    protected void restartLoading() {
        Log.d(TAG, "restartLoading(): re-starting loader");
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Builds a loader whose background work returns null; forceLoad starts it immediately, and
     * onLoadFinished only logs when it completes.
     */
    public Loader<Void> onCreateLoader(int id, Bundle args) {
    	AsyncTaskLoader<Void>  loader = new AsyncTaskLoader<Void>(getActivity()) {
            public Void loadInBackground() {
            	return null;
            }
        };
        loader.forceLoad();
        return loader;
	}

	public void onLoadFinished(Loader<Void> loader, Void result) {
		Log.d(TAG, "onLoadFinished(): done loading!");
	}

	/**
	 * The loader holds no data, so nothing needs releasing on reset.
	 */
	public void onLoaderReset(Loader<Void> loader) {}
	
	/**
	 * Highlights and scrolls to rows whose value in the given column contains the field's text, or
	 * clears the highlight when the field is empty or only spaces. Each match overwrites the
	 * adapter's selection and posts its own setSelection; those run in posting order, so the last
	 * matching row is the one left highlighted and scrolled to.
	 */
	private void verify(EditText editText, int columnId)
	{
		// Blank text resets the adapter to position -1, empty text and column -1. Setting the same
		// adapter on the ListView again makes the list redraw with the cleared highlight.
		if(sa != null && editText.getText().toString().trim().equals("")) 
		{ 
			sa.setPositionOfSelectedItem(-1, "", -1);
			lv.setAdapter(sa);
		}
		else if(lv != null)
		{
			// The scan does not stop at the first match; it visits every row.
			for(int i = 0; i < ostatokDataList.size(); i++)
			{
				switch(columnId)
				{
					case ID_ARTICUL_COLUMN:
				        // Article and Name are compared in lower case on both sides, so matching
				        // ignores case.
				        if(ostatokDataList.get(i).Article.toLowerCase().contains(editText.getText().toString().toLowerCase()))
						{
				        	// The Runnable needs a final copy of the index. Posting delays the
				        	// scroll until after the adapter has been set again on the list below.
				        	final int y = i;
				        	sa.setPositionOfSelectedItem(i, editText.getText().toString().toLowerCase(), 1);
				        	lv.post(new Runnable()
				        	{
				        	    public void run() 
				        	    {
				        	    lv.setSelection(y);
				        	    }
				        	});
				        	lv.setAdapter(sa);
						}
				        break;
					case ID_NAME_COLUMN:
						if(ostatokDataList.get(i).Name.toLowerCase().contains(editText.getText().toString().toLowerCase()))
						{
							final int y = i;
				        	sa.setPositionOfSelectedItem(i, editText.getText().toString().toLowerCase(), 2);
							lv.post(new Runnable()
				        	{
				        	    public void run() 
				        	    {
				        	    lv.setSelection(y);
				        	    }
				        	});
							lv.setAdapter(sa);
						}
					    break;
					case ID_OSTATOK_COLUMN:
						// The raw field text is matched against Double.toString of the value: for
						// Left 5.0, the texts 5, 5. and .0 match but 5.00 does not, and a value of
						// ten million prints as 1.0E7, so typing 10000000 finds nothing.
						if(Double.toString(ostatokDataList.get(i).Left).contains(editText.getText().toString()))
						{
							final int y = i;
				        	sa.setPositionOfSelectedItem(i, editText.getText().toString().toLowerCase(), 3);
				        	lv.post(new Runnable()
				        	{
				        	    public void run() 
				        	    {
				        	    lv.setSelection(y);
				        	    }
				        	});
							lv.setAdapter(sa);
						}
					    break;
					case ID_PRICE_COLUMN:
						// Price uses the same string matching as the quantity column, on
						// PrimalPrice.
						if(Double.toString(ostatokDataList.get(i).PrimalPrice).contains(editText.getText().toString()))
						{
							final int y = i;
				        	sa.setPositionOfSelectedItem(i, editText.getText().toString().toLowerCase(), 4);
				        	lv.post(new Runnable()
				        	{
				        	    public void run() 
				        	    {
				        	    lv.setSelection(y);
				        	    }
				        	});
							lv.setAdapter(sa);
						}
					    break;
					// An unknown column code returns on the first row without touching the
					// adapter.
					default:
						return;
				}
			}
		}
	}
	
	/**
	 * Runs verify again for the last edited filter field after the list has been rebuilt, since
	 * matching rows may have moved. A lastEditColumn of 0 does nothing.
	 */
	public void verifyAfterSort()
	{
		switch(lastEditColumn)
		{
			case ID_ARTICUL_COLUMN:
				verify(etArticul, ID_ARTICUL_COLUMN);
				break;
			case ID_NAME_COLUMN:
				verify(etName, ID_NAME_COLUMN);
				break;
			case ID_OSTATOK_COLUMN:
				verify(etOstatok, ID_OSTATOK_COLUMN);
				break;
			case ID_PRICE_COLUMN:
				verify(etPrice, ID_PRICE_COLUMN);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Hides all four sort arrows and clears all header backgrounds, so each sort branch can then
	 * mark only the header or headers it used.
	 */
	private void GoneAll()
	  {
		  sortArticulImage.setVisibility(View.GONE);
          sortNameImage.setVisibility(View.GONE);
          sortOstatokImage.setVisibility(View.GONE);
          sortPriceImage.setVisibility(View.GONE);
          rlArticul.setBackgroundColor(Color.TRANSPARENT);
          rlName.setBackgroundColor(Color.TRANSPARENT);
          rlOstatok.setBackgroundColor(Color.TRANSPARENT);
          rlPrice.setBackgroundColor(Color.TRANSPARENT);
	  }
	
	/**
	 * Splits on single spaces and returns true when any piece starts with the prefix,
	 * case-sensitively. Repeated spaces create empty pieces that only an empty prefix matches. An
	 * empty prefix matches any sentence containing a non-space character.
	 */
	public boolean wordStartsWith(String sentence, String beginingOfWord){
	    String[] words = sentence.split(" ");
	    for( String word : words )
	        if ( word.startsWith( beginingOfWord ) )
	            return true;
	 
	    return false;
	}
	
	/**
	 * Orders by Article after toLowerCase, using String.compareTo's character-code order; a null
	 * Article would throw.
	 */
	public class OstatokArticulComparator implements Comparator<OstatokData> 
	{
		@Override
		public int compare(OstatokData left, OstatokData right) 
		{
			return left.Article.toLowerCase().compareTo(right.Article.toLowerCase());
		}
	}
	
	/**
	 * Orders by Name in the same case-insensitive, character-code way as the article comparator.
	 */
	public class OstatokNameComparator implements Comparator<OstatokData> 
	{
		@Override
		public int compare(OstatokData left, OstatokData right) 
		{
			return left.Name.toLowerCase().compareTo(right.Name.toLowerCase());
		}
	}
	
	/**
	 * Orders by PrimalPrice with Double.compareTo, which puts NaN after every other value and -0.0
	 * before 0.0.
	 */
	public class OstatokPriceComparator implements Comparator<OstatokData> 
	{
		@Override
		public int compare(OstatokData left, OstatokData right) 
		{
			return Double.valueOf(left.PrimalPrice).compareTo(Double.valueOf(right.PrimalPrice));
		}
	}
	
	/**
	 * Orders by Left with the same Double.compareTo rules as the price comparator.
	 */
	public class OstatokOstatokComparator implements Comparator<OstatokData> 
	{
		@Override
		public int compare(OstatokData left, OstatokData right) 
		{
			return Double.valueOf(left.Left).compareTo(Double.valueOf(right.Left));
		}
	}
	
	/**
	 * Sorts on ACTION_DOWN over a header and ends a held press on ACTION_UP; other actions do
	 * nothing. Pressing a second header while one is held first sorts by the new header alone,
	 * then sorts again by a chain with the held header's column as primary key and the new one's
	 * as secondary. For example, holding Articul and then pressing Name sorts by Article with ties
	 * broken by Name, descending while the two-key toggle is false. Returning true keeps the
	 * header receiving the rest of the gesture, including ACTION_UP.
	 */
	@Override
	  public boolean onTouch(View v, MotionEvent event) 
	  {
	  	switch (v.getId()) 
	   	{
	  	case R.id.rlName:	
	  		// Header touches are ignored until the list view has been looked up in
	  		// onActivityCreated.
	  		if(lv != null)
		  	{
	  			switch (event.getActionMasked()) 
	              {
		              case MotionEvent.ACTION_DOWN:
		            	  // Name, Price and Left sort ascending when the shared toggle is false
		            	  // and show the sortdown arrow. Articul does the opposite and sorts
		            	  // descending in that state, still with the sortdown arrow.
		            	  if(!sort1lvlState)
		            	  {
		            		  Collections.sort(ostatokDataList, new OstatokNameComparator());
		            		  refreshListView();
		            		  sort1lvlState = true;
		            		  GoneAll();
		            		  rlName.setBackgroundColor(0xFFAEAEAE);
		            		  sortNameImage.setVisibility(View.VISIBLE);
		            		  sortNameImage.setImageResource(R.drawable.sortdown);
		            	  }
		            	  else
		            	  {
		            		  Collections.sort(ostatokDataList, Collections.reverseOrder(new OstatokNameComparator()));
		            		  refreshListView();
		            		  sort1lvlState = false;
		            		  GoneAll();
		            		  rlName.setBackgroundColor(0xFFAEAEAE);
		            		  sortNameImage.setVisibility(View.VISIBLE);
		            		  sortNameImage.setImageResource(R.drawable.sortup);
		            	  }
		            	  // With no other header held, this one becomes the held header. Otherwise
		            	  // the held header stays recorded, and this press adds a chained sort on
		            	  // top of the single-column one just done.
		            	  if(currentPressedHeaderId == -1)
		                  {
		                	  currentPressedHeaderId = ID_NAME_HEADER;
		                  }
		              	  else
		              	  {	
		              		// The held header supplies the primary key and Name the secondary.
		              		// GoneAll hides the arrow just shown, so a two-key sort marks only the
		              		// two header backgrounds.
		              		switch(currentPressedHeaderId)
		              	  	{
				                  case ID_ARTICUL_HEADER:
				                	  ComparatorChain chain = new ComparatorChain();
				              		  chain.addComparator(new OstatokArticulComparator());
				              		  chain.addComparator(new OstatokNameComparator());
				              		  if(!sort2lvlState)
				              		  {
				              			  // reverseOrder flips the whole chain, so both keys run
				              			  // descending together; the plain chain below runs both
				              			  // ascending.
				              			  Collections.sort(ostatokDataList, Collections.reverseOrder(chain));
			            				  refreshListView();
			            				  sort2lvlState = true;
			            				  GoneAll();
			            				  rlName.setBackgroundColor(0xFFAEAEAE);
			            				  rlArticul.setBackgroundColor(0xFFAEAEAE);
				              		  }
				              		  else
				              		  {
				              			  Collections.sort(ostatokDataList, chain);
			            				  refreshListView();
			            				  sort2lvlState = false;
			            				  GoneAll();
			            				  rlName.setBackgroundColor(0xFFAEAEAE);
			            				  rlArticul.setBackgroundColor(0xFFAEAEAE);
				              		  }
				                      break;
				                  case ID_OSTATOK_HEADER:
				              		  ComparatorChain chain2 = new ComparatorChain();
				              		  chain2.addComparator(new OstatokOstatokComparator());
				              		  chain2.addComparator(new OstatokNameComparator());
				              		  if(!sort2lvlState)
				              		  {
				              			  Collections.sort(ostatokDataList, Collections.reverseOrder(chain2));
			            				  refreshListView();
			            				  sort2lvlState = true;
			            				  GoneAll();
			            				  rlName.setBackgroundColor(0xFFAEAEAE);
			            				  rlOstatok.setBackgroundColor(0xFFAEAEAE);
				              		  }
				              		  else
				              		  {
				              			  Collections.sort(ostatokDataList, chain2);
			            				  refreshListView();
			            				  sort2lvlState = false;
			            				  GoneAll();
			            				  rlName.setBackgroundColor(0xFFAEAEAE);
			            				  rlOstatok.setBackgroundColor(0xFFAEAEAE);
				              		  }
				                      break;
				                  case ID_PRICE_HEADER:
				                	  ComparatorChain chain3 = new ComparatorChain();
				              		  chain3.addComparator(new OstatokPriceComparator());
				              		  chain3.addComparator(new OstatokNameComparator());
				              		  if(!sort2lvlState)
				              		  {
				              			  Collections.sort(ostatokDataList, Collections.reverseOrder(chain3));
			            				  refreshListView();
			            				  sort2lvlState = true;
			            				  GoneAll();
			            				  rlName.setBackgroundColor(0xFFAEAEAE);
			            				  rlPrice.setBackgroundColor(0xFFAEAEAE);
				              		  }
				              		  else
				              		  {
				              			  Collections.sort(ostatokDataList, chain3);
			            				  refreshListView();
			            				  sort2lvlState = false;
			            				  GoneAll();
			            				  rlName.setBackgroundColor(0xFFAEAEAE);
			            				  rlPrice.setBackgroundColor(0xFFAEAEAE);
				              		  }
				                      break;
		              		}
		              	  }
		            	  break;
		              	  
		              // A release on any header clears the held header, even when a different
		              // header was the one held.
		              case MotionEvent.ACTION_UP:
		              	currentPressedHeaderId = -1;
		                  break;
	              }
	  		}
	        break;
	  	// Price header: same flow as the Name header, with Price as the secondary key in chained
	  	// sorts.
	  	case R.id.rlPrice:	
	  		if(lv != null)
		  	{
	  			switch (event.getActionMasked()) 
	              {
		              case MotionEvent.ACTION_DOWN:
		            	  if(!sort1lvlState)
		            	  {
		            		  Collections.sort(ostatokDataList, new OstatokPriceComparator());
		            		  refreshListView();
		            		  sort1lvlState = true;
		            		  GoneAll();
		            		  rlPrice.setBackgroundColor(0xFFAEAEAE);
		            		  sortPriceImage.setVisibility(View.VISIBLE);
		            		  sortPriceImage.setImageResource(R.drawable.sortdown);
		            	  }
		            	  else
		            	  {
		            		  Collections.sort(ostatokDataList, Collections.reverseOrder(new OstatokPriceComparator()));
		            		  refreshListView();
		            		  sort1lvlState = false;
		            		  GoneAll();
		            		  rlPrice.setBackgroundColor(0xFFAEAEAE);
		            		  sortPriceImage.setVisibility(View.VISIBLE);
		            		  sortPriceImage.setImageResource(R.drawable.sortup);
		            	  }
		            	  if(currentPressedHeaderId == -1)
		                  {
		                	  currentPressedHeaderId = ID_PRICE_HEADER;
		                  }
		              	  else
		              	  {	
		              		switch(currentPressedHeaderId)
		              	  	{
				                  case ID_ARTICUL_HEADER:
				                	  ComparatorChain chain = new ComparatorChain();
				              		  chain.addComparator(new OstatokArticulComparator());
				              		  chain.addComparator(new OstatokPriceComparator());
				              		  if(!sort2lvlState)
				              		  {
				              			  Collections.sort(ostatokDataList, Collections.reverseOrder(chain));
			            				  refreshListView();
			            				  sort2lvlState = true;
			            				  GoneAll();
			            				  rlArticul.setBackgroundColor(0xFFAEAEAE);
			            				  rlPrice.setBackgroundColor(0xFFAEAEAE);
				              		  }
				              		  else
				              		  {
				              			  Collections.sort(ostatokDataList, chain);
			            				  refreshListView();
			            				  sort2lvlState = false;
			            				  GoneAll();
			            				  rlArticul.setBackgroundColor(0xFFAEAEAE);
			            				  rlPrice.setBackgroundColor(0xFFAEAEAE);
				              		  }
				                      break;
				                  case ID_NAME_HEADER:
				                	  ComparatorChain chain2 = new ComparatorChain();
				              		  chain2.addComparator(new OstatokNameComparator());
				              		  chain2.addComparator(new OstatokPriceComparator());
				              		  if(!sort2lvlState)
				              		  {
				              			  Collections.sort(ostatokDataList, Collections.reverseOrder(chain2));
			            				  refreshListView();
			            				  sort2lvlState = true;
			            				  GoneAll();
			            				  rlName.setBackgroundColor(0xFFAEAEAE);
			            				  rlPrice.setBackgroundColor(0xFFAEAEAE);
				              		  }
				              		  else
				              		  {
				              			  Collections.sort(ostatokDataList, chain2);
			            				  refreshListView();
			            				  sort2lvlState = false;
			            				  GoneAll();
			            				  rlName.setBackgroundColor(0xFFAEAEAE);
			            				  rlPrice.setBackgroundColor(0xFFAEAEAE);
				              		  }
				                      break;
				                  case ID_OSTATOK_HEADER:
				                	  ComparatorChain chain3 = new ComparatorChain();
				              		  chain3.addComparator(new OstatokOstatokComparator());
				              		  chain3.addComparator(new OstatokPriceComparator());
				              		  if(!sort2lvlState)
				              		  {
				              			  Collections.sort(ostatokDataList, Collections.reverseOrder(chain3));
			            				  refreshListView();
			            				  sort2lvlState = true;
			            				  GoneAll();
			            				  rlOstatok.setBackgroundColor(0xFFAEAEAE);
			            				  rlPrice.setBackgroundColor(0xFFAEAEAE);
				              		  }
				              		  else
				              		  {
				              			  Collections.sort(ostatokDataList, chain3);
			            				  refreshListView();
			            				  sort2lvlState = false;
			            				  GoneAll();
			            				  rlOstatok.setBackgroundColor(0xFFAEAEAE);
			            				  rlPrice.setBackgroundColor(0xFFAEAEAE);
				              		  }
				                      break;
		              		}
		              	  }
		            	  break;
		              	  
		              case MotionEvent.ACTION_UP:
		              	currentPressedHeaderId = -1;
		                  break;
	              }
	  		}
	        break;
	  	// Articul header: same flow, except that its single-column sort is descending while the
	  	// shared toggle is false.
	  	case R.id.rlArticul:	
	  		if(lv != null)
		  	{
	  			switch (event.getActionMasked()) 
	              {
		              case MotionEvent.ACTION_DOWN:
		            	  if(!sort1lvlState)
		            	  {
		            		  // Descending comes first here, unlike the other three headers, while
		            		  // the arrow shown is still sortdown.
		            		  Collections.sort(ostatokDataList, Collections.reverseOrder(new OstatokArticulComparator()));
		            		  refreshListView();
		            		  sort1lvlState = true;
		            		  GoneAll();
		            		  rlArticul.setBackgroundColor(0xFFAEAEAE);
		            		  sortArticulImage.setVisibility(View.VISIBLE);
		            		  sortArticulImage.setImageResource(R.drawable.sortdown);
		            	  }
		            	  else
		            	  {
		            		  Collections.sort(ostatokDataList, new OstatokArticulComparator());
		            		  refreshListView();
		            		  sort1lvlState = false;
		            		  GoneAll();
		            		  rlArticul.setBackgroundColor(0xFFAEAEAE);
		            		  sortArticulImage.setVisibility(View.VISIBLE);
		            		  sortArticulImage.setImageResource(R.drawable.sortup);
		            	  }
		            	  if(currentPressedHeaderId == -1)
		                  {
		                	  currentPressedHeaderId = ID_ARTICUL_HEADER;
		                  }
		              	  else
		              	  {	
		              		switch(currentPressedHeaderId)
		              	  	{
				                  case ID_NAME_HEADER:
				                	  ComparatorChain chain = new ComparatorChain();
				              		  chain.addComparator(new OstatokNameComparator());
				              		  chain.addComparator(new OstatokArticulComparator());
				              		  if(!sort2lvlState)
				              		  {
				              			  Collections.sort(ostatokDataList, Collections.reverseOrder(chain));
			            				  refreshListView();
			            				  sort2lvlState = true;
			            				  GoneAll();
			            				  rlArticul.setBackgroundColor(0xFFAEAEAE);
			            				  rlName.setBackgroundColor(0xFFAEAEAE);
				              		  }
				              		  else
				              		  {
				              			  Collections.sort(ostatokDataList, chain);
			            				  refreshListView();
			            				  sort2lvlState = false;
			            				  GoneAll();
			            				  rlArticul.setBackgroundColor(0xFFAEAEAE);
			            				  rlName.setBackgroundColor(0xFFAEAEAE);
				              		  }
				                	  break;
				                  case ID_OSTATOK_HEADER:
				                	  ComparatorChain chain2 = new ComparatorChain();
				              		  chain2.addComparator(new OstatokOstatokComparator());
				              		  chain2.addComparator(new OstatokArticulComparator());
				              		  if(!sort2lvlState)
				              		  {
				              			  Collections.sort(ostatokDataList, Collections.reverseOrder(chain2));
			            				  refreshListView();
			            				  sort2lvlState = true;
			            				  GoneAll();
			            				  rlOstatok.setBackgroundColor(0xFFAEAEAE);
			            				  rlArticul.setBackgroundColor(0xFFAEAEAE);
				              		  }
				              		  else
				              		  {
				              			  Collections.sort(ostatokDataList, chain2);
			            				  refreshListView();
			            				  sort2lvlState = false;
			            				  GoneAll();
			            				  rlOstatok.setBackgroundColor(0xFFAEAEAE);
			            				  rlArticul.setBackgroundColor(0xFFAEAEAE);
				              		  }
				                	  break;
				                  case ID_PRICE_HEADER:
				                	  ComparatorChain chain3 = new ComparatorChain();
				              		  chain3.addComparator(new OstatokPriceComparator());
				              		  chain3.addComparator(new OstatokArticulComparator());
				              		  if(!sort2lvlState)
				              		  {
				              			  Collections.sort(ostatokDataList, Collections.reverseOrder(chain3));
			            				  refreshListView();
			            				  sort2lvlState = true;
			            				  GoneAll();
			            				  rlPrice.setBackgroundColor(0xFFAEAEAE);
			            				  rlArticul.setBackgroundColor(0xFFAEAEAE);
				              		  }
				              		  else
				              		  {
				              			  Collections.sort(ostatokDataList, chain3);
			            				  refreshListView();
			            				  sort2lvlState = false;
			            				  GoneAll();
			            				  rlPrice.setBackgroundColor(0xFFAEAEAE);
			            				  rlArticul.setBackgroundColor(0xFFAEAEAE);
				              		  }
				                	  break;
		              		}
		              	  }
		            	  break;
		              	  
		              case MotionEvent.ACTION_UP:
		              	currentPressedHeaderId = -1;
		                  break;
	              }
	  		}
	        break;
	  	// Left column header: same flow as the Name header, with Left as the secondary key in
	  	// chained sorts.
	  	case R.id.rlOstatok:	
	  		if(lv != null)
		  	{
	  			switch (event.getActionMasked()) 
	              {
		              case MotionEvent.ACTION_DOWN:
		            	  if(!sort1lvlState)
		            	  {
		            		  Collections.sort(ostatokDataList, new OstatokOstatokComparator());
		            		  refreshListView();
		            		  sort1lvlState = true;
		            		  GoneAll();
		            		  rlOstatok.setBackgroundColor(0xFFAEAEAE);
		            		  sortOstatokImage.setVisibility(View.VISIBLE);
		            		  sortOstatokImage.setImageResource(R.drawable.sortdown);
		            	  }
		            	  else
		            	  {
		            		  Collections.sort(ostatokDataList, Collections.reverseOrder(new OstatokOstatokComparator()));
		            		  refreshListView();
		            		  sort1lvlState = false;
		            		  GoneAll();
		            		  rlOstatok.setBackgroundColor(0xFFAEAEAE);
		            		  sortOstatokImage.setVisibility(View.VISIBLE);
		            		  sortOstatokImage.setImageResource(R.drawable.sortup);
		            	  }
		            	  if(currentPressedHeaderId == -1)
		                  {
		                	  currentPressedHeaderId = ID_OSTATOK_HEADER;
		                  }
		              	  else
		              	  {	
		              		switch(currentPressedHeaderId)
		              	  	{
				                  case ID_ARTICUL_HEADER:
				                	  ComparatorChain chain = new ComparatorChain();
				              		  chain.addComparator(new OstatokArticulComparator());
				              		  chain.addComparator(new OstatokOstatokComparator());
				              		  if(!sort2lvlState)
				              		  {
				              			  Collections.sort(ostatokDataList, Collections.reverseOrder(chain));
			            				  refreshListView();
			            				  sort2lvlState = true;
			            				  GoneAll();
			            				  rlArticul.setBackgroundColor(0xFFAEAEAE);
			            				  rlOstatok.setBackgroundColor(0xFFAEAEAE);
				              		  }
				              		  else
				              		  {
				              			  Collections.sort(ostatokDataList, chain);
			            				  refreshListView();
			            				  sort2lvlState = false;
			            				  GoneAll();
			            				  rlArticul.setBackgroundColor(0xFFAEAEAE);
			            				  rlOstatok.setBackgroundColor(0xFFAEAEAE);
				              		  }  
				                      break;
				                  case ID_NAME_HEADER:
				                	  ComparatorChain chain2 = new ComparatorChain();
				              		  chain2.addComparator(new OstatokNameComparator());
				              		  chain2.addComparator(new OstatokOstatokComparator());
				              		  if(!sort2lvlState)
				              		  {
				              			  Collections.sort(ostatokDataList, Collections.reverseOrder(chain2));
			            				  refreshListView();
			            				  sort2lvlState = true;
			            				  GoneAll();
			            				  rlName.setBackgroundColor(0xFFAEAEAE);
			            				  rlOstatok.setBackgroundColor(0xFFAEAEAE);
				              		  }
				              		  else
				              		  {
				              			  Collections.sort(ostatokDataList, chain2);
			            				  refreshListView();
			            				  sort2lvlState = false;
			            				  GoneAll();
			            				  rlName.setBackgroundColor(0xFFAEAEAE);
			            				  rlOstatok.setBackgroundColor(0xFFAEAEAE);
				              		  }
				                      break;
				                  case ID_PRICE_HEADER:
				                	  ComparatorChain chain3 = new ComparatorChain();
				              		  chain3.addComparator(new OstatokPriceComparator());
				              		  chain3.addComparator(new OstatokOstatokComparator());
				              		  if(!sort2lvlState)
				              		  {
				              			  Collections.sort(ostatokDataList, Collections.reverseOrder(chain3));
			            				  refreshListView();
			            				  sort2lvlState = true;
			            				  GoneAll();
			            				  rlPrice.setBackgroundColor(0xFFAEAEAE);
			            				  rlOstatok.setBackgroundColor(0xFFAEAEAE);
				              		  }
				              		  else
				              		  {
				              			  Collections.sort(ostatokDataList, chain3);
			            				  refreshListView();
			            				  sort2lvlState = false;
			            				  GoneAll();
			            				  rlPrice.setBackgroundColor(0xFFAEAEAE);
			            				  rlOstatok.setBackgroundColor(0xFFAEAEAE);
				              		  }	  
				                      break;
		              		}
		              	  }
		            	  break;
		              	  
		              case MotionEvent.ACTION_UP:
		              	currentPressedHeaderId = -1;
		                  break;
	              }
	  		}
	        break;
	   	}
	    return true;
	  }
	
	/**
	 * Sets a new adapter over the reordered list so the ListView redraws in the new order. It does
	 * not call verifyAfterSort, so the header sorts do not re-apply the filter highlight.
	 */
	private void refreshListView()
	{
		sa = new OstatokAdapterNew(getActivity(), ostatokDataList);
		lv.setAdapter(sa);	
	}
}
