/*
 * Stores the app's accounts, call logs, outgoing filters, SIP messages, settings, login records,
 * IM bindings and recent contacts in one SQLite database. A nested SQLiteOpenHelper creates those
 * eight tables and migrates older schemas, and the adapter exposes insert, query, update and
 * delete helpers for each table. Callers get the shared instance from getDBAdapter and must call
 * open() first, because every method works through the db field that open() sets. Single-row
 * lookups copy the first matching cursor row into ContentValues or a model's createFromDb, while
 * list-style queries hand back live Cursors that the caller must close. Changing an account's
 * active flag also sends a broadcast.
 */
package com.beldetix.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.CallLog;

import com.beldetix.models.Account;
import com.beldetix.models.TataBindImInfo;
import com.beldetix.models.TataFilter;
import com.beldetix.models.TataLoginRecord;
import com.beldetix.models.TataRecentContact;
import com.beldetix.models.TataSettings;
import com.beldetix.models.TataSipMessage;
import com.beldetix.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.pjsip.pjsua.pjsip_status_code;

public class TataDBAdapter {
	private static final String DATABASE_NAME = "com.beldetix.db";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes onUpgrade run on installs whose stored version
	 * is lower, with that stored number as oldVersion.
	 */
	private static final int DATABASE_VERSION = 17;
	private static final String ACCOUNTS_TABLE_NAME = "accounts";
	private static final String FILTERS_TABLE_NAME = "outgoing_filters";
	private static final String CALLLOGS_TABLE_NAME = "calllogs";
	private static final String TATA_SETTINGS = "tatasetting";
	private static final String TATA_LOGIN_RECORD = "login_record";
	private static final String IM_INFO_TABLE_NAME = "im_info";

	/**
	 * Positions within a cursor built from logs_projection, not within the CREATE TABLE order:
	 * DURATION is 4 and DATE is 5 here, although the table declares DATE before DURATION.
	 */
	public static final int ID_COLUMN_INDEX = 0;
	public static final int CALLER_NAME_COLUMN_INDEX = 1;
	public static final int CALLER_NUMBERLABEL_COLUMN_INDEX = 2;
	public static final int CALLER_NUMBERTYPE_COLUMN_INDEX = 3;
	public static final int DURATION_COLUMN_INDEX = 4;
	public static final int DATE_COLUMN_INDEX = 5;
	public static final int NEW_COLUMN_INDEX = 6;
	public static final int NUMBER_COLUMN_INDEX = 7;
	public static final int CALL_TYPE_COLUMN_INDEX = 8;

	private static final String MESSAGES_TABLE_NAME = "messages";
	private static final String RECENT_CONTACTS_TABLE_NAME = "recent_contacts";

	/**
	 * Every CREATE statement uses IF NOT EXISTS, so onUpgrade can call onCreate on an existing
	 * database and only the missing tables get created.
	 */
	private static final String TABLE_ACCOUNT_CREATE = "CREATE TABLE IF NOT EXISTS " + ACCOUNTS_TABLE_NAME + " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,active INTEGER,wizard TEXT,display_name TEXT,priority INTEGER,"
			+ "acc_id TEXT NOT NULL,reg_uri TEXT,mwi_enabled BOOLEAN,publish_enabled INTEGER,reg_timeout INTEGER,"
			+ "ka_interval INTEGER,pidf_tuple_id TEXT,force_contact TEXT,allow_contact_rewrite INTEGER,"
			+ "contact_rewrite_method INTEGER,contact_params TEXT,contact_uri_params TEXT,transport INTEGER,"
			+ "use_srtp INTEGER,proxy TEXT,realm TEXT,scheme TEXT,username TEXT,datatype INTEGER,data TEXT" + ");";

	/**
	 * Reuses Android's CallLog.Calls column names, so rows from this table can be read with the
	 * same constants as the system call log.
	 */
	private static final String TABLE_CALLLOGS_CREATE = "CREATE TABLE IF NOT EXISTS " + CALLLOGS_TABLE_NAME + " ("
			+ CallLog.Calls._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + CallLog.Calls.CACHED_NAME + " TEXT,"
			+ CallLog.Calls.CACHED_NUMBER_LABEL + " TEXT," + CallLog.Calls.CACHED_NUMBER_TYPE + " INTEGER,"
			+ CallLog.Calls.DATE + " INTEGER," + CallLog.Calls.DURATION + " INTEGER," + CallLog.Calls.NEW + " INTEGER,"
			+ CallLog.Calls.NUMBER + " TEXT," + CallLog.Calls.TYPE + " INTEGER" + ");";

	/**
	 * Log tag used by the helper's upgrade messages and by a few query failures.
	 */
	static String THIS_FILE = "SIP ACC_DB";

	private static final String TABLE_FILTERS_CREATE = "CREATE TABLE IF NOT EXISTS " + FILTERS_TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,priority INTEGER,account INTEGER,matches TEXT,"
			+ "replace TEXT,action INTEGER);";

	private static final String TABLE_MESSAGES_CREATE = "CREATE TABLE IF NOT EXISTS " + MESSAGES_TABLE_NAME + " ("
			+ TataSipMessage.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + TataSipMessage.FIELD_FROM + " TEXT,"
			+ TataSipMessage.FIELD_TO + " TEXT," + TataSipMessage.FIELD_CONTACT + " TEXT,"
			+ TataSipMessage.FIELD_BODY + " TEXT," + TataSipMessage.FIELD_MIME_TYPE + " TEXT,"
			+ TataSipMessage.FIELD_TYPE + " INTEGER," + TataSipMessage.FIELD_DATE + " INTEGER,"
			+ TataSipMessage.FIELD_STATUS + " INTEGER," + TataSipMessage.FIELD_READ + " BOOLEAN);";

