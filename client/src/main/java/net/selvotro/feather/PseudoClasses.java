/*
 * String constants for style pseudo-classes; FOCUS_WITHIN evaluates to ":focus-within".
 */
package net.selvotro.feather;

public class PseudoClasses {
	public static final String FOCUS = ":focus";
	public static final String FOCUS_WITHIN = FOCUS + "-within";
	public static final String HOVER = ":hover";
}
