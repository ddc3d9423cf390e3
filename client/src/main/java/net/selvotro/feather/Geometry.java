/*
 * Common drawable contract: a long sort key and a translucency flag.
 */
package net.selvotro.feather;

public interface Geometry {

    long sortKey();

    boolean isTranslucent();

}
