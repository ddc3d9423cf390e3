package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

/**
 * Declares metadata information about a module class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface ElementMetadata {
    /**
     * Retained at runtime and inherited by subclasses of an annotated module.
     */
    @NotNull String id();

    @NotNull String author();
    @NotNull String version();

    @NotNull String[] tags() default {};

    /**
     * Has no default, so every annotated module must list its dependencies, possibly empty.
     */
    @NotNull Module.Category[] dependencies();

    /**
     * Declares an anchor relationship between this element and another module.
     *
     * @return anchor definition for this module, or {@link Dependency} with empty ID if unused
     */
    @NotNull Dependency anchor() default @Dependency();

    @NotNull CustomMenu[] requirements() default {};

    /**
     * Anchor of this element to another element.
     */
    @interface Dependency {
        /**
         * Identifier of the element to anchor to.
         *
         * @return target element ID, or empty if unused
         */
        @NotNull
        String id() default "";

        /**
         * Defaults to order 0 when no order is given.
         */
        @NotNull Order order() default @Order(value = 0);
    }
}
