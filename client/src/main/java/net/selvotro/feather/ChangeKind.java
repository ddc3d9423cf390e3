/*
 * Names two kinds of change, PROPERTY and STRUCTURE, with no extra data.
 */
package net.selvotro.feather;

public enum ChangeKind {
    PROPERTY, STRUCTURE
}
