/*
 * Field annotation kept at runtime so DiagnosticsReporter can find it with getDeclaredAnnotation.
 * name, category and type must be given; description, defaultValue and dependsOn have defaults.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Metric {
    @NotNull
    String name();

    @NotNull
    String category();

    @NotNull
    String description() default "";

    @NotNull
    String defaultValue() default "";

    @NotNull
    FieldOrder type();

    @NotNull
    ConfigField dependsOn() default @ConfigField(key = "");
}
