/*
 * Makes ModMenu's EnumConfigOption report a fixed constant for the option keyed
 * game_menu_button_style instead of its stored value. The constant is found once by reflection and
 * kept in a static field shared by all instances, so later calls return it without another lookup.
 * Options with any other key run getValue normally. @Pseudo lets the mixin target a class that may
 * not exist at compile time.
 */
package net.selvotro.feather.mixin.client;

import java.lang.reflect.Field;

import net.selvotro.feather.LoggerFactory2;

import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com/terraformersmc/modmenu/config/option/EnumConfigOption")
public abstract class EnumConfigOptionMixin<E extends Enum<E>> {
    @Unique
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("MixinEnumConfigOption");

    @Shadow(remap = false) @Final
    private String key;

    /**
     * Stays null until a lookup succeeds. If neither candidate field exists, it stays null, so the
     * reflective lookup and its error log repeat on every call for this key.
     */
    @Unique
    private static Enum<?> cachedStyle;

    // Forces ModMenu's game menu button style to the first of BELOW_BUGS / INSERT that exists
    @Inject(method = "getValue()Ljava/lang/Enum;", at = @At("HEAD"), cancellable = true, remap = false)
    private void overrideButtonStyle(CallbackInfoReturnable<E> ci) {
        // Only this key is overridden; every other option returns its own value.
        if (!this.key.equals("game_menu_button_style")) {
            return;
        }

        try {
            if (cachedStyle == null) {
                // Look up ModMenu's button style enum by reflection
                Class<?> enumClazz = Class.forName("com.terraformersmc.modmenu.config.ModMenuConfig$GameMenuButtonStyle");

                // BELOW_BUGS is tried first and INSERT second, so whichever of the two names the
                // installed enum declares is used. If neither exists, buttonField stays null and
                // nothing is overridden.
                Field buttonField = null;
                try {
                    buttonField = enumClazz.getDeclaredField("BELOW_BUGS");
                } catch (NoSuchFieldException e) {
                    try {
                        buttonField = enumClazz.getDeclaredField("INSERT");
                    } catch (NoSuchFieldException ex) {
                        LOGGER.error("Unable to change ModMenu button style");
                    }
                }

                if (buttonField != null) {
                    buttonField.setAccessible(true);
                    cachedStyle = (Enum<?>) buttonField.get(null);
                }
            }
            // When no constant could be found, the callback is left alone and getValue returns the
            // option's own value.
            if (cachedStyle != null) {
                // Override the returned value for the config option
                //noinspection unchecked
                ci.setReturnValue((E) cachedStyle);
            }
        } catch (Exception e) {
            // Any other failure, such as the enum class not being on the classpath, is logged, and
            // the original getValue result stands.
            LOGGER.error("Unable to change ModMenu button style", e);
        }
    }
}
