/*
 * Shows the user agreement or the privacy text in one TextView, switched by two side-by-side
 * buttons that act as tabs. Clicking a tab swaps both buttons' backgrounds so that only the chosen
 * one uses its pressed drawable, then loads the matching string. After the first layout pass the
 * tab row's left margin is computed so that the two buttons sit centred. The back button and the
 * back key both return to the login screen through tataStartActivity.
 */
package com.beldetix.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetix.R;
import com.beldetix.ui.base.TataBaseActivity;

/*
 * The class used to display tata's use agreement.
 */
public class TataAgreementActivity extends TataBaseActivity implements View.OnClickListener {

    private static final Class<TataLoginActivity> TATA_LOGIN_ACTION = TataLoginActivity.class;

    private Button mBackButton = null;
    private Button mAgreementButton = null;
    private Button mUserPrivacyButton = null;
    private TextView mDetailView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_agreement);

        mBackButton = (Button) findViewById(R.id.backButton);
        // setTextSize with one argument takes scaled pixels (sp), so 10 follows the user's
        // font-size setting.
        mBackButton.setTextSize(10);
        mAgreementButton = (Button) findViewById(R.id.userAgreement);
        mUserPrivacyButton = (Button) findViewById(R.id.userPrivacy);
        mDetailView = (TextView) findViewById(R.id.detailView);

        mBackButton.setOnClickListener(this);
        mAgreementButton.setOnClickListener(this);
        mUserPrivacyButton.setOnClickListener(this);
        // The agreement tab starts selected.
        mAgreementButton.setSelected(true);

        // after the first layout pass, when the widths are known
        mAgreementButton.post(new Runnable() {
            @Override
            public void run() {
                setTitleMargin();
            }
        });
    }

    // 标题按钮的margin动态设置，使标题面板居中
    private void setTitleMargin() {
        // Assumes the tab buttons sit directly inside a LinearLayout whose own parameters are
        // LinearLayout.LayoutParams; another parent type would make this cast fail.
        LinearLayout textParent = (LinearLayout) mAgreementButton.getParent();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textParent.getLayoutParams();
        // Centres the two buttons: margin = (parent width - 2 × button width) / 2, for example
        // (300 - 2×100) / 2 = 50, with the widths the layout pass measured.
        params.leftMargin = (textParent.getWidth() - mAgreementButton.getWidth() * 2) / 2;
        // Passing the params back is what makes the new margin take effect in a relayout.
        textParent.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        int tataAgreementId = view.getId();

        // A single listener serves all three buttons, so the view id decides the action.
        switch (tataAgreementId) {

            case R.id.backButton:
                back2Login();
                break;

            case R.id.userAgreement:
                agreementButtonClick();
                break;

            case R.id.userPrivacy:
                pravicyButtonClick();
                break;

            default:
                break;
        }
    }

    /**
     * Back is consumed and leads to login, like the on-screen back button; other keys go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back2Login();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    // 按下user privacy button
    private void pravicyButtonClick() {
        // The privacy tab gets its pressed drawable and the agreement tab its normal one, which is
        // the reverse of agreementButtonClick.
        mUserPrivacyButton.setBackgroundResource(R.drawable.tata_mainapplication_tabright_down);
        mAgreementButton.setBackgroundResource(R.drawable.tata_mainapplication_tableft);
        mDetailView.setText(getString(R.string.user_privacy_detail));
    }

    // 按下user agreement button
    private void agreementButtonClick() {
        mUserPrivacyButton.setBackgroundResource(R.drawable.tata_mainapplication_tabright);
        mAgreementButton.setBackgroundResource(R.drawable.tata_mainapplication_tableft_down);
        mDetailView.setText(getString(R.string.user_agreement_detail));
    }

    private void back2Login() {
        // Navigates by the login screen's simple name rather than with an explicit intent.
        tataStartActivity(TATA_LOGIN_ACTION.getSimpleName());
    }
}
