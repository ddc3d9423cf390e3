package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Groups OptionDescriptor entries on a field or type; defaults to an empty group and is readable at
 * runtime.
 */
@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface SettingsGroup {

    net.selvotro.feather.OptionDescriptor[] entries() default { };

}
