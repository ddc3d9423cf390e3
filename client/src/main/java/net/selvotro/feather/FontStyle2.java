/*
 * Three font styles: normal, italic and oblique.
 */
package net.selvotro.feather;

public enum FontStyle2 {
    NORMAL,
    ITALIC,
    OBLIQUE
}
