/*
 * Lets a user apply for a new account. On start it asks a server for a fresh number and shows it,
 * then checks a password pair and sends a registration request for that number. Two
 * TataHttpRequestThread listeners take the replies, parse a value out of the body and post result
 * codes through sendHandlerMessage to myHandler, which updates the views, hides the progress
 * dialog and re-enables input. The flags getNewNum and registing stop the two requests from
 * overlapping. The static mGeneratedNum keeps the current number across activity instances until
 * registration succeeds or the user leaves, and both exits go back to TataLoginActivity.
 */
package com.beldetix.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetix.R;
import com.beldetix.commons.TataUtils;
import com.beldetix.service.TataHttpRequestThread;
import com.beldetix.ui.base.TataBaseActivity;
import com.beldetix.utils.Log;
import com.beldetix.widgets.TataActivityTitleBar;

import java.net.URL;
import java.net.URLEncoder;

/**
 * Registration is started from the title bar's right button. The register button and show-password
 * checkbox are hidden in onCreate, though onClick still routes their clicks.
 */
public class TataApplayAccountActivity extends TataBaseActivity implements
		View.OnClickListener {
	/**
	 * Message codes for myHandler, which only need to differ from each other;
	 * GET_NEW_NUMBER_SUCCESS carries the number in its bundle.
	 */
	private static final int GET_NEW_NUMBER_ERROR = 4;
	private static final int REGIST_ERROR = 1;
	private static final String REGISTE_SUCCESS = "0";
	private static final String REGISTE_FAILD = "-1";
	private static final String REGISTE_EXISTED = "-3";
	private static final String REGISTE_OTHERERR = "-5";
	private static final int UNKNOW_ERROR = 0;
	private static final int SUCCESS = 2;
	/**
	 * Options menu item ids, offset from Menu.FIRST so they do not collide with it.
	 */
	private static final int CLEAR_PASSOWRD = Menu.FIRST + 1;
	private static final int GET_NEW_NO = Menu.FIRST + 2;
	private static final int GET_NEW_NUMBER_SUCCESS = 3;
	private static final Class<TataLoginActivity> TATA_LOGIN_ACTION = TataLoginActivity.class;

	private TextView mAccountView;
	private EditText mPassordEdit;
	private EditText mConfirmedEdit;
	private CheckBox mShowPasswdCheckBox;
	private Button mApplyNewACountButton;

	private ProgressDialog proDialog = null;
	private String mPassword = "";

	/**
	 * Static, so a fetched number outlives a recreated activity in the same process. An empty
	 * value means no number is held, and onStart will then request one.
	 */
	private static String mGeneratedNum = "";
	/**
	 * True while a number request is running; set once the request is started and cleared by every
	 * mGenerateIdListener callback.
	 */
	private boolean getNewNum = false;
	/**
	 * True while a registration request is running; set once the request is started and cleared by
	 * every mApplyUserListener callback.
	 */
	private boolean registing = false;
	private TataActivityTitleBar mTitleBar;

	DialogInterface.OnKeyListener mDialogListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			Log.d("apply", "dialog status is : " + proDialog);
			// Returning true marks every key as handled, so the back key does not cancel the
			// progress dialog and is only logged.
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				if (proDialog != null && proDialog.isShowing()) {
					log("dialog status is : " + proDialog.isShowing());
				}
			}
			return true;
		}
	};

	/**
	 * Applay new user request action
	 */
	private TataHttpRequestThread.TataHttpRequestListener mApplyUserListener = new TataHttpRequestThread.TataHttpRequestListener() {
		@Override
		protected void onHttpRequestSucess(String content) {
			registing = false;
			String registedResult = content;
			Log.i("registedResult", "=============>" + registedResult);
			// The body is cut down to the trimmed text after the first colon: "<html>result:
			// -3</html>" becomes "result: -3", splits into "result" and " -3", and trims to "-3".
			if (registedResult != null) {
				registedResult = registedResult.replace("<html>", "")
						.replace("</html>", "").split(":")[1].trim();
			}
			if (registedResult != null && !"".equals(registedResult)) {
				// Any negative code counts as a registration error, "0" as success, and any other
				// value as unknown. The dialog message is set before the handler hides the dialog.
				if (Integer.parseInt(registedResult) < 0) {
					proDialog.setMessage(getString(R.string.regidte_error));
					sendHandlerMessage(REGIST_ERROR, null);
				} else if (REGISTE_SUCCESS.equals(registedResult)) {// 注册成功
					sendHandlerMessage(SUCCESS, null);
					// Once SUCCESS is queued, the login screen is started with the registered
					// number.
					backToParentActivityWithSucess();
				} else {
					proDialog.setMessage(getString(R.string.unknow_error));
					sendHandlerMessage(UNKNOW_ERROR, null);
				}
			} else {
				proDialog.setMessage(getString(R.string.unknow_error));
				sendHandlerMessage(UNKNOW_ERROR, null);
			}
		}

		@Override
		protected void onHttpRequestError() {
			registing = false;
			// A server error reports REGIST_ERROR and a network exception reports UNKNOW_ERROR.
			// Each shows its own toast, but the handler resets the views the same way for both.
			sendHandlerMessage(REGIST_ERROR, null);
			Toast.makeText(mContext,
					mContext.getString(R.string.regist_new_num_failed),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onHttpRequestExecpiton() {
			registing = false;
			sendHandlerMessage(UNKNOW_ERROR, null);
			Toast.makeText(mContext,
					mContext.getString(R.string.regist_new_num_failed_network),
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Applay new tata number request action
	 */
	private TataHttpRequestThread.TataHttpRequestListener mGenerateIdListener = new TataHttpRequestThread.TataHttpRequestListener() {

		@Override
		protected void onHttpRequestSucess(String content) {
			getNewNum = false;
			// Uses the same parsing as registration: the trimmed text after the first colon
			// becomes the new number and reaches the handler in the message bundle.
			String newTataNumber = content.replace("<html>", "")
					.replace("</html>", "").split(":")[1].trim();
			sendHandlerMessage(GET_NEW_NUMBER_SUCCESS, newTataNumber);
		}

		@Override
		protected void onHttpRequestError() {
			getNewNum = false;
			// On failure the account view shows failure text in place of a number, while
			// mGeneratedNum keeps its earlier value.
			mAccountView.setText(getString(R.string.get_new_num_failed));
		}

		@Override
		protected void onHttpRequestExecpiton() {
			getNewNum = false;
			mAccountView.setText(getString(R.string.get_new_num_failed_network));
		}

	};

	/**
	 * 处理获取新号码和注册结果的消息，并更新界面.
	 */
	Handler myHandler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_NEW_NUMBER_SUCCESS:
				// The number is kept in the static field for the registration URL and later
				// instances. Password fields are cleared because anything typed was meant for the
				// previous number.
				mGeneratedNum = msg.getData().getString("number");
				mAccountView.setText(mGeneratedNum);
				mPassordEdit.setText("");
				mConfirmedEdit.setText("");
				break;

			case GET_NEW_NUMBER_ERROR:
				// Shows the number held before the failed request again, in place of the loading
				// text.
				mAccountView.setText(mGeneratedNum);
				Toast.makeText(mContext, getString(R.string.unknow_error),
						Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				hideProDialog();
				Toast.makeText(mContext, getString(R.string.applay_account_success),
						Toast.LENGTH_SHORT).show();
				// Clearing the number makes the next onStart request a fresh one.
				mGeneratedNum = "";
				break;
			case UNKNOW_ERROR:
				hideProDialog();
				mPassordEdit.setText("");
				mConfirmedEdit.setText("");
				break;
			case REGIST_ERROR:
				hideProDialog();
				mPassordEdit.setText("");
				mConfirmedEdit.setText("");
				break;
			default:
				hideProDialog();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, so this line must stay
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applay_account);
		mAccountView = (TextView) findViewById(R.id.account);
		mPassordEdit = (EditText) findViewById(R.id.password);
		mConfirmedEdit = (EditText) findViewById(R.id.passwordConfirm);
		mShowPasswdCheckBox = (CheckBox) findViewById(R.id.showPsw);
		mShowPasswdCheckBox.setOnClickListener(this);

		mApplyNewACountButton = (Button) findViewById(R.id.registeButton);
		mApplyNewACountButton.setOnClickListener(this);
		// A number held from an earlier instance is shown again in place of the placeholder. With
		// no network the view stays empty, which later fails the blank-account check.
		if (mGeneratedNum != "") {
			mAccountView.setText(mGeneratedNum);
		} else {
			if (getNetworkStatus()) {
				mAccountView.setText(getString(R.string.get_new_num));
			} else {
				mAccountView.setText("");
			}
		}
		// Both are hidden; the title bar's right button takes their place as the way to register.
		mShowPasswdCheckBox.setVisibility(View.GONE);
		mApplyNewACountButton.setVisibility(View.GONE);
		// Layout initial
		mTitleBar = (TataActivityTitleBar) findViewById(R.id.titleBar);
		mTitleBar.getLeftButton().setText(getString(R.string.left_back_button));
		mTitleBar.getRightButton().setText(
				getString(R.string.dialog_sure_button_string));
		mTitleBar.getRightButton().setBackgroundResource(
				R.drawable.tata_mainapplication_btn);
		mTitleBar.getTitleDescription().setText(
				getString(R.string.apply_new_account));
		mTitleBar.setLeftOnClickListener(mLeftButtonOnClickListener);
		mTitleBar.setRightOnClickListener(mRightButtonOnClickListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hideProDialog();
	}

	@Override
	public void onStart() {
		log("Enter OnStart");
		super.onStart();
		// Fetches only when no number is held, so coming back to the screen keeps the number
		// already shown.
		if (mGeneratedNum == "") {
			startGetNumberThread();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The keyboard is hidden whenever the screen loses focus, so it does not stay open over
		// the next one.
		hideInputKeyboard();
	}

	/**
	 * 隐藏键盘
	 */
	private void hideInputKeyboard() {
		TataUtils.hidenSoftInput(mContext, mPassordEdit, mConfirmedEdit);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.registeButton:
			startApplyNewUserThread();
			break;
		case R.id.showPsw:
			changeInputType();
			break;
		default:
			break;
		}
	}

	/**
	 * 禁用activity里有关窗口
	 */
	private void disableWidgets() {
		mPassordEdit.setEnabled(false);
		mConfirmedEdit.setEnabled(false);
		mApplyNewACountButton.setEnabled(false);
	}

	private void enableWidgets() {
		mPassordEdit.setEnabled(true);
		mConfirmedEdit.setEnabled(true);
		mApplyNewACountButton.setEnabled(true);
	}

	/**
	 * 验证号码和密码是否合格.
	 * 
	 * @return 0 if valid, -1 otherwise
	 */

	private int checkTataNumberAndPasswd() {
		// Checks run in order and stop at the first failure, each with its own toast: blank
		// account, invalid account number, password breaking the rule, then mismatch with the
		// confirmation.
		int result = -1;
		String account = mAccountView.getText().toString();
		if ("".equals(account)) {
			Toast.makeText(this, getString(R.string.account_is_blank),
					Toast.LENGTH_SHORT).show();
			return result;
		} else if (!TataUtils.isTataNumber(account)) {
			Toast.makeText(this, getString(R.string.is_not_right_tata_number),
					Toast.LENGTH_SHORT).show();
			return result;
		}
		String firstPsw = mPassordEdit.getText().toString();
		String secondPsw = mConfirmedEdit.getText().toString();

		if (!TataUtils.isTataPsw(firstPsw)) {
			Toast.makeText(this, getString(R.string.password_rule_notify),
					Toast.LENGTH_SHORT).show();
			return result;
		}
		if (!firstPsw.equals(secondPsw)) {
			Toast.makeText(this, getString(R.string.new_psw_not_equals),
					Toast.LENGTH_SHORT).show();
			return result;
		}
		// The password is stored only when every check passes; applyNewUser reads it from here.
		mPassword = firstPsw;
		result = 0;
		return result;
	}

	/**
	 * 申请新用户线程.
	 */
	public void applyNewUser() {
		try {
			// The request is built from the held number and the checked password, and only the
			// password is URL-encoded, as UTF-8. Any exception here becomes UNKNOW_ERROR, which
			// hides the dialog and re-enables input.
			StringBuffer sb = new StringBuffer(
					"http://tata.example:8112/user/apply.php?id=");
			sb.append(mGeneratedNum).append("&passwd=").append(URLEncoder.encode(mPassword, "UTF-8"));

			URL applayUrl = new URL(sb.toString());
			startApplayUser(applayUrl);
		} catch (Exception e) {
			sendHandlerMessage(UNKNOW_ERROR, null);
		}

	}

	/**
	 * Apply new user
	 * 
	 * @param url
	 */
	private void startApplayUser(URL url) {
		TataHttpRequestThread httpThread = new TataHttpRequestThread(
				url.toString(), mApplyUserListener);
		httpThread.starRequest();
		registing = true;
	}

	/**
	 * 申请账号线程
	 */
	private void startApplyNewUserThread() {
		// Returns quietly when offline or while a number is still being fetched.
		if (!getNetworkStatus()) {
			return;
		}
		if (getNewNum) {
			return;
		}
		if (registing) {
			Toast.makeText(mContext,
					mContext.getString(R.string.get_account_now),
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				// Widgets are disabled before checking. A failed check throws RemoteException only
				// to reach the catch block, which hides any dialog and re-enables the widgets, so
				// an invalid form leaves the screen usable.
				disableWidgets();
				if (checkTataNumberAndPasswd() < 0) {
					throw new RemoteException();
				}
				shwoProDialog();
				applyNewUser();
			} catch (Exception e) {
				hideProDialog();
				enableWidgets();
				e.printStackTrace();
			}
		}
	}

	/**
	 * 改变密码输入框类型
	 */
	private void changeInputType() {
		// Checked shows both passwords as plain text; unchecked adds the password variation back
		// so they are masked again.
		if (mShowPasswdCheckBox.isChecked()) {
			mPassordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			mConfirmedEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			mPassordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			mConfirmedEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time it is prepared, so items are never added
		// twice.
		menu.clear();
		menu.add(0, CLEAR_PASSOWRD, 0, getString(R.string.app_menu_clear_psw))
				.setIcon(R.drawable.tata_commons_menu_delpassword);
		menu.add(0, GET_NEW_NO, 0, getString(R.string.app_menu_refresh))
				.setIcon(R.drawable.tata_commons_menu_refresh);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case CLEAR_PASSOWRD:
			clearPassword();
			result = true;
			break;
		case GET_NEW_NO:
			// Once the number request starts, control carries on into default and the result comes
			// from the superclass.
			startGetNumberThread();
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * 开启获取新账号.
	 */
	private void startGetNumberThread() {
		// Offline does nothing. While registering only a toast is shown, and while a fetch is
		// running a wait toast takes the place of a second request.
		if (!getNetworkStatus()) {
			return;
		}
		if (registing) {
			Toast.makeText(mContext, getString(R.string.regist_new_num),
					Toast.LENGTH_SHORT).show();
		} else if (getNewNum) {
			log("getNumber thread in process........");
			Toast.makeText(mContext, getString(R.string.get_new_num_wait),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			mAccountView.setText(getString(R.string.get_new_num));
			getNewNumber();
		}
	}

	/**
	 * A non-null number travels in the bundle under "number", the key the handler reads for
	 * GET_NEW_NUMBER_SUCCESS.
	 */
	private void sendHandlerMessage(int what, String number) {
		Message message = new Message();
		message.what = what;
		if (number != null) {
			Bundle bundle = new Bundle();
			bundle.putString("number", number);
			message.setData(bundle);
		}
		myHandler.sendMessage(message);
	}

	private void getNewNumber() {
		try {
			URL numberUrl = new URL(
					"http://tata.example:8112/user/get_number.php");
			startGeneratNew(numberUrl);
		} catch (Exception e) {
			log("=======================get number exception =========================");
			// A failure before the request starts reports GET_NEW_NUMBER_ERROR, which shows the
			// earlier number again with a toast.
			sendHandlerMessage(GET_NEW_NUMBER_ERROR, null);
			e.printStackTrace();
		}

	}

	private void startGeneratNew(URL url) {
		TataHttpRequestThread httpThread = new TataHttpRequestThread(
				url.toString(), mGenerateIdListener);
		httpThread.starRequest();
		getNewNum = true;

	}

	private void shwoProDialog() {
		// A new dialog is built on each call. It is cancelable, but mDialogListener takes the back
		// key.
		proDialog = new ProgressDialog(mContext);
		proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		proDialog.setTitle(getString(R.string.apply_ing));
		proDialog.setMessage(getString(R.string.pls_wait));
		proDialog.setIndeterminate(false);
		proDialog.setCancelable(true);
		proDialog.setOnKeyListener(mDialogListener);
		proDialog.show();
	}

	private void hideProDialog() {
		// Widgets are re-enabled even when there is no dialog, so every handler result and
		// onDestroy use this as the common reset.
		if (proDialog != null) {
			proDialog.cancel();
		}
		enableWidgets();
	}

	private void clearPassword() {
		mPassordEdit.setText("");
		mConfirmedEdit.setText("");
	}

	private void backToParentActivity() {
		// Leaving clears the held number so the next visit fetches a new one; the extra marks the
		// login as cancelled.
		mGeneratedNum = "";
		Intent intent = new Intent();
		intent.putExtra("canceled_login_sip", true);
		tataStartActivity(TATA_LOGIN_ACTION.getSimpleName(), intent);
	}

	private void backToParentActivityWithSucess() {
		Intent intent = new Intent();
		// The registered number and a redirect flag go to the login screen. mGeneratedNum is left
		// as it is here; the SUCCESS message clears it.
		intent.putExtra("applay_new_account", mGeneratedNum);
		intent.putExtra("applay_success_redirect", true);
		intent.putExtra("canceled_login_sip", true);
		tataStartActivity(TATA_LOGIN_ACTION.getSimpleName(), intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back goes to the login screen the same way as the left title button, and the event is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParentActivity();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	protected void onClickLeftButton() {
		backToParentActivity();
	}

	@Override
	protected void onClickRightButton() {
		// The keyboard is hidden before any registration attempt, which runs only with network.
		hideInputKeyboard();
		if (getNetworkStatus()) {
			startApplyNewUserThread();
		}
	}
}
