/*
 * Keeps an ordered list of tabs and turns it into one horizontal bar. Callers add tabs and set the
 * layout id first, then call render, which fills that layout's R.id.table_main_id row with the
 * tabs' buttons. getTab and getTabView look tabs up by name.
 */
package com.beldetix.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldetix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the tabs and builds the tab bar view from the layout set with setCurrentView. Tabs are
 * found by name.
 */
public class TataTabHost {

	/**
	 * Where the bar sits: at the bottom, the tabs in a row.
	 */
	public enum Orientation {
		BOTTOM
	}

	/**
	 * Gives render the context to inflate with, plus the optional header background and separator
	 * resources; 0 for either of these means none.
	 */
	private TataTabViewConfig mConfig;
	/**
	 * Must be set through setCurrentView before render, since it is the layout that render
	 * inflates.
	 */
	private int mLayoutId;
	private List<TataTab> mTabs = new ArrayList<TataTab>();

	public TataTabHost(TataTabViewConfig config) {
		mConfig = config;
	}

	public void setCurrentView(int layoutId) {
		mLayoutId = layoutId;
	}

	public void addTab(TataTab tab) {
		mTabs.add(tab);
	}

	/**
	 * @return the tab with this name, or null when there is none.
	 */
	public TataTab getTab(String tabName) {
		// A linear scan in insertion order, so when two tabs share a name the one added first is
		// returned.
		for (TataTab tab : mTabs) {
			if (tab.getTabName().equals(tabName)) {
				return tab;
			}
		}
		return null;
	}

	/**
	 * @return the tab's button (a TataImageButton), or null when there is no tab with this name.
	 */
	public View getTabView(String tabName) {
		TataTab tab = getTab(tabName);
		return (tab == null) ? null : tab.getButton();
	}

	/**
	 * Inflates the layout and adds every tab's button to R.id.table_main_id in the order the tabs
	 * were added, with equal shares of the bar and a separator between two buttons.
	 */
	public View render() {
		View view = LayoutInflater.from(mConfig.context).inflate(mLayoutId, null);
		LinearLayout tabBar = (LinearLayout) view.findViewById(R.id.table_main_id);
		tabBar.setOrientation(LinearLayout.HORIZONTAL);
		if (mConfig.headerResourceId != 0) {
			tabBar.setBackgroundResource(mConfig.headerResourceId);
		}

		for (int i = 0; i < mTabs.size(); i++) {
			// The i > 0 test puts separators only between buttons: three tabs get two separators.
			if (i > 0 && mConfig.separatorId != 0) {
				ImageView separator = new ImageView(mConfig.context);
				separator.setImageResource(mConfig.separatorId);
				separator.setScaleType(ImageView.ScaleType.FIT_XY);
				tabBar.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.FILL_PARENT));
			}
			View button = mTabs.get(i).getButton();
			// Width 0 with weight 1 splits the bar evenly: with three tabs, each button takes a
			// third of the width the two separators leave. A view can have only one parent, so
			// these buttons cannot go into a second bar while the first still holds them.
			tabBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT, 1));
		}

		// The caller adds the bar without layout params; these make it fill the tab area.
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		return view;
	}

}
