/*
 * Steps through four guide images as the one ImageView is tapped, with mPageIndex as the position.
 * mPageIndex is not saved, so a recreated activity starts again at the first page.
 */
package com.beldetix.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.beldetix.R;
import com.beldetix.ui.base.TataBaseActivity;
import com.beldetix.utils.TataPreferencesWrapper;

/**
 * The guide shown after the first login: each tap shows the next page. After the last page the
 * guide is marked as read and the buddy list opens.
 */
public class TataUserGuidActivity extends TataBaseActivity implements View.OnClickListener {

	private static final Class<TataFriendBuddyListActivity> TATA_FRIENDBUDDY_ACTION = TataFriendBuddyListActivity.class;

	private static final int[] GUID_PAGES = { R.drawable.tata_user_guid_one,
			R.drawable.tata_user_guid_two, R.drawable.tata_user_guid_three,
			R.drawable.tata_user_guid_four };

	private ImageView mGuidContent;
	private int mPageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_guid);
		mGuidContent = (ImageView) findViewById(R.id.userGuidContent);
		mGuidContent.setImageResource(GUID_PAGES[mPageIndex]);
		mGuidContent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Incremented before the check: with four pages, taps one to three show pages two to four,
		// and the fourth tap reaches index 4 and ends the guide.
		mPageIndex++;
		if (mPageIndex < GUID_PAGES.length) {
			mGuidContent.setImageResource(GUID_PAGES[mPageIndex]);
		} else {
			// The flag is written before leaving, so getHasReadUserGuid returns true from then on.
			TataPreferencesWrapper.getPreWrapper(mContext).setPreferenceBooleanValue(
					TataPreferencesWrapper.HAS_READ_USER_GUID, true);
			tataStartActivity(TATA_FRIENDBUDDY_ACTION.getSimpleName());
		}
	}

}
