package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * A setting that another one depends on: the other is shown only while the setting named by key
 * holds value (or one of values). Read by reflection at runtime.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Dependency {
    @NotNull String key() default "";
    @NotNull String value() default "";
    @NotNull String[] values() default {};
    @NotNull Class<?> type() default Object.class;
}
