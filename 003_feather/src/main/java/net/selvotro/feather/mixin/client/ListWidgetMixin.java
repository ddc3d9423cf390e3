/*
 * Extends class_4267 by overriding two methods from its class_4280 base. After the normal
 * method_25311 draw, it draws the CoreModule server list overlay when the serverListOverlay config
 * flag is on. method_25399 returns the base class's method_25336 result. The constructor exists
 * only to satisfy the compiler, because mixin constructors are not merged into the target.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4267;
import net.minecraft.class_4280;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_4267.class)
public abstract class ListWidgetMixin extends class_4280<class_4267.class_504> {

    @Unique
    private static final ValueHolder<CoreModule> serverListFeature = ModuleRegistry2.lazy(CoreModule.class);

    public ListWidgetMixin(class_310 client, int width, int height, int top, int bottom) {
        super(client, width, height, top, bottom);
    }

    @Override
    public void method_25311(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Super runs first so that the overlay is drawn on top of the list.
        super.method_25311(graphics, mouseX, mouseY, partialTick);
        CoreModule module = serverListFeature.getValue();
        if (!module.getConfig().serverListOverlay) {
            return;
        }
        module.renderServerListOverlay();
    }

    @Nullable
    public class_364 method_25399() {
        return super.method_25336();
    }

}
