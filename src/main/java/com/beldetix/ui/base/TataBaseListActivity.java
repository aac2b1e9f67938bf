/*
 * Provides an abstract ExpandableListActivity that shows grouped rows from a TataListDBAdapter and
 * keeps every group expanded. It routes row clicks and context-menu picks to subclass methods
 * named by string. A subclass calls initAbstractList (and optionally setLastIcon) before
 * super.onCreate; onCreate then opens the database adapter and builds a TataListTreeAdapter
 * through updateListAdapter, and that adapter calls back into the abstract getters to fill each
 * row. Row clicks go either straight to clickItemAction or, when a popup is enabled, to a button
 * popup whose buttons, like the context-menu entries, invoke public methods found by reflection on
 * className. The onPaused flag, popWin and selectedCursor are shared between the lifecycle
 * callbacks, the listeners and the reflective actions.
 */
package com.beldetix.ui.base;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetix.R;
import com.beldetix.db.TataListDBAdapter;
import com.beldetix.models.TataListButton;
import com.beldetix.models.TataListMenu;
import com.beldetix.service.TataDeviceStateReceiver;
import com.beldetix.service.TataImService;
import com.beldetix.service.TataSipService;
import com.beldetix.utils.Log;
import com.beldetix.widgets.TataActivityTitleBar;
import com.beldetix.widgets.TataSearchFrame;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 
 * @describe base activity for grouped, cursor-backed expandable lists
 * 
 */
public abstract class TataBaseListActivity extends ExpandableListActivity{

	/**
	 * Popup button descriptions set by setupPopButtons; each one's buttonId is looked up in
	 * popWinLayout, and its action method is called with the selected row's cursor.
	 */
	private ArrayList<TataListButton> buttonsList;
	

	/**
	 * Rebuilt on every updateListAdapter call; getGroupCount reads from it, so it is null until
	 * onCreate has run.
	 */
	private TataListTreeAdapter myCursorTreeAdapter;
	
    /**
     * Item ids matched against TataListMenu.getItemId in onContextItemSelected when a group row
     * was long-pressed.
     */
    final public static int  MENU_GROUP_ADD=1;
    
    final public static int  MENU_GROUP_DELETE=2;
    

    final public static int  MENU_GROUP_MODIFY=3;
    
    final public static int  MENU_GROUP_ADDCONTACT=4;
    
    final public static int  MENU_CONTACTS_DELETE=1;
    

    final public static int  MENU_CONTACTS_MODIFY=2;
    

    final public static int  MENU_CONTACTS_MOVE=3;
    
    final public static String TAG="TataList";
    
	/**
	 * Context used for broadcasts, toasts and the connectivity check; onCreate replaces it with
	 * the parent activity when this one is embedded in another.
	 */
	protected Context mContext = this;
	
	
	/**
	 * Set in onPause and cleared in onResume; while true, updateListAdapter does nothing, so a
	 * refresh requested while paused is dropped rather than queued.
	 */
	boolean onPaused=false;
	
	/**
	 * Read by the tree adapter: true shows getLastIconDrawable for each row, false shows a
	 * message-count badge from getMessageNumber instead.
	 */
	boolean showDefatultLastIcon=true;
	
	/**
	 * Read by the tree adapter on each child bind to choose childOnclickForPopuWindow over
	 * childOnclick.
	 */
	public boolean needShowPopuWindow=false;
	
	/**
	 * Drawable resource ids copied into each new tree adapter; 0 means no resource is set on the
	 * badge image.
	 */
	int mLastIconDrawable=0;
	int mLastIconBackgroupDrawable =0;
	
	TataListDBAdapter listDbAdapter;
	
	/**
	 * Fully qualified class name passed to Class.forName to find action methods for popup buttons
	 * and context-menu items; the found methods are invoked on this activity.
	 */
	private String className;
	
	private ArrayList<TataListMenu> groupMenuList;
	
