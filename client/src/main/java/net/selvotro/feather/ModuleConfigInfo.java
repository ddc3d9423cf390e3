/*
 * Type annotation kept at runtime so reflection can read it. It flags a config class as
 * experimental, false by default, and carries an info option whose default has an empty key,
 * description and category with order 0.
 */
package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ModuleConfigInfo {
    boolean isExperimental() default false;

    @NotNull
    StringConfigOption info() default @StringConfigOption(key = "", description = "", category = "", order = 0);
}
