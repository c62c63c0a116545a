/*
 * STAND-IN. The real StringCrypt decodes strings that the code hides from a reader; by the project
 * rules no working decoder is written. This stand-in decodes nothing: decrypt returns its input
 * unchanged, so the hidden auth-file path and line prefixes stay unknown.
 */
package com.callebex.np.env.comm;

public class StringCrypt {

	/** Decodes nothing: returns the cipher text unchanged. */
	public static String decrypt(String cipher, String key) {
		return cipher;
	}
}
