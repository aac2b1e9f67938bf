package com.beldetix.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.beldetix.R;
import com.beldetix.service.TataImService;
import com.beldetix.tools.TataConfig;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the activities, adapters and services.
 */
public class TataUtils {

	private static final String SIP_SCHEME = "sip:";

	/**
	 * Optional display name (quoted or not), optional "<", "sip:", then the user (group 2) and the
	 * host (group 3), optional ">". Group 1 is the display name.
	 */
	private static final Pattern SIP_URI_PATTERN = Pattern
			.compile("^\\s*(?:\"?([^\"<]*?)\"?\\s*)?<?sip:([^@>;]+)@([^>;]+)(?:;[^>]*)?>?\\s*$",
					Pattern.CASE_INSENSITIVE);

	/**
	 * Removes the surrounding "<" ">" and a leading "sip:" from a trimmed account.
	 */
	private static String stripSipUri(String account) {
		String s = account.trim();
		if (s.startsWith("<") && s.endsWith(">")) {
			s = s.substring(1, s.length() - 1).trim();
		}
		if (s.regionMatches(true, 0, SIP_SCHEME, 0, SIP_SCHEME.length())) {
			s = s.substring(SIP_SCHEME.length());
		}
		int slash = s.indexOf('/');
		if (slash >= 0) {
			s = s.substring(0, slash);
		}
		return s;
	}

	/**
	 * The real account is "number@" + TataConfig.SERVER_NAME. A typed, display or SIP form
	 * ("10001", "sip:10001", "<sip:10001@host>", "10001@host/BeldeTix") gives its real form; a
	 * real account comes back unchanged. Null or blank gives "".
	 */
	public static String parseAccountToReal(String account) {
		if (account == null || account.trim().length() == 0) {
			return "";
		}
		String s = stripSipUri(account);
		if (s.indexOf('@') < 0) {
			s = s + "@" + TataConfig.SERVER_NAME;
		}
		return s;
	}

	/**
	 * The inverse of parseAccountToReal: "sip:", "<>", "/resource" and "@domain" are removed, so
	 * "10001@server.example/BeldeTix" gives "10001". Null gives "".
	 */
	public static String parseAccountForDiaplay(String account) {
		if (account == null) {
			return "";
		}
		String s = stripSipUri(account);
		int at = s.indexOf('@');
		if (at >= 0) {
			s = s.substring(0, at);
		}
		return s;
	}

	/**
	 * The label of a STATUS_* value. An unknown status reads as offline. The last argument is not
	 * used.
	 */
	public static String status2String(int status, Context context, boolean ignored) {
		int resId;
		switch (status) {
		case TataContants.STATUS_ONLINE:
			resId = R.string.online_status_online;
			break;
		case TataContants.STATUS_BUSY:
			resId = R.string.online_status_busy;
			break;
		case TataContants.STATUS_AWAY:
			resId = R.string.online_status_away;
			break;
		case TataContants.STATUS_LOGINGING:
			resId = R.string.online_status_loginning;
			break;
		case TataContants.STATUS_LOGOUTING:
			resId = R.string.online_status_logouting;
			break;
		case TataContants.STATUS_LOGIN_FAILD:
			resId = R.string.online_status_loginfailed;
			break;
		case TataContants.STATUS_OFFLINE:
		default:
			resId = R.string.online_status_offline;
			break;
		}
		return context.getString(resId);
	}

	private static boolean isOnlineStatus(int status) {
		return status == TataContants.STATUS_ONLINE || status == TataContants.STATUS_BUSY
				|| status == TataContants.STATUS_AWAY;
	}

	/**
	 * What moving from status "from" to status "to" needs: LOGIN_NOTHING when nothing was chosen
	 * (-2) or nothing changes, LOGOUT_ACTION when an online status goes offline, LOGIN_ACTION when
	 * a status that is not online (offline, failed, logging in or out) goes online, busy or away,
	 * and CHANGE_STATUS among online, busy and away.
	 */
	public static int getActionByStatus(int from, int to) {
		if (to == TataContants.STATUS_ERROR || to == from) {
			return TataImService.LOGIN_NOTHING;
		}
		if (to == TataContants.STATUS_OFFLINE) {
			return isOnlineStatus(from) ? TataImService.LOGOUT_ACTION : TataImService.LOGIN_NOTHING;
		}
		if (isOnlineStatus(to)) {
			return isOnlineStatus(from) ? TataImService.CHANGE_STATUS : TataImService.LOGIN_ACTION;
		}
		return TataImService.LOGIN_NOTHING;
	}

