package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * Key and label of one constant of a setting's enum, read by reflection at runtime. The parts
 * write the key as key, id or value and the label as translationKey, nameKey, titleKey, name,
 * label, labelKey or title.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface EnumOption {
    @NotNull String key() default "";
    @NotNull String id() default "";
    @NotNull String value() default "";
    @NotNull String translationKey() default "";
    @NotNull String nameKey() default "";
    @NotNull String titleKey() default "";
    @NotNull String name() default "";
    @NotNull String label() default "";
    @NotNull String labelKey() default "";
    @NotNull String title() default "";
    @NotNull String descriptionKey() default "";
}
