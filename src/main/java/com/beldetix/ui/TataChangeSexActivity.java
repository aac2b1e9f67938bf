/*
 * Lets the user pick a gender from two rows and hands the choice to the person-info screen.
 * onCreate sets up the title bar and marks the current gender read from TataConfig. A row click is
 * turned into a gender constant. That constant is put in an intent as the "change_sex" extra, and
 * the intent is passed to setTataResult and then to tataStartActivity under the person-info
 * class's simple name. Cancel and the back key go to the same screen without an extra.
 */
package com.beldetix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.tools.TataConfig;
import com.beldetix.ui.base.TataBaseActivity;
import com.beldetix.widgets.TataActivityTitleBar;

public class TataChangeSexActivity extends TataBaseActivity implements View.OnClickListener {

	/**
	 * the gender list row
	 **/
	private LinearLayout maleRow;
	private LinearLayout femaleRow;
	private TataActivityTitleBar mTitleBar;
	private static final Class<TataPersonInfoActivity> TATA_PERSONINFO_ACTION = TataPersonInfoActivity.class;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView adds content, otherwise the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_sex_layout);
		maleRow = (LinearLayout) findViewById(R.id.maleRow);
		femaleRow = (LinearLayout) findViewById(R.id.femaleRow);
		maleRow.setOnClickListener(this);
		femaleRow.setOnClickListener(this);

		mTitleBar = (TataActivityTitleBar) this.findViewById(R.id.titleBar);
		mTitleBar.getLeftButton().setText(getString(R.string.dialog_cancel_button_string));
		mTitleBar.getRightButton().setVisibility(View.INVISIBLE);
		mTitleBar.getTitleDescription().setText(getString(R.string.set_sex_title));
		mTitleBar.getLeftButton().setOnClickListener(mLeftButtonOnClickListener);

		// init the ui
		initUI(TataConfig.getTataUserInfo().getGender());

	}

	// 0 is female, 1 is male
	private void initUI(int currentGender) {
		// Each row holds a child tagged "tag" that acts as the selection mark. A gender that
		// matches neither constant leaves both marks as the layout defined them.
		if (currentGender == TataContants.USER_SEX_FEMALE) {
			femaleRow.findViewWithTag("tag").setVisibility(View.VISIBLE);
			maleRow.findViewWithTag("tag").setVisibility(View.GONE);
		} else if (TataContants.USER_SEX_MALE == currentGender) {
			maleRow.findViewWithTag("tag").setVisibility(View.VISIBLE);
			femaleRow.findViewWithTag("tag").setVisibility(View.GONE);
		}

	}

	@Override
	protected void onClickLeftButton() {
		super.onClickLeftButton();
		backToParentActivity();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.maleRow:
			setSex(getString(R.string.change_sex_male));
			break;

		case R.id.femaleRow:
			setSex(getString(R.string.change_sex_female));
			break;
		}
	}

	private void setSex(String currentSex) {
		Intent intent = new Intent();
		// The label is compared back to the female string ignoring case, so any other text becomes
		// male. For example, a maleRow click passes the change_sex_male string, which fails the
		// comparison and gives USER_SEX_MALE.
		final int sex = getString(R.string.change_sex_female).equalsIgnoreCase(currentSex) ? TataContants.USER_SEX_FEMALE : TataContants.USER_SEX_MALE;
		intent.putExtra("change_sex", sex);
		setTataResult(Activity.RESULT_OK, intent);
		// The same intent that carries the result is used to start the screen, so it also carries
		// the extra.
		tataStartActivity(TATA_PERSONINFO_ACTION.getSimpleName(), intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParentActivity();
			// Returning true keeps the default back-key handling from running.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void backToParentActivity() {
		tataStartActivity(TATA_PERSONINFO_ACTION.getSimpleName());
	}
}
