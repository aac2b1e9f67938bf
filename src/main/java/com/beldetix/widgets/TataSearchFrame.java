/*
 * A search bar view made of a text field, a cancel button and a result list, built from an
 * inflated layout. The host attaches a text watcher and an item click listener, then pushes
 * matches in through setAutoStrings, which replaces the list's adapter. Pressing cancel clears the
 * typed text and hides the button and the list until showSearchWidget is called again.
 */
package com.beldetix.widgets;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beldetix.R;

public class TataSearchFrame extends LinearLayout implements View.OnClickListener{
	private EditText mSearchContent = null;
	private Button mCancelButton = null;
	private ListView mSearchResultList = null;
	private Context mContext;
	
	/**
	 * Inflating with this as the attached root makes the layout's views children of this frame, so
	 * the layout must contain searchRoot holding searchBar, cancelSearch and searchResultList, or
	 * the casts and lookups below fail.
	 */
	public TataSearchFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.tata_search_widget,this,true);
		LinearLayout searchLayoutRoot = (LinearLayout)findViewById(R.id.searchRoot);
		mSearchContent = (EditText)searchLayoutRoot.findViewById(R.id.searchBar);
		mCancelButton = (Button)searchLayoutRoot.findViewById(R.id.cancelSearch);
		mSearchResultList = (ListView)searchLayoutRoot.findViewById(R.id.searchResultList);
		mCancelButton.setOnClickListener(this);
	}
	
	/**
	 * For example, null or an empty array leaves the list with exactly one row, the localized
	 * no-result text, rather than no rows.
	 */
	public void setAutoStrings(String[] strings){
        String[] autoStrings = null;
        // Show a single "no result" entry when there is nothing to list
        if(strings==null||strings.length<1){
        	autoStrings = new String[]{mContext.getString(R.string.search_no_result)};
        }else{
        	autoStrings = strings;
        }
        
		bindListView(autoStrings);
	}
	
	private void bindListView(String[] autoStrings){
		// A new adapter is built on every call, so the list always shows only the latest array.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, autoStrings);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		mSearchResultList.setAdapter(adapter);
		mSearchResultList.setCacheColorHint(0);
		mSearchResultList.setDivider(null);
	}

	@Override
	public void onClick(View target) {
		int id = target.getId();
		switch(id){
			case R.id.cancelSearch:
				disableSearch();
                break;
		}
	}
	
    public void hidSearchWidget() {
        mCancelButton.setVisibility(GONE);
        mSearchResultList.setVisibility(GONE);
    }
    
    public void showSearchWidget() {
        mCancelButton.setVisibility(VISIBLE);
        mSearchResultList.setVisibility(VISIBLE);
    }
    
	public void setSearchEditWatcher(TextWatcher textWatcher) {
		mSearchContent.addTextChangedListener(textWatcher);
	}

	public void setListItemOnclickListener(AdapterView.OnItemClickListener itemClickListener) {
		mSearchResultList.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Text made only of spaces counts as not searching, because it is trimmed before the empty
	 * comparison.
	 */
	public boolean isSearch() {
		return !"".equals(mSearchContent.getText().toString().trim());
	}
	
	public void disableSearch(){
		// Clearing the editable is a text change, so any watcher added through
		// setSearchEditWatcher is notified.
		mSearchContent.getText().clear();
		mCancelButton.setVisibility(GONE);
		hidSearchWidget();
	}
	
	public EditText getSearchEdit(){
		return mSearchContent;
	}
}
