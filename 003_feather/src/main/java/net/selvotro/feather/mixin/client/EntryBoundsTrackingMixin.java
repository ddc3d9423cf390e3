/*
 * Records a list entry's x, y, width and height on every renderContent call and exposes them
 * through LastBoundsAccessor getters and setters. After recording, it draws CoreModule's player
 * list below the entry, but only when the showPlayerList setting is on and the entry is expanded
 * or hovered. The bounds are stored before the setting check, so the accessors reflect the last
 * render even while the player list is off. Values written through the setters last only until the
 * next render overwrites them.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.LastBoundsAccessor;
import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_332;
import net.minecraft.class_34;
import net.minecraft.class_4280;
import net.minecraft.class_528;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_528.class_4272.class)
public abstract class EntryBoundsTrackingMixin extends class_4280.class_4281<EntryBoundsTrackingMixin> implements LastBoundsAccessor {


    /**
     * The value of method_248 on this shadowed field is the key passed to CoreModule.isExpanded.
     */
    @Shadow @Final private class_34 field_19138;
    @Unique
    private static final ValueHolder<CoreModule> ENTRY_FEATURE = ModuleRegistry2.lazy(CoreModule.class);

    /**
     * All four bounds read 0 until the first renderContent call.
     */
    @Unique private int lastX = 0;
    @Unique private int lastY = 0;
    @Unique private int lastWidth = 0;
    @Unique private int lastHeight = 0;

    @Inject(
        method = "renderContent",
        at = @At("HEAD")
    )
    public void onRenderContent(class_332 guiGraphics, int mouseX, int mouseY, boolean isHovering, float partialTick, CallbackInfo ci) {
        int y = this.method_73382();
        int x = this.method_73380();
        int width = this.method_73387();
        int height = this.method_73384();

        // Always store current bounds
        lastX = x;
        lastY = y;
        lastWidth = width;
        lastHeight = height;

        CoreModule entryFeature = ENTRY_FEATURE.getValue();

        // getConfig is cast to CoreSettings, so any other config type throws ClassCastException
        // here and the rest of the method is skipped.
        if (!((CoreModule.CoreSettings) entryFeature.getConfig()).showPlayerList) {
            return;
        }

        // The hover test that follows checks only Y, inclusive at both ends. With y=40 and
        // height=32, any mouseY from 40 to 72 counts, whatever mouseX is.
        boolean expanded = entryFeature.isExpanded(this.field_19138.method_248());

        // Check if the mouse is over the entry
        boolean isHoveringOverEntry = mouseY >= y && mouseY <= y + height;

        // Only render the player list when expanded or while hovering over the entry
        if (expanded || isHoveringOverEntry) {
            // The list is drawn 16 units below the entry's top. beginDraw and popPose bracket the
            // draw, so the pose used for it is removed before vanilla rendering continues.
            RenderMatrices.beginDraw(guiGraphics);
            entryFeature.renderPlayerList(expanded, x, y + 16);
            RenderMatrices.popPose();
        }
    }

    /**
     * The getters return whatever the latest renderContent call or setter stored.
     */
    @Override
    public int feather$getLastX() {
        return this.lastX;
    }

    @Override
    public int feather$getLastY() {
        return this.lastY;
    }

    @Override
    public int feather$getLastWidth() {
        return this.lastWidth;
    }

    @Override
    public int feather$getLastHeight() {
        return this.lastHeight;
    }

    /**
     * The setters change the bounds only until the next renderContent call resets them.
     */
    @Override
    public void feather$setLastX(int value) {
        this.lastX = value;
    }

    @Override
    public void feather$setLastY(int value) {
        this.lastY = value;
    }

    @Override
    public void feather$setLastWidth(int value) {
        this.lastWidth = value;
    }

    @Override
    public void feather$setLastHeight(int value) {
        this.lastHeight = value;
    }
}
