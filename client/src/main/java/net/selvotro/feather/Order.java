package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * Place of a setting, or of a title row, in its module's settings list: rows are shown by
 * ascending value. Read by reflection at runtime.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Order {
    int value() default 0;
    // The group of rows this one belongs to, and the id it had in older settings files.
    @NotNull String parent() default "";
    @NotNull String group() default "";
    @NotNull String legacyId() default "";
}
