/*
 * Runtime-retained metadata annotation for types. Because it is @Inherited, a subclass of an
 * annotated class reports the same metadata through reflection unless it declares its own. Only
 * id, title, description and categories must be given; authors and cosmetics default to empty
 * arrays, and entry defaults to an empty name at field-order index 0.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface ModuleInfo2 {
    @NotNull
    String id();

    @NotNull
    String title();

    @NotNull
    String description();

    @NotNull
    String[] authors() default {};

    @NotNull
    ModMetadata2.ModCategory[] categories();

    @NotNull
    ModuleInfoEntry entry() default @ModuleInfoEntry;

    @NotNull
    Cosmetic[] cosmetics() default {};

    @interface ModuleInfoEntry {
        @NotNull
        String name() default "";

        @NotNull
        FieldOrder order() default @FieldOrder(index = 0);
    }
}
