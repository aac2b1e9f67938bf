/*
 * Hosts a tabbed screen in which each tab owns a row of up to five menu buttons, and each filled
 * (tab, menu) cell names an activity class to show in the content area. Subclasses size the static
 * tables with initTabsAndMenuNumber, register cells and tabs with addNewClassToMangager and
 * addTabToManager, and pick a start tab with setDefaultTab, all before onCreate builds the buttons
 * and tab bar from those tables. A menu click becomes a menu index, and directSwitchActivity loads
 * that cell's class through loadActivityView. It then remembers the choice for the tab and redraws
 * the buttons and the tab highlight.
 */
package com.beldetix.ui.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldetix.R;
import com.beldetix.tools.TataActivityBaseManager;
import com.beldetix.tools.TataClassAttribute;
import com.beldetix.tools.TataTab;
import com.beldetix.tools.TataTabAttribute;
import com.beldetix.tools.TataTabHost;
import com.beldetix.tools.TataTabHostProvider;
import com.beldetix.utils.Log;
import com.beldetix.widgets.TataImageButton;

import java.lang.reflect.Array;

public class TataActivityManager extends TataActivityBaseManager
	{
	private final static String THIS_FILE = TataActivityManager.class.getSimpleName();
	
	
	//默认参数
	private final static int	DEFAULT_TAB_NUM = 3;//默认3，所有tab
	private final static int	DEFAULT_MENU_NUM = 3;
	private final static int	MAX_MENU_NUMS = 5;
	private final static int	MENU_BUTTON_BASE_VIEW_ID = R.id.firstView;
	/**
	 * setTabBarHeight fixes the tab bar at 80 pixels only when the display is taller than this
	 * height.
	 */
	private final static int	FINAL_SCREEN_HEIGHT = 480;
	
	//actual 实际参数
	//tab_nums 和 menu_nums由派生类配置
	private static int	TAB_NUMS = DEFAULT_TAB_NUM;	
	/**
	 * Every loop over the static tables is bounded by these two counts, so they must match the
	 * arrays that initTabsAndMenuNumber allocates.
	 */
	private static int	MENU_NUMS = DEFAULT_MENU_NUM;  
	
	/**
	 * Indexed [tabIndex][menuIndex]; a null cell means nothing is registered there, and the lookup
	 * helpers turn that into 0, null or true.
	 */
	private static TataClassAttribute[][]			mActivityClassAttribArray;
	private static TataTabAttribute[]				mTablesArray;
	private static MenuButton[]						mMenuButtonArray;
	/**
	 * One entry per tab holding the menu index to restore for that tab; entries start at 0 until a
	 * defaultTabClass registration or a switch sets them.
	 */
	private static int[]							mLastMenuButtonIndexArray;
	private LinearLayout							mRootView;
	private TataTabHost							mTabHost;
	private TataTabHostProvider					mTabProvider;

	private static TataActivityManager			mManager=null;
	
	protected int mTabIndex= 0;
	protected int mMenuButtonIndex= 0;
	
	
	@Override
	protected void LOG(String s)
		{
		Log.d(THIS_FILE, s);
		}

	static
	{
		// With the defaults this gives a 3 by 3 grid; initTabsAndMenuNumber replaces all four
		// arrays, which drops any registrations made before it.
		int[] dim = { TAB_NUMS, MENU_NUMS };//TabTypeId , MenuIdIndex
		mActivityClassAttribArray = (TataClassAttribute[][])Array.newInstance(TataClassAttribute.class,  dim);
		mTablesArray = new TataTabAttribute[TAB_NUMS];//TabTypeSize
		mMenuButtonArray = new MenuButton[MENU_NUMS];
		mLastMenuButtonIndexArray = new int[TAB_NUMS];//每个tab所处MenuButtonIndex
		mManager=null;
	}

	public static TataActivityManager getInstance(){
		if(mManager == null){
			mManager = new TataActivityManager();
		}
		return mManager;
	}
	@Override
	public void onCreate(Bundle icicle)
		{
		LOG("Enter OnCreate");
		
		// Android only accepts window features requested before content is set, so this must stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		setContentView(R.layout.tata_activity_manager);
		mRootView = (LinearLayout) findViewById(R.id.rootview);
		mContentLayout = (FrameLayout) findViewById(R.id.contentId);//缺省使用本layout ，其余tab有可能会自己定义相关的layout
		// Needs the content view in place so the consecutive button ids can be found, and needs
		// mMenuButtonArray sized by the current MENU_NUMS.
		initMenuButtons();
		setMenuButtonBarVisible(View.VISIBLE);
		setStatusBarVisible(View.GONE);
		// The tab at mTabIndex is drawn highlighted, so setDefaultTab has to run before this
		// point.
		drawTabs();
		mManager = this;
		}

	@Override
	protected void onDestroy()
		{
		// getInstance no longer returns this activity once it is destroyed.
		if (mManager == this)
			{
			mManager = null;
			}
		super.onDestroy();
		}

	/**
	 * Does nothing before onCreate has set mRootView.
	 */
	public void setStatusBarVisible(int visibleId){
		if(mRootView != null){
			View statusBar = mRootView.findViewById(R.id.status1);
			statusBar.setVisibility(visibleId);
		}
	}
	
	private void setMenuButtonsVisible(int value)
		{
		for (int i = 0; i < MENU_NUMS; i++)
			{
			mMenuButtonArray[i].view.setVisibility(value);//子菜单按钮是否可见
			}
		}

	class MenuButton
		{
		ImageView					view;
		View.OnClickListener	listener;
		}

	// menu button ids are consecutive, starting at MENU_BUTTON_BASE_VIEW_ID
	private void menuButtonViewClick(int buttonViewId)
		{
		// For example, a click on the view whose id is MENU_BUTTON_BASE_VIEW_ID + 2 gives menu
		// index 2 within the current tab.
		int menuIndex = buttonViewId - MENU_BUTTON_BASE_VIEW_ID;
		LOG("menuButtonViewClick menuIndex = " + menuIndex);
		directSwitchActivity(mTabIndex, menuIndex);
		} 

	/**
	 * Gives each registered button of the tab its background, centred text and white text colour;
	 * buttons for empty cells are left unchanged.
	 */
	private void drawMenuButtonsDetail(int tabIndex)
		{
		for (int i = 0; i < MENU_NUMS; i++)
			{
			if (mActivityClassAttribArray[tabIndex][i] != null)
				{
				TataImageButton button = (TataImageButton) mMenuButtonArray[i].view;
				button.setBackgroundResource(mActivityClassAttribArray[tabIndex][i].drawable);
				button.setAlign(TataImageButton.ALIGN_CENTER);
				button.setText(mActivityClassAttribArray[tabIndex][i].text, Color.WHITE);
				}
			}
		}

	/**
	 * Wires the first MENU_NUMS views to the shared click path and hides any spare views up to
	 * MAX_MENU_NUMS; with MENU_NUMS = 3, the views at base + 3 and base + 4 are hidden if they
	 * exist.
	 */
	private void initMenuButtons()// menu一开始初始化
		{
		int baseView = MENU_BUTTON_BASE_VIEW_ID;
		int i; 
		for (i = 0; i < MENU_NUMS; i++)
			{
			mMenuButtonArray[i] = new MenuButton();
			mMenuButtonArray[i].view = (ImageView) findViewById(baseView + i);
			mMenuButtonArray[i].view.setPadding(0, 0, 0, 0);
			mMenuButtonArray[i].listener = new View.OnClickListener()
				{
				@Override
				public void onClick(View v) 
					{ 
					menuButtonViewClick(v.getId());
					}
				};
			mMenuButtonArray[i].view.setOnClickListener(mMenuButtonArray[i].listener);
			}
		for (i = MENU_NUMS; i < MAX_MENU_NUMS; i++)
			{
			ImageView view = (ImageView)findViewById(baseView + i);
			if(view != null){
				view.setVisibility(View.GONE);
			}
			}
		}

	private void setLastMenuButtonIndexByGroupId(int groupIndex, int menuButtonIndex)
		{
		mLastMenuButtonIndexArray[groupIndex] = menuButtonIndex;
		}
	public static int getLastMenuButtonIndexByGroupId(int groupIndex)
	{
		return mLastMenuButtonIndexArray[groupIndex];
	}
	/**
	 * Returns 0 for an empty cell, and callers treat 0 as having no selected image.
	 */
	private int getMenuSelectedDrawableByIndex(int tabId, int menuId)
		{
		return (mActivityClassAttribArray[tabId][menuId] == null) ? 0 : mActivityClassAttribArray[tabId][menuId].selectedDrawable;
		}

	/**
	 * A null result makes directSwitchActivity do nothing.
	 */
	private static Class getClassByIndex(int tabId, int menuId)
		{
		return (mActivityClassAttribArray[tabId][menuId] == null) ? null : mActivityClassAttribArray[tabId][menuId].activity;
		}

	/**
	 * An empty cell counts as showing the menu bar.
	 */
	private static boolean getShowMenuAttribByIndex(int tabId, int menuId)
		{
		return (mActivityClassAttribArray[tabId][menuId] == null) ? true : mActivityClassAttribArray[tabId][menuId].enableMenuBar;
		}

	/**
	 * A tab whose index lies outside 0 to TAB_NUMS - 1 is ignored.
	 */
	protected void addTabToManager( TataTabAttribute tab)
		{
		if (tab.tabIndex >= 0 && tab.tabIndex < TAB_NUMS)
			{
			mTablesArray[tab.tabIndex] = tab;
			}
		}
//将classAttrib里的内容复制到mActivityClassAttribArray中	
	protected void addNewClassToMangager( TataClassAttribute classAttrib)
		{
		if (classAttrib.tabIndex >= 0 && classAttrib.tabIndex < TAB_NUMS && classAttrib.menuIndex >= 0 && classAttrib.menuIndex < MENU_NUMS)
			{  
			mActivityClassAttribArray[classAttrib.tabIndex][classAttrib.menuIndex] = classAttrib;
			if (classAttrib.defaultTabClass)
				{
				mLastMenuButtonIndexArray[classAttrib.tabIndex] = classAttrib.menuIndex;
				}
			}
		}

	/**
	 * TAB_NUMS is taken as given, while the menu count is capped; a request for 7 menus gives 5.
	 */
	protected void initTabsAndMenuNumber(int maxTabNumber,  int maxMenuNumber)
		{
		TAB_NUMS = maxTabNumber;
		if(maxMenuNumber > MAX_MENU_NUMS){
			MENU_NUMS = MAX_MENU_NUMS;
		}else{
			MENU_NUMS = maxMenuNumber;
		}
		
		int[] dim = { TAB_NUMS, MENU_NUMS };
		mActivityClassAttribArray = (TataClassAttribute[][])Array.newInstance(TataClassAttribute.class, dim);
		mTablesArray = new TataTabAttribute[TAB_NUMS];
		mMenuButtonArray = new MenuButton[MENU_NUMS];
		mLastMenuButtonIndexArray = new int[TAB_NUMS];
		}

	protected void setDefaultTab(int tabIndex)
		{
		mTabIndex = tabIndex;
		// Restores the menu last chosen, or registered as default, for the new tab.
		mMenuButtonIndex = mLastMenuButtonIndexArray[mTabIndex];
		}

	public void setMenuButtonBarVisible(int visible)
		{
		View buttonsContainer = mRootView.findViewById(R.id.buttonsContainer);
		buttonsContainer.setVisibility(visible);
		}

	/**
	 * Marks a button selected only when its cell has a non-zero selected drawable.
	 */
	protected void drawSelectedMenuButton(int tabIndex, int menuIndex)
		{
		int currentDrawAble = getMenuSelectedDrawableByIndex(tabIndex, menuIndex);
		if (currentDrawAble != 0)
			{
			mMenuButtonArray[menuIndex].view.setSelected(true);
			mMenuButtonArray[menuIndex].view.setImageDrawable(getResources().getDrawable(currentDrawAble));
			}
		}
	private int getMenuNumberByTabIndex(int groupIndex){
		int count = 0;
		for (int i = 0; i < MENU_NUMS;i++)
		{
			if(mActivityClassAttribArray[mTabIndex][i] != null)
			{
				count++;
			}
		}
		
		return count;
	}
	/**
	 * Hides every button, applies images and text, and then shows only cells with a selected
	 * drawable. A tab with no registered cells also hides the whole bar, which overrides the
	 * visibility that directSwitchActivity set just before.
	 */
	private void drawMenuButtons()
		{
		int menuNumber=getMenuNumberByTabIndex(mTabIndex);
		setMenuButtonsVisible(View.GONE);
		setButtonMenuViewDrawable(mActivityClassAttribArray, mTabIndex);
		drawMenuButtonsDetail(mTabIndex);
		for (int i = 0; i < MENU_NUMS; i++)
			{
			if (getMenuSelectedDrawableByIndex(mTabIndex,i) != 0) {
				mMenuButtonArray[i].view.setVisibility(View.VISIBLE);
			}
			}
		//如果tab为聊天，则menu bar为空，隐藏菜单栏
		if(menuNumber == 0) {
			setMenuButtonBarVisible(View.GONE);
		}
		}

	protected void setButtonMenuViewDrawable(TataClassAttribute[][] classAttrib,int tabIndex)
		{
		for (int i = 0; i < MENU_NUMS; i++)
			{
			if (classAttrib[tabIndex][i] != null)
				{
				if (classAttrib[tabIndex][i].drawable != 0)
					{
					mMenuButtonArray[i].view.setImageDrawable(getResources().getDrawable(classAttrib[tabIndex][i].drawable));
					}
				}
			}
		}

	/**
	 * Sizes the bar, builds a fresh tab host holding every tab, and appends its rendered view to
	 * the tab layout.
	 */
	public void drawTabs()
		{
		LinearLayout tabLayout = (LinearLayout) mRootView.findViewById(R.id.tabId);
		setTabBarHeight();
		addAllTabs();
		View view = mTabHost.render();
		tabLayout.addView(view);
		ViewGroup.LayoutParams layoutParam = tabLayout.getLayoutParams();
		layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

	//设置每个Tab相对应的数字标签
	public void setTabNumberByTag(String tag,int number){
		TataTab tab = mTabHost.getTab(tag);
		
		if(tab != null){
			if(tab.getButton() != null){
				tab.getButton().setNumber(number);
			}
		}
		
	}
	/**
	 * Creates a new provider and host on each call and adds tabs in index order, with only the one
	 * at mTabIndex highlighted.
	 */
	private void addAllTabs()// 同样先add到mTabHost中
		{
		mTabProvider = new TataTabHostProvider(this);
		mTabHost = mTabProvider.getTabHost("TataActivityManager");
		for (int i = 0; i < TAB_NUMS; i++)
			{
			if (i == mTabIndex)
				{
				mTabProvider.addTab(mTablesArray[i], true);
				}
			else
				{
				mTabProvider.addTab(mTablesArray[i], false);
				}
			}
		}
	
	public void enableTabBarLayout(boolean enable){
		LinearLayout tabLayout = (LinearLayout) mRootView.findViewById(R.id.tabId);
		if(enable){
			ViewGroup.LayoutParams layoutParam = tabLayout.getLayoutParams();
			layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		else{
			ViewGroup.LayoutParams layoutParam = tabLayout.getLayoutParams();
			// A height of 0 collapses the tab bar, and WRAP_CONTENT restores it.
			layoutParam.height = 0;
		}
		mRootView.forceLayout();
	}
	
	public void setTabBarHeight()
		{
		if (getWindowManager().getDefaultDisplay().getHeight() > FINAL_SCREEN_HEIGHT)
			{
			LinearLayout tabLayout = (LinearLayout) mRootView.findViewById(R.id.tabId);
			ViewGroup.LayoutParams layoutParam = tabLayout.getLayoutParams();
			layoutParam.height = 80;
			tabLayout.setLayoutParams(layoutParam);
			}
		}

	private void selectTab(int tabIndex)
		{
		mTabProvider.drawTab(mTablesArray[tabIndex], true);//添加为高亮
		}

	private void unSelectTab(int tabIndex)
		{
		mTabProvider.drawTab(mTablesArray[tabIndex], false);
		}
	
	/**
	 * Hook run at the start of every switch attempt, even when the target cell is empty; empty
	 * here.
	 */
	protected void changeIMStatus(){
		
	}

	public void directSwitchActivity(int tabIndex, int menuIndex)//移动到指定的activity
		{
		changeIMStatus();
		Class currentCls = getClassByIndex(tabIndex, menuIndex);
		if (currentCls != null)
			{
			// The old tab is unhighlighted while mTabIndex still holds it, and only then is the
			// index moved to the new tab.
			unSelectTab(mTabIndex);
			setLastMenuButtonIndexByGroupId(tabIndex, menuIndex);
			mTabIndex = tabIndex;
			mMenuButtonIndex = menuIndex;
			loadActivityView(currentCls);
			// The bar visibility is set before drawMenuButtons, which may hide the bar again for a
			// tab without entries.
			if (!getShowMenuAttribByIndex(tabIndex, menuIndex))
				{
				setMenuButtonBarVisible(View.GONE);
				}
			else
				{
				setMenuButtonBarVisible(View.VISIBLE);
				}
			drawMenuButtons();
			drawSelectedMenuButton(mTabIndex, mMenuButtonIndex);
			selectTab(mTabIndex);//将tab换成高亮
			}
		}

	public void updateAllViews(){
		mRootView.requestLayout();
	}
	
	public int getIndexByName(String name){
		for(int i = 0; i < TAB_NUMS; i++){
			for(int j = 0; j < MENU_NUMS; j++){
				if(mActivityClassAttribArray[i][j] != null){
					if(mActivityClassAttribArray[i][j].activity.getSimpleName().compareTo(name) == 0){
						// Packs the tab index into the high 16 bits and the menu index into the
						// low 16; tab 1 and menu 2 give 65538. The search goes tab by tab, menu by
						// menu, and returns the first simple-name match, or -1 when none matches.
						return ((i&0xffff) << 16) | (j & 0xffff);
					}
				}
			}
		}
		
		return -1;
	}
	
	public void directSwitchActivity(String className){
		int index = getIndexByName(className);
		if(index != -1){
			// Unpacks the value from getIndexByName; 65538 >> 16 = 1 and 65538 & 0xffff = 2.
			int tabIndex = (index >> 16);
			int menuIndex = (index & 0xffff);
			directSwitchActivity(tabIndex, menuIndex);
		}
	}
	}
