/*
 * Enum with a single constant, ADD, naming one operation kind.
 */
package net.selvotro.feather;

public enum OperationType {
    ADD,
}
