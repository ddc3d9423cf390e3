package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read by reflection at runtime, so retention must stay RUNTIME; valid only on fields.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SliderRange {
    /**
     * @return Maximum value of the range
     */
    int max() default 100;

    /**
     * @return Minimum value of the range
     */
    int min() default 0;

    /**
     * @return Step of the range
     */
    int step() default 1;
}
