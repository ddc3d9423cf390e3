/*
 * Swaps the fixed constants 248 and 136 in the tab type's getX and getY for the module's inner
 * width and height minus 4. These are computed from the current screen's field_22789 and
 * field_22790, but only once the module reports that it is loaded.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CustomAdvancementsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(targets = "net.minecraft.client.gui.screens.advancements.AdvancementTabType")
public class AdvancementTabMixin {

    @Unique
    private static final ValueHolder<CustomAdvancementsModule> tabHolder
        = ModuleRegistry2.lazy(CustomAdvancementsModule.class);

    /**
     * require = 1 makes the injection fail if the 248 constant is not found in getX.
     */
    @ModifyConstant(
        method = "getX",
        require = 1,
        constant = @Constant(intValue = 248))
    public int modifyTabX(int i) {

        CustomAdvancementsModule module = tabHolder.getValue();

        if (!module.isLoaded())
            return i;

        // An inner width of 300 yields 296 where 248 would otherwise be used.
        return module.getInnerWidth(
            class_310.method_1551().field_1755.field_22789) - 4;
    }

    @ModifyConstant(
        method = "getY",
        require = 1,
        constant = @Constant(intValue = 136))
    public int modifyTabY(int i) {

        CustomAdvancementsModule module = tabHolder.getValue();

        if (!module.isLoaded())
            return i;

        return module.getInnerHeight(
            class_310.method_1551().field_1755.field_22790) - 4;
    }
}
