/*
 * Annotation for an x/y offset, default 0, and an anchor, default TOP_LEFT.
 */
package net.selvotro.feather;

public @interface Positioned {

    double offsetX() default 0.0D;

    double offsetY() default 0.0D;

    Anchor anchor() default Anchor.TOP_LEFT;
}
