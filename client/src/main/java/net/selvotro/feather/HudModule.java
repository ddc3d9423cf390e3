package net.selvotro.feather;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark a class as a HUD module.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface HudModule {
    // Kept at runtime so the element list can be read from the module class by reflection.
    ModuleInfo3[] hudElements();

    // Modules that do not set this get DISABLE_MODULE_IF_NO_HUD_ELEMENTS.
    DisableMode disableMode() default DisableMode.DISABLE_MODULE_IF_NO_HUD_ELEMENTS;

    enum DisableMode {
        /**
         * Only disable the HUD elements
         */
        ONLY_HUD_ELEMENT,
        /**
         * Disable the module (only if there is no HUDs that are enabled)
         */
        DISABLE_MODULE_IF_NO_HUD_ELEMENTS,
        /**
         * Always disable the module
         */
        DISABLE_MODULE;

        DisableMode() {
        }
    }
}
