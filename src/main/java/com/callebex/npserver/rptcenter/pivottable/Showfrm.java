/*
 * Declares an empty public class with no fields or methods.
 */
package com.callebex.npserver.rptcenter.pivottable;

public class Showfrm {
}
