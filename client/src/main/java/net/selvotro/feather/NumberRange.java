package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to define a numeric range with threshold, offset, and tolerance parameters.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NumberRange {
    /**
     * The threshold value of the range.
     *
     * @return The threshold value.
     */
    double threshold() default 5.0;

    /**
     * The offset value of the range.
     *
     * @return The offset value.
     */
    double offset() default 0;

    /**
     * The tolerance value of the range
     * */
    double tolerance() default 0.05;
}
