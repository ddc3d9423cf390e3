package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * Binds the annotated type to a pair of values; inherited by subclasses.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface ThemeBinding {
    /**
     * Neither element has a default, so every use of the annotation must name both.
     */
    @NotNull ModuleType primaryType();

    @NotNull ModuleInfo2 secondaryType();
}
