package com.beldetix.tools;

/***
 * This class is a property class of a tab.
 * 
 *
 */
public class TataTabAttribute {
	
	/**
	 * tabName is also the key that TataTabHostProvider.drawTab uses to find the tab's view.
	 */
	public String tabName;
    public int tabIndex;
    public int selectedDrawable;
    public int unselectedDrawable;
    
    /***
     * The class initialization.
     * 
     * @param tabName: The name of the tab.
     * @param groupIndex: The group index of the tab.
     * @param selectedDrawable:The id of the selected drawable.
     * @param unselectedDrawable: The id of the unselected drawable.
     */
	public TataTabAttribute(String tabName, int groupIndex,
			int selectedDrawable, int unselectedDrawable) {
		super();
		this.tabName = tabName;
		// The constructor's groupIndex is stored as tabIndex; both names refer to the same value.
		this.tabIndex = groupIndex;
		this.selectedDrawable = selectedDrawable;
		this.unselectedDrawable = unselectedDrawable;
	}

}
