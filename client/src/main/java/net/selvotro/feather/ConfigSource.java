package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names where a module's shown values come from: a value source class (type), or the HUD class
 * that a provider names. Read by reflection at runtime.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigSource {
    Class<?> type() default Void.class;

    ConfigProvider provider() default @ConfigProvider(Void.class);
}
