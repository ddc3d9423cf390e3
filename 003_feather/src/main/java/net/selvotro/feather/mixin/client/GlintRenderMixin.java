/*
 * Five static helpers each choose a class_1921 glint render type. Each returns a vanilla type from
 * class_1921 when the module is absent, disabled, or its relevant mode setting asks for the
 * vanilla glint, and otherwise returns a custom type from RenderTypes. The armor helper and the
 * armor branch of the item-stack helper read armorMode, while the compass, translucent, entity and
 * non-armor item cases read itemMode. All helpers share one static holder, so the module and its
 * settings are read again on every call.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ArmorItemUtil;
import net.selvotro.feather.GlintModule;
import net.selvotro.feather.RenderTypes;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Supplies the glint render types, replaced by the module's ones when it is enabled.
 */
@Mixin(value = class_918.class, priority = 1)
public class GlintRenderMixin {

    /**
     * Static so the static helpers can reach it, and one holder serves all of them.
     */
    @Unique
    private static final ValueHolder<GlintModule> glintHolder
        = ModuleRegistry2.lazy(GlintModule.class);

    @Unique
    private static class_1921 feather$logic$armorEntityGlint() {

        GlintModule module = glintHolder.getValue();

        // A null module is treated like a disabled one, and the next check reads armorMode rather
        // than itemMode.
        if (module == null || !module.isEnabled()) {
            return class_1921.method_27949(); // Vanilla glint
        } else if (module.usesVanillaGlint(((GlintModule.GlintSettings) module.getConfig()).armorMode)) {
            return class_1921.method_27949(); // Vanilla glint
        }
        return RenderTypes.getGlintState();
    }

    @Unique
    private static class_1921 feather$logic$compassGlint() {

        GlintModule module = glintHolder.getValue();

        if (module == null || !module.isEnabled()) {
            return class_1921.method_23590(); // Vanilla glint
        } else if (module.usesVanillaGlint(((GlintModule.GlintSettings) module.getConfig()).itemMode)) {
            return class_1921.method_23590(); // Vanilla glint
        }
        // On the custom path the compass gets the same depth state as a non-armor item, and its
        // check reads itemMode.
        return RenderTypes.getGlintDepthState();
    }

    @Unique
    private static class_1921 feather$logic$glintTranslucent() {

        GlintModule module = glintHolder.getValue();

        if (module == null || !module.isEnabled()) {
            return class_1921.method_30676(); // Vanilla translucent glint
        } else if (module.usesVanillaGlint(((GlintModule.GlintSettings) module.getConfig()).itemMode)) {
            return class_1921.method_30676(); // Vanilla translucent glint
        }
        return RenderTypes.getGlintStateStandard();
    }

    @Unique
    private static class_1921 feather$logic$glint(class_1799 itemStack) {

        GlintModule module = glintHolder.getValue();

        // A null stack short-circuits to vanilla here, before the item lookup below could
        // dereference it.
        if (module == null || !module.isEnabled() || itemStack == null) {
            return class_1921.method_23590(); // Vanilla glint
        } else {
            // The armor check picks both the setting consulted and the custom type: armor gets the
            // flagged depth state, and every other item gets the plain depth state.
            if (ArmorItemUtil.isTargetArmorItem(itemStack.method_7909())) {
                // Player is rendering armor.
                if (module.usesVanillaGlint(((GlintModule.GlintSettings)module.getConfig()).armorMode))
                    return class_1921.method_23590(); // Vanilla glint

                return RenderTypes.getGlintDepthStateFlag();
            }
            if (module.usesVanillaGlint(((GlintModule.GlintSettings) module.getConfig()).itemMode))
                return class_1921.method_23590(); // Vanilla glint
            return RenderTypes.getGlintDepthState();
        }
    }

    @Unique
    private static class_1921 feather$logic$entityGlint() {

        GlintModule module = glintHolder.getValue();

        // Entity glint is driven by itemMode, not armorMode.
        if (module == null || !module.isEnabled()) {
            return class_1921.method_23591(); // Vanilla entity glint
        } else if (module.usesVanillaGlint(((GlintModule.GlintSettings)module.getConfig()).itemMode)) {
            return class_1921.method_23591(); // Vanilla entity glint
        }
        return RenderTypes.getGlintOverlayState();
    }
}
