/*
 * Runtime-visible annotation that tags a field with an integer offset and size, both required
 * wherever it is applied.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldLayout {
    int offset();

    int size();
}
