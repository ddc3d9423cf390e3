/*
 * Overrides class_1812.method_7886 so GlintModule decides whether a class_1799 glints.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GlintModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1812;
import net.minecraft.class_1844;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_1812.class)
public class PotionItemGlintMixin extends class_1792 {
    public PotionItemGlintMixin(class_1792.class_1793 properties) {
        super(properties);
    }

    @Unique
    private static final ValueHolder<GlintModule> glintHolder = ModuleRegistry2.lazy(GlintModule.class);

    @Override
    public boolean method_7886(class_1799 itemStack) {
        GlintModule glint = glintHolder.getValue();
        // Without the module, the superclass decides as usual.
        if(glint == null) return super.method_7886(itemStack);

        // Any one of these turns the glint off, even when the superclass would return true: the
        // module is disabled, shinyPots is off, or getGlintColor returns 0.
        if(!glint.isEnabled() || !glint.getConfig().shinyPots || glint.getGlintColor(itemStack) == 0) {
            return false;
        }

        // Otherwise the result is true if the superclass says so, or if the class_9334.field_49651
        // component (default class_1844.field_49274) reports method_57405.
        return super.method_7886(itemStack) || itemStack.method_58695(class_9334.field_49651, class_1844.field_49274).method_57405();
    }

}
