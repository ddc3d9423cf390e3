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
    // The setting's key, written by the parts as key, id, name or fieldName; its label as
    // translationKey, nameKey, titleKey, labelKey, label, title, displayName or name.
    @NotNull String key() default "";
    @NotNull String id() default "";
    @NotNull String name() default "";
    @NotNull String fieldName() default "";
    @NotNull String translationKey() default "";
    @NotNull String nameKey() default "";
    @NotNull String titleKey() default "";
    @NotNull String labelKey() default "";
    @NotNull String label() default "";
    @NotNull String title() default "";
    @NotNull String displayName() default "";
    @NotNull String description() default "";
    @NotNull String descriptionKey() default "";
    @NotNull String defaultValue() default "";
    @NotNull String value() default "";
    // The default range is a FieldMetadata with an empty name.
    @NotNull FieldMetadata range() default @FieldMetadata(name = "");
    // Place in the settings list, written as order, option, position, sortOrder, sort, section,
    // display or layout.
    @NotNull Order order() default @Order;
    @NotNull Order option() default @Order;
    @NotNull Order position() default @Order;
    @NotNull Order sortOrder() default @Order;
    @NotNull Order sort() default @Order;
    @NotNull Order section() default @Order;
    @NotNull Order display() default @Order;
    @NotNull Order layout() default @Order;
    // The settings this one is shown with.
    @NotNull Dependency[] dependsOn() default {};
    @NotNull Dependency[] dependencies() default {};
    @NotNull Dependency[] dependency() default {};
    @NotNull Dependency[] condition() default {};
    @NotNull Dependency[] visibleIf() default {};
    @NotNull Dependency[] visibleWhen() default {};
}
