package net.selvotro.feather;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replaces the bounds and the default of one setting, named by key, inside the config object of
 * the annotated field. A bound left as NaN keeps the setting's own bound.
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface SettingOverride {

    String key();

    double min() default Double.NaN;

    double max() default Double.NaN;

    String defaultValue();
}
