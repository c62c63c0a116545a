/*
 * STAND-IN. The real UkeyPinChecker checks a licence PIN against the ET199 USB key, which cannot be
 * had here. This stand-in always refuses, so the licence check keeps failing.
 */
package com.callebex.np.env.comm;

public class UkeyPinChecker {

	/** args: pin, regcode. Always refuses. */
	public static void main(String[] args) throws Exception {
		throw new Exception("UkeyPinChecker: no USB key (stand-in always refuses)");
	}
}
