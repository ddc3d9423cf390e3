/*
 * Runtime-visible field annotation carrying a required priority and optional aliases, which
 * default to empty.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldMarker3 {

    int priority();

    String[] aliases() default {};
}
