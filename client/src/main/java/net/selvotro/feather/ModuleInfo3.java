package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Meta-annotation usable only on other annotation types. displayName defaults to "Main".
 */
@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ModuleInfo3 {
    /**
     * An AbstractHudElement, or an AbstractLayoutElement that the module adds through addElement.
     */
    Class<?> moduleClass();

    String displayName() default "Main";
}
