package com.beldetix.models;

import android.content.ContentValues;
import android.database.Cursor;

import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsip_cred_info;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_acc_config;

/**
 * One row of the accounts table: a SIP account and the pjsua configuration it is added to the
 * stack with. The columns this model does not fill stay NULL.
 */
public class Account {
	public static final String[] common_projection = { "id", "active", "wizard", "display_name", "priority",
			"acc_id", "reg_uri", "mwi_enabled", "publish_enabled", "reg_timeout", "ka_interval", "pidf_tuple_id",
			"force_contact", "allow_contact_rewrite", "contact_rewrite_method", "contact_params",
			"contact_uri_params", "transport", "use_srtp", "proxy", "realm", "scheme", "username", "datatype",
			"data" };

	public Integer id;
	public boolean active = true;
	public String wizard;
	public String display_name;
	public int priority;
	public pjsua_acc_config cfg = new pjsua_acc_config();

	public Account() {
	}

	/** Reads the current row of a cursor over common_projection. */
	public void createFromDb(Cursor c) {
		id = c.getInt(0);
		active = c.getInt(1) == 1;
		wizard = c.getString(2);
		display_name = c.getString(3);
		priority = c.getInt(4);
		cfg.setId(pjsua.pj_str_copy(c.getString(5)));
		cfg.setReg_uri(pjsua.pj_str_copy(c.getString(6)));
		cfg.setReg_timeout(c.getInt(9));
		cfg.setKa_interval(c.getInt(10));
		cfg.setAllow_contact_rewrite(c.getInt(13));

		// The proxies are kept in one column, separated by "|".
		String proxy = c.getString(19);
		if (proxy != null && proxy.length() > 0) {
			String[] uris = proxy.split("\\|");
			pj_str_t[] proxies = cfg.getProxy();
			for (int i = 0; i < uris.length; i++) {
				proxies[i] = pjsua.pj_str_copy(uris[i]);
			}
			cfg.setProxy(proxies);
			cfg.setProxy_cnt(uris.length);
		} else {
			cfg.setProxy_cnt(0);
		}

		String username = c.getString(22);
		if (username != null) {
			pjsip_cred_info credentials = cfg.getCred_info();
			credentials.setRealm(pjsua.pj_str_copy(c.getString(20)));
			credentials.setScheme(pjsua.pj_str_copy(c.getString(21)));
			credentials.setUsername(pjsua.pj_str_copy(username));
			credentials.setData_type(c.getInt(23));
			credentials.setData(pjsua.pj_str_copy(c.getString(24)));
			cfg.setCred_count(1);
		} else {
			cfg.setCred_count(0);
		}
	}

	public ContentValues getDbContentValues() {
		ContentValues args = new ContentValues();
		if (id != null) {
			args.put("id", id);
		}
		args.put("active", active ? 1 : 0);
		args.put("wizard", wizard);
		args.put("display_name", display_name);
		args.put("priority", priority);
		args.put("acc_id", cfg.getId().getPtr());
		args.put("reg_uri", cfg.getReg_uri().getPtr());
		args.put("reg_timeout", cfg.getReg_timeout());
		args.put("ka_interval", cfg.getKa_interval());
		args.put("allow_contact_rewrite", cfg.getAllow_contact_rewrite());

		StringBuilder proxy = new StringBuilder();
		pj_str_t[] proxies = cfg.getProxy();
		for (int i = 0; i < cfg.getProxy_cnt(); i++) {
			if (i > 0) {
				proxy.append('|');
			}
			proxy.append(proxies[i].getPtr());
		}
		args.put("proxy", proxy.toString());

		if (cfg.getCred_count() > 0) {
			pjsip_cred_info credentials = cfg.getCred_info();
			args.put("realm", credentials.getRealm().getPtr());
			args.put("scheme", credentials.getScheme().getPtr());
			args.put("username", credentials.getUsername().getPtr());
			args.put("datatype", credentials.getData_type());
			args.put("data", credentials.getData().getPtr());
		}
		return args;
	}
}
