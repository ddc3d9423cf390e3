/*
 * Pseudo mixin into ModMenu's EnumConfigOption, applied only when that class exists. For the
 * option keyed game_menu_button_style, it makes getValue return a fixed enum constant. The
 * constant is found by reflection on GameMenuButtonStyle, trying BELOW_BUGS first and INSERT
 * second, and kept in a static cache once found. If neither constant exists or reflection throws,
 * an error is logged and the original getValue result is returned.
 */
package net.selvotro.feather.mixin.client;

import java.lang.reflect.Field;

import net.selvotro.feather.Loggers;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.terraformersmc.modmenu.config.option.EnumConfigOption")
public abstract class ModMenuButtonStyleMixin<E extends Enum<E>> {
    @Shadow(remap = false) @Final
    private String key;

    /**
     * Shared by all option instances and stays null until a lookup succeeds, so a failed lookup is
     * retried, and logged again, on each matching getValue call.
     */
    @Unique private static Enum<?> cachedButtonStyle;
    @Inject(method = "getValue()Ljava/lang/Enum;", at = @At("HEAD"), cancellable = true, remap = false)
    private void overrideGameMenuStyle(CallbackInfoReturnable<E> cir) {
        // Every other option passes through to the original getValue.
        if (!key.equals("game_menu_button_style")) {
            return;
        }
        try {
            if (cachedButtonStyle == null) {
                Class<?> buttonClass = Class.forName("com.terraformersmc.modmenu.config.ModMenuConfig$GameMenuButtonStyle");
                Field buttonField = null;
                try {
                    // If BELOW_BUGS is absent, the NoSuchFieldException falls through to the
                    // INSERT lookup.
                    buttonField = buttonClass.getDeclaredField("BELOW_BUGS");
                } catch (NoSuchFieldException e) {
                    try {
                        buttonField = buttonClass.getDeclaredField("INSERT");
                    } catch (NoSuchFieldException _ignored) {
                        Loggers.LOGGER.error("Unable to change ModMenu button style");
                    }
                }
                if (buttonField != null) {
                    buttonField.setAccessible(true);
                    cachedButtonStyle = (Enum<?>) buttonField.get(null);
                }
            }
            if (cachedButtonStyle != null) {
                // Unchecked cast: E is erased at runtime, so the cached constant is returned as
                // whatever enum the caller expects.
                cir.setReturnValue((E) cachedButtonStyle);
            }
        } catch (Exception ex) {
            Loggers.LOGGER.error("Unable to change ModMenu button style", ex);
        }

    }

}
