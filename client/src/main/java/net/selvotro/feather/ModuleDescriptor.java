/*
 * Annotation kept at runtime for classes; only name is required, both version bounds default to
 * -9999, the text fields to empty strings and enabledByDefault to false.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Metadata attached to a module class.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ModuleDescriptor {
    String name();
    String author() default "";
    String description() default "";

    int minVersion() default -9999;
    int maxVersion() default -9999;

    boolean enabledByDefault() default false;
}
