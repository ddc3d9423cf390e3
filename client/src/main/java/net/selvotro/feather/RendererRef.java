package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The element class inside a {@link RendererBinding}.
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface RendererRef {
    Class<?> value();
}
