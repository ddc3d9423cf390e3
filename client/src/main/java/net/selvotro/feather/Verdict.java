/*
 * A two-valued outcome, PASS or FAIL, with no fields or behavior.
 */
package net.selvotro.feather;

public enum Verdict {

    PASS,
    FAIL,

}
