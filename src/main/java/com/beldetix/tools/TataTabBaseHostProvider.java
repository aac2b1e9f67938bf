package com.beldetix.tools;

import android.app.Activity;

/**
 * This is the abstract parent class that provides the TabHost in the system.
 * 
 *
 */
public abstract class TataTabBaseHostProvider {

    /**
     * This is the context (parent) of this configuration class.
     */
    public Activity context;

    /**
     * The class initialization.
     * 
     * @param context
     *            The context (parent) of this class.
     */
    public TataTabBaseHostProvider(Activity context) {

        // Stored as given. Subclasses build tab views and resolve resources through it, so it must
        // not be null.
        this.context = context;

    }

    /**
     * 
     * This method is used to provide a specific TabHost for the system.
     * 
     * @param groupId
     *            This tab host's id.
     * @return a specific TataTabHost.
     */
    public abstract TataTabHost getTabHost(String groupId);

}
