package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.beldetix.commons.TataContants;
import com.evravex.imserver.if_im_callback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.StandInState.User;

/**
 * Stand-in for libtataim, the vendor's native IM library behind com.evravex.imserver.imserverJNI
 * (whose Java side is the app's own and stays unchanged). It plays the library and the IM server
 * on the shared StandInState: the native structs are Java maps keyed by handle; if_im_login
 * checks the password and sends the buddy list; buddies, aliases, status, gender, head, friend
 * requests and messages work on the state. Callbacks go to the callback object set with
 * if_im_set_callback, through imserverJNI's SwigDirector_* methods, queued and delivered by
 * if_im_loop, which the app's service timer drives. sendMessage and requestFriend act as another
 * user towards the signed-on account. All state is static per Robolectric sandbox; reset() drops it.
 */
@Implements(className = "com.evravex.imserver.imserverJNI", isInAndroidSdk = false)
public class ShadowImserverJNI {
	private static final String RESOURCE = "BeldeTix";
	private static final String PROTOCOL = "prpl-jabber";
	/** TaTaAccountType.TaTa_BeldeTix */
	private static final int TYPE_BELDETIX = 1;
	/** TaTaMessageFlags.TATA_MESSAGE_RECV */
	private static final int FLAG_RECV = 1;
	private static final int ERR_AUTHENTICATION_FAILED = 2;

	/** One callback waiting for if_im_loop; struct is a buddy handle freed after delivery. */
	private static class Event {
		final String method;
		final Object[] args;
		final long struct;

		Event(String method, long struct, Object... args) {
			this.method = method;
			this.struct = struct;
			this.args = args;
		}
	}

	private static long lastHandle;
	private static final Map<Long, Map<String, Object>> structs = new HashMap<Long, Map<String, Object>>();
	private static final Map<Long, if_im_callback> directors = new HashMap<Long, if_im_callback>();
	private static long callback;
	private static final List<Event> queue = new ArrayList<Event>();
	/** The signed-on number, or null, and the host part of its login name. */
	private static String self;
	private static String host;

	/**
	 * Drops every struct, callback, queued event and the sign-on. Handles keep counting up, so a
	 * wrapper of an earlier run that is finalized later frees nothing of this one.
	 */
	public static void reset() {
		synchronized (StandInState.class) {
			structs.clear();
			directors.clear();
			callback = 0;
			queue.clear();
			self = null;
			host = null;
		}
	}

	// ---- acting as another user ----

	/** User number sends body to the signed-on account. */
	public static void sendMessage(String number, String body) {
		synchronized (StandInState.class) {
			User from = signedOnPeer(number);
			StandInState.addMessage(from.number, self, body);
			post(new Event("recv_message", 0, address(from.number) + "/" + RESOURCE, address(self) + "/" + RESOURCE,
					from.alias, body, FLAG_RECV, (int) (System.currentTimeMillis() / 1000)));
		}
	}

	/** User number asks the signed-on account to become its friend. */
	public static void requestFriend(String number, String message) {
		synchronized (StandInState.class) {
			User from = signedOnPeer(number);
			if (!from.buddies.containsKey(self)) {
				from.buddies.put(self, "");
			}
			StandInState.user(self).requests.add(from.number);
			postRequest(StandInState.user(self), from, message);
		}
	}

	private static User signedOnPeer(String number) {
		if (self == null) {
			throw new IllegalStateException("no account is signed on");
		}
		return StandInState.user(number);
	}

	// ---- module, callback object, loop ----

	@Implementation
	protected static void swig_module_init() {
	}

	@Implementation
	protected static long new_if_im_callback() {
		return newStruct();
	}

	@Implementation
	protected static void delete_if_im_callback(long cptr) {
		synchronized (StandInState.class) {
			structs.remove(cptr);
			directors.remove(cptr);
		}
	}

