/*
 * Runtime field annotation giving a setting its id, key and Order type, with optional description,
 * tooltip and Dependency meta. Description and tooltip default to empty text, and meta defaults to
 * a Dependency with an empty key.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Localized {

    @NotNull
    String id();

    @NotNull
    String key();

    @NotNull
    String description() default "";

    @NotNull
    String tooltip() default "";

    @NotNull
    Order type();

    @NotNull
    Dependency meta() default @Dependency(key = "");

}
