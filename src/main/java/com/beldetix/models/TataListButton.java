package com.beldetix.models;

/**
 * A button of a grouped list's popup window: clicking the view with buttonId calls the list
 * activity's public method of this name with the selected row's Cursor.
 */
public class TataListButton {
	public int buttonId;
	private String actionMethod;

	public TataListButton(int buttonId, String actionMethod) {
		this.buttonId = buttonId;
		this.actionMethod = actionMethod;
	}

	public String getActionMethod() {
		return actionMethod;
	}
}
