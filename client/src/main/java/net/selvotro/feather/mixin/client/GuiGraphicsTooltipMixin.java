/*
 * Lets TooltipModule rewrap tooltip lines before class_332.method_51435 draws them. At the head of
 * that method, the list argument is replaced by an ArrayList copy. onRenderTooltip then passes
 * that list and the window width from method_4486 to tooltips.hooks.wrapLongLines.
 */
package net.selvotro.feather.mixin.client;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.TooltipModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;
import net.minecraft.class_8000;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_332.class)
public abstract class GuiGraphicsTooltipMixin {

    @Unique
    private static final ValueHolder<TooltipModule> tooltipsHolder = ModuleRegistry2.lazy(TooltipModule.class);


    /**
     * The copy is a fresh, mutable list, so edits to the tooltip lines cannot reach the caller's
     * list or fail on an immutable one. A null list would make the ArrayList constructor throw.
     */
    @ModifyVariable(method = "method_51435", at = @At("HEAD"), argsOnly = true)
    public List<class_5684> copyTooltipLines(List<class_5684> value) {
        return new ArrayList<>(value);
    }


    @Inject(
        method = {
            "method_51435"
        },
        at = @At("HEAD")
    )
    public void onRenderTooltip(class_327 font, List<class_5684> list, int x, int y, class_8000 clientTooltipPositioner, class_2960 resourceLocation, CallbackInfo ci) {
        final TooltipModule tooltips = tooltipsHolder.getValue();
        // With no TooltipModule registered, the lines are drawn unchanged.
        if (tooltips == null) {
            return;
        }

        // The list itself is passed, so any change wrapLongLines makes reaches the rest of
        // method_51435. Only the module's presence gates this, not an enabled check.
        int width = class_310.method_1551().method_22683().method_4486();
        tooltips.hooks.wrapLongLines(list, width);
    }

}
