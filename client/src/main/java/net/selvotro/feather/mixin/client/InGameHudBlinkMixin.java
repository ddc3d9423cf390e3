/*
 * Supplies a replacement for a blink flag of class_329. The flag is forced to false when the
 * animations module is loaded, enabled and set to disable health flashing. Otherwise the incoming
 * value is returned unchanged.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.AnimationsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_329.class)
public abstract class InGameHudBlinkMixin {

    @Unique
    private static final ValueHolder<AnimationsModule> feather$animations = ModuleRegistry2.lazy(AnimationsModule.class);

    public boolean feather$modifyBlink(boolean blink) {
        net.selvotro.feather.AnimationsModule animations = feather$animations.getValue();
        // The cast requires getSettings to return an AnimationsModule.AnimationsConfig.
        if(animations != null && animations.isEnabled3() && animations.getSettings().disableHealthFlashing) {
            return false;
        }
        return blink;
    }
}
