package com.beldetix.tools;

/**
 * This class is representative of the class info list.
 * 
 *
 */
public class TataClassAttribute {
	
	/**
	 * Plain public fields with no validation; the constructor stores each argument as given.
	 */
	public int tabIndex;
	public int menuIndex;
	/**
	 * A raw Class, so any class is accepted here, not only an Activity subclass.
	 */
	public Class activity;
	/**
	 * enableMenuBar and defaultTabClass are only stored; nothing in this class reads them.
	 */
	public boolean enableMenuBar;
	
	public int drawable;
	public int selectedDrawable;
	public boolean defaultTabClass;
	public String text;

    /**
    
     * <p>
     * The class initialization.
     * </p>
     * 
     * @param text The name of the tab.
     * @param activity activity.
     * @param tabIndex The group index of the tab.
     * @param menuIndex The index of the menu.
     * @param drawable The id of the normal drawable.
     * @param selectedDrawable The id of the selected drawable.
     * @param enableMenuBar whether enable menu.
     * @param defaultTabClass whether default tab.
     */
	public TataClassAttribute(String text, Class activity, int tabIndex, int menuIndex, int drawable,
			int selectedDrawable, boolean enableMenuBar, boolean defaultTabClass) {
		super();
		this.tabIndex = tabIndex;
		this.menuIndex = menuIndex;
		this.activity = activity;
		this.enableMenuBar = enableMenuBar;
		this.drawable = drawable;
		this.selectedDrawable = selectedDrawable;
		this.defaultTabClass = defaultTabClass;
		this.text = text;
		
	}

	
}
