/*
 * Enumerates five status values with no fields or behaviour attached.
 */
package net.selvotro.feather;

public enum AccessStatus {

    ALLOWED,
    DEVELOPER_OVERRIDE,
    DENIED,
    ENDPOINT_MISSING,
    ERROR,
}