	public static int protocol2Integer(String protocol) {
		if (TataContants.TATA_STRING_PROTOCOL.equals(protocol)) {
			return TataContants.IM_PROTOCOL_BELDETIX;
		} else if (TataContants.MSN_STRING_PROTOCOL.equals(protocol)) {
			return TataContants.IM_PROTOCOL_MSN;
		}
		return TataContants.IM_PROTOCOL_UNKNOW;
	}

	/**
	 * A gray copy when gray is true, otherwise the bitmap itself. Null stays null.
	 */
	public static Bitmap bitmapGray(Bitmap bitmap, boolean gray) {
		if (bitmap == null || !gray) {
			return bitmap;
		}
		Bitmap grayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(grayBitmap);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = getPaint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return grayBitmap;
	}

	/**
	 * Decodes the image file, in gray when gray is true. Null when the path is null or empty or
	 * the file cannot be decoded.
	 */
	public static Bitmap filePath2Bitmap(String path, boolean gray) {
		if (path == null || path.length() == 0) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		return bitmapGray(bitmap, gray);
	}

	/**
	 * A copy of base with overlay drawn at its bottom-right corner. A null base gives null.
	 */
	public static Bitmap drawBitmap(Bitmap base, Bitmap overlay) {
		if (base == null) {
			return null;
		}
		Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
		if (overlay != null) {
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(overlay, result.getWidth() - overlay.getWidth(),
					result.getHeight() - overlay.getHeight(), getPaint());
		}
		return result;
	}

	/**
	 * A bitmap just big enough for text drawn with the given color and size (at least 1x1). The
	 * last argument is not used.
	 */
	public static Bitmap createBitmapFromString(String text, int color, int textSize, int unused) {
		Paint paint = getPaint();
		paint.setColor(color);
		paint.setTextSize(textSize);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
		int height = Math.max(1, (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawText(text, 0, -fontMetrics.ascent, paint);
		return bitmap;
	}

	/**
	 * The drawable resId stretched to width x height: as a nine-patch when it has a chunk,
	 * otherwise scaled.
	 */
	public static Bitmap creatNinePatchBitmapWithoutText(int resId, int width, int height,
			Context context) {
		Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
		byte[] chunk = source.getNinePatchChunk();
		if (chunk == null || !NinePatch.isNinePatchChunk(chunk)) {
			return Bitmap.createScaledBitmap(source, width, height, true);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		new NinePatch(source, chunk, null).draw(canvas, new Rect(0, 0, width, height));
		return bitmap;
	}

	public static Paint getPaint() {
		return new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * The screen density in dpi (120, 160, 240, ...).
	 */
	public static int getScreenDensitySize(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static void hidenSoftInput(Context context, EditText... editTexts) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (EditText editText : editTexts) {
			if (editText != null) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}
	}

	/**
	 * A matcher for "sip:user@host", "<sip:user@host>" or "\"Name\" <sip:user@host>": group(2) is
	 * the user and group(3) the host.
	 */
	public static Matcher getSipMatcher(String uri) {
		return SIP_URI_PATTERN.matcher(uri);
	}

	/**
	 * An account number: digits only, 1 to TATA_ACCOUNT_MAX_LENGTH of them.
	 */
	public static boolean isTataNumber(String number) {
		return number != null && number.length() > 0
				&& number.length() <= TataContants.TATA_ACCOUNT_MAX_LENGTH
				&& number.matches("[0-9]+");
	}

	/**
	 * A password: 6 to 16 characters, letters and digits only.
	 */
	public static boolean isTataPsw(String password) {
		return password != null && password.matches("[A-Za-z0-9]{6,16}");
	}

	/**
	 * "ZH" for a Chinese default locale, "EN" otherwise.
	 */
	public static String getDeviceLocaleLanguage() {
		if ("zh".equals(Locale.getDefault().getLanguage())) {
			return TataContants.LANG_ZH_UPPER;
		}
		return TataContants.LANG_EN_UPPER;
	}
}
