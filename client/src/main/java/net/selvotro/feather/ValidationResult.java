/*
 * Two-valued outcome of a check: PASS or FAIL.
 */
package net.selvotro.feather;

public enum ValidationResult {
	PASS,
	FAIL
}
