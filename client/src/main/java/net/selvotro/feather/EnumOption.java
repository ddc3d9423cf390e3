package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * Key, as written to the settings files, and label of one constant of a setting's enum; read by
 * reflection at runtime.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface EnumOption {
    @NotNull String key();
    @NotNull String translationKey() default "";
}
