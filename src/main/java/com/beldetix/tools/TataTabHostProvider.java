package com.beldetix.tools;

import android.app.Activity;
import android.content.Intent;

import com.beldetix.R;
import com.beldetix.widgets.TataImageButton;

/**
 * This class is the realization class of TataTabBaseHostProvider.
 * 
 * 
 */
public class TataTabHostProvider extends TataTabBaseHostProvider {

    /**
     * Created lazily by the first getTabHost call. addTab and drawTab dereference it, so
     * getTabHost must be called first.
     */
    private TataTabHost tabHost;

    /**
     * The class initialization.
     * 
     * @param context
     *            The context of the TabHost.
     */
    public TataTabHostProvider(Activity context) {

        super(context);

    }

    @Override
    public TataTabHost getTabHost(String groupId) {

        // groupId is ignored: every call returns the same host, so one provider serves exactly one
        // tab bar.
        if (tabHost != null) {

            return tabHost;

        } else {

            tabHost = new TataTabHost(new TataTabViewConfig()
                    .context(context)
                    .headerResourceId(
                            R.drawable.tata_mainapplication_tabbg_none)
                    .separatorId(R.drawable.separator)
                    .orientation(TataTabHost.Orientation.BOTTOM));

            // The layout is set only once, when the host is first built.
            tabHost.setCurrentView(R.layout.tab_main);

            return tabHost;

        }

    }

    /**
     * This method is used to change the tab style. The currently selected tab
     * icon is a highlighted version icon, the other tab icons are grayed out
     * version.
     * 
     * @param tataTabAtrrib
     *            The tab configuration class.
     * @param selected
     *            Whether the tab is the current tab.
     */
    public void drawTab(TataTabAttribute tataTabAtrrib, boolean selected) {

        TataImageButton currentButton = (TataImageButton) tabHost
                .getTabView(tataTabAtrrib.tabName);

        // An unknown tab name is ignored without error.
        if (currentButton != null) {

            if (selected) {

                currentButton.setSelected(true);

                currentButton.setImageDrawable(context.getResources()
                        .getDrawable(tataTabAtrrib.selectedDrawable));

                currentButton
                        .setBackgroundResource(com.beldetix.R.drawable.tata_mainapplication_tabbg_layer);

            } else {

                currentButton.setSelected(false);

                currentButton.setImageDrawable(context.getResources()
                        .getDrawable(tataTabAtrrib.unselectedDrawable));

                // Clearing the background leaves only the selected tab showing the highlighted
                // layer.
                currentButton.setBackgroundDrawable(null);

            }

        }

    }

    /**
     * The method used to add other tab.
     * 
     * @param tataTabAtrrib
     *            The tab configuration class.
     * @param isSelected
     *            Whether true selected.
     */
    public void addTab(TataTabAttribute tataTabAtrrib, boolean isSelected) {

        TataTab tab = new TataTab(context, tataTabAtrrib.tabName);

        // The icon reflects only the initial selection; later changes go through drawTab.
        tab.setIcon(isSelected ? tataTabAtrrib.selectedDrawable : tataTabAtrrib.unselectedDrawable);

        // Every tab launches TataActivityBaseManager; the "groupIndex" extra is the only thing
        // that tells the tabs apart.
        Intent intent = new Intent(context, TataActivityBaseManager.class);

        intent.putExtra("groupIndex", tataTabAtrrib.tabIndex);

        tab.setSelected(isSelected);

        tab.setIntent(intent);

        tabHost.addTab(tab);
    }

}
