/*
 * Runtime-visible annotation for fields and types holding an array of ConfigOption2 entries, empty
 * by default.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value={ElementType.FIELD, ElementType.TYPE})
@Retention(value=RetentionPolicy.RUNTIME)
public @interface Bindings {
    public ConfigOption2[] entries() default {};
}
