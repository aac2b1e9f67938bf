/*
 * Shows the stored message conversation with one remote account as a read-only list, reusing the
 * compose layout with its send bar hidden. onCreate reads the user info, remote address and
 * back-view id from the intent, registers them with TataImService, opens the message store and
 * loads that conversation's cursor into MessagesListCursorAdapter, marking it read.
 * onClickLeftButton and the Back key both return to the compose screen with the same three extras.
 * onClickRightButton asks for confirmation, deletes the conversation and its recent-contact
 * status, then reloads the cursor. The adapter caches each row's child views in
 * MessageListItemViews in newView and fills them in bindView.
 */
package com.beldetix.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.db.TataMessageAdapter;
import com.beldetix.db.TataRecentContactsDBAdapter;
import com.beldetix.models.TataSipMessage;
import com.beldetix.models.TataUserInfo;
import com.beldetix.service.TataImService;
import com.beldetix.ui.base.TataBaseActivity;
import com.beldetix.utils.Log;
import com.beldetix.widgets.TataActivityTitleBar;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.pjsip.pjsua.pjsip_status_code;

public class TataMessageHistoryActivity extends TataBaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * Only the simple name of this class is passed to tataStartActivity when navigating back.
	 */
	private static final Class<TataComposeMessageActivity> TATA_COMPOSE_ACTIVITY_ACTION = TataComposeMessageActivity.class;
	private static final String THIS_FILE = "MessageHistory";

	private TataActivityTitleBar mTitleBar;
	private ListView mMessageList;
	private AlertDialog alterDialog;

	private int mBackViewId;
	protected TataRecentContactsDBAdapter mTataRecentContactsDBAdapter;
	protected String mRemoteFrom;
	/**
	 * Static, so the value from the most recently created instance is shared by every instance and
	 * subclass; onResume hands it to TataImService.
	 */
	protected static TataUserInfo mCurrentUserInfo;
	protected TataMessageAdapter mTataMessageAdapter;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.compose_message_activity);

		// The history screen shares the compose layout, so the message-sending area is hidden to
		// make the list read-only.
		findViewById(R.id.sendMessageContainer).setVisibility(View.GONE);

		// The launching intent must carry extras, because getExtras() returns null when there are
		// none and this call would then throw.
		mCurrentUserInfo = (TataUserInfo) getIntent().getExtras().get(
				"tata_user_info");

		mMessageList = (ListView) findViewById(R.id.history);

		mRemoteFrom = getIntent().getStringExtra(TataSipMessage.FIELD_FROM);
		// Falls back to BUDDY_LIST_ACTION when the caller gave no back view.
		mBackViewId = getIntent().getIntExtra("tata_back_view", TataContants.BUDDY_LIST_ACTION);

		TataImService.setBackInfo(mCurrentUserInfo, mBackViewId, mRemoteFrom);
		// Init Ui info show
		mMessageList.setCacheColorHint(0);
		// No divider, so consecutive message bubbles are separated only by their own layout.
		mMessageList.setDivider(null);

		mTitleBar = (TataActivityTitleBar) findViewById(R.id.titleBar);
		mTitleBar.getTitleDescription().setText(
				getString(R.string.set_message_hitory_title));
		mTitleBar.getLeftButton().setText(
				getString(R.string.to_compose_btn));
		mTitleBar.getRightButton().setText(
				getString(R.string.clear_hitory));
		mTitleBar.getLeftButton().setOnClickListener(mLeftButtonOnClickListener);
		mTitleBar.getRightButton().setOnClickListener(mRightButtonOnClickListener);

		// Each instance creates the adapter once and opens it here; onDestroy closes it and sets
		// it to null.
		if (mTataMessageAdapter == null) {
			mTataMessageAdapter = new TataMessageAdapter(mContext);
		}
		mTataMessageAdapter.open();

		// The list starts without data; the conversation cursor is attached below.
		MessagesListCursorAdapter cad = new MessagesListCursorAdapter(mContext,
				null);
		mMessageList.setAdapter(cad);

		if (mTataRecentContactsDBAdapter == null) {
			mTataRecentContactsDBAdapter = TataImService
					.getRecentContactsDBAdapter();
		}
		CursorAdapter ad = (CursorAdapter) mMessageList.getAdapter();
		if (mRemoteFrom != null) {
			// The remote address is normalized before querying, and the normalized value is also
			// what backToParentActivity and deleteAllMessage later use.
			mRemoteFrom = TataUtils.parseAccountToReal(mRemoteFrom);
			Cursor cursor = mTataMessageAdapter.getConversation(mRemoteFrom);
			// A null cursor just leaves the list empty; only a real cursor is managed by the
			// activity and causes the conversation to be marked read.
			if (cursor == null) {
				ad.changeCursor(cursor);
			} else {
				startManagingCursor(cursor);
				ad.changeCursor(cursor);
				mTataMessageAdapter.markConversationAsRead(mRemoteFrom);
			}
		} else {
			ad.changeCursor(null);
		}

	}

	/**
	 * Rebuilds the same three extras this screen received, so the compose screen reopens the same
	 * conversation with the same back target.
	 */
	private void backToParentActivity() {
		Intent intent = new Intent();
		intent.putExtra(TataSipMessage.FIELD_FROM, mRemoteFrom);
		intent.putExtra("tata_user_info", mCurrentUserInfo);
		intent.putExtra("tata_back_view", mBackViewId);
		tataStartActivity(TATA_COMPOSE_ACTIVITY_ACTION.getSimpleName(), intent);
	}
	
	@Override
	protected void onClickLeftButton() {
		backToParentActivity();
	}
	
	@Override
	protected void onClickRightButton() {
		deleteAllMessage(mRemoteFrom);
	}

	/**
	 * The dialog is kept in alterDialog so onPause can dismiss it.
	 */
	private void deleteAllMessage(final String from) {
		alterDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.app_menu_clear_record)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(true)
				.setPositiveButton(R.string.dialog_sure_button_string,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// With no remote address nothing is deleted, but the list is still
								// refreshed.
								if (from != null) {
									if (mTataMessageAdapter != null) {
										mTataMessageAdapter
												.deleteConversationByFriendName(from);
									}
									if (mTataRecentContactsDBAdapter != null) {
										mTataRecentContactsDBAdapter
												.removeRecentContactBuddyStatus(from);
									}
								}
								// Re-queries so the list shows the conversation as it is after the
								// deletion.
								updateAdapter();
							}
						})
				.setNegativeButton(R.string.dialog_cancel_button_string, null)
				.setMessage(R.string.notice_clear_all_record).show();
	}

	/**
	 * Update Adapter
	 */
	private void updateAdapter() {
		// The cursor stays null once onDestroy has released the message adapter, which empties the
		// list.
		Cursor cursor = null;
		if (mTataMessageAdapter != null) {
			cursor = mTataMessageAdapter.getConversation(mRemoteFrom);
			this.startManagingCursor(cursor);
		}
		if (mMessageList != null) {
			((CursorAdapter) mMessageList.getAdapter()).changeCursor(cursor);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the message store opened in onCreate; setting it to null makes later
		// updateAdapter and delete calls skip it.
		if (mTataMessageAdapter != null) {
			mTataMessageAdapter.close();
			mTataMessageAdapter = null;
		}
	}

	@Override
	public void onClick(View v) {
		// do nothing now.
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so TataImService always holds this screen's user
		// while it is visible.
		TataImService.setmCurrentOperatUser(mCurrentUserInfo);
		Log.d(THIS_FILE, "Resuming messagehistory");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any open confirmation dialog so it does not stay attached to a window that is
		// going away.
		if (alterDialog != null)
			alterDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and leads to the compose screen instead of simply finishing this
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParentActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A null, empty or .gif icon path falls back to the default head image; otherwise the file is
	 * loaded. In both cases the boolean passed on is true only for STATUS_OFFLINE.
	 */
	protected Bitmap drawConversationIcon(int status, String icon) {
		Bitmap bitmap = null;
		if (icon == null || "".equals(icon) || icon.endsWith(".gif")) {
			BitmapDrawable drawable = (BitmapDrawable) getResources()
					.getDrawable(R.drawable.tata_commons_head_boy);
			bitmap = drawable.getBitmap();
			if (TataContants.STATUS_OFFLINE == status) {
				bitmap = TataUtils.bitmapGray(bitmap, true);
			} else {
				bitmap = TataUtils.bitmapGray(bitmap, false);
			}
		} else {
			if (TataContants.STATUS_OFFLINE == status) {
				bitmap = TataUtils.filePath2Bitmap(icon, true);
			} else {
				bitmap = TataUtils.filePath2Bitmap(icon, false);
			}
		}
		return bitmap;
	}

	protected class MessagesListCursorAdapter extends ResourceCursorAdapter {

		TextAppearanceSpan mTextSmallSpan = new TextAppearanceSpan(
				TataMessageHistoryActivity.this, 1);

		public MessagesListCursorAdapter(Context context, Cursor c) {
			super(context, R.layout.message_list_item, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// newView always sets this tag, so every recycled row has its cached views.
			TataMessageHistoryActivity.MessageListItemViews tagView = ((TataMessageHistoryActivity.MessageListItemViews) view
					.getTag());
			// Get all useful information here
			String number = cursor.getString(cursor
					.getColumnIndex(TataSipMessage.FIELD_FROM));
			// Read as epoch milliseconds, since it is compared with System.currentTimeMillis()
			// just below.
			long date = cursor.getLong(cursor
					.getColumnIndex(TataSipMessage.FIELD_DATE));
			String subject = cursor.getString(cursor
					.getColumnIndex(TataSipMessage.FIELD_BODY));
			String mimeType = cursor
					.getString(cursor
							.getColumnIndex(TataSipMessage.FIELD_MIME_TYPE));
			int type = cursor.getInt(cursor
					.getColumnIndex(TataSipMessage.FIELD_TYPE));
			int status = cursor.getInt(cursor
					.getColumnIndex(TataSipMessage.FIELD_STATUS));

			// Process extracted info
			String timestamp = (String) DateUtils.getRelativeTimeSpanString(
					date, System.currentTimeMillis(),
					DateUtils.MINUTE_IN_MILLIS,
					DateUtils.FORMAT_ABBREV_TIME);
			// All spaces are removed from the relative text, so a value like "5 minutes ago"
			// becomes "5minutesago".
			timestamp = timestamp.replaceAll(" ", "");
			// The relative time is replaced by a full date-time on the history screen itself (not
			// on the compose screen that extends it).
			if (TataMessageHistoryActivity.this.getClass().getSimpleName()
					.equalsIgnoreCase(TataMessageHistoryActivity.class.getSimpleName())) {
				// 24-hour pattern with seconds, built from the same millisecond date value.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				timestamp = sdf.format(new Date(date));
			}

			// Only types 5 and 6 show the delivered indicator; every other type hides it, which
			// also clears it on recycled rows.
			if (type == 6) {
				tagView.deliveredIndicator.setVisibility(View.VISIBLE);
			} else if (type == 5) {
				tagView.deliveredIndicator.setVisibility(View.VISIBLE);
			} else {
				tagView.deliveredIndicator.setVisibility(View.GONE);
			}

			// Status -1, SIP 200 OK and SIP 202 Accepted count as no error; any other status looks
			// for an error text in the body after a " // " separator.
			if (status == -1
					|| status == pjsip_status_code.PJSIP_SC_OK.swigValue()
					|| status == pjsip_status_code.PJSIP_SC_ACCEPTED
							.swigValue()) {
				tagView.errorView.setVisibility(View.GONE);
			} else {
				// Example: body "hi // timeout" gives pos 2, errorTxt "timeout" (pos + 4 skips the
				// four-character separator) and subject "hi". Without the separator the error view
				// is hidden.
				int pos = subject.indexOf(" // ");
				String errorTxt = null;
				if (pos != -1) {
					errorTxt = subject.substring(pos + 4, subject.length());
					subject = subject.substring(0, pos);
				}
				if (errorTxt != null) {
					tagView.errorView.setVisibility(View.VISIBLE);
					tagView.errorView.setText("  ");
				} else {
					tagView.errorView.setVisibility(View.GONE);
				}
			}

			// The bubble text is the timestamp line followed by the body.
			tagView.contentView.setText(formatMessage(number, subject,
					timestamp, mimeType));

			// Type 1 gets the gray bubble; every other type gets the green one.
			tagView.contentView
					.setBackgroundResource((type == 1 ? R.drawable.tata_chat_dialogue_gray
							: R.drawable.tata_chat_dialogue_green));
			
			// Example for type 2: a 480-pixel-wide display and a 200-pixel-wide bubble give a left
			// margin of 480 - 200 - 30 = 250. A bubble wider than the display gets 5 instead.
			if (type == 2) {
				// Sent messages are pushed to the right edge of the screen
				LinearLayout.LayoutParams mmsParms = (LinearLayout.LayoutParams) tagView.mainLayout.getLayoutParams();
				// Measuring with UNSPECIFIED gives the text's natural width before layout, which
				// the margin calculation needs.
				tagView.contentView.measure(
					    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				
				Display d =  getWindowManager().getDefaultDisplay(); 
				mmsParms.leftMargin = d.getWidth() - tagView.contentView.getMeasuredWidth() - 30;
				if (tagView.contentView.getMeasuredWidth() > d.getWidth()) {
					mmsParms.leftMargin = 5;
				}
				tagView.mainLayout.setLayoutParams(mmsParms);
			}else{
				// The margin is reset to 5 for non-sent rows because a recycled row may still
				// carry the margin from an earlier type-2 message.
				LinearLayout.LayoutParams mmsParms = (LinearLayout.LayoutParams) tagView.mainLayout.getLayoutParams();
				mmsParms.leftMargin = 5;
				tagView.mainLayout.setLayoutParams(mmsParms);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// The superclass inflates message_list_item; the child lookups are done once here and
			// stored as the tag for bindView.
			View view = super.newView(context, cursor, parent);
			TataMessageHistoryActivity.MessageListItemViews tagView = new TataMessageHistoryActivity.MessageListItemViews();

			tagView.contentView = ((TextView) view
					.findViewById(R.id.text_view));
			tagView.errorView = ((TextView) view.findViewById(R.id.error_view));
			tagView.deliveredIndicator = ((ImageView) view
					.findViewById(R.id.delivered_indicator));
			tagView.mainLayout = ((LinearLayout) view
					.findViewById(R.id.mms_layout_view_parent));
			
			view.setTag(tagView);
			return view;
		}

		/**
		 * The first line is the timestamp, or a single space when it is empty, so the body always
		 * starts on the second line. text/html bodies pass through Html.fromHtml, and because the
		 * result is appended to a StringBuffer only its characters are kept. Two trailing spaces
		 * end every message.
		 */
		private CharSequence formatMessage(String contact, String body,
				String timestamp, String contentType) {
			StringBuffer buf = new StringBuffer("");
			buf.append(TextUtils.isEmpty(timestamp) ? " " : timestamp)
					.append("\n");
			if (!TextUtils.isEmpty(body)) {
				if (null != contentType) {
					if ("text/html".equals(contentType)) {
						buf.append(Html.fromHtml(body));
					} else {
						buf.append(body);
					}
				} else {
					buf.append(body);
				}
			}
			buf.append("  ");
			return buf;
		}
	}

	/**
	 * Holder for one row's child views, created in newView and read back in bindView.
	 */
	public static final class MessageListItemViews {
		TextView contentView;
		TextView errorView;
		LinearLayout mainLayout;
		ImageView deliveredIndicator;
		ImageView inCominMessageIcon;
		ImageView outMessageIcon;
	}
}
