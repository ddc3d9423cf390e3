/*
 * Mixin into class_454 that swaps fixed integer constants in drawContents, scroll,
 * canScrollHorizontally, canScrollVertically and drawTooltips for values computed from
 * CustomAdvancementsModule and field_2687's field_22789 and field_22790. Each handler fetches the
 * module from a shared static provider and returns the original constant when the module is null
 * or not loaded. The HEAD injection on drawContents caches the info width that the width, X and
 * page-count formulas later subtract.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CustomAdvancementsModule;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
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

// Replaces the fixed vanilla tab dimensions with sizes derived from the screen while the module is active.
@Mixin(class_454.class)
public class AdvancementsTabMixin {

    /**
     * Created once when the class loads and shared by every instance; get() is called on each use,
     * so the null and loaded checks see the module's current state.
     */
    @Unique
    private static final Provider<CustomAdvancementsModule> scrollState = GuiceServices.getProvider(CustomAdvancementsModule.class);

    @Shadow @Final private class_457 field_2687;

    /**
     * Only drawContents writes this, so scroll, canScrollHorizontally and drawTooltips use the
     * value from the last drawContents call, and it stays 0 before the first one.
     */
    @Unique private int currentInfoWidth;

    /**
     * Runs before every constant handler in the same drawContents call, so they all see this
     * frame's infoWidth; an inactive module leaves the old value, which is unused then because the
     * handlers return the original constant.
     */
    @Inject(method = "drawContents", at = @At("HEAD"))
    private void captureInfoWidth(CallbackInfo ci) {
        CustomAdvancementsModule customAdv = scrollState.get();
        if (customAdv == null || !customAdv.isLoaded()) return;
        this.currentInfoWidth = ((CustomAdvancementsModule.WindowState) customAdv.getConfig()).infoWidth;
    }

    /**
     * Inner width minus 18 minus the info width: an inner width of 400 and infoWidth 100 give 400
     * - 18 - 100 = 282. require = 1 makes the mixin fail to apply if drawContents has no 234.
     */
    @ModifyConstant(method = "drawContents", constant = @Constant(intValue = 234), require = 1)
    private int computeListWidth(int original) {
        CustomAdvancementsModule customAdv = scrollState.get();
        if (customAdv == null || !customAdv.isLoaded()) return original;
        return customAdv.getInnerWidth(this.field_2687.field_22789) - 18 - this.currentInfoWidth;
    }

    /**
     * Inner height minus 27, so 300 gives 273; scroll, canScrollVertically and drawTooltips repeat
     * this formula and must stay identical.
     */
    @ModifyConstant(method = "drawContents", constant = @Constant(intValue = 113), require = 1)
    private int computeListHeight(int original) {
        CustomAdvancementsModule customAdv = scrollState.get();
        if (customAdv == null || !customAdv.isLoaded()) return original;
        return customAdv.getInnerHeight(this.field_2687.field_22790) - 27;
    }

    /**
     * Integer division throughout: a field_22789 of 854, margin 50 and infoWidth 101 give 427 - 50
     * - 50 = 327.
     */
    @ModifyConstant(method = "drawContents", constant = @Constant(intValue = 117), require = 1)
    private int computeCenteredX(int original) {
        CustomAdvancementsModule customAdv = scrollState.get();
        if (customAdv == null || !customAdv.isLoaded()) return original;
        return this.field_2687.field_22789 / 2 - customAdv.getMaxMarginX(this.field_2687.field_22789) - this.currentInfoWidth / 2;
    }

    @ModifyConstant(method = "drawContents", constant = @Constant(intValue = 56), require = 1)
    private int computeCenteredY(int original) {
        CustomAdvancementsModule customAdv = scrollState.get();
        if (customAdv == null || !customAdv.isLoaded()) return original;
        return this.field_2687.field_22790 / 2 - customAdv.getMaxMarginY(this.field_2687.field_22790);
    }

    /**
     * Must match computeListWidth, as must the copies in computeHorizontalScrollWidth and
     * computeTooltipWidth.
     */
    @ModifyConstant(method = "scroll", constant = @Constant(intValue = 234), require = 1)
    private int computeScrollWidth(int original) {
        CustomAdvancementsModule customAdv = scrollState.get();
        if (customAdv == null || !customAdv.isLoaded()) return original;
        return customAdv.getInnerWidth(this.field_2687.field_22789) - 18 - this.currentInfoWidth;
    }

    @ModifyConstant(method = "scroll", constant = @Constant(intValue = 113), require = 1)
    private int computeScrollHeight(int original) {
        CustomAdvancementsModule customAdv = scrollState.get();
        if (customAdv == null || !customAdv.isLoaded()) return original;
        return customAdv.getInnerHeight(this.field_2687.field_22790) - 27;
    }

    @ModifyConstant(method = "canScrollHorizontally", constant = @Constant(intValue = 234), require = 1)
    private int computeHorizontalScrollWidth(int original) {
        CustomAdvancementsModule customAdv = scrollState.get();
        if (customAdv == null || !customAdv.isLoaded()) return original;
        return customAdv.getInnerWidth(this.field_2687.field_22789) - 18 - this.currentInfoWidth;
    }

    @ModifyConstant(method = "canScrollVertically", constant = @Constant(intValue = 113), require = 1)
    private int computeVerticalScrollHeight(int original) {
        CustomAdvancementsModule customAdv = scrollState.get();
        if (customAdv == null || !customAdv.isLoaded()) return original;
        return customAdv.getInnerHeight(this.field_2687.field_22790) - 27;
    }

    /**
     * Counts steps of 16 across the width left after both margins and the info panel, plus one:
     * 854 - 2*50 - 100 = 654, 654 / 16 = 40, plus 1 gives 41.
     */
    @ModifyConstant(method = "drawContents", constant = @Constant(intValue = 15), require = 1)
    private int computeHorizontalPageCount(int original) {
        CustomAdvancementsModule customAdv = scrollState.get();
        if (customAdv == null || !customAdv.isLoaded()) return original;
        return (this.field_2687.field_22789 - customAdv.getMaxMarginX(this.field_2687.field_22789) * 2 - this.currentInfoWidth) / 16 + 1;
    }

    /**
     * Same count without the info term: 480 - 2*40 = 400, 400 / 16 = 25, plus 1 gives 26.
     */
    @ModifyConstant(method = "drawContents", constant = @Constant(intValue = 8), require = 1)
    private int computeVerticalPageCount(int original) {
        CustomAdvancementsModule customAdv = scrollState.get();
        if (customAdv == null || !customAdv.isLoaded()) return original;
        return (this.field_2687.field_22790 - customAdv.getMaxMarginY(this.field_2687.field_22790) * 2) / 16 + 1;
    }

    /**
     * require = 2 demands at least two 234 constants in drawTooltips, and each gets the same
     * computed width.
     */
    @ModifyConstant(method = "drawTooltips", constant = @Constant(intValue = 234), require = 2)
    private int computeTooltipWidth(int original) {
        CustomAdvancementsModule customAdv = scrollState.get();
        if (customAdv == null || !customAdv.isLoaded()) return original;
        return customAdv.getInnerWidth(this.field_2687.field_22789) - 18 - this.currentInfoWidth;
    }

    @ModifyConstant(method = "drawTooltips", constant = @Constant(intValue = 113), require = 2)
    private int computeTooltipHeight(int original) {
        CustomAdvancementsModule customAdv = scrollState.get();
        if (customAdv == null || !customAdv.isLoaded()) return original;
        return customAdv.getInnerHeight(this.field_2687.field_22790) - 27;
    }

    /**
     * Only a null module is skipped, so hoveredTab is reset even when the module is not loaded.
     */
    @Inject(method = "drawTooltips", at = @At("HEAD"))
    private void clearTooltipCache(CallbackInfo ci) {
        CustomAdvancementsModule customAdv = scrollState.get();
        if (customAdv != null) {
            customAdv.hoveredTab = null;
        }
    }
}
