/*
 * Cuts a SIP address down to its user part and hands that to TataUtils.parseAccountToReal.
 */
package com.beldetix.utils;

import com.beldetix.commons.TataUtils;

public class TataSipUri {

	/**
	 * The real account of a SIP address: "sip:10001", "<sip:10001@host>" and "\"Name\"
	 * <sip:10001@host>" all give "10001@" + TataConfig.SERVER_NAME. Only the user part is kept.
	 */
	public static String getCanonicalSipUri(String uri) {
		if (uri == null) {
			return "";
		}
		String s = uri.trim();
		int start = s.indexOf('<');
		int end = s.lastIndexOf('>');
		// The brackets are used only when both exist in that order; a lone "<" leaves the string
		// unchanged. A null uri gives "" without any parsing.
		if (start >= 0 && end > start) {
			s = s.substring(start + 1, end);
		}
		if (s.regionMatches(true, 0, "sip:", 0, 4)) {
			s = s.substring(4);
		}
		int at = s.indexOf('@');
		if (at >= 0) {
			s = s.substring(0, at);
		}
		return TataUtils.parseAccountToReal(s);
	}
}
