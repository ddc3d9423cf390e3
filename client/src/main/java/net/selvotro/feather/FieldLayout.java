/*
 * Runtime-retained field annotation carrying layout hints: a width defaulting to 100, a position
 * defaulting to 0, a span defaulting to 1.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldLayout {
    int width() default 100;

    int position() default 0;

    int span() default 1;
}
