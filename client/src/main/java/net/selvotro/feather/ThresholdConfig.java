/*
 * Runtime-retained type annotation carrying six integer limit, size and padding settings, each
 * with a default, so they can be read reflectively from an annotated class.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Type-level configuration values, retained at runtime.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ThresholdConfig {
    int lowLimit() default 40;
    int midLimit() default 70;
    int highLimit() default 60;
    int minSize() default 10;
    int maxSize() default 25;
    int padding() default 20;
}
