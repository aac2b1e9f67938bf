package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the vendor's native phonebook library behind com.evravex.phonebook.phonebookJNI
 * (whose Java side is the app's own and stays unchanged), and for the server it uploads to. The
 * native structs are Java maps keyed by handle. if_tx_phonebook_init opens a session;
 * add_self_phoneinfo and add_phoneinfo collect the book; if_tx_phonebook_diff works out the delta
 * against the book last uploaded for the self entry's TaTa number (StandInState.phonebooks),
 * uploads the new book there and answers the delta, and answers that delta again until
 * clear_delta forgets it; deinit closes the session. The delta is one entry per changed phone
 * number, separated by ';': "+number" for a number added since the last upload, "-number" for one
 * removed; "" when nothing changed. The calls answer 0, or -1 without an open session or struct.
 */
@Implements(className = "com.evravex.phonebook.phonebookJNI", isInAndroidSdk = false)
public class ShadowPhonebookJNI {
	private static final int OK = 0;
	private static final int ERROR = -1;

	private static long lastHandle;
	private static final Map<Long, Map<String, String>> structs = new HashMap<Long, Map<String, String>>();
	/** The open session: the self entry's TaTa number, the book (number to name) and the delta. */
	private static boolean open;
	private static String account;
	private static final Map<String, String> book = new LinkedHashMap<String, String>();
	private static String delta;

	private static long newStruct() {
		synchronized (StandInState.class) {
			structs.put(++lastHandle, new HashMap<String, String>());
			return lastHandle;
		}
	}

	private static void deleteStruct(long cptr) {
		synchronized (StandInState.class) {
			structs.remove(cptr);
		}
	}

	private static void set(long cptr, String field, String value) {
		synchronized (StandInState.class) {
			Map<String, String> struct = structs.get(cptr);
			if (struct != null) {
				struct.put(field, value);
			}
		}
	}

	@Implementation
	protected static int if_tx_phonebook_init(String dbPath, int type, String imei, String time) {
		synchronized (StandInState.class) {
			open = true;
			account = null;
			book.clear();
			delta = null;
			return OK;
		}
	}

	@Implementation
	protected static int if_tx_phonebook_deinit() {
		synchronized (StandInState.class) {
			open = false;
			account = null;
			book.clear();
			delta = null;
			return OK;
		}
	}

	@Implementation
	protected static long new_tx_phonebook_self() {
		return newStruct();
	}

	@Implementation
	protected static void delete_tx_phonebook_self(long cptr) {
		deleteStruct(cptr);
	}

	@Implementation
	protected static void tx_phonebook_self_name_set(long cptr, String value) {
		set(cptr, "name", value);
	}

	@Implementation
	protected static void tx_phonebook_self_phone_number_set(long cptr, String value) {
		set(cptr, "phone_number", value);
	}

	@Implementation
	protected static void tx_phonebook_self_tata_number_set(long cptr, String value) {
		set(cptr, "tata_number", value);
	}

	@Implementation
	protected static void tx_phonebook_self_phone_imei_set(long cptr, String value) {
		set(cptr, "phone_imei", value);
	}

	@Implementation
	protected static int if_tx_phonebook_add_self_phoneinfo(long cptr) {
		synchronized (StandInState.class) {
			Map<String, String> self = structs.get(cptr);
			if (!open || self == null || self.get("tata_number") == null) {
				return ERROR;
			}
			account = StandInState.number(self.get("tata_number"));
			return OK;
		}
	}

	@Implementation
	protected static long new_tx_phonebook_item() {
		return newStruct();
	}

	@Implementation
	protected static void delete_tx_phonebook_item(long cptr) {
		deleteStruct(cptr);
	}

	@Implementation
	protected static void tx_phonebook_item_name_set(long cptr, String value) {
		set(cptr, "name", value);
	}

	@Implementation
	protected static void tx_phonebook_item_phone_number_set(long cptr, String value) {
		set(cptr, "phone_number", value);
	}

	@Implementation
	protected static int if_tx_phonebook_add_phoneinfo(long cptr) {
		synchronized (StandInState.class) {
			Map<String, String> item = structs.get(cptr);
			if (!open || item == null || item.get("phone_number") == null) {
				return ERROR;
			}
			book.put(item.get("phone_number"), item.get("name"));
			return OK;
		}
	}

	/** Uploads the collected book for the self entry's account and answers the delta, or null
	 * without a session or self entry. A delta not yet cleared is answered again. */
	@Implementation
	protected static String if_tx_phonebook_diff() {
		synchronized (StandInState.class) {
			if (!open || account == null) {
				return null;
			}
			if (delta != null) {
				return delta;
			}
			Set<String> last = StandInState.phonebooks.get(account);
			Set<String> now = new LinkedHashSet<String>(book.keySet());
			StringBuilder sb = new StringBuilder();
			for (String number : now) {
				if (last == null || !last.contains(number)) {
					sb.append(sb.length() > 0 ? ";" : "").append('+').append(number);
				}
			}
			if (last != null) {
				for (String number : last) {
					if (!now.contains(number)) {
						sb.append(sb.length() > 0 ? ";" : "").append('-').append(number);
					}
				}
			}
			StandInState.phonebooks.put(account, now);
			delta = sb.toString();
			return delta;
		}
	}

	@Implementation
	protected static int if_tx_phonebook_clear_delta() {
		synchronized (StandInState.class) {
			if (!open) {
				return ERROR;
			}
			delta = null;
			return OK;
		}
	}
}
