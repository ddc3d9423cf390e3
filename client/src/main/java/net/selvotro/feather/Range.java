package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Bounds, and the slider step, of a number field (int or double alike); readable through
 * reflection at runtime. Without a max the field has no upper bound; step 0 means no step.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Range {

    double min() default 0;

    double max() default Double.MAX_VALUE;

    double step() default 0;

}
