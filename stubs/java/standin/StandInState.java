package standin;

import com.beldetix.commons.TataContants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the state held by the vendor's servers (SIP registrar, IM server, web services),
 * which cannot be had here. Every stand-in in stubs/ reads and writes this one state, so what one
 * job does, the next one sees. It is seeded from stubs/data/accounts (one account a line:
 * number|password|alias|gender|bound phone|buddy numbers separated by commas|status).
 */
public class StandInState {

	/** One account on the vendor's servers. */
	public static class User {
		public final String number;
		public String password;
		public String alias;
		public int gender;
		public String head = "";
		public String phone;
		/** The IM presence the other accounts see (-1 online, 0 busy, 1 away, 2 offline). */
		public int status = TataContants.STATUS_OFFLINE;
		/** Buddy number to the remark this user gave it. */
		public final Map<String, String> buddies = new LinkedHashMap<String, String>();
		/** Numbers that asked to become this user's buddy and have no answer yet. */
		public final Set<String> requests = new LinkedHashSet<String>();

		User(String number, String password) {
			this.number = number;
			this.password = password;
			this.alias = number;
		}
	}

	/** One IM message, kept for both sides. */
	public static class Message {
		public final String from;
		public final String to;
		public final String body;
		public final long time;

		Message(String from, String to, String body) {
			this.from = from;
			this.to = to;
			this.body = body;
			this.time = System.currentTimeMillis();
		}
	}

	private static final Map<String, User> users = new LinkedHashMap<String, User>();
	private static final List<Message> messages = new ArrayList<Message>();
	/** Web path ("/insert_token.php", "/download/into.php") to the query strings requested there, oldest first. */
	private static final Map<String, List<String>> webRequests = new LinkedHashMap<String, List<String>>();
	/** Account number to the phone numbers of its last uploaded phone book (use under this class's lock). */
	public static final Map<String, Set<String>> phonebooks = new LinkedHashMap<String, Set<String>>();
	/** SIP registrar bindings: account number to the expiry (seconds) of its registration. */
	private static final Map<String, Integer> registrations = new LinkedHashMap<String, Integer>();

	static {
		reset();
	}

	/** The data folder: stubs/data under the working directory unless standin.data names another. */
	public static File dataFile(String name) {
		return new File(System.getProperty("standin.data", "stubs/data"), name);
	}

	/** Drops everything and loads the seed accounts again. */
	public static synchronized void reset() {
		users.clear();
		messages.clear();
		webRequests.clear();
		phonebooks.clear();
		registrations.clear();
		try {
			BufferedReader in = new BufferedReader(new FileReader(dataFile("accounts")));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.trim().length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] f = line.split("\\|", -1);
					User u = new User(f[0], f[1]);
					u.alias = f[2];
					u.gender = Integer.parseInt(f[3]);
					u.phone = f[4].length() == 0 ? null : f[4];
					u.status = Integer.parseInt(f[6]);
					for (String b : f[5].split(",")) {
						if (b.length() > 0) {
							u.buddies.put(b, "");
						}
					}
					users.put(u.number, u);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("stand-in seed data not found: " + dataFile("accounts"), e);
		}
	}

	/** The account behind a number or a "number@host/resource" address, or null. */
	public static synchronized User user(String address) {
		return address == null ? null : users.get(number(address));
	}

	/** The bare number of an address such as "sip:10001@host/resource". */
	public static String number(String address) {
		String s = address.trim();
		if (s.startsWith("<")) {
			s = s.substring(1);
		}
		if (s.startsWith("sip:")) {
			s = s.substring(4);
		}
		for (String cut : new String[] { "/", "@", ">" }) {
			int i = s.indexOf(cut);
			if (i >= 0) {
				s = s.substring(0, i);
			}
		}
		return s;
	}

	/** True when the number belongs to an account and the password is its password. */
	public static synchronized boolean checkPassword(String address, String password) {
		User u = user(address);
		return u != null && u.password.equals(password);
	}

	public static synchronized List<User> users() {
		return new ArrayList<User>(users.values());
	}

	/** Records a request the web stand-in answered: its path and raw query string. */
	public static synchronized void recordWebRequest(String path, String query) {
		List<String> list = webRequests.get(path);
		if (list == null) {
			list = new ArrayList<String>();
			webRequests.put(path, list);
		}
		list.add(query);
	}

	/** The query strings requested at a web path, oldest first (empty when none). */
	public static synchronized List<String> webRequests(String path) {
		List<String> list = webRequests.get(path);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	public static synchronized User createUser(String number, String password) {
		User u = new User(number, password);
		users.put(number, u);
		return u;
	}

	public static synchronized void addMessage(String from, String to, String body) {
		messages.add(new Message(number(from), number(to), body));
	}

	/** The messages between two accounts, oldest first. */
	public static synchronized List<Message> conversation(String a, String b) {
		String x = number(a), y = number(b);
		List<Message> out = new ArrayList<Message>();
		for (Message m : messages) {
			if ((m.from.equals(x) && m.to.equals(y)) || (m.from.equals(y) && m.to.equals(x))) {
				out.add(m);
			}
		}
		return out;
	}

	/** The SIP registrar binds a number for the given seconds; 0 removes the binding. */
	public static synchronized void register(String address, int expires) {
		if (expires > 0) {
			registrations.put(number(address), expires);
		} else {
			registrations.remove(number(address));
		}
	}

	/** True while the number has a SIP registration. */
	public static synchronized boolean isRegistered(String address) {
		return registrations.containsKey(number(address));
	}
}
