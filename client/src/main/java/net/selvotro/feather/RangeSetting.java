/*
 * A runtime field annotation giving a setting's integer bounds and step, defaulting to 0 to 100 in
 * steps of 1.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RangeSetting {

    int max() default 100;

    int min() default 0;

    int step() default 1;

}
