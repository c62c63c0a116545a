/*
 * STAND-IN. The real MessageHelper builds a message out of hidden (enciphered) text; by the project
 * rules nothing is decoded. This stand-in returns the first hidden text unchanged.
 */
package com.callebex.np.env.comm;

public class MessageHelper {

	/** Decodes nothing: returns msg unchanged. */
	public static String buildMessage(String msg, String submsg) {
		return msg;
	}
}
