/*
 * Runtime field annotation describing a HUD element: enabled by default, at position 0,0, anchored
 * TOP_LEFT, at scale 1.0.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface HudElement {

    String key() default "";

    boolean enabled() default true;

    double x() default 0.0;

    double y() default 0.0;

    Anchor anchor() default Anchor.TOP_LEFT;

    double scale() default 1.0;
}
