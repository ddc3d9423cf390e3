/*
 * Lets CustomAdvancementsModule resize the layout drawn by class_454. While the module is present
 * and enabled, fixed int constants (234, 113, 117, 56, 15 and 8) inside method_2310, method_2313,
 * method_76273, method_76274 and method_2314 are replaced by values computed from field_22789 and
 * field_22790 of field_2687 and from the module's margins and settings. When the module is missing
 * or disabled, every hook returns the original constant. At its head method_2310 stores the
 * module's infoWidth in currentInfoWidth, and the width hooks, modifyOffsetX and modifyColumns
 * subtract that stored value, including the hooks that run in the other methods.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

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
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_454.class)
public abstract class AdvancementsScreenMixin {
    /**
     * Resolved through ModuleRegistry2.lazy; getValue may yield null, and every hook below checks
     * for null before using the module.
     */
    @Unique
    private static final ValueHolder<CustomAdvancementsModule> advancementsHolder = ModuleRegistry2.lazy(CustomAdvancementsModule.class);

    @Shadow @Final private class_457 field_2687;
    /**
     * Holds the infoWidth captured at the head of method_2310. It is 0 until that method first
     * runs with the module enabled, and otherwise keeps the value from the last such run, so the
     * hooks in method_2313, method_76273 and method_2314 reuse whatever method_2310 stored last.
     */
    @Unique private int currentInfoWidth;

    @Inject(
        method = "method_2310",
        at = @At("HEAD")
    )
    private void captureInfoWidth(CallbackInfo ci) {
        CustomAdvancementsModule customAdvancementsScreen = advancementsHolder.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled()) {
            return;
        }

        this.currentInfoWidth = customAdvancementsScreen.getSettings().infoWidth;
    }

    /**
     * Replaces 234 with the inner width minus 18 minus the stored info width: getInnerWidth
     * returning 400 with infoWidth 100 gives 400 - 18 - 100 = 282. require = 1 makes the mixin
     * fail to apply if method_2310 holds no such constant.
     */
    @ModifyExpressionValue(
        method = "method_2310",
        at = @At(value = "CONSTANT", args = "intValue=234"),
        require = 1
    )
    private int modifyWidthA(int orig) {
        CustomAdvancementsModule customAdvancementsScreen = advancementsHolder.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled()) {
            return orig;
        }
        return customAdvancementsScreen.getInnerWidth(field_2687.field_22789) - 18 - currentInfoWidth;
    }

    /**
     * Replaces 113 with getInnerHeight of field_22790 minus 27; unlike the width, no info width is
     * subtracted here.
     */
    @ModifyExpressionValue(
        method = "method_2310",
        at = @At(value = "CONSTANT", args = "intValue=113"),
        require = 1
    )
    private int modifyHeightA(int orig) {
        CustomAdvancementsModule customAdvancementsScreen = advancementsHolder.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled()) {
            return orig;
        }
        return customAdvancementsScreen.getInnerHeight(field_2687.field_22790) - 27;
    }

    /**
     * Replaces 117 with half of field_22789 minus the horizontal margin, minus half the info
     * width, all in integer division: 854 with margin 20 and infoWidth 101 gives 427 - 20 - 50 =
     * 357.
     */
    @ModifyExpressionValue(
        method = "method_2310",
        at = @At(value = "CONSTANT", args = "intValue=117"),
        require = 1
    )
    private int modifyOffsetX(int orig) {
        CustomAdvancementsModule customAdvancementsScreen = advancementsHolder.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled()) {
            return orig;
        }
        return ((field_2687).field_22789 / 2 - customAdvancementsScreen.getMaxMarginX(field_2687.field_22789)) - (currentInfoWidth / 2);
    }

    /**
     * Replaces 56 with half of field_22790 minus getMaxMarginY of it: 480 with margin 30 gives 240
     * - 30 = 210.
     */
    @ModifyExpressionValue(
        method = "method_2310",
        at = @At(value = "CONSTANT", args = "intValue=56"),
        require = 1
    )
    private int modifyOffsetY(int orig) {
        CustomAdvancementsModule customAdvancementsScreen = advancementsHolder.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled()) {
            return orig;
        }
        return field_2687.field_22790 / 2 - customAdvancementsScreen.getMaxMarginY(field_2687.field_22790);
    }

    /**
     * Uses the same width formula as modifyWidthA for the 234 in method_2313, and relies on the
     * currentInfoWidth set by an earlier method_2310 call.
     */
    @ModifyExpressionValue(
        method = "method_2313",
        at = @At(value = "CONSTANT", args = "intValue=234"),
        require = 1
    )
    private int modifyWidthB(int orig) {
        CustomAdvancementsModule customAdvancementsScreen = advancementsHolder.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled()) {
            return orig;
        }
        return customAdvancementsScreen.getInnerWidth(field_2687.field_22789) - 18 - currentInfoWidth;
    }

    /**
     * Uses the same height formula as modifyHeightA, for the 113 in method_2313.
     */
    @ModifyExpressionValue(
        method = "method_2313",
        at = @At(value = "CONSTANT", args = "intValue=113"),
        require = 1
    )
    private int modifyHeightB(int orig) {
        CustomAdvancementsModule customAdvancementsScreen = advancementsHolder.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled()) {
            return orig;
        }
        return customAdvancementsScreen.getInnerHeight(field_2687.field_22790) - 27;
    }

    /**
     * Uses the same width formula for the 234 in method_76273, again with the info width last
     * stored by method_2310.
     */
    @ModifyExpressionValue(
        method = "method_76273",
        at = @At(value = "CONSTANT", args = "intValue=234"),
        require = 1
    )
    private int modifyWidthC(int orig) {
        CustomAdvancementsModule customAdvancementsScreen = advancementsHolder.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled()) {
            return orig;
        }
        return customAdvancementsScreen.getInnerWidth(field_2687.field_22789) - 18 - currentInfoWidth;
    }

    /**
     * Uses the same height formula for the 113 in method_76274.
     */
    @ModifyExpressionValue(
        method = "method_76274",
        at = @At(value = "CONSTANT", args = "intValue=113"),
        require = 1
    )
    private int modifyHeightC(int orig) {
        CustomAdvancementsModule customAdvancementsScreen = advancementsHolder.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled()) {
            return orig;
        }
        return customAdvancementsScreen.getInnerHeight(field_2687.field_22790) - 27;
    }

    /**
     * Replaces 15 with the number of 16-unit steps across the space left after both horizontal
     * margins and the info width, plus one: 854 wide, margin 20 and infoWidth 100 gives (854 - 40
     * - 100) / 16 + 1 = 44 + 1 = 45.
     */
    @ModifyExpressionValue(
        method = "method_2310",
        at = @At(value = "CONSTANT", args = "intValue=15"),
        require = 1
    )
    private int modifyColumns(int orig) {
        CustomAdvancementsModule customAdvancementsScreen = advancementsHolder.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled()) {
            return orig;
        }
        return ((this.field_2687.field_22789 - customAdvancementsScreen.getMaxMarginX(field_2687.field_22789) * 2) - currentInfoWidth) / 16 + 1;
    }

    /**
     * Replaces 8 the same way vertically, but without the info width: 480 high with margin 30
     * gives (480 - 60) / 16 + 1 = 26 + 1 = 27.
     */
    @ModifyExpressionValue(
        method = "method_2310",
        at = @At(value = "CONSTANT", args = "intValue=8"),
        require = 1
    )
    private int modifyRows(int orig) {
        CustomAdvancementsModule customAdvancementsScreen = advancementsHolder.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled()) {
            return orig;
        }
        return (this.field_2687.field_22790 - customAdvancementsScreen.getMaxMarginY(field_2687.field_22790) * 2) / 16 + 1;
    }

    /**
     * With require = 2, method_2314 must contain at least two 234 constants for the mixin to
     * apply, and every one of them gets the same width formula.
     */
    @ModifyExpressionValue(
        method = "method_2314",
        at = @At(value = "CONSTANT", args = "intValue=234"),
        require = 2
    )
    private int modifyWidthD(int orig) {
        CustomAdvancementsModule customAdvancementsScreen = advancementsHolder.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled()) {
            return orig;
        }
        return customAdvancementsScreen.getInnerWidth(field_2687.field_22789) - 18 - currentInfoWidth;
    }

    /**
     * With require = 2, at least two 113 constants must be present in method_2314, and each gets
     * the inner height minus 27.
     */
    @ModifyExpressionValue(
        method = "method_2314",
        at = @At(value = "CONSTANT", args = "intValue=113"),
        require = 2
    )
    private int modifyHeightD(int orig) {
        CustomAdvancementsModule customAdvancementsScreen = advancementsHolder.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled()) {
            return orig;
        }
        return customAdvancementsScreen.getInnerHeight(field_2687.field_22790) - 27;
    }

    /**
     * Clears hoveredTab before the body of method_2314 runs whenever the module exists, even when
     * it is disabled.
     */
    @Inject(
        method = "method_2314",
        at = @At("HEAD")
    )
    private void clearSelection(CallbackInfo ci) {
        CustomAdvancementsModule customAdvancementsScreen = advancementsHolder.getValue();
        if (customAdvancementsScreen == null) {
            return;
        }
        customAdvancementsScreen.hoveredTab = null;
    }
}
