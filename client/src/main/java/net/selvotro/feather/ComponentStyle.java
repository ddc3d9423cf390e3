package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * Retained at runtime so it can be read reflectively; allowed on types only.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ComponentStyle {
    /** Theme property attached to the annotated component type; blank by default. */
    @NotNull ThemeProperty style() default @ThemeProperty(key = "", label = "", description = "", order = 0);
}
