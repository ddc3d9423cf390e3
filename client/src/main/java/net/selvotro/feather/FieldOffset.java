/*
 * Marks a field with an offset and a size, kept at run time so reflection can read them back.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldOffset {
    int offset();
    int size();
}