	private ArrayList<TataListMenu> childMenuList;

	/**
	 * Null until setItemAction runs, directly or through enablePopWindow(false); the adapter
	 * installs the chosen listener on every child bind.
	 */
	public ExpandableListView.OnChildClickListener  childOnclick;
	
	public ExpandableListView.OnChildClickListener  childOnclickForPopuWindow;
	
	
	/**
	 * Cursor of the last clicked child row, shared between the popup's click listener and its
	 * button actions.
	 */
	Cursor selectedCursor;
	
	PopupWindow popWin;
	
	View popWinLayout;
	
	Cursor groupCursor;

	private TataSearchFrame mSearchLayout;
	private TataActivityTitleBar titleBar;
	/**
	 * Set to this in onCreate; the click listeners call abstract and reflective actions through
	 * it.
	 */
	TataBaseListActivity context;


	TextView callTime;
	/**
	 * for debugging
	 */
	protected void log(String s){
		Log.d(getClass().getSimpleName(), s);
	}
	
	
	/**
	 * 
	 * @param dbAdapter
	 * @param groupMenuList
	 * @param childMenuList
	 * @param className
	 * @param showDefatultLastIcon
	 */
	public void initAbstractList(TataListDBAdapter dbAdapter,ArrayList<TataListMenu> groupMenuList,ArrayList<TataListMenu> childMenuList,String className,boolean showDefatultLastIcon){
		
		this.listDbAdapter=dbAdapter;
		this.groupMenuList=groupMenuList;
		this.childMenuList=childMenuList;
		this.className=className;
		this.showDefatultLastIcon=showDefatultLastIcon;
	}
	
