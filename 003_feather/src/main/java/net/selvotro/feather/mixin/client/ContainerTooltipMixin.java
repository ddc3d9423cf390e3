/*
 * Wraps the container screen's tooltip draw call so an optional tooltip module can render the
 * tooltip instead. The stack comes from the slot in field_2787. The module receives a draw
 * callback, the screen font, the position, that stack and a supplier for the stack's lines. The
 * original call runs only when no module is present or modifyTooltip returns false.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;
import java.util.Optional;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.TooltipModule;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_5632;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_465.class)
public abstract class ContainerTooltipMixin extends class_437 {

    /**
     * Resolved lazily through ModuleRegistry2, and getValue's result is null-checked before use in
     * wrapTooltipRender.
     */
    @Unique private static final ValueHolder<TooltipModule> tooltipHook = ModuleRegistry2.lazy(TooltipModule.class);

    @Shadow @Nullable protected class_1735 field_2787;

    @Shadow protected abstract List<class_2561> method_51454(class_1799 stack);

    protected ContainerTooltipMixin(class_2561 component) {
        super(component);
    }

    @WrapOperation(method={"renderTooltip"}, at={@At(value="INVOKE", target="Lnet/minecraft/client/gui/GuiGraphics;setTooltipForNextFrame(Lnet/minecraft/client/gui/Font;Ljava/util/List;Ljava/util/Optional;IILnet/minecraft/resources/ResourceLocation;)V")})
    public void wrapTooltipRender(class_332 guiGraphics, class_327 font, List<class_2561> list, Optional<class_5632> optional, int x, int y, class_2960 id, Operation<Void> operation) {
        class_1799 stack = this.field_2787.method_7677();
        TooltipModule module = tooltipHook.getValue();
        // The lines are passed as a supplier, so method_51454 runs only if the module asks for
        // them. The draw callback forwards to method_71273 with a trailing false.
        boolean handled = module != null && module.modifyTooltip((font1, lines, i, j, positioner, background) -> guiGraphics.method_71273(font1, lines, i, j, positioner, background, false), this.field_22793, x, y, stack, () -> this.method_51454(stack));
        // Falling through to the original call with the unchanged arguments keeps the vanilla
        // tooltip whenever the module declines.
        if (!handled) {
            operation.call(new Object[]{guiGraphics, font, list, optional, x, y, id});
        }
    }
}
