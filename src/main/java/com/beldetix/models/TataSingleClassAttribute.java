/*
 * Immutable description of a stand-alone screen: its Activity class and two visibility flags, all
 * set once in the constructor and only read afterwards.
 */
package com.beldetix.models;

import android.app.Activity;

/**
 * A screen shown on its own rather than as a tab page, with whether the tab bar and the menu
 * button bar stay visible while it is shown.
 */
public class TataSingleClassAttribute {
	private Class<? extends Activity> activity;
	private boolean needTab;
	private boolean needMenu;

	public TataSingleClassAttribute(Class<? extends Activity> activity, boolean needTab, boolean needMenu) {
		this.activity = activity;
		this.needTab = needTab;
		this.needMenu = needMenu;
	}

	public Class<? extends Activity> getActivity() {
		return activity;
	}

	public boolean isNeedTab() {
		return needTab;
	}

	public boolean isNeedMenu() {
		return needMenu;
	}
}