	private static final String TABLE_TATA_SETTING_CREATE = "CREATE TABLE IF NOT EXISTS " + TATA_SETTINGS + " ("
			+ "id INTEGER PRIMARY KEY,open_alarm TEXT,open_alarm_shock TEXT,open_shock TEXT,"
			+ "accept_grp_msg TEXT,allow_horizontal TEXT,auto_login TEXT,access_point INTEGER" + ");";

	private static final String TABLE_TATA_LOGIN_CREATE = "CREATE TABLE IF NOT EXISTS " + TATA_LOGIN_RECORD + " ("
			+ "login_id INTEGER PRIMARY KEY AUTOINCREMENT,login_user_name TEXT,login_password TEXT,"
			+ "login_auto TEXT,login_last_record TEXT,login_rember_psw INTEGER " + ");";

	private static final String IM_INFO_CREATE = "CREATE TABLE IF NOT EXISTS " + IM_INFO_TABLE_NAME + " ("
			+ "im_id INTEGER PRIMARY KEY AUTOINCREMENT,im_account TEXT,im_password TEXT,im_protocol TEXT,"
			+ "im_part_of TEXT,im_auto_login INTEGER,im_clear_login INTEGER,im_reject_sys INTEGER,"
			+ "im_reject_req INTEGER,im_clear_record INTEGER" + ");";

	private static final String TABLE_RECENT_CONTACTS_CREATE = "CREATE TABLE IF NOT EXISTS " + RECENT_CONTACTS_TABLE_NAME
			+ " (" + TataRecentContact.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ TataRecentContact.FIELD_ACCOUNT + " TEXT," + TataRecentContact.FIELD_FRIEND + " TEXT" + ");";

	/**
	 * Set by open() and used by every data method; it is null until open() has run once.
	 */
	private SQLiteDatabase db;
	/**
	 * Tracks whether open() has been called since the last close(); isOpen() reports it.
	 */
	private boolean opened = false;
	private final Context context;

	private DatabaseHelper databaseHelper;

	/**
	 * Shared instance handed out by getDBAdapter; it keeps the Context from the first call.
	 */
	private static TataDBAdapter mDBAdapter = null;

	/**
	 * Column positions in the cursor returned by getLastSipMessageByFriend, whose projection is
	 * _id, body, date, type in that order.
	 */
	public static final int RECENT_CONTACTS_LAST_SIP_MESSAGE_COLOUM_BODY = 1;
	public static final int RECENT_CONTACTS_LAST_SIP_MESSAGE_COLOUM_DATE = 2;
	public static final int RECENT_CONTACTS_LAST_SIP_MESSAGE_COLOUM_TYPE = 3;

	/**
	 * Creates the instance lazily on the first call; on later calls the context argument is not
	 * used and the first adapter is returned.
	 */
	public static TataDBAdapter getDBAdapter(Context context) {
		if (mDBAdapter == null) {
			mDBAdapter = new TataDBAdapter(context);
		}
		return mDBAdapter;
	}

	/** Constructor */
	public TataDBAdapter(Context aContext) {
		context = aContext;
		// Only builds the helper; no database file is opened or created until open() calls
		// getWritableDatabase.
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * method to open db.
	 * 
	 * @return TataDBAdapter
	 * @throws SQLException
	 */
	public TataDBAdapter open() throws SQLException {
		// A second open() closes the helper first, so the db field is replaced by a fresh writable
		// handle.
		if (opened) {
			close();
		}

		// The first call for a given file runs the helper's onCreate, or onUpgrade when the stored
		// version is older than DATABASE_VERSION.
		db = databaseHelper.getWritableDatabase();
		opened = true;
		return this;
	}

	/** Closes a database */
	public void close() {
		// After this the db field still points at the closed handle, so open() must be called
		// again before any other method.
		databaseHelper.close();
		opened = false;
	}

	public boolean isOpen() {
		return opened;
	}

	/** Insert im info into db */
	public void insertImInfo(TataBindImInfo bindImInfo) {
		// Account, password and owner go through the three ? placeholders, bound in that order
		// below; the protocol and the four flag values are spliced into the SQL text as their
		// string forms.
		String sql = "insert into im_info (im_account,im_password,im_protocol,im_part_of,im_auto_login,im_clear_login,im_reject_sys,im_reject_req,im_clear_record ) values ("
				+ "? , ? ,"
				+ bindImInfo.getProtocol()
				+ ", ?, "
				+ bindImInfo.getAutoLogin()
				+ ","
				+ bindImInfo.getClearLoginInfo()
				+ ","
				+ bindImInfo.getRejectSysInfo()
				+ ","
				+ bindImInfo.getRejectFriendReq() + "," + bindImInfo.getClearRecord() + ");";
		// String.valueOf turns a null field into the text "null" instead of binding SQL NULL; the
		// same pattern appears in the other lookups and deletes below.
		db.execSQL(sql, new Object[] { String.valueOf(bindImInfo.getImAccount()),
				String.valueOf(bindImInfo.getImPassword()), String.valueOf(bindImInfo.getImPartOf()) });
	}

	/** Update im info by id */
	public void updateImInfo(TataBindImInfo bindImInfo) {
		// Rewrites whatever columns getContentValues supplies on the row whose im_id matches; no
		// rows change if the id is absent.
		db.update(IM_INFO_TABLE_NAME, bindImInfo.getContentValues(), "im_id=" + bindImInfo.getImId(), null);
	}

	/** Get im info by name */
	public TataBindImInfo getImInfoByName(String imName, String userName) {
		TataBindImInfo bindImInfo;
		// Both account and owning user must match; when several rows match, only the first one the
		// cursor returns is used.
		Cursor cursor = db.query(IM_INFO_TABLE_NAME, null, "im_account = ? and im_part_of = ?",
				new String[] { String.valueOf(imName), String.valueOf(userName) }, null, null, null);
		int rowNums = cursor.getCount();
		if (rowNums > 0) {
			cursor.moveToFirst();
			ContentValues args = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cursor, args);
			bindImInfo = new TataBindImInfo(args);
			cursor.close();
		} else {
			cursor.close();
			bindImInfo = null;
		}
		return bindImInfo;
	}

