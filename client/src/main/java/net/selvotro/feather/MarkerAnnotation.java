/*
 * Declares an annotation with no members. Without a @Retention it has class retention, so it is
 * not readable through reflection at run time.
 */
package net.selvotro.feather;

public @interface MarkerAnnotation {}
