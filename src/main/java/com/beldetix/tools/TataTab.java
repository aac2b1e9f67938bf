/*
 * Wraps one TataImageButton as a tab: the constructor labels the button and wires its click to
 * switchToTab, and setIntent supplies the target later. Until an intent is set, clicks do nothing.
 * Once one is set, its "groupIndex" extra picks the group and TataActivityManager supplies that
 * group's last menu index.
 */
package com.beldetix.tools;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.beldetix.ui.base.TataActivityManager;
import com.beldetix.widgets.TataImageButton;

/**
 * One tab of the tab bar: a TataImageButton showing the tab's icon, its name and the unread
 * number. A click switches the group to the tab named by the intent's "groupIndex" extra.
 */
public class TataTab {

	private String mTabName;
	private TataImageButton mButton;
	private Intent mIntent;

	public TataTab(Context context, String tabName) {
		mTabName = tabName;
		mButton = new TataImageButton(context);
		mButton.setText(tabName);
		// Uses the same text as the content description, so screen readers announce the tab name.
		mButton.setContentDescription(tabName);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchToTab();
			}
		});
	}

	/**
	 * Opens the page last shown in this tab's group: the menu index the manager remembers for it.
	 */
	private void switchToTab() {
		if (mIntent == null) {
			return;
		}
		// A missing extra means group 0.
		int groupIndex = mIntent.getIntExtra("groupIndex", 0);
		TataActivityManager.getInstance().directSwitchActivity(groupIndex,
				TataActivityManager.getLastMenuButtonIndexByGroupId(groupIndex));
	}

	public String getTabName() {
		return mTabName;
	}

	public void setIcon(int drawableId) {
		mButton.setImageResource(drawableId);
	}

	public void setSelected(boolean selected) {
		mButton.setSelected(selected);
	}

	public void setIntent(Intent intent) {
		mIntent = intent;
	}

	public TataImageButton getButton() {
		return mButton;
	}

}