	/** Get im info by protocol **/
	public TataBindImInfo getImInfoByProtocol(int imProtocol,String userName) {
		TataBindImInfo bindImInfo;
		// The protocol number is concatenated into the where clause, while the user name is bound
		// as a parameter.
		Cursor cursor = db.query(IM_INFO_TABLE_NAME, null, "im_protocol = " + imProtocol + " and im_part_of = ?",
				new String[] { String.valueOf(userName) }, null, null, null);
		int rowNums = cursor.getCount();
		if (rowNums > 0) {
			cursor.moveToFirst();
			ContentValues args = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cursor, args);
			bindImInfo = new TataBindImInfo(args);
			cursor.close();
		} else {
			cursor.close();
			bindImInfo = null;
		}
		return bindImInfo;
	}

	/** Get all im info */
	public List<TataBindImInfo> getAllImInfo(String userName) {
		// Stays null when the user has no rows, so callers get null rather than an empty list.
		List<TataBindImInfo> bindImInfoList = null;
		ContentValues args;
		TataBindImInfo bindImInfo;
		Cursor cursor = db.query(IM_INFO_TABLE_NAME, null, "im_part_of = ?", new String[] { String.valueOf(userName) },
				null, null, null);
		int rowNums = cursor.getCount();
		if (rowNums > 0) {
			bindImInfoList = new ArrayList<TataBindImInfo>();
			cursor.moveToFirst();
			// Walks exactly getCount rows from the first one, turning each row into a
			// TataBindImInfo in cursor order.
			for (int i = 0; i < rowNums; i++) {
				args = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, args);
				bindImInfo = new TataBindImInfo(args);
				bindImInfoList.add(bindImInfo);
				cursor.moveToNext();
			}
			cursor.close();
		}
		cursor.close();
		return bindImInfoList;
	}

	/** delete im info */
	public void deleteImInfo(String accountInfo, String userName) {
		// An SQLException is only logged, so the caller cannot tell whether anything was deleted.
		try {
			String sql = "delete from im_info where im_account = ? and im_part_of = ?";
			db.execSQL(sql, new Object[] { String.valueOf(accountInfo), String.valueOf(userName) });
		} catch (SQLException e) {
			Log.e("delete im info", e.toString());
		}
	}

	/** Insert a record to db */
	public void insertRecord(TataLoginRecord loginRecord) {
		// The remember-password flag is concatenated into the SQL, and the other four values are
		// bound to the placeholders in column order.
		String sql = "insert into " + TATA_LOGIN_RECORD
				+ " (login_user_name , login_password , login_auto , login_last_record , login_rember_psw) values ("
				+ "? , ? , ? , ? , "
				+ loginRecord.getRemberPsw() + " );";
		db.execSQL(sql, new Object[] { String.valueOf(loginRecord.getUserName()),
				String.valueOf(loginRecord.getPassword()), String.valueOf(loginRecord.getAutoLogin()),
				String.valueOf(loginRecord.getLastRecord()) });
	}

	/** Delete a record */
	public boolean deleteLoginRecordById(int id) {
		// Returns true only when at least one row with that login_id was removed.
		return db.delete(TATA_LOGIN_RECORD, "login_id=" + id, null) > 0;
	}

	/** Get the record marked as the last login. */
	public TataLoginRecord getLastRecord() {
		try {
			// Selects rows whose login_last_record column equals 0 and returns the first one;
			// returns null when none match or the query throws.
			Cursor c = db.query(TATA_LOGIN_RECORD, new String[] { "login_id", "login_user_name", "login_password",
					"login_auto", "login_last_record", "login_rember_psw" },
					"login_last_record = 0", null, null, null, null);

			int resultRow = c.getCount();
			TataLoginRecord loginRecord;
			if (resultRow > 0) {
				c.moveToFirst();
				ContentValues args = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, args);
				loginRecord = new TataLoginRecord(args);
				c.close();
				return loginRecord;
			} else {
				c.close();
				return null;
			}
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}

		return null;
	}

	public boolean updateLoginRecord(TataLoginRecord loginRecord) {
		// Matches on the record's id and writes every column from getContentValues; returns false
		// when no row has that id.
		String whereArg = "login_id=" + loginRecord.getId();
		int result = db.update(TATA_LOGIN_RECORD, loginRecord.getContentValues(), whereArg, null);
		return result > 0;
	}

	/** Get the record for the user name */
	public TataLoginRecord getLoginRecordByName(String userName) {
		try {
			// Exact match on user name; returns the first matching record, or null when none
			// matches or the query fails.
			Cursor c = db.query(TATA_LOGIN_RECORD, new String[] { "login_id", "login_user_name", "login_password",
					"login_auto", "login_last_record", "login_rember_psw" },
					"login_user_name=?", new String[] { String.valueOf(userName) }, null, null, null);

			int resultRow = c.getCount();
			TataLoginRecord loginRecord;
			if (resultRow > 0) {
				c.moveToFirst();
				ContentValues args = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, args);
				loginRecord = new TataLoginRecord(args);
				c.close();
				return loginRecord;
			} else {
				c.close();
				return null;
			}
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		return null;
	}

	public void initSettings(TataSettings tataSetting) {
		// Looks up a fixed settings id and inserts the given settings only when that row is
		// missing, so an existing row with that id is left unchanged.
		TataSettings tataSettings = getSettingById(117702656);
		if (tataSettings == null) {
			db.insert(TATA_SETTINGS, null, tataSetting.getContentValues());
		}
	}

	/** Get the settings for the id */
	public TataSettings getSettingById(int tataSettingId) {
		// Reads the TataSettings.SETTING_COLUM columns of the row with this id, copying the first
		// row or returning null.
		Cursor c = db.query(TATA_SETTINGS, TataSettings.SETTING_COLUM, "id =" + tataSettingId, null, null, null, null);
		int numRows = c.getCount();
		TataSettings tataSettings;
		if (numRows > 0) {
			c.moveToFirst();
			ContentValues args = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, args);
			tataSettings = new TataSettings(args);
			c.close();
		} else {
			c.close();
			tataSettings = null;
		}
		return tataSettings;
	}

	public boolean updateSettings(TataSettings tataSetting) {
		// True when the row whose id matches tataSetting.getId() was updated, false when no such
		// row exists.
		String whereClause = "id=" + tataSetting.getId();
		int result = db.update(TATA_SETTINGS, tataSetting.getContentValues(), whereClause, null);
		if (result > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * delete an account from the db.
	 * 
	 * @param account
	 * @return true if an account was deleted.
	 */
	public boolean deleteAccount(Account account) {
		// Deletes by the account's id field; returns false if no row had that id.
		return db.delete(ACCOUNTS_TABLE_NAME, "id=" + account.id, null) > 0;
	}

	/**
	 * @param account
	 * @return boolean
	 */
	public boolean updateAccount(Account account) {
		// Overwrites the account row with all values from getDbContentValues; returns false if the
		// id matches no row.
		return db.update(ACCOUNTS_TABLE_NAME, account.getDbContentValues(), "id=" + account.id, null) > 0;
	}

	/**
	 * update account's priority, only.
	 * 
	 * @param accId
	 * @param currentPriority
	 * @return true if update successfully.
	 */
	public boolean updateAccountPriority(long accId, int currentPriority) {
		// Only the priority column is written; getListAccounts sorts on it, highest first.
		ContentValues args = new ContentValues();
		args.put("priority", currentPriority);
		return db.update(ACCOUNTS_TABLE_NAME, args, "id=" + accId, null) > 0;
	}

	public long insertAccount(Account account) {
		// Returns the new row id, or -1, which SQLiteDatabase.insert reports when the insert
		// fails.
		return db.insert(ACCOUNTS_TABLE_NAME, null, account.getDbContentValues());
	}

	public List<Account> getListAccounts() {
		return getListAccounts(false);
	}

	/**
	 * Returns accounts ordered by priority, highest first; with activesOnly only rows whose active
	 * is 1 are included, which matches the 1/0 values that setAccountActive writes. The result is
	 * an empty list, never null, when nothing matches or the query throws.
	 */
	public List<Account> getListAccounts(boolean activesOnly) {
		ArrayList<Account> ret = new ArrayList<Account>();
		try {
			String whereClause = null;
			String[] whereArgs = null;
			if (activesOnly) {
				whereClause = "active=?";
				whereArgs = new String[] { "1" };
			}
			Cursor c = db.query(ACCOUNTS_TABLE_NAME, Account.common_projection, whereClause, whereArgs, null, null,
					"priority DESC");
			int numRows = c.getCount();
			// On an empty cursor moveToFirst just returns false and the loop runs zero times.
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				Account acc = new Account();
				acc.createFromDb(c);
				ret.add(acc);
				c.moveToNext();
			}
			c.close();
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		return ret;
	}

	public Account getAccount(long accountId) {
		Account account;
		// A negative id yields a blank Account for the caller to fill in; a non-negative id that
		// matches no row, or a failed query, yields null.
		if (accountId < 0) {
			account = new Account();
		} else {
			try {
				Cursor c = db.query(ACCOUNTS_TABLE_NAME, Account.common_projection, "id=" + accountId,
						null, null, null, null);
				int numRows = c.getCount();

				if (numRows > 0) {
					c.moveToFirst();
					account = new Account();
					account.createFromDb(c);
					c.close();
					return account;
				}
				c.close();
			} catch (SQLException e) {
				Log.e("Exception on query", e.toString());
			}
			account = null;
		}
		return account;
	}

	public Account getAccountForWizard(String wizardId) {
		// Never returns null: a null wizard gives a blank Account, and an unmatched wizard gives a
		// new Account with only its wizard field preset to wizardId.
		if (wizardId == null) {
			return new Account();
		} else {
			try {
				Cursor c = db.query(ACCOUNTS_TABLE_NAME, Account.common_projection, "wizard=?",
						new String[] { wizardId }, null, null, null);
				int numRows = c.getCount();
				Account account;

				if (numRows > 0) {
					c.moveToFirst();
					account = new Account();
					account.createFromDb(c);
					c.close();
					return account;
				}
				c.close();
			} catch (SQLException e) {
				Log.e("Exception on query", e.toString());
			}

			Account acc = new Account();
			acc.wizard = wizardId;
			return acc;
		}
	}

	public ContentValues getAccountValues(long accountId) {
		ContentValues args;
		// Returns the raw column values of the account row; a negative id, a missing row or a
		// query failure all yield null.
		if (accountId < 0) {
			args = null;
		} else {
			try {
				Cursor c = db.query(ACCOUNTS_TABLE_NAME, Account.common_projection, "id=" + accountId,
						null, null, null, null);
				int numRows = c.getCount();

				if (numRows > 0) {
					c.moveToFirst();
					args = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(c, args);
					c.close();
					return args;
				}
				c.close();
			} catch (SQLException e) {
				Log.e("Exception on query", e.toString());
			}
			args = null;
		}
		return args;
	}

	public boolean setAccountActive(long accountId, boolean active) {

		ContentValues cv = new ContentValues();
		// Stored as 1 or 0, matching the "1" argument that the activesOnly filters bind.
		cv.put("active", active ? 1 : 0);
		boolean ret = db.update(ACCOUNTS_TABLE_NAME, cv, "id=" + accountId, null) > 0;

		// The broadcast goes out only when a row actually changed. For example,
		// setAccountActive(3, false) updates row 3 and then sends ACCOUNT_ACTIVE_CHANGED with
		// acc_id=3 and activate=false.
		if (ret) {
			Intent publishIntent = new Intent("com.beldetix.service.ACCOUNT_ACTIVE_CHANGED");
			publishIntent.putExtra("acc_id", accountId);
			publishIntent.putExtra("activate", active);
			context.sendBroadcast(publishIntent);
		}
		return ret;
	}

	public boolean setAccountWizard(int accountId, String wizardId) {
		ContentValues cv = new ContentValues();
		cv.put("wizard", wizardId);
		// Rewrites only the wizard column of the matching account; returns false if the id is
		// unknown.
		return db.update(ACCOUNTS_TABLE_NAME, cv, "id=" + accountId, null) > 0;
	}

	public int getNbrOfAccount() {
		return getNbrOfAccount(false);
	}

	public int getNbrOfAccount(boolean activesOnly) {
		String whereClause = null;
		String[] whereArgs = null;
		// Only active accounts are counted when activesOnly is true
		if (activesOnly) {
			whereClause = "active=?";
			whereArgs = new String[] { "1" };
		}

		// Counts by fetching only the id column and taking the cursor's row count.
		Cursor c = db
				.query(ACCOUNTS_TABLE_NAME, new String[] { "id" }, whereClause, whereArgs, null, null, null);
		int numRows = c.getCount();
		c.close();
		return numRows;
	}

	public int countAvailableAccountsForNumber(String number) {
		return 0;
	}

	public void deleteAllAccount() {
		// Removes every account row; any exception is logged and not rethrown.
		try {
			db.delete(ACCOUNTS_TABLE_NAME, null, null);
		} catch (Exception e) {
			Log.e("dbadapter", "======>deleteAllAccount<<==>>faild<====");
		}

	}

	/** Call logs tables functions. */

	public long insertCallLog(ContentValues args) {
		// Each insert is followed by a trim, so the table never grows past the size kept by
		// removeCallLogExpiredEntries; the returned value is the new row id from the insert.
		long result = db.insert(CALLLOGS_TABLE_NAME, null, args);
		removeCallLogExpiredEntries();
		return result;
	}

	/**
	 * Column order here defines the *_COLUMN_INDEX constants at the top of the class.
	 */
	private static final String[] logs_projection = { CallLog.Calls._ID, CallLog.Calls.CACHED_NAME,
			CallLog.Calls.CACHED_NUMBER_LABEL, CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.DURATION,
			CallLog.Calls.DATE, CallLog.Calls.NEW, CallLog.Calls.NUMBER, CallLog.Calls.TYPE };

	public int getNbrOfCallLogs() {
		// COUNT returns a single row, so the value is read from column 0; the count stays 0 if no
		// row comes back.
		Cursor c = db.rawQuery("SELECT COUNT(" + CallLog.Calls._ID + ") FROM " + CALLLOGS_TABLE_NAME + ";", null);

		int numRows = 0;
		if (c.getCount() > 0) {
			c.moveToFirst();
			numRows = c.getInt(0);
		}

		c.close();
		return numRows;
	}

	/**
	 * Newest calls come first; returns null if the query throws, and the caller owns and must
	 * close the cursor.
	 */
	public Cursor getAllCallLogs() {
		Cursor cursor = null;
		try {
			cursor = db
					.query(CALLLOGS_TABLE_NAME, logs_projection, null, null, null, null, CallLog.Calls.DATE + " DESC");
		} catch (Exception e) {
			Log.e("dbadapter", "getAllCallLogs");
		}
		return cursor;
	}

	public Cursor getCallLog(int logId) {
		Cursor cursor;
		try {
			// A negative id returns null without querying; otherwise the cursor may be empty when
			// the id does not exist.
			if (logId < 0) {
				cursor = null;
			} else {
				cursor = db.query(CALLLOGS_TABLE_NAME, logs_projection, CallLog.Calls._ID + "=" + logId, null, null,
						null, null);
			}
		} catch (SQLException e) {
			Log.e(THIS_FILE, "Exception on query", e);
			cursor = null;
		}
		return cursor;
	}

	public boolean deleteOneCallLog(int calllogId) {
		// True only if a row with that id was removed.
		return db.delete(CALLLOGS_TABLE_NAME, CallLog.Calls._ID + "=" + calllogId, null) > 0;
	}

	public boolean deleteAllCallLogs() {
		return db.delete(CALLLOGS_TABLE_NAME, null, null) > 0;
	}

	/** Keeps only the 500 most recent call log entries. */
	private void removeCallLogExpiredEntries() {
		// The subquery sorts by date, newest first, and SQLite's LIMIT -1 means no upper bound, so
		// OFFSET 500 selects every row after the newest 500. With 503 rows the 3 oldest are
		// deleted; with 500 or fewer nothing is.
		db.delete(CALLLOGS_TABLE_NAME, CallLog.Calls._ID + " IN (SELECT " + CallLog.Calls._ID + " FROM "
				+ CALLLOGS_TABLE_NAME + " ORDER BY " + CallLog.Calls.DATE + " DESC LIMIT -1 OFFSET 500)", null);
	}

	/** Filters table functions */

	public long insertFilter(TataFilter filter) {
		// Returns the new filter's row id, or -1 if the insert fails.
		return db.insert(FILTERS_TABLE_NAME, null, filter.getDbContentValues());
	}

	public Cursor getFiltersForAccount(int account_id) {
		Log.d(THIS_FILE, "Get filters for account " + account_id);

		// Filters come back in ascending priority, so lower numbers are applied first by whoever
		// walks the cursor; the caller must close it.
		return db.query(FILTERS_TABLE_NAME, TataFilter.common_projection, "account=?",
				new String[] { Integer.toString(account_id) }, null, null, "priority asc");
	}

	public int getCountFiltersForAccount(int account_id) {
		// Same single-row COUNT pattern as getNbrOfCallLogs, restricted to one account with a
		// bound argument.
		Cursor c = db.rawQuery("SELECT COUNT(account) FROM " + FILTERS_TABLE_NAME + " WHERE account=?;",
				new String[] { Integer.toString(account_id) });

		int numRows = 0;
		if (c.getCount() > 0) {
			c.moveToFirst();
			numRows = c.getInt(0);
		}

		c.close();
		return numRows;
	}

	public TataFilter getFilter(int filterId) {
		TataFilter filter;
		// Same contract as getAccount: a negative id gives a blank filter, and a missing row or
		// query error gives null.
		if (filterId < 0) {
			filter = new TataFilter();
		} else {
			try {
				Cursor c = db.query(FILTERS_TABLE_NAME, TataFilter.common_projection,
						"_id=" + filterId, null, null, null, null);
				int numRows = c.getCount();

				if (numRows > 0) {
					c.moveToFirst();
					filter = new TataFilter();
					filter.createFromDb(c);
					c.close();
					return filter;
				}
				c.close();

			} catch (SQLException e) {
				Log.e("Exception on query", e.toString());
			}

			filter = null;
		}
		return filter;
	}

	public boolean deleteFilter(TataFilter filter) {
		// Calls intValue() on the filter's id, so that id must be non-null.
		return deleteFilter(filter.id.intValue());
	}

	public boolean deleteFilter(int id) {
		return db.delete(FILTERS_TABLE_NAME, "_id=?", new String[] { Integer.toString(id) }) > 0;
	}

	public boolean updateFilter(TataFilter filter) {
		return db.update(FILTERS_TABLE_NAME, filter.getDbContentValues(), "_id=" + filter.id, null) > 0;
	}

	/**
	 * Only the priority column changes, which reorders the results of getFiltersForAccount.
	 */
	public boolean updateFilterPriority(long filterId, int newPriority) {
		ContentValues args = new ContentValues();
		args.put("priority", newPriority);
		return db.update(FILTERS_TABLE_NAME, args, "_id=" + filterId, null) > 0;
	}

	private static final String[] RECENT_CONTACT_ALL_FILDES = { TataRecentContact.FIELD_ID,
			TataRecentContact.FIELD_ACCOUNT, TataRecentContact.FIELD_FRIEND };

	/**
	 * Returns every recent-contact row in table order, or null if the query throws.
	 */
	public Cursor getAllRecentContact() {
		Cursor cursor = null;
		try {
			cursor = db.query(RECENT_CONTACTS_TABLE_NAME, RECENT_CONTACT_ALL_FILDES, null, null, null, null, null);
		} catch (Exception e) {
			Log.e("dbadapter", "getAllRecentContact");
		}
		return cursor;
	}

	/**
	 * Returns -1 both when insert reports failure and when it throws.
	 */
	public long insertRecentContact(TataRecentContact rc) {
		long result = -1;
		try {
			result = db.insert(RECENT_CONTACTS_TABLE_NAME, null, rc.getContentValues());
		} catch (Exception e) {
			return result;
		}
		return result;
	}

	public long insertRecentContact(String from, String to) {
		long result = -1;
		try {
			// Builds the contact from the two addresses and inserts it with the same -1 failure
			// contract as the overload above.
			TataRecentContact rc = new TataRecentContact(from, to);
			result = db.insert(RECENT_CONTACTS_TABLE_NAME, null, rc.getContentValues());
		} catch (Exception e) {
			return result;
		}
		return result;
	}

	/**
	 * complete sip message table functions
	 * 
	 * */
	public long insertMessage(TataSipMessage message) {
		return db.insert(MESSAGES_TABLE_NAME, null, message.getContentValues());
	}

	/**
	 * Matches messages between two parties in either direction, limited to types 1 and 2. The four
	 * placeholders are bound as from, to, to, from.
	 */
	public static final String FRIEND_LAST_MESSAGE_SELECTION = "((("
			+ TataSipMessage.FIELD_FROM
			+ "=? AND "
			+ TataSipMessage.FIELD_TO
			+ "=? ) OR ("
			+ TataSipMessage.FIELD_TO
			+ "=? AND "
			+ TataSipMessage.FIELD_FROM
			+ "=? ))AND ("
			+ TataSipMessage.FIELD_TYPE
			+ " IN ("
			+ Integer.toString(1)
			+ ")  OR "
			+ TataSipMessage.FIELD_TYPE
			+ " IN ("
			+ Integer.toString(2) + ")))";

	public Cursor getLastSipMessageByFriend(String self, String friend) {
		// Binding {friend, self, friend, self} means friend-to-self or self-to-friend. ROWID is
		// aliased to _id, the column name Android's CursorAdapter expects. The "LIMIT 1" appended
		// to the order clause keeps only the newest row.
		return db.query(MESSAGES_TABLE_NAME, new String[] { "ROWID AS _id",
				TataSipMessage.FIELD_BODY, TataSipMessage.FIELD_DATE, TataSipMessage.FIELD_TYPE },
				FRIEND_LAST_MESSAGE_SELECTION, new String[] { friend, self, friend, self }, null, null,
				TataSipMessage.FIELD_DATE + " DESC  LIMIT 1");
	}

	public Cursor getAllConversations() {
		// Groups type-1 messages by sender: MAX(date) gives the latest time, MIN(read) is 1 only
		// when every message in the group is read, and counter is the message count. Conversations
		// are sorted by their latest date, newest first.
		return db.query(
				MESSAGES_TABLE_NAME,
				new String[] { "ROWID AS _id", TataSipMessage.FIELD_FROM,
						TataSipMessage.FIELD_BODY, "MAX(" + TataSipMessage.FIELD_DATE + ") AS "
								+ TataSipMessage.FIELD_DATE, "MIN(" + TataSipMessage.FIELD_READ + ") AS "
								+ TataSipMessage.FIELD_READ, "COUNT(" + TataSipMessage.FIELD_DATE + ") AS counter" },

				new StringBuilder(TataSipMessage.FIELD_TYPE).append("=").append(1)
						.toString(), null, TataSipMessage.FIELD_FROM, null, new StringBuilder(TataSipMessage.FIELD_DATE)
						.append(" DESC").toString());
	}

	public boolean deleteRecentContact(TataRecentContact rc) {
		// Removes only the row pairing this account with this friend; both values are bound.
		return db.delete(
				RECENT_CONTACTS_TABLE_NAME,
				new StringBuilder(TataRecentContact.FIELD_ACCOUNT).append("=? AND ")
						.append(TataRecentContact.FIELD_FRIEND).append("=?").toString(),
				new String[] { String.valueOf(rc.getAccount()), String.valueOf(rc.getFriend()) }) > 0;
	}

	public boolean deleteAllRecentContactByName(String name) {
		// Removes every recent contact owned by the given account name.
		return db.delete(
				RECENT_CONTACTS_TABLE_NAME,
				new StringBuilder(TataRecentContact.FIELD_ACCOUNT).append("=?").toString(),
				new String[] { String.valueOf(name) }) > 0;
	}

	public Cursor getAllRecentContactByName(String name) {
		Cursor cursor = null;
		try {
			// A null projection returns all columns; returns null if the query throws.
			cursor = db.query(RECENT_CONTACTS_TABLE_NAME, null,
					new StringBuilder(TataRecentContact.FIELD_ACCOUNT).append(" = ?").toString(),
					new String[] { String.valueOf(name) }, null, null, null);
		} catch (Exception e) {
			Log.e("dbadapter", "getAllRecentContact");
		}
		return cursor;
	}

	public Cursor getConversation(String remoteFrom) {
		// Binds remoteFrom to both placeholders of TataSipMessage.THREAD_SELECTION and orders the
		// thread oldest first for display.
		return db.query(MESSAGES_TABLE_NAME,
				new String[] { "ROWID AS _id", TataSipMessage.FIELD_FROM,
						TataSipMessage.FIELD_BODY, TataSipMessage.FIELD_DATE, TataSipMessage.FIELD_MIME_TYPE,
						TataSipMessage.FIELD_TYPE, TataSipMessage.FIELD_STATUS },
				TataSipMessage.THREAD_SELECTION, new String[] { remoteFrom, remoteFrom }, null, null,
				new StringBuilder(TataSipMessage.FIELD_DATE).append(" ASC").toString());
	}

	public boolean deleteConversation(String remoteFrom) {
		// Uses the same selection as getConversation, so it deletes exactly the rows that method
		// would show.
		return db.delete(MESSAGES_TABLE_NAME, TataSipMessage.THREAD_SELECTION, new String[] { remoteFrom, remoteFrom }) > 0;
	}

	public boolean deleteImAllRecords(String imUserName) {
		boolean result = true;
		// Deletes every message the user sent or received. Returns false only if execSQL throws,
		// and true even when no rows matched.
		String sql = "delete from " + MESSAGES_TABLE_NAME + " where " + TataSipMessage.FIELD_FROM + "=? or "
				+ TataSipMessage.FIELD_TO + "=?;";

		try {
			db.execSQL(sql, new Object[] { String.valueOf(imUserName), String.valueOf(imUserName) });
		} catch (SQLException e) {
			result = false;
		}
		return result;
	}

	public boolean deleteAllConversation() {
		return db.delete(MESSAGES_TABLE_NAME, null, null) > 0;
	}

	public boolean markConversationAsRead(String remoteFrom) {
		// Only rows whose sender is remoteFrom are marked read; messages sent to that party are
		// not touched.
		ContentValues args = new ContentValues();
		args.put(TataSipMessage.FIELD_READ, true);
		return db.update(MESSAGES_TABLE_NAME, args, new StringBuilder(TataSipMessage.FIELD_FROM).append("=?")
				.toString(), new String[] { remoteFrom }) > 0;
	}

	/**
	 * update a sip message status
	 */
	public boolean updateMessageStatus(String sTo, String body, int messageType, int status, String reason) {
		// If we have received status, update appropriated message
		ContentValues args = new ContentValues();
		// The new type and status are always written.
		args.put(TataSipMessage.FIELD_TYPE, messageType);
		args.put(TataSipMessage.FIELD_STATUS, status);
		// For any status other than 200 OK or 202 Accepted, the reason is appended to the stored
		// body. For example, body "hi", status 500 and reason "x" store "hi // x". The where
		// clause still matches on the original body, because the unmodified body is what gets
		// bound.
		if (status != pjsip_status_code.PJSIP_SC_OK.swigValue()
				&& status != pjsip_status_code.PJSIP_SC_ACCEPTED.swigValue()) {
			args.put(TataSipMessage.FIELD_BODY, new StringBuilder(String.valueOf(body)).append(" // ").append(reason)
					.toString());
		}
		// Only queued messages (type 6) are updated
		return db.update(
				MESSAGES_TABLE_NAME,
				args,
				new StringBuilder(TataSipMessage.FIELD_TO).append("=? AND ").append(TataSipMessage.FIELD_BODY)
						.append("=? AND ").append(TataSipMessage.FIELD_TYPE).append("=")
						.append(6).toString(), new String[] { sTo, body }) > 0;
	}

	/**
	 * The class to handle database create &amp; update.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * A null factory makes SQLite use its default cursors; the name and version decide which
		 * file is opened and whether onCreate or onUpgrade runs.
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates all eight tables; since each statement uses IF NOT EXISTS, this is also
			// reused at the end of onUpgrade.
			db.execSQL(TABLE_ACCOUNT_CREATE);
			db.execSQL(TABLE_CALLLOGS_CREATE);
			db.execSQL(TABLE_FILTERS_CREATE);
			db.execSQL(TABLE_MESSAGES_CREATE);
			db.execSQL(TABLE_TATA_SETTING_CREATE);
			db.execSQL(TABLE_TATA_LOGIN_CREATE);
			db.execSQL(IM_INFO_CREATE);
			db.execSQL(TABLE_RECENT_CONTACTS_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(THIS_FILE, "Upgrading database from version " + oldVersion + " to " + newVersion);
			Log.i(THIS_FILE, "=======================================================>");
			// Steps run cumulatively by threshold. Upgrading from version 4, for example, adds
			// ka_interval, drops filters, adds both rewrite columns and adds transport, and then
			// onCreate recreates the filters table.
			if (oldVersion < 1) {
				/* Old all accounts table */
				db.execSQL("DROP TABLE IF EXISTS " + ACCOUNTS_TABLE_NAME);
			}

			if (oldVersion < 5) {
				/*
				 * Add the ka_interval column (fail safe)
				 */
				try {
					// If the ALTER throws, for example because the column already exists, the
					// exception is logged and the upgrade continues.
					db.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME + " ADD ka_interval INTEGER");
				} catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}

			if (oldVersion < 6) {
				/* Drop filters table */
				db.execSQL("DROP TABLE IF EXISTS " + FILTERS_TABLE_NAME);
			}

			if (oldVersion < 10) {
				/*
				 * Add the contact rewrite columns (fail safe)
				 */
				try {
					// Both columns are in one try block, so if the first ALTER fails the second
					// one is skipped.
					db.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME + " ADD allow_contact_rewrite INTEGER");
					db.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME + " ADD contact_rewrite_method INTEGER");
				} catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if (oldVersion < 13) {
				/*
				 * Add the new unique transport column - use a fail safe method
				 */
				try {
					db.execSQL("ALTER TABLE " + ACCOUNTS_TABLE_NAME + " ADD transport INTEGER");
					// Converts the older TCP flags into transport: prevent_tcp=1 gives 1,
					// use_tcp=1 gives 2, and both 0 gives 0. A row with both flags set ends up as
					// 2 because the use_tcp update runs second.
					db.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + " SET transport=1 WHERE prevent_tcp=1");
					db.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME + " SET transport=2 WHERE use_tcp=1");
					db.execSQL("UPDATE " + ACCOUNTS_TABLE_NAME
							+ " SET transport=0 WHERE use_tcp=0 AND prevent_tcp=0");
				} catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}

			// Creates any table missing after the steps above, such as accounts dropped for
			// versions below 1 and filters dropped for versions below 6, with their current
			// schema.
			onCreate(db);
		}

		@Override
		public synchronized void close() {
			super.close();
			Log.d("dbadapter", "=========>in close<============");
		}
	}
}
