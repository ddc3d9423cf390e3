/*
 * Runtime-retained field annotation holding an optional label, which defaults to empty, and a
 * required FieldOrder type.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigEntry {

    String label() default "";

    FieldOrder type();
}
