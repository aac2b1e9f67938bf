package com.beldetix.tools;

import android.content.Context;

/***
 * This class is used to configure the layout attribute of the tab.
 * 
 *
 */
public class TataTabViewConfig {
	
	/**
	 * Package-private fields. If a setter is never called, the ids stay 0 and context and
	 * orientation stay null.
	 */
	Context context;
    int headerResourceId;
    int separatorId;
    TataTabHost.Orientation orientation;
    
    /**
     * Empty constructor. Values come from the setters below, each of which returns this so they
     * can be chained, as TataTabHostProvider does.
     */
    public TataTabViewConfig(){
    	
    }

    /***
    
     *<p>
     *This method is used to set the context of the configuration class.
     *</p>
     *
     * @param context: The context (parent) of this configuration class.
     * @return The configuration class itself.
     */
    public TataTabViewConfig context(Context context) {
        // The setters can be called in any order; a later call to the same setter overwrites the
        // earlier value.
        this.context = context;
        return this;
    }

    /***
    
     *<p>
     *This method is used to set the id of the title bar.
     *</p>
     * @param headerResourceId: The id of the TabBar.
     * @return The configuration class itself.
     */
    public TataTabViewConfig headerResourceId(int headerResourceId) {
        this.headerResourceId = headerResourceId;
        return this;
    }

    /***
    
     *<p>
     *This method is used to set the id of the separator.
     *</p>
     *
     * @param separatorId The id of the separator.
     * @return The configuration class itself.
     */
    public TataTabViewConfig separatorId(int separatorId) {
        this.separatorId = separatorId;
        return this;
    }

    /***
    
     *<p>
     *This method is used to set the orientation of the TabBar.
     *</p>
     *
     * @param orientation each orientation per screen.
     * @return The configuration class itself.
     */
    public TataTabViewConfig orientation(TataTabHost.Orientation orientation) {
        this.orientation = orientation;
        return this;
    }
    
    
	
}
