/*
 * Runtime-visible marker for fields, giving each a required name and an optional list of
 * alternative names, empty by default.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldMetadata {

    @NotNull
    String name();

    @NotNull
    String[] aliases() default {};
}
