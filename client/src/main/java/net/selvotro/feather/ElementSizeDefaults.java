/*
 * Class-level size bounds and defaults readable at runtime; the numbers match the ranges and
 * defaults of backgroundWidth and backgroundHeight in SimpleHudElementConfig.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ElementSizeDefaults {
    int defaultMinWidth() default 40;

    int defaultMaxWidth() default 70;

    int defaultWidth() default 60;

    int defaultMinHeight() default 10;

    int defaultMaxHeight() default 25;

    int defaultHeight() default 20;
}
