/*
 * Lets TooltipModule take over the tooltip drawn in method_2380 of class_465. The wrapped draw
 * call is first offered to modifyTooltip, together with a drawing callback and a lazy supplier of
 * lines. If the module is absent or declines, the original call runs with its arguments unchanged.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;
import java.util.Optional;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.TooltipModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_5632;
import net.minecraft.class_8000;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_465.class)
public abstract class ContainerScreenTooltipMixin extends class_437 {

    @Unique
    private static final ValueHolder<TooltipModule> feather$tooltips = ModuleRegistry2.lazy(TooltipModule.class);

    protected ContainerScreenTooltipMixin(class_2561 component) {
        super(component);
    }

    @Shadow
    @Nullable
    protected class_1735 field_2787;

    @Shadow
    protected abstract List<class_2561> method_51454(class_1799 stack);

    /**
     * Wraps each method_51437 call in method_2380 and hands modifyTooltip the font, position and
     * hovered stack. The first lambda lets the module draw through method_71273, and the second
     * defers computing lines until the module asks for them.
     */
    @WrapOperation(
            method = "method_2380",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_51437(Lnet/minecraft/class_327;Ljava/util/List;Ljava/util/Optional;IILnet/minecraft/class_2960;)V"
            )
    )
    public void feather$renderTooltip(class_332 instance, class_327 font, List<class_2561> list, Optional<class_5632> optional, int x, int y, class_2960 resourceLocation, Operation<Void> original) {
        class_1799 itemStack = this.field_2787.method_7677();

        TooltipModule tooltips = feather$tooltips.getValue();
        boolean discardVanillaLogic = tooltips != null && tooltips.modifyTooltip((tooltipFont, lines, tooltipX, tooltipY, positioner, background) -> feather$drawTooltip(instance, tooltipFont, lines, tooltipX, tooltipY, positioner, background), this.field_22793, x, y, itemStack, () -> this.feather$getTooltipLines(itemStack));

        // True means the module already drew, so the original call is skipped to avoid a second
        // tooltip.
        if (discardVanillaLogic) {
            return;
        }

        original.call(instance, font, list, optional, x, y, resourceLocation);
    }

    /**
     * Bridges the shadowed method_51454 into a raw List for the line supplier given to
     * modifyTooltip.
     */
    private List feather$getTooltipLines(class_1799 itemStack) {
        return this.method_51454(itemStack);
    }

    /**
     * Draws with whatever font, lines, position, positioner and background the module passes, with
     * false as the last argument of method_71273.
     */
    private static void feather$drawTooltip(class_332 instance, class_327 _font, List _list, int _x, int _y, class_8000 positioner, class_2960 _resourceLocation) {
        instance.method_71273(_font, _list, _x, _y, positioner, _resourceLocation, false);
    }
}
