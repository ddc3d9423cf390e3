package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The class that provides a module's HUD, as named by {@link ConfigSource#provider()}.
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigProvider {
    Class<?> value();
}
