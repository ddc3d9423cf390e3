/*
 * Swaps fixed layout constants in class_454's drawContents, scroll and drawTooltips for values
 * computed from field_2687's size and the CustomAdvancementsModule settings. currentInfoWidth is
 * captured at the head of drawContents and then read by the width-based replacements. The
 * replacements in scroll and drawTooltips therefore use the value left by the last drawContents
 * call. Each replacement returns the original constant while the module is disabled.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CustomAdvancementsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_454;
import net.minecraft.class_457;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_454.class)
public class ScrollableWidgetMixin {

    @Unique
    private static final ValueHolder<CustomAdvancementsModule> settingsHolder = ModuleRegistry2.lazy(CustomAdvancementsModule.class);

    @Shadow
    @Final
    private class_457 field_2687;

    /**
     * Stays 0 until drawContents runs with a non-null field_2687. It is not reset when that field
     * is null, so an older value can remain.
     */
    private int currentInfoWidth;

    @Inject(
            method = "drawContents",
            at = @At("HEAD")
    )
    private void captureInfoWidth(CallbackInfo ci) {
        // Guards only this capture; the replacement methods below read field_2687 without a null
        // check.
        if (field_2687 != null) {
            currentInfoWidth = settingsHolder.getValue().getConfig().infoWidth;
        }
    }

    @ModifyConstant(method = "drawContents", constant = @Constant(intValue = 234), require = 1)
    private int adjustContentsRightX(int original) {
        CustomAdvancementsModule feature = settingsHolder.getValue();
        if (!feature.isEnabled()) return original;

        // If getInnerWidth returns 300 and currentInfoWidth is 40, the right edge becomes 300 - 18
        // - 40 = 242 instead of 234.
        return feature.getInnerWidth(field_2687.field_22789) - 18 - currentInfoWidth;
    }

    @ModifyConstant(method = "drawContents", constant = @Constant(intValue = 113), require = 1)
    private int adjustContentsBottomY(int original) {
        CustomAdvancementsModule feature = settingsHolder.getValue();
        if (!feature.isEnabled()) return original;

        // For example, getInnerHeight returning 200 gives 173 instead of 113.
        return feature.getInnerHeight(field_2687.field_22790) - 27;
    }

    @ModifyConstant(method = "drawContents", constant = @Constant(intValue = 117), require = 1)
    private int adjustContentsCenterX(int original) {
        if (!settingsHolder.getValue().isEnabled()) return original;

        // With field_22789 = 400, marginX = 20 and currentInfoWidth = 40, the centre X is 200 - 20
        // - 20 = 160 instead of 117.
        return (field_2687.field_22789 / 2) - settingsHolder.getValue().getConfig().marginX - (currentInfoWidth / 2);
    }

    @ModifyConstant(method = "drawContents", constant = @Constant(intValue = 56), require = 1)
    private int adjustContentsCenterY(int original) {
        if (!settingsHolder.getValue().isEnabled()) return original;

        return (field_2687.field_22790 / 2) - settingsHolder.getValue().getConfig().marginY;
    }


    /**
     * require = 2 needs at least two matches of 234 in scroll. Every match is replaced by the same
     * right edge that drawContents uses.
     */
    @ModifyConstant(method = "scroll", constant = @Constant(intValue = 234), require = 2)
    private int adjustScrollRightX(int original) {
        CustomAdvancementsModule feature = settingsHolder.getValue();
        if (!feature.isEnabled()) return original;

        return feature.getInnerWidth(field_2687.field_22789) - 18 - currentInfoWidth;
    }

    @ModifyConstant(method = "scroll", constant = @Constant(intValue = 113), require = 2)
    private int adjustScrollBottomY(int original) {
        CustomAdvancementsModule feature = settingsHolder.getValue();
        if (!feature.isEnabled()) return original;

        return feature.getInnerHeight(field_2687.field_22790) - 27;
    }

    @ModifyConstant(method = "drawContents", constant = @Constant(intValue = 15), require = 1)
    private int adjustContentsColumns(int original) {
        if (!settingsHolder.getValue().isEnabled()) return original;

        // Counts 16-unit columns over the width left after both margins and the info width, plus
        // one. With 400, marginX 20 and info width 40: (400 - 40 - 40) / 16 + 1 = 21.
        return ((field_2687.field_22789 - (settingsHolder.getValue().getConfig().marginX * 2) - currentInfoWidth) / 16) + 1;
    }

    @ModifyConstant(method = "drawContents", constant = @Constant(intValue = 8), require = 1)
    private int adjustContentsRows(int original) {
        if (!settingsHolder.getValue().isEnabled()) return original;

        // Rows work the same way: height 300 with marginY 20 gives (300 - 40) / 16 + 1 = 17.
        return ((field_2687.field_22790 - (settingsHolder.getValue().getConfig().marginY * 2)) / 16) + 1;
    }

    @ModifyConstant(method = "drawTooltips", constant = @Constant(intValue = 234), require = 2)
    private int adjustTooltipRightX(int original) {
        CustomAdvancementsModule feature = settingsHolder.getValue();
        if (!feature.isEnabled()) return original;

        return feature.getInnerWidth(field_2687.field_22789) - 18 - currentInfoWidth;
    }

    @ModifyConstant(method = "drawTooltips", constant = @Constant(intValue = 113), require = 2)
    private int adjustTooltipBottomY(int original) {
        CustomAdvancementsModule feature = settingsHolder.getValue();
        if (!feature.isEnabled()) return original;

        return feature.getInnerHeight(field_2687.field_22790) - 27;
    }

    @Inject(
            method = "drawTooltips",
            at = @At("HEAD")
    )
    private void clearHoveredStack(CallbackInfo ci) {
        // hoveredTab is cleared at the start of each drawTooltips call, so a value set during an
        // earlier call is gone before this one proceeds.
        settingsHolder.getValue().hoveredTab = null;
    }
}
