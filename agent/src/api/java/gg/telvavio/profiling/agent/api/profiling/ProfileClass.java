package gg.telvavio.profiling.agent.api.profiling;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class for profiling.
 *
 * The value is an optional identifier for this class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProfileClass {
    /**
     * Kept at runtime so reflection can read it; applies to types only.
     */
    String value() default "";
}
