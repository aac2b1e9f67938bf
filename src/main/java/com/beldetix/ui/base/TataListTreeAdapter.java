/*
 * Binds grouped database data to an expandable list. The group cursor gives one row per group
 * name, and for each group a child cursor is fetched from TataListDBAdapter by that name. Child
 * rows are filled by calling back into the owning TataBaseListActivity for icon, name,
 * description, time and badge. Each bind also sets the badge click handler and the list's
 * child-click listener from the activity's current fields. The context passed in must be that
 * activity, since it is cast to TataBaseListActivity and ExpandableListActivity.
 */
package com.beldetix.ui.base;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetix.R;
import com.beldetix.db.TataListDBAdapter;
import com.beldetix.ui.TataRemoteFriendActvity;
import com.beldetix.widgets.TataImageView;

/**
 * Cursor tree adapter which provides the grouped data
 * bound to the expandable list view
 */
class TataListTreeAdapter extends CursorTreeAdapter{
	private TataBaseListActivity tataListIns;
	public static final String TAG = "TataListTreeAdapter";
	int mLastIconDrawable=0;
	int mLastIconBackgroupDrawable =0;
	private TataListDBAdapter treeAdapterDBAdapter;
	public TataListTreeAdapter(
			                   Cursor cursor,
			                   Context context,
			                   boolean autoRequery,
			                   TataListDBAdapter dbAdapter) {
		
		super(cursor, context, autoRequery);
		this.treeAdapterDBAdapter=dbAdapter;
		this.tataListIns=(TataBaseListActivity)context;
		
	}

	@Override
	protected void bindGroupView(View view,
			                     Context context,
			                     Cursor cursor, 
			                     boolean isExpanded) {
		
		TextView groupName = (TextView) view.findViewById(R.id.groupName);
		// Column 0 of the group cursor holds the group name, used both as the label and as the key
		// for counts and children.
		String group=cursor.getString(0);
		groupName.setText(group);
		TextView groupCount = (TextView) view.findViewById(R.id.groupCount);
		int count=treeAdapterDBAdapter.getItemCountByGroupName(group);
		groupCount.setText("["+count+"]");
		// Only for an activity whose simple class name is TataFriendBuddyListActivity (case
		// ignored), the text becomes online/total; for example, 2 online of 5 shows [2/5] instead
		// of [5].
		if (tataListIns.getClass().getSimpleName().equalsIgnoreCase("TataFriendBuddyListActivity")){
			int onlineCount = treeAdapterDBAdapter.getOnlineCountByGroupName(group);
			groupCount.setText("[" + onlineCount + "/" + count + "]");
		}
	}
	

	protected View newGroupView(
			                    Context context, 
			                    Cursor cursor, 
			                    boolean isExpanded,
			                    ViewGroup parent) {
		
	    View view= LayoutInflater.from(tataListIns).inflate(R.layout.grouplayout, null);
		bindGroupView(view, context, cursor, isExpanded);
		return view;
	}

	@Override
	protected Cursor getChildrenCursor(Cursor c) {
		// The same column-0 group name selects the children, and the child cursor is handed to the
		// activity to manage so it follows the activity's lifecycle.
		String groupName=c.getString(0);
		Cursor childCursor=treeAdapterDBAdapter.getItemCursorByGroupName(groupName);
		tataListIns.startManagingCursor(childCursor);
		return childCursor;
	}
	

	@Override
	protected void bindChildView(View view, 
			                     Context context, 
			                     final Cursor cursor,
			                     boolean isLastChild) {
		ImageView contactIcon=(ImageView)view.findViewById(R.id.contactIcon);
		contactIcon.setImageBitmap(tataListIns.getIconData(cursor));
		TextView  name=(TextView)view.findViewById(R.id.name);
		name.setText(tataListIns.getNameData(cursor));
		TextView description=(TextView)view.findViewById(R.id.description);
		description.setTextKeepState(tataListIns.getDescriptionData(cursor));
	    TataImageView lastIconImage=(TataImageView)view.findViewById(R.id.friendManagementButton);
            
		// Default mode shows the activity's per-row drawable and keeps the previous image when
		// that is null. Otherwise the badge shows the message count: 3 sets the text 3 and makes
		// it visible, and 0 hides it; the custom icon is set only when its id is nonzero.
		if(tataListIns.showDefatultLastIcon){
			if(tataListIns.getLastIconDrawable(cursor) !=null){
				lastIconImage.setImageDrawable(tataListIns.getLastIconDrawable(cursor));
            }
		}else{
			int num = tataListIns.getMessageNumber(cursor);
			if(num!=0){
                if(mLastIconDrawable!=0){
                	lastIconImage.setImageResource(mLastIconDrawable);
                }
                lastIconImage.setText(String.valueOf(num));
                // recycled rows may have been hidden before
                lastIconImage.setVisibility(View.VISIBLE);
			}else{
				lastIconImage.setVisibility(View.GONE);
			}
		}
		
		TextView timeLable = (TextView)view.findViewById(R.id.ChildLayoutTime);
		String time = tataListIns.getTime(cursor);
		// Rows without a time hide the label so no stale text from a reused view remains.
		if (time != null) {
			timeLable.setText(time);
			timeLable.setVisibility(View.VISIBLE);
		} else {
			timeLable.setVisibility(View.GONE);
			
		}
		
		
		final String friendName;
		// For TataRemoteFriendActvity, the friend name comes from the description text; for other
		// activities, it comes from the name.
		if(tataListIns instanceof TataRemoteFriendActvity) {
			friendName = tataListIns.getDescriptionData(cursor);
		} else {
			friendName = tataListIns.getNameData(cursor);
		}
		
		// The name is captured per bind, so a badge click passes the name of the row the view was
		// last bound to.
		lastIconImage.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				tataListIns.managementFriend(friendName);
			}
		});
		
		// Reapplied on each child bind, so a change to needShowPopuWindow takes effect as rows are
		// drawn.
		if(tataListIns.needShowPopuWindow){
			((ExpandableListActivity)context).getExpandableListView().setOnChildClickListener(tataListIns.childOnclickForPopuWindow);
		}else{
			
   			((ExpandableListActivity)context).getExpandableListView().setOnChildClickListener(tataListIns.childOnclick);
		}
	}
	
	/**
	 * Called by updateListAdapter on each new adapter; a drawable id of 0 leaves the badge image
	 * unchanged in bindChildView.
	 */
	void setLastIcon(int imageDrawable,int imageBackGroupDrawble){
        mLastIconDrawable=imageDrawable;
        mLastIconBackgroupDrawable=imageBackGroupDrawble;
	}
	
	

	@Override
	protected View newChildView(final Context context, 
			                    final Cursor cursor,
			                    final boolean isLastChild, 
			                    final ViewGroup parent) {
		View view=LayoutInflater.from(tataListIns).inflate(R.layout.childlayout, null);
		bindChildView(view,context, cursor, isLastChild);
		return view;
	}
	
}
