/*
 * Overrides method_25311 of the class_4267 list so it renders as the superclass does, then calls
 * CoreModule.legacyHook only when the core config's serverGeolocation flag is set. The mixin also
 * carries a ModuleId annotation.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ModuleId;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4267;
import net.minecraft.class_4280;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@ModuleId(id = "essential==0")
@Mixin(class_4267.class)
public abstract class OverlayListMixin extends class_4280<class_4267.class_504> {

    @Unique
    private static final ValueHolder<CoreModule> feather$coreModule = ModuleRegistry2.lazy(CoreModule.class);

    public OverlayListMixin(class_310 minecraft, int width, int height, int y, int itemHeight) {
        super(minecraft, width, height, y, itemHeight);
    }

    @Override
    public void method_25311(class_332 pose, int mouseX, int mouseY, float gameTimeDeltaTicks) {
        // The superclass render runs first, so the hook always follows the list drawing.
        super.method_25311(pose, mouseX, mouseY, gameTimeDeltaTicks);
        // The value is dereferenced without a null check, so the core module must be available
        // whenever this list renders.
        CoreModule core = feather$coreModule.getValue();
        if (!core.getConfig().serverGeolocation) return;
        core.legacyHook();
    }
}
