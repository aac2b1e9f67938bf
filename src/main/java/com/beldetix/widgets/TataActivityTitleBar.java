/*
 * Compound title bar that inflates its own layout and exposes its left button, right button and
 * title text, so an activity can set their labels and click handlers.
 */
package com.beldetix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetix.R;

public class TataActivityTitleBar extends LinearLayout {

	private Button mLeftButton;
	private Button mRightButton;
	
	private TextView mTitleDescription;
	
	public TataActivityTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		final LayoutInflater factory = LayoutInflater.from(context);
		// Passing true attaches the inflated layout as this view's child, so the lookups below
		// search inside it.
		factory.inflate(R.layout.activity_status_bar, this, true);

		LinearLayout titleRoot = (LinearLayout)findViewById(R.id.titleRoot);
		
		mLeftButton = (Button)titleRoot.findViewById(R.id.backButton);
		mRightButton = (Button)titleRoot.findViewById(R.id.actionButton);
		
		mTitleDescription =(TextView)titleRoot.findViewById(R.id.activityDescription);
		
		setTitleMargin();
	}
	
	private void setTitleMargin(){
		LinearLayout textParent = (LinearLayout)mTitleDescription.getParent();
		LinearLayout.LayoutParams params = (LayoutParams) textParent.getLayoutParams();
		// Centers the title by its width. For example, a parent width of 300 and a text width of
		// 120 give a left margin of (300 - 120) / 2 = 90.
		params.leftMargin = (params.width- mTitleDescription.getWidth())/2;
	}
	
	public Button getLeftButton(){
		return mLeftButton;
	}
	
	public Button getRightButton(){
		return mRightButton;
	}
	
	public TextView getTitleDescription(){
		return mTitleDescription;
	}
	
	public void setLeftOnClickListener(OnClickListener l){
		mLeftButton.setOnClickListener(l);
	}
	
	public void setRightOnClickListener(OnClickListener l){
		mRightButton.setOnClickListener(l);
	}
}