	@Implementation
	protected static void if_im_callback_director_connect(if_im_callback obj, long cptr, boolean memOwn, boolean weakGlobal) {
		synchronized (StandInState.class) {
			directors.put(cptr, obj);
		}
	}

	@Implementation
	protected static void if_im_set_callback(long cptr) {
		synchronized (StandInState.class) {
			callback = cptr;
		}
	}

	@Implementation
	protected static int if_im_init() {
		return 0;
	}

	/** Signs off and forgets the callback and what was not delivered yet. */
	@Implementation
	protected static int if_im_exit() {
		synchronized (StandInState.class) {
			self = null;
			callback = 0;
			for (Event e : queue) {
				structs.remove(e.struct);
			}
			queue.clear();
		}
		return 0;
	}

	/** Delivers the queued callbacks in order, on the calling thread. */
	@Implementation
	protected static int if_im_loop() {
		List<Event> due;
		if_im_callback target;
		synchronized (StandInState.class) {
			due = new ArrayList<Event>(queue);
			queue.clear();
			target = directors.get(callback);
		}
		try {
			for (Event e : due) {
				if (target != null) {
					deliver(target, e);
				}
			}
		} finally {
			synchronized (StandInState.class) {
				for (Event e : due) {
					structs.remove(e.struct);
				}
			}
		}
		return 0;
	}

	// ---- account ----

	/** name is "number@host/resource"; signs on when the password is the account's. */
	@Implementation
	protected static int if_im_login(String name, String password, int type) {
		synchronized (StandInState.class) {
			String account = name.split("/")[0];
			if (!StandInState.checkPassword(name, password)) {
				post(new Event("notify_account_connect_err", 0, account, ERR_AUTHENTICATION_FAILED,
						"authentication failed"));
				return 0;
			}
			User u = StandInState.user(name);
			self = u.number;
			host = account.substring(account.indexOf('@') + 1);
			post(new Event("notify_account_signed_on", 0, name, u.alias, u.gender, u.head, "", PROTOCOL, 1));
			for (String b : u.buddies.keySet()) {
				postBuddy(u, b);
			}
			for (String r : u.requests) {
				postRequest(u, StandInState.user(r), "");
			}
			return 0;
		}
	}

	/** A logout the account asked for: signed off with on -1 (on 0 is a connection lost or refused). */
	@Implementation
	protected static int if_im_logout(String name, int type) {
		synchronized (StandInState.class) {
			if (!isSelf(name)) {
				return -1;
			}
			User u = StandInState.user(self);
			u.status = TataContants.STATUS_OFFLINE;
			post(new Event("notify_account_signed_on", 0, address(self) + "/" + RESOURCE, u.alias, u.gender, u.head, "",
					PROTOCOL, -1));
			self = null;
			return 0;
		}
	}

	/** A null account is the signed-on one. */
	@Implementation
	protected static int if_im_set_status(String account, int type, int status) {
		synchronized (StandInState.class) {
			if (self == null || (account != null && !isSelf(account))) {
				return -1;
			}
			StandInState.user(self).status = status;
			post(new Event("notify_account_status_changed", 0, address(self), TYPE_BELDETIX, status));
			return 0;
		}
	}

	@Implementation
	protected static int if_im_set_account_alias(String account, int type, String alias, int local) {
		synchronized (StandInState.class) {
			if (!isSelf(account)) {
				return -1;
			}
			User u = StandInState.user(self);
			u.alias = alias;
			post(new Event("notify_account_alias_changed", 0, address(self), type, u.alias, u.gender));
			return 0;
		}
	}

	@Implementation
	protected static int if_im_account_set_gender(String account, int type, int gender) {
		synchronized (StandInState.class) {
			if (!isSelf(account)) {
				return -1;
			}
			User u = StandInState.user(self);
			u.gender = gender;
			post(new Event("notify_account_alias_changed", 0, address(self), type, u.alias, u.gender));
			return 0;
		}
	}

