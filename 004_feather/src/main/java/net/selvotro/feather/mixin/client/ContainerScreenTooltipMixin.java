/*
 * Lets TooltipModule take over the tooltip that class_465's renderTooltip sets for the hovered
 * slot. The wrapped setTooltipForNextFrame call is first offered to the module, along with a
 * renderer lambda, the screen's font, the original coordinates, the slot's stack and a supplier of
 * tooltip lines. The original call runs with its unchanged arguments only when the module is
 * absent or tryRenderTooltip returns false.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;
import java.util.Optional;

import net.selvotro.feather.ElementRegistry;
import net.selvotro.feather.ElementSupplier;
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
public abstract class ContainerScreenTooltipMixin extends class_437 {

    @Shadow @Nullable protected class_1735 field_2787;

    @Shadow protected abstract List<class_2561> method_51454(class_1799 stack);

    /**
     * Static, so every screen instance shares one supplier; the result of get() is checked for
     * null before use.
     */
    @Unique
    private static final ElementSupplier<TooltipModule> tooltipFeature = ElementRegistry.lazyOf(TooltipModule.class);

    protected ContainerScreenTooltipMixin(class_2561 title) {
        super(title);
    }

    @WrapOperation(method = "renderTooltip", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;" +
            "setTooltipForNextFrame(Lnet/minecraft/client/gui/Font;Ljava/util/List;" +
            "Ljava/util/Optional;IILnet/minecraft/resources/Identifier;)V"))
    public void wrapTooltipRender(class_332 instance, class_327 font, List<class_2561> components,
                                   Optional<class_5632> optional, int x, int y, class_2960 id, Operation<Void> original) {
        // The stack comes from field_2787 rather than from the wrapped call's arguments, which
        // carry only the prepared components.
        class_1799 stack = this.field_2787.method_7677();

        TooltipModule tooltipModule = tooltipFeature.get();
        // The renderer lambda forwards the module's own font, lines, position and extras to
        // method_71273 with a final false argument, so the module may draw lines that differ from
        // the original components.
        if (tooltipModule != null && tooltipModule.tryRenderTooltip((font2, components2, x2, y2, optional2, id2) -> {
            instance.method_71273(font2, components2, x2, y2, optional2, id2, false);
        }, this.field_22793, x, y, stack, () -> {
            // Lines are built from method_51454 only if the module calls this supplier, not when
            // the wrapper itself runs.
            return this.method_51454(stack);
        })) {
            // Returning here skips original.call, so the default tooltip is not set when the
            // module has drawn its own.
            return;
        }

        // Fallback path: the module is missing or declined, so the original tooltip is set exactly
        // as renderTooltip prepared it.
        original.call(instance, font, components, optional, x, y, id);
    }

}
