/*
 * Activity that shows the signed-in user's profile (nickname, avatar, status, gender, account
 * name) and lets the user edit it. Edits are staged in fields: mTempStatus, mTempUserSex,
 * mTempPhoto and the nickname text. On each onPause, saveSettings sends them through the IM
 * service that onResume binds, and only then is the service unbound. A new avatar comes from the
 * camera or the gallery, goes through the crop action, is written to external storage, and its
 * path is stored in the user info. Status and gender are chosen in sub-activities whose results
 * arrive in onTataActivityResult.
 */
package com.beldetix.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.models.TataUserInfo;
import com.beldetix.service.ITataImService;
import com.beldetix.service.TataImService;
import com.beldetix.tools.TataConfig;
import com.beldetix.ui.base.TataBaseActivity;
import com.beldetix.utils.Log;
import com.beldetix.widgets.TataActivityTitleBar;
import com.beldetix.widgets.TataPhotoEditorView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TataPersonInfoActivity extends TataBaseActivity implements
		View.OnClickListener {

	/**
	 * Request codes for tataStartActivityForResult; they come back as requestCode in
	 * onTataActivityResult.
	 */
	private static final int CHANGE_STATUS = 0;
	private static final int CHANGE_SEX = 1;
	public static final int QUIT_NOW = 2;

	/* 打开系统相册 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;

	/* 拍摄的照片存储位置 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera/");

	/* 裁剪后的头像存入的 temp 文件夹 */
	private static final File PHOTO_TEMP = new File(
			Environment.getExternalStorageDirectory() + "/BeldeTix/photo/");
	
	/* 自定义头像文件名后缀 */
	private static final String ICON_FIX = "_my_custom_icon.png";
	/* 照相 */
	private static final int CAMERA_WITH_DATA = 3023;

	/**
	 * Only the simple names of these classes are passed to tataStartActivityForResult.
	 */
	private static final Class<TataChangeStatusActivity> TATA_CHANGE_STATUS_ACTION = TataChangeStatusActivity.class;
	private static final Class<TataChangeSexActivity> TATA_CHANGE_SEX_ACTION = TataChangeSexActivity.class;

	private TataActivityTitleBar mTitleBar;

	private ITataImService mImService;
	private TataPhotoEditorView mIconView;
	private TextView myStatus;
	private LinearLayout mSexRow, mStatusRow;
	private EditText userNick;
	private TextView mPersonAlias;
	private TextView mPersonId;
	private TextView mPersonSex;
	/**
	 * Replaced by the parent activity in onCreate when one exists, so binding, unbinding, toasts
	 * and dialogs all go through that context.
	 */
	private Context mContext = this;
	private File mCurrentPhotoFile;
	/**
	 * Set to false when the network check fails in onCreate; saveSettings then skips every save
	 * for the rest of this instance.
	 */
	private boolean mCanModify = true;

	/**
	 * When this equals STATUS_ERROR, setUserInfoDisplay shows the stored status instead of this
	 * one.
	 */
	private int mTempStatus = TataContants.STATUS_ERROR;
	private int mTempUserSex;
	/**
	 * Cropped bitmap. While non-null it is shown in place of the stored icon, and saveUserNewIcon
	 * uploads it.
	 */
	private Bitmap mTempPhoto;
	private AlertDialog alterDialog;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.person_information);

		if (getParent() != null) {
			mContext = getParent();
		}
		userNick = (EditText) findViewById(R.id.aliasView);
		myStatus = (TextView) findViewById(R.id.statusView);

		mIconView = (TataPhotoEditorView) findViewById(R.id.iconView);
		mIconView.setEditorListener(new PhotoListener());
		mPersonAlias = (TextView) findViewById(R.id.personAlias);
		mPersonId = (TextView) findViewById(R.id.personId);
		mPersonSex = (TextView) findViewById(R.id.sexView);

		mSexRow = (LinearLayout) findViewById(R.id.sexRow);
		mStatusRow = (LinearLayout) findViewById(R.id.statusRow);
		mStatusRow.setOnClickListener(this);
		mSexRow.setOnClickListener(this);

		mTitleBar = (TataActivityTitleBar) findViewById(R.id.titleBar);
		mTitleBar.getLeftButton().setVisibility(View.GONE);
		mTitleBar.getRightButton().setVisibility(View.GONE);
		mTitleBar.getTitleDescription().setText(
				getString(R.string.person_show_title));

		// Seeded from the stored profile so saveUserSex finds no change until the user picks a
		// gender.
		mTempUserSex = TataConfig.getTataUserInfo().getGender();
		mTempStatus = TataConfig.getTataUserInfo().getStatus();

		// Without network the nickname field is locked and no settings are saved on pause.
		if (!checkNetwork(false)) {
			userNick.setEnabled(false);
			userNick.clearFocus();
			mCanModify = false;
		}
		// The watcher also fires for the setText calls in setUserInfoDisplay and saveUserAlias.
		userNick.addTextChangedListener(watcher);
	}

	@Override
	protected void onResume() {
		super.onResume();

		setUserInfoDisplay();
		// Bound on every resume and unbound in onPause; mImService stays null until
		// onServiceConnected runs.
		mContext.bindService(new Intent(mContext,TataImService.class), mImConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Fills the views from the stored profile and the staged values. For the avatar the staged
	 * photo comes first, then the stored icon file, then a default chosen by the stored gender,
	 * not the staged one.
	 */
	private void setUserInfoDisplay() {
		TataUserInfo userInfo = TataConfig.getTataUserInfo();

		// use remark first, alias if there is no remark
		userNick.setText(userInfo.getRemark().equalsIgnoreCase("") ? userInfo
				.getAlias() : userInfo.getRemark());

		if (mTempPhoto == null) {
			// With no icon path, the default head is drawn together with the change-head marker; a
			// path that fails to decode gets the plain default.
			if ("".equalsIgnoreCase(userInfo.getIconPath().trim())) {
				Bitmap icon = BitmapFactory.decodeResource(getResources(),
						userInfo.getGender() == TataContants.USER_SEX_MALE ? R.drawable.tata_personinfo_head_boy 
								: R.drawable.tata_personinfo_head_boy_girl);
				mIconView.setImageBitmap(TataUtils.drawBitmap(icon,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.tata_commons_changehead)));
			} else {
				Bitmap icon = TataUtils.filePath2Bitmap(userInfo.getIconPath(), false);
				if (icon == null) {
					icon = BitmapFactory.decodeResource(getResources(),
							userInfo.getGender() == TataContants.USER_SEX_MALE ? R.drawable.tata_personinfo_head_boy : 
								R.drawable.tata_personinfo_head_boy_girl);
				}
				mIconView.setImageBitmap(icon);
			}
		} else {
			mIconView.setImageBitmap(mTempPhoto);
		}

		myStatus.setText(mTempStatus == TataContants.STATUS_ERROR ? TataUtils.status2String(userInfo.getStatus(),
				this, false) : TataUtils.status2String(mTempStatus, this, false));

		mPersonAlias.setText(userInfo.getRemark().equalsIgnoreCase("") ? (userInfo.getAlias()) : 
			(userInfo.getRemark()));
		mPersonId.setText(userInfo.getName());
		mPersonSex
				.setText(mTempUserSex == TataContants.USER_SEX_FEMALE ? getString(R.string.change_sex_female)
						: getString(R.string.change_sex_male));
	}
	

	public void onClick(View v) {
		if(checkNetwork()){
			switch (v.getId()) {
			case R.id.statusRow:
				changeUserStatus();
				break;
			case R.id.sexRow:
				changeSex();
				break;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
    /**
     * Both sub-activities get the real account name under the same extra key.
     */
    private void goToChangeSexActivity() {
        Intent intent = new Intent();
        intent.putExtra("need_change_status_name", TataUtils.parseAccountToReal(
        		TataConfig.getTataUserInfo().getName()));
       tataStartActivityForResult(TATA_CHANGE_SEX_ACTION.getSimpleName(), intent, CHANGE_SEX);
    }

	private void goToChangeStatusActivity() {
		Intent intent = new Intent();
		intent.putExtra("need_change_status_name",
				TataUtils.parseAccountToReal(TataConfig.getTataUserInfo()
						.getName()));
		tataStartActivityForResult(TATA_CHANGE_STATUS_ACTION.getSimpleName(), intent,
				CHANGE_STATUS);
	}

	private void changeSex() {
		if(checkNetwork()){
			goToChangeSexActivity();
		}
	}

	@Override
	protected void onDestroy() {
		log("come in destroy");
		super.onDestroy();
	}

	/**
	 * Runs from onPause before unbinding, because each save also needs mImService to be non-null.
	 * Order: alias, icon, sex.
	 */
	private void saveSettings() {
		if (!mCanModify || !checkNetwork(false))
			return;

		saveUserAlias();
		saveUserNewIcon();
		saveUserSex();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled, so a cancelled camera, pick or crop changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA: {
				Bitmap bitmap = (Bitmap) data
						.getParcelableExtra("data");
				// An intent with no action is treated as a plain pick: its URI goes to the crop
				// action under the same request code, and the crop result comes back here with the
				// bitmap in the "data" extra.
				if (data.getAction() == null) {
					Intent mIntent = getCropImageIntent(data.getData());
					startActivityForResult(mIntent, PHOTO_PICKED_WITH_DATA);
				} else {
					mIconView.setImageBitmap(bitmap);
					mTempPhoto = bitmap;
					if (mTempPhoto != null) {
						// Written to disk at once so the icon path in the user info points at the
						// new file before saveUserNewIcon sends it.
						writeFileToSD(mTempPhoto);
					}
				}
			}
				break;
			case CAMERA_WITH_DATA:
				// The camera wrote its photo to mCurrentPhotoFile through EXTRA_OUTPUT; that file
				// is now cropped.
				doCropPhoto(mCurrentPhotoFile);
				break;
			}
		}
	}

	@Override
	protected void onTataActivityResult(int requestCode, int resultCode,
			Intent data) {
		if(checkNetwork()){
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case CHANGE_STATUS:
					onChangeStatus(data);
					break;
				case CHANGE_SEX:
					onChangeSex(data);
					break;
				}
			}
		}
	}

	/**
	 * Only stages the status and updates the label; the next setUserInfoDisplay shows mTempStatus,
	 * not the stored value.
	 */
	private void onChangeStatus(Intent data) {
		if(checkNetwork()){
		int status = data.getExtras().getInt("result_status");
		mTempStatus = status;
		myStatus.setText(TataUtils.status2String(status, this, false));
		}
	}

	private void onChangeSex(Intent data) {
		if(checkNetwork()){
		// A result without the extra counts as female.
		int sex = data.getIntExtra("change_sex", TataContants.USER_SEX_FEMALE);
		mTempUserSex = sex;
		mPersonSex.setText(sex == TataContants.USER_SEX_FEMALE ? getString(R.string.change_sex_female)
				: getString(R.string.change_sex_male));
		}
	}

	// 裁剪拍摄的照片
	protected void doCropPhoto(File f) {
		// Any exception, not only a missing crop activity, ends in the same toast.
		try {
			if(checkNetwork()){
				Intent intent = getCropImageIntent(Uri.fromFile(f));
	
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			}
		} catch (Exception e) {
			Toast.makeText(mContext, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}
	

	/**
	 * Asks for a square 1:1 crop scaled to 80 by 80, returned inline as the "data" extra that
	 * onActivityResult reads.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Refused while the registration status for the real account name equals STATUS_LOGINGING;
	 * with no entry for the account the change goes ahead.
	 */
	private void changeUserStatus() {
		if(TataImService.imRegisteStatus.get(TataUtils.parseAccountToReal(
				TataConfig.getTataUserInfo().getName())) != null && 
				TataImService.imRegisteStatus.get(TataUtils.parseAccountToReal(
				TataConfig.getTataUserInfo().getName())).intValue() == TataContants.STATUS_LOGINGING){
			Toast.makeText(mContext, getString(R.string.im_not_login), Toast.LENGTH_SHORT).show();
			return;
		}
		goToChangeStatusActivity();
	}

	private void saveUserNewIcon() {
		if (mTempPhoto != null && mImService != null) {
			// Built the same way as the path in writeFileToSD, so it names the file just written
			// there.
			String filePath = PHOTO_TEMP + getPhotoFileName();
			try {
				mImService.setUserIcon(TataUtils.parseAccountToReal(
						TataConfig.getTataUserInfo().getName()), 
						TataContants.IM_PROTOCOL_BELDETIX, filePath);
			} catch (RemoteException e) {
				log("upload photo faild");
			}
		}
	}

	/**
	 * Sends the gender only when the staged value differs from the stored one.
	 */
	private void saveUserSex() {
		if (mImService != null
				&& mTempUserSex != TataConfig.getTataUserInfo().getGender()) {
			int oldSex = TataConfig.getTataUserInfo().getGender();
			try {
				// The local gender is updated first, so the service call sends the new value; it
				// goes back when the call fails.
				TataConfig.getTataUserInfo().setGender(mTempUserSex);
				mImService.setUserSex(TataUtils.parseAccountToReal(
						TataConfig.getTataUserInfo().getName()),TataContants.IM_PROTOCOL_BELDETIX, 
						TataConfig.getTataUserInfo().getGender());
			} catch (RemoteException e) {
				TataConfig.getTataUserInfo().setGender(oldSex);
			}
		}
	}

	/**
	 * Runs only when the IM login is up and the service is bound. The text is compared with the
	 * stored alias, not the remark.
	 */
	private void saveUserAlias() {
		if(TataImService.getImLoginStatus() && mImService != null){
			String alias = userNick.getText().toString();

			if (!alias.equals(TataConfig.getTataUserInfo().getAlias())) {
				byte[] strByte = alias.getBytes();
				int len = strByte.length;
				String str = alias;
				// When the byte length is over the limit, only the first 9 characters are kept.
				if (len > TataContants.TATA_ACCOUNT_ALIAS_LEN) {
					str = alias.substring(0, 9);
				}
				try {
					mImService.setAccountAlias(TataUtils.parseAccountToReal(
							TataConfig.getTataUserInfo().getName()), str, 
							TataContants.IM_PROTOCOL_BELDETIX);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// The shown text and the stored alias are updated even when the service call
				// throws RemoteException.
				userNick.setText(str);
				TataConfig.getTataUserInfo().setAlias(str);
			}
		}

	}

	/**
	 * Rejects an edit that makes the nickname's byte length, in the platform default charset,
	 * exceed TATA_ACCOUNT_ALIAS_LEN.
	 */
	private TextWatcher watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.d("TAG", "[TextWatcher][onTextChanged]" + s);
			Editable editable = userNick.getText();

			int len = editable.toString().getBytes().length;
			// cut the nickname back when it exceeds 27 bytes
			if (len > TataContants.TATA_ACCOUNT_ALIAS_LEN) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// The count characters inserted at start are taken out again, so the text before
				// this edit comes back.
				userNick.setText(str.substring(0, start) + str.substring(start + count));
				editable = userNick.getText();

				int newLen = editable.length();
				// The old cursor position is limited to the restored length so setSelection gets a
				// valid index.
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				Selection.setSelection(editable, selEndIndex);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};

	// 拍照
	protected void doTakePhoto() {
		try {
			// Launch camera to take photo
			if(checkNetwork()){
				PHOTO_DIR.mkdirs();
				mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());

				Intent intent = getTakePickIntent(mCurrentPhotoFile);

				startActivityForResult(intent, CAMERA_WITH_DATA);
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * The camera file and the saved avatar share this name but live in different directories.
	 */
	private String getPhotoFileName() {

		return TataConfig.getTataUserInfo().getName() + ICON_FIX;

	}

	/**
	 * The result comes back under PHOTO_PICKED_WITH_DATA, where onActivityResult either crops it
	 * or takes the returned bitmap.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			// Launch picker to choose photo
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, R.string.photoPickerNotFoundText1,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Carries the same crop extras as getCropImageIntent, plus an output format.
	 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		intent.putExtra("outputformat", "jpeg");
		return intent;
	}

	public void showToast(String contents) {
		Toast.makeText(mContext, contents, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Recreates the photo folder, replaces any old file and writes the bitmap as PNG (the quality
	 * value does not matter for PNG). Then it records the path as the user's icon path. If the
	 * file can't be opened, it returns before the path is changed.
	 */
	public void writeFileToSD(Bitmap bitmap) {

		String filePath = PHOTO_TEMP + getPhotoFileName();
		FileOutputStream fos;

		try {
			final File dir = new File(
					Environment.getExternalStorageDirectory() + "/BeldeTix/photo/");

			if (!dir.exists()) {
				dir.mkdirs();
			}

			File file = new File(filePath);

			if (file.exists()) {
				file.delete();
			}

			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}

		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

		try {
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		TataConfig.getTataUserInfo().setIconPath(filePath);

	}

	private ServiceConnection mImConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			// Stubs the binder for the IM calls made by the save methods.
			mImService = ITataImService.Stub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName name) {
			mImService = null;
		}
	};

	@Override
	protected void onPause() {
		super.onPause();

		// Saving comes before unbindService because every save method needs the bound service.
		saveSettings();
		// 隐藏键盘
		TataUtils.hidenSoftInput(mContext, userNick);
		log("com in onpause");
		mContext.unbindService(mImConnection);
		mImService = null;
		
		// Dismisses the avatar chooser so it does not outlive the pause.
		if(alterDialog != null){
			alterDialog.dismiss();
		}

	}
	

	/**
	 * Answers avatar requests from the photo editor view. Request type 1 opens the
	 * camera-or-gallery chooser.
	 */
	public class PhotoListener implements TataPhotoEditorView.EditorListener, DialogInterface.OnClickListener {

		public void onRequest(int type) {
			if (!checkNetwork()) {
				return;
			}
			if (type == 1) {
				doPickPhotoAction();
			}
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

			switch (which) {
			// In this listener, choice 1 clears the editor's photo and choice 2 opens the chooser.
			case 1:
				mIconView.setPhotoBitmap(null);
				break;
			case 2:
				doPickPhotoAction();
				break;
			}
		}

		/**
		 * Builds the two-item chooser and keeps it in alterDialog so onPause can dismiss it.
		 */
		private void doPickPhotoAction() {

			// Wrap our context to inflate list items using correct theme
			final Context dialogContext = new ContextThemeWrapper(mContext,
					android.R.style.Theme_Light);
			String cancel = getString(R.string.app_menu_back);
			String[] choices = new String[2];
			choices[0] = getString(R.string.take_photo);
			choices[1] = getString(R.string.pick_photo);
			final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
					android.R.layout.simple_list_item_1, choices);

			alterDialog = new AlertDialog.Builder(dialogContext)
					.setTitle(R.string.attachToContact)
					.setSingleChoiceItems(adapter, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									switch (which) {
									case 0:
										// The camera path needs mounted external storage, because
										// the photo is written to PHOTO_DIR.
										if (Environment
												.getExternalStorageState()
												.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有储存卡
											doTakePhoto();
										} else {
											showToast(getString(R.string.no_sd_card));
										}
										break;
									case 1:
										doPickPhotoFromGallery();
										break;
									}
								}
							}).setNegativeButton(cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			alterDialog.show();

		}
	}

}
