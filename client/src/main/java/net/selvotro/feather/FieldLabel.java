/*
 * Marks fields, at runtime, with a display name and a description that reflection can read.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldLabel {

    String name();

    String description();

}
