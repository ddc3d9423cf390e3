package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface ModuleInfo2 {

    @NotNull CustomMenu[] dependencies() default {};

    @NotNull Translation translation() default @Translation;

    // description, iconUrl and translationKey have no defaults and must always be given.
    @NotNull
    String description();

    @NotNull
    String[] keywords() default {};

    @NotNull
    String iconUrl();

    @NotNull Module.Category[] sides() default {};

    @NotNull String translationKey();

    // A name shown while the translation is missing, and an icon name beside the icon URL.
    @NotNull String defaultName() default "";

    @NotNull String icon() default "";

    @interface Translation {
        @NotNull String key() default "";

        @NotNull Order option() default @Order(value = 0);
    }
}
