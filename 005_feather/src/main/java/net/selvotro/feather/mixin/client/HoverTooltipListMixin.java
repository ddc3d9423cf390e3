/*
 * Extends drawing of the class_4267 list so that a pending hover tooltip is rendered after the
 * list. It also exposes method_25336 through method_25399.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ChatFormatSettings;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4267;
import net.minecraft.class_4280;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_4267.class)
public abstract class HoverTooltipListMixin extends class_4280<class_4267.class_504> {

    @Unique
    private static final LazyInstance<ChatFormatSettings> hoverHandle = LazyInstance.of(ChatFormatSettings.class);

    public HoverTooltipListMixin(class_310 client, int width, int height, int top, int itemHeight) {
        super(client, width, height, top, itemHeight);
    }

    @Override
    public void method_25311(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        // The list draws first, so the tooltip drawn afterwards lands on top of the entries.
        super.method_25311(guiGraphics, mouseX, mouseY, delta);
        ChatFormatSettings settings = hoverHandle.get();

        // With hoverTooltips off, the pending tooltip is left unrendered.
        if (!settings.getConfig().hoverTooltips) {
            return;
        }

        settings.renderPendingTooltip();
    }

    @Nullable
    public class_364 method_25399() {
        // Returns whatever method_25336 reports, which the annotation allows to be null.
        return super.method_25336();
    }
}
