package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a nested settings object (a HUD position or background) inside a module's settings, with
 * its key and place. Kept at runtime so it can be read reflectively, and allowed on fields only.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigOption {
    String key() default "";

    Order order();

    // Shown only while these settings hold their values; mode picks the HUD the field places.
    Dependency[] dependsOn() default {};

    String mode() default "";

    FieldMetadata validation() default @FieldMetadata(name = "");
}
