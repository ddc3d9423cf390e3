/*
 * Two-valued test outcome, either PASS or FAIL.
 */
package net.selvotro.feather;

public enum TestResult {

    PASS,
    FAIL

}
