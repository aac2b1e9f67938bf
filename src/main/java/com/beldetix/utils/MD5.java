/*
 * Reads a file through MessageDigest in 8 KB blocks and renders the 16-byte result as 32 lowercase
 * hex characters. checkMD5 compares that text with an expected value; calculateMD5 returns it, or
 * null on failure.
 */
package com.beldetix.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file, as lowercase hex, to check a downloaded installer against the server's value.
 */
public class MD5 {

	/**
	 * True when the file exists and its MD5 equals md5, ignoring case. An empty md5 or a missing
	 * file gives false; a read failure throws.
	 */
	public static boolean checkMD5(String md5, File file) throws IOException {
		if (TextUtils.isEmpty(md5) || file == null || !file.exists()) {
			return false;
		}
		return md5.equalsIgnoreCase(digest(file));
	}

	/**
	 * The MD5 of the file, or null when it cannot be read.
	 */
	public static String calculateMD5(File file) {
		try {
			return digest(file);
		} catch (IOException e) {
			return null;
		}
	}

	private static String digest(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Turned into an IOException so that callers handle one type of failure.
			throw new IOException("MD5 not available");
		}
		InputStream is = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = is.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
		} finally {
			// The stream is closed even when a read fails, and the read error still reaches the
			// caller.
			is.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// b & 0xff maps the byte to 0 to 255, so byte -1 prints as "ff" and byte 10 as "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
