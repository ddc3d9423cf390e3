/*
 * Runtime type annotation describing an option by key, with optional label, tooltip, hidden flag
 * and value bounds; both bounds default to -9999.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface OptionDescriptor {

    String key();

    String label() default "";

    String tooltip() default "";

    int minValue() default -9999;

    int maxValue() default -9999;

    boolean hidden() default false;

}
