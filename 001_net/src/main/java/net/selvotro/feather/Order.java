package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * Place of a setting, or of a title row, in its module's settings list; read by reflection at
 * runtime. The parts write the number as value, index, order, position or priority.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Order {
    int value() default 0;
    int index() default 0;
    int order() default 0;
    int position() default 0;
    int priority() default 0;
    @NotNull String parent() default "";
    @NotNull String group() default "";
    @NotNull String legacyId() default "";
}
