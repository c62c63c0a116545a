/*
 * STAND-IN. The real StringCipher decodes strings that the code hides from a reader; by the project
 * rules no working decoder is written. This stand-in decodes nothing: decrypt returns its input
 * unchanged, so the hidden licence-file path and messages stay unknown and the licence checks keep
 * failing.
 */
package com.callebex.np.env.comm;

public class StringCipher {

	/** Decodes nothing: returns the cipher text unchanged. */
	public static String decrypt(String cipher, String key) {
		return cipher;
	}
}
