/*
 * Replacement for kobjects' Base64 (shipped with ksoap2-android, which is not served by any
 * registry here), written from this app's callers: only the members they use.
 */
package org.kobjects.base64;

import java.io.ByteArrayOutputStream;

/**
 * Base64 (RFC 2045 alphabet, with '=' padding and no line breaks).
 */
public class Base64 {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i += 3) {
			int n = (data[i] & 0xff) << 16;
			if (i + 1 < data.length)
				n |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length)
				n |= data[i + 2] & 0xff;
			sb.append(ALPHABET.charAt(n >> 18 & 63));
			sb.append(ALPHABET.charAt(n >> 12 & 63));
			sb.append(i + 1 < data.length ? ALPHABET.charAt(n >> 6 & 63) : '=');
			sb.append(i + 2 < data.length ? ALPHABET.charAt(n & 63) : '=');
		}
		return sb.toString();
	}

	/**
	 * Characters outside the alphabet (line breaks, spaces, '=') are passed over.
	 */
	public static byte[] decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = 0;
		int bits = 0;
		for (int i = 0; i < s.length(); i++) {
			int v = ALPHABET.indexOf(s.charAt(i));
			if (v < 0)
				continue;
			n = n << 6 | v;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out.write(n >> bits & 0xff);
			}
		}
		return out.toByteArray();
	}
}
