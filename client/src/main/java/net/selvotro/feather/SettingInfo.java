package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * Runtime retention lets setting fields be read by reflection. It applies to fields only.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SettingInfo {
    @NotNull String key();
    // Setting fields without a label of their own show an empty one.
    @NotNull String translationKey() default "";
    @NotNull String description() default "";
    @NotNull String defaultValue() default "";
    // The default range is a FieldMetadata with an empty name.
    @NotNull FieldMetadata range() default @FieldMetadata(name = "");
    @NotNull Order order();
    // The settings this one is shown with; none by default.
    @NotNull Dependency[] dependsOn() default {};
}