	@Implementation
	protected static int if_im_account_set_head(String account, int type, String path) {
		synchronized (StandInState.class) {
			if (!isSelf(account)) {
				return -1;
			}
			StandInState.user(self).head = path;
			return 0;
		}
	}

	@Implementation
	protected static String if_im_get_account_display_name(String account, String protocol) {
		synchronized (StandInState.class) {
			User u = StandInState.user(account);
			if (u == null) {
				return null;
			}
			return u.alias.length() > 0 ? u.alias : u.number;
		}
	}

	// ---- buddies and friend requests ----

	/** Adds remote to the buddy list (alias is the remark) and asks remote for the friendship. */
	@Implementation
	protected static int if_im_add_buddy(String account, int type, String remote, String alias, String group) {
		synchronized (StandInState.class) {
			User r = StandInState.user(remote);
			if (!isSelf(account) || r == null || r.number.equals(self)) {
				return -1;
			}
			User u = StandInState.user(self);
			u.buddies.put(r.number, alias == null ? "" : alias);
			if (!r.buddies.containsKey(self)) {
				r.requests.add(self);
			}
			postBuddy(u, r.number);
			post(new Event("add_buddy_successed", 0, address(r.number), r.alias, group));
			return 0;
		}
	}

	@Implementation
	protected static int if_im_remove_buddy(String account, int type, String remote) {
		synchronized (StandInState.class) {
			if (!isSelf(account) || StandInState.user(self).buddies.remove(StandInState.number(remote)) == null) {
				return -1;
			}
			post(new Event("remove_buddy_successed", 0, address(self), address(StandInState.number(remote))));
			return 0;
		}
	}

	/** The remark the signed-on account gives one of its buddies. */
	@Implementation
	protected static int if_im_set_buddy_alias(String account, int type, String remote, String alias) {
		synchronized (StandInState.class) {
			String n = StandInState.number(remote);
			if (!isSelf(account) || !StandInState.user(self).buddies.containsKey(n)) {
				return -1;
			}
			StandInState.user(self).buddies.put(n, alias);
			postBuddy(StandInState.user(self), n);
			return 0;
		}
	}

	/** who becomes a buddy of the signed-on account, and the other way round. */
	@Implementation
	protected static int if_im_authorize_account(String who) {
		synchronized (StandInState.class) {
			User u = StandInState.user(self);
			if (u == null || !u.requests.remove(StandInState.number(who))) {
				return -1;
			}
			User r = StandInState.user(who);
			if (!u.buddies.containsKey(r.number)) {
				u.buddies.put(r.number, "");
			}
			if (!r.buddies.containsKey(self)) {
				r.buddies.put(self, "");
			}
			postBuddy(u, r.number);
			return 0;
		}
	}

	/** who's request is dropped, and the signed-on account leaves who's buddy list. */
	@Implementation
	protected static int if_im_deny_account(String who) {
		synchronized (StandInState.class) {
			User u = StandInState.user(self);
			if (u == null || !u.requests.remove(StandInState.number(who))) {
				return -1;
			}
			StandInState.user(who).buddies.remove(self);
			return 0;
		}
	}

	/** Requests stay on the server (StandInState) and come again at the next sign-on. */
	@Implementation
	protected static int if_im_account_add_request_clear() {
		return 0;
	}

	/** Kept in StandInState, where the other account reads it. */
	@Implementation
	protected static int if_im_send_message(String message, String who) {
		synchronized (StandInState.class) {
			if (self == null || StandInState.user(who) == null) {
				return -1;
			}
			StandInState.addMessage(self, who, message);
			return 0;
		}
	}

	// ---- structs ----

	@Implementation
	protected static long new_tata_buddy() {
		return newStruct();
	}

	@Implementation
	protected static void delete_tata_buddy(long h) {
		freeStruct(h);
	}

	@Implementation
	protected static void tata_buddy_name_set(long h, String v) {
		set(h, "name", v);
	}

