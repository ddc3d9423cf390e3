package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets the flag be read reflectively from classes. Features count as
 * non-optional unless marked.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface FeatureFlag {

    /**
     * Whether the feature is optional.
     *
     * @return Whether the feature is optional
     */
    boolean isOptional() default false;

}
