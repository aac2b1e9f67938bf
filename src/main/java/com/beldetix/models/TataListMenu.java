package com.beldetix.models;

/**
 * A context menu item of a grouped list: selecting the item with this id calls the list
 * activity's public method of this name, with the row's Cursor for a child row and with no
 * argument for a group header.
 */
public class TataListMenu {
	private int itemId;
	private String menuActionMethod;

	public TataListMenu(int itemId, String menuActionMethod) {
		this.itemId = itemId;
		this.menuActionMethod = menuActionMethod;
	}

	public int getItemId() {
		return itemId;
	}

	public String getMenuActionMethod() {
		return menuActionMethod;
	}
}