	@Implementation
	protected static String tata_buddy_name_get(long h) {
		return str(h, "name");
	}

	@Implementation
	protected static String tata_buddy_remark_get(long h) {
		return str(h, "remark");
	}

	@Implementation
	protected static String tata_buddy_alias_get(long h) {
		return str(h, "alias");
	}

	@Implementation
	protected static String tata_buddy_lable_get(long h) {
		return str(h, "lable");
	}

	@Implementation
	protected static String tata_buddy_proto_data_get(long h) {
		return str(h, "proto_data");
	}

	@Implementation
	protected static String tata_buddy_icon_path_get(long h) {
		return str(h, "icon_path");
	}

	@Implementation
	protected static void tata_buddy_status_set(long h, int v) {
		set(h, "status", v);
	}

	@Implementation
	protected static int tata_buddy_status_get(long h) {
		return num(h, "status").intValue();
	}

	@Implementation
	protected static int tata_buddy_gender_get(long h) {
		return num(h, "gender").intValue();
	}

	// ---- helpers ----

	private static boolean isSelf(String account) {
		return self != null && account != null && StandInState.number(account).equals(self);
	}

	private static String address(String number) {
		return number + "@" + host;
	}

	private static void post(Event e) {
		queue.add(e);
	}

	/** update_blist with owner's buddy number: its remark from owner, the rest from its account. */
	private static void postBuddy(User owner, String number) {
		User b = StandInState.user(number);
		long h = newStruct();
		Map<String, Object> s = structs.get(h);
		s.put("name", address(number));
		s.put("remark", owner.buddies.get(number));
		s.put("alias", b.alias);
		s.put("proto_data", PROTOCOL);
		s.put("icon_path", b.head);
		s.put("status", b.status);
		s.put("gender", b.gender);
		post(new Event("update_blist", h, h));
	}

	/** notify_add_account; onlist tells whether from is already on to's buddy list. */
	private static void postRequest(User to, User from, String message) {
		post(new Event("notify_add_account", 0, address(from.number), TYPE_BELDETIX, from.alias, message,
				to.buddies.containsKey(from.number) ? 1 : 0));
	}

	/** Calls imserverJNI.SwigDirector_if_im_callback_<method>(target, args...). */
	private static void deliver(if_im_callback target, Event e) {
		try {
			Class<?> jni = Class.forName("com.evravex.imserver.imserverJNI", false,
					ShadowImserverJNI.class.getClassLoader());
			for (Method m : jni.getDeclaredMethods()) {
				if (m.getName().equals("SwigDirector_if_im_callback_" + e.method)) {
					Object[] args = new Object[e.args.length + 1];
					args[0] = target;
					System.arraycopy(e.args, 0, args, 1, e.args.length);
					m.setAccessible(true);
					m.invoke(null, args);
					return;
				}
			}
			throw new IllegalStateException("no director for " + e.method);
		} catch (InvocationTargetException ex) {
			if (ex.getCause() instanceof RuntimeException) {
				throw (RuntimeException) ex.getCause();
			}
			throw new IllegalStateException(ex.getCause());
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static long newStruct() {
		synchronized (StandInState.class) {
			long h = ++lastHandle;
			structs.put(h, new HashMap<String, Object>());
			return h;
		}
	}

	private static void freeStruct(long h) {
		synchronized (StandInState.class) {
			structs.remove(h);
		}
	}

	private static void set(long h, String field, Object value) {
		synchronized (StandInState.class) {
			structs.get(h).put(field, value);
		}
	}

	/** An unset char array reads as "". */
	private static String str(long h, String field) {
		synchronized (StandInState.class) {
			Object v = structs.get(h).get(field);
			return v == null ? "" : (String) v;
		}
	}

	/** An unset number reads as 0. */
	private static Number num(long h, String field) {
		synchronized (StandInState.class) {
			Object v = structs.get(h).get(field);
			return v == null ? Integer.valueOf(0) : (Number) v;
		}
	}
}
