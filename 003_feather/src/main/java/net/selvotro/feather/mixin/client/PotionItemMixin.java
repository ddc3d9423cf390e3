/*
 * Overrides method_7886 on class_1812 for GlintModule's shinyPots option. With no module, it
 * defers to the superclass. When the module is enabled, shinyPots is set and getGlintColor is
 * non-zero, it returns the superclass result ORed with method_57405 on the stack's
 * class_9334.field_49651 component, with class_1844.field_49274 as the default.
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
public class PotionItemMixin extends class_1792 {
    @Unique
    private static final ValueHolder<GlintModule> glintFeature = ModuleRegistry2.lazy(GlintModule.class);

    public PotionItemMixin(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public boolean method_7886(class_1799 stack) {
        GlintModule glint = glintFeature.getValue();
        if (glint == null) {
            return super.method_7886(stack);
        }
        // In every other case where a module exists, the result is false even if the superclass
        // would return true.
        if (glint.isEnabled() && glint.getConfig().shinyPots) {
            if (glint.getGlintColor(stack) != 0) {
                // Because of short-circuiting, the component is only read when the superclass
                // returns false.
                return super.method_7886(stack) || stack.method_58695(class_9334.field_49651, class_1844.field_49274).method_57405();
            }
        }
        return false;
    }
}
