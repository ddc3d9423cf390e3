package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gives a field a primary name and a fallback name.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldAliases {

    /**
     * Runtime retention lets reflection read both names.
     */
    String primaryName();

    String fallbackName();

}