	/**
	 * @param iconDrawable
	 * @param iconBackDrawable
	 */
	protected void setLastIcon(int iconDrawable,int iconBackDrawable){
		mLastIconDrawable=iconDrawable;
		mLastIconBackgroupDrawable=iconBackDrawable;
		
	}
	
	
	/**
	 * Called when the activity is first created. 
	 */
    public void onCreate(Bundle savedInstanceState) {
    	// A window feature has to be requested before content is set, so this precedes
    	// setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tata_expandablelist);
        if(getParent()!=null){
        	mContext = getParent();
        }
        // The base onCreateContextMenu adds no items, so subclasses have to supply the menu
        // entries.
        registerForContextMenu(getExpandableListView());
        // listDbAdapter comes from initAbstractList, which therefore has to run before this
        // onCreate.
        listDbAdapter.open();
        updateListAdapter();
        // A cache hint of 0 is transparent, and the null divider and group indicator remove the
        // list's default decoration.
        getExpandableListView().setCacheColorHint(0);
        getExpandableListView().setDivider(null);
        getExpandableListView().setOnGroupClickListener(this.mListGroupOnclickListener);
        getExpandableListView().setGroupIndicator(null);
        context=this;

    }
    // consumes group clicks so the groups are not collapsed or expanded by the list
    OnGroupClickListener mListGroupOnclickListener = 
    	new OnGroupClickListener() {
		
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			return true;
		}
	};
	
	/**
	 * Forwards clicks to onClickLeftButton, which, like onClickRightButton, does nothing unless a
	 * subclass overrides it.
	 */
	protected OnClickListener mLeftButtonOnClickListener
	= new OnClickListener() {
		
		public void onClick(View v) {
			onClickLeftButton();
			
		}
	};
	
	protected void onClickLeftButton() {
		
	}

	protected void onClickRightButton() {
		
	}

	protected OnClickListener mRightButtonOnClickListener
	= new OnClickListener() {
		
		public void onClick(View v) {
			onClickRightButton();
			
		}
	};
	
	/**
	 * Requests a screen switch by broadcasting action tata_app_switch_activity with the target
	 * name in the activityName extra; the given intent's own action is overwritten.
	 */
	protected void tataStartActivity(String className, Intent intent){
		intent.setAction("tata_app_switch_activity");
		intent.putExtra("activityName", className);
		mContext.sendBroadcast(intent);
	}
	
	protected void tataStartActivity(String className){
		Intent intent = new Intent("tata_app_switch_activity");
		intent.putExtra("activityName", className);
		mContext.sendBroadcast(intent);
	}
	
	protected boolean checkNetwork(){
		return checkNetwork(true);
	}

	/**
	 * 网络状态检查
	 * @param showNotify 当网络不可用时是否显示Toast通知
	 * @return true: 网络可用,false:网络不可用
	 */
	public boolean checkNetwork(boolean showNotify){
        // Order matters: a SIP network shutdown is reported first with a long toast, a missing IM
        // login next with a short toast, and only when both pass is the device connection checked.
        // The first two cases return false with the same message.
        boolean run = false;
        if(TataSipService.getNetworkShutDown()){
                if (showNotify) {
                	Toast.makeText(mContext, getString(R.string.account_had_logout), Toast.LENGTH_LONG).show();
				}                	
        }else if(!TataImService.getImLoginStatus()){
                if (showNotify) {
                	Toast.makeText(mContext, getString(R.string.account_had_logout), Toast.LENGTH_SHORT).show();
				}                	
        }else{
                run = getNetworkStatus(showNotify);
        }
        
        return run;
}
	
	/**
	 * 
	 * @param showNotify show toast notify if true
	 * @return true means network is available
	 * @describe  check the net if available, if available return true,else return false 
	 */
	protected boolean getNetworkStatus(boolean showNotify){
		// Two checks in turn, the receiver's stored network state and then isConnectInternet on
		// mContext; either failing gives false and at most one toast.
		boolean flag=true;
		if (!TataDeviceStateReceiver.getNetworkStatus()) {
			if (showNotify) {
				Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}				
			flag=false;
		}else if(!TataDeviceStateReceiver.isConnectInternet(mContext)){
			if (showNotify) {
				Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}				
			flag=false;			
		}
		return flag;
	}
	
	
	public void enableSearchBar(boolean enable){
        // The content layout must contain R.id.searchFrame; the view is looked up again on every
        // call.
        mSearchLayout=(TataSearchFrame)this.findViewById(R.id.searchFrame);
	    if(enable){
	    	mSearchLayout.setVisibility(View.VISIBLE);
	    }else{
	    	mSearchLayout.setVisibility(View.GONE);
	   }
	}
	 
	public void enableTitleBar(boolean enable){
        titleBar=(TataActivityTitleBar)this.findViewById(R.id.titleBar);
	    if(enable){
	    	titleBar.setVisibility(View.VISIBLE);
	    }else{
	    	titleBar.setVisibility(View.GONE);
	   }
	}
		
	public void updateListAdapter(){
		  // Skipped while paused. Otherwise the db adapter refreshes, a new managed group cursor
		  // is taken, and a fresh adapter replaces the old one, so list state such as expansion is
		  // rebuilt each time.
		  if(!onPaused){
			  
			listDbAdapter.update();
		    groupCursor = listDbAdapter.getGroupsCursor();
	        startManagingCursor(groupCursor);
	        //  Now get to our data to bind to the view
	        myCursorTreeAdapter = new TataListTreeAdapter(
	        		                                      groupCursor,
	        		                                      this,
	        		                                      true,listDbAdapter);
	        setListAdapter(myCursorTreeAdapter);
	        // Icons set through setLastIcon reach only adapters built after the call, so
	        // setLastIcon has to come before the refresh that should use them.
	        myCursorTreeAdapter.setLastIcon(this.mLastIconDrawable,mLastIconBackgroupDrawable);
	        int count = getGroupCount();
	        if (count > 0) {
	        	// Every group is expanded, and because mListGroupOnclickListener consumes group
	        	// clicks, the groups stay open; with 3 groups, expandGroup runs for 0, 1 and 2.
	        	for(int i=0; i < count; i++) {	 
		        		getExpandableListView().expandGroup(i);
	            }
	        }
		}		
	}
	
	
	
	public int getGroupCount(){
		return myCursorTreeAdapter.getGroupCount();
	}
	
	/**
	 * Row callbacks; those the tree adapter uses receive the child cursor positioned on the row
	 * being bound.
	 */
	public abstract CharSequence getCallTime(Cursor cursor);
	
	public abstract Bitmap getIconData(Cursor cursor);
	
	public abstract String getNameData(Cursor cursor);
	public abstract String getTime(Cursor cursor);
	
	public abstract String getDescriptionData(Cursor cursor);
	
	public abstract Drawable getLastIconDrawable(Cursor cursor);
	
	public abstract void clickItemAction(Cursor cursor);
	
	public abstract int  getMessageNumber(Cursor cursor);
		
	public abstract void managementFriend(String friendName);

	/**
	 * Only the false case installs a listener here; the popup listener comes from setupPopButtons,
	 * which has to run before rows are bound when enable is true.
	 */
	public void enablePopWindow(boolean enable){
		needShowPopuWindow=enable;
		if(!needShowPopuWindow){
			setItemAction();
		}
	
	}
	
	public  void setItemAction(){
		childOnclick=new OnChildClickListener() {
			
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// getChild on a CursorTreeAdapter returns the group's children cursor moved to the
				// clicked row.
				selectedCursor=(Cursor)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
				context.clickItemAction(selectedCursor);
				return true;
			}
		};
	}
	
	
	/**
	 * 
	 * @param layoutId
	 * set the button to the popupwindow
	 */
	public void  setupPopButtons(final int layoutId,ArrayList<TataListButton> list){
		// The layout is inflated without a parent and wrapped in a popup sized to its content.
		this.buttonsList=list;
		this.popWinLayout=getLayoutInflater().inflate(layoutId, null);
	    // Consumes every key sent to the popup's content view; back also dismisses the popup.
	    popWinLayout.setOnKeyListener(new OnKeyListener(){
				
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Intercept the back key of popup window
					if (keyCode==KeyEvent.KEYCODE_BACK){
						if(popWin!=null && popWin.isShowing() ){
							popWin.dismiss();
						}
					}
					
					return true;
				}
				
			});
        popWin = new  PopupWindow(popWinLayout,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        popWin.setFocusable(true);
        // Focusable so the popup receives key events; the background drawable together with
        // outside-touchable lets a tap outside close it.
        popWin.setBackgroundDrawable(new BitmapDrawable());
        popWin.setOutsideTouchable(true);
        
		childOnclickForPopuWindow=new OnChildClickListener() {
			
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// A click on any row while the popup is open only closes it; the next click opens
				// it below the clicked row.
				if(popWin.isShowing()){
					popWin.dismiss();
				}else{
				selectedCursor=(Cursor)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);		
		        popWin.showAsDropDown(v);
		        // Button listeners are reassigned on each open. Each one dismisses the popup, then
		        // calls the public method named by getActionMethod on className with the selected
		        // cursor; errors are printed and ignored.
		        for(int i=0;i<buttonsList.size();i++){
		        	final TataListButton btn=buttonsList.get(i);
		        	
		        	Button  button=(Button)popWinLayout.findViewById(btn.buttonId);	
		        	button.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							popWin.dismiss();
							try {
								Class<?>c=Class.forName(className);
						        Class[] params ={Class.forName("android.database.Cursor")};
						        Method method =c.getMethod(btn.getActionMethod(),params);
						        method.invoke(context,selectedCursor);	
							} catch (Throwable e) {	
								e.printStackTrace();
							}
						}
					});
		        	}	
	
				  }
				return true;
			}
		};
        
}		
	
