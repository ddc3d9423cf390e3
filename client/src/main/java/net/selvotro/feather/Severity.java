/*
 * Two severity levels, with MINOR ordered before SEVERE.
 */
package net.selvotro.feather;

public enum Severity {
    MINOR,
    SEVERE
}