// transmit the message to manager activity,switch to specified activity
	protected  void sendSwitchMessageToMangager(String className,Intent intent){
		intent.setAction("tata_app_switch_activity");
		intent.putExtra("activityName", className);
		sendBroadcast(intent);
	}
	
	public void showToast(String s){
	      Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}
	
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Returning false here and in onPrepareOptionsMenu keeps the options menu from being
    	// shown.
    	return false;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
	}

	/**
	 * Group and child menu ids overlap (1 to 3 for both), so the packed position type decides
	 * which list is searched. Each action is found by reflection on className, so className must
	 * be the fully qualified name of the subclass. The action must be a public method: child
	 * actions take a single Cursor, and group actions take no arguments. Any failure is printed
	 * and false is returned for it, and true is still returned when no id matches.
	 */
	public boolean onContextItemSelected(MenuItem item) {
	
        ExpandableListContextMenuInfo info=(ExpandableListContextMenuInfo) item.getMenuInfo();
        int type=ExpandableListView.getPackedPositionType(info.packedPosition);
        int child_pos=ExpandableListView.getPackedPositionChild(info.packedPosition);
        int group_pos=ExpandableListView.getPackedPositionGroup(info.packedPosition);
        // Looked up before the row type is checked; only child actions receive this cursor.
        Cursor cursor=(Cursor)getExpandableListAdapter().getChild(group_pos, child_pos);
	        
	//check type of the context menu
        if(type==ExpandableListView.PACKED_POSITION_TYPE_CHILD&&childMenuList!=null){
        	for(int i=0;i<childMenuList.size();i++){
        		TataListMenu listMenu=childMenuList.get(i);
        	    if(item.getItemId()==listMenu.getItemId()){
        	          try {
        	        	    Class<?>callcontextMenuInsClass=Class.forName(className);
       		                Class[] params ={Class.forName("android.database.Cursor")};
       		                Method method =callcontextMenuInsClass.getMethod(listMenu.getMenuActionMethod(),params);
       		                method.invoke(context,cursor);
       		                
        	          } catch (Throwable e) {
        		            e.printStackTrace();
        		            return false;
        	          }
        	          break;
        	       }
           	}
        	return true;
        }else if(type==ExpandableListView.PACKED_POSITION_TYPE_GROUP&&groupMenuList!=null){
        	for(int i=0;i<groupMenuList.size();i++){
        		TataListMenu listMenu=groupMenuList.get(i);
        	    if(item.getItemId()==listMenu.getItemId()){
        	          try {
        	        	  Class<?>contextMenuInsClass=Class.forName(className);
       		              Method method =contextMenuInsClass.getMethod(listMenu.getMenuActionMethod());
       		              method.invoke(this);
        	          } catch (Throwable e) {
        		          e.printStackTrace();
        		          return false;
        	          }
        	          break;
        	      }
        	  }
        	return true;
        }	
        
	    return false;
	}

    
    public boolean onKeyDown(int keyCode, KeyEvent event) {    
            // Back is consumed only when it dismisses the popup; otherwise false is returned
            // without calling super. Every other key goes to the default handling.
            boolean flag=false;
            if(keyCode==KeyEvent.KEYCODE_BACK){
                if(popWin!=null && popWin.isShowing()){    
                    popWin.dismiss();
                    flag=true;
                }
            }else{
            	flag=super.onKeyDown(keyCode, event);
            }
            return flag;
    }
	
    
	@Override
	protected void onPause() {
		// The flag blocks list rebuilds until onResume, and the popup is closed so it is not left
		// showing over a paused activity.
		onPaused=true;
		if(popWin!=null && popWin.isShowing()){
			popWin.dismiss();
	     }
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag does not refresh the list; a subclass must call updateListAdapter
		// itself if data changed while paused.
		onPaused=false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    // Null when initAbstractList was never called; otherwise the adapter opened in onCreate is
	    // closed here.
	    if(listDbAdapter!=null){
			listDbAdapter.close();
		}
	}

   
}
