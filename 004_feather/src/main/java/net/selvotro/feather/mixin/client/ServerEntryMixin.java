/*
 * Gives each entry of the mixed-in list class a ServerIconLoader, which records the entry's bounds
 * on every render and is shared with ServerEntryRenderer and ServerEntryClickHandler. Rendering is
 * wrapped: the renderer is called before and after, may cancel drawing, and the entry is drawn
 * shifted by a cursor delta and then put back. Clicks go first to text, icon and button handlers,
 * and the click handler is reset after the super method_25406 call and before join. Swaps are
 * handed to the click handler. The server count that mouseClicked and renderContent see is raised
 * by ServerListSettings' extra entry count.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ServerEntryClickHandler;
import net.selvotro.feather.ServerEntryRenderer;
import net.selvotro.feather.ServerIconLoader;
import net.selvotro.feather.ServerListSettings;
import net.selvotro.feather.ServerlistInfoProvider;
import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_4267;
import net.minecraft.class_641;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_4267.class_4270.class, priority = 999)
public abstract class ServerEntryMixin extends class_4267.class_504 implements ServerlistInfoProvider {

    @Shadow
    @Final
    private class_642 field_19120;

    /**
     * One loader per entry. Its bounds are rewritten at the start of each render, so click
     * handlers see the bounds from the most recent render.
     */
    @Unique
    private final ServerIconLoader serverlistEntryInfo = new ServerIconLoader();

    /**
     * Keeps the super result unchanged. It resets ServerEntryClickHandler only when the handler
     * reports this entry as active, so calls on other entries leave its state alone.
     */
    @Override
    public boolean method_25406(class_11909 click) {
        boolean origReturnValue = super.method_25406(click);

        if (!ServerEntryClickHandler.isActive((class_4267.class_4270) (Object) this)) {
            return origReturnValue;
        }

        ServerEntryClickHandler.reset();

        return origReturnValue;
    }

    /**
     * Bounds are recorded at the unshifted position, and the entry is moved only for the original
     * draw. For example, x = 40 with deltaX = 12.6 gives 52.6, which the int cast truncates to 52.
     * Restoring x and y afterwards stops the next frame's bounds and offset from building on an
     * already shifted position.
     */
    @WrapMethod(method = "renderContent")
    public void wrapRenderContent(class_332 guiGraphics,
                                  int mouseX,
                                  int mouseY,
                                  boolean hovered,
                                  float partialTick,
                                  Operation<Void> original) {

        int x = this.method_46426();
        int y = this.method_46427();
        int entryWidth = this.method_25368();
        int entryHeight = this.method_25364();

        this.serverlistEntryInfo.setBounds(x, y, entryWidth, entryHeight);

        class_4267.class_4270 serverEntry = (class_4267.class_4270) (Object) this;

        ServerEntryRenderer.beforeRender(serverEntry, this.serverlistEntryInfo, hovered);

        ServerIconLoader.CursorDelta cursorDelta = ServerEntryClickHandler.getCursorDelta(
                serverEntry,
                this.serverlistEntryInfo
        );

        double offsetX = x + cursorDelta.deltaX;
        double offsetY = y + cursorDelta.deltaY;

        // Render the entry shifted by the cursor delta, then restore its position
        this.method_46421((int) offsetX);
        this.method_46419((int) offsetY);

        original.call(guiGraphics, mouseX, mouseY, hovered, partialTick);

        this.method_46421(x);
        this.method_46419(y);

        ServerEntryRenderer.afterRender(
                serverEntry,
                this.serverlistEntryInfo,
                hovered
        );
    }

    /**
     * Cancelling at HEAD returns before any RETURN point, so finishRender below is skipped for
     * that frame.
     */
    @Inject(method = "renderContent", at = @At("HEAD"), cancellable = true)
    public void cancelRenderContent(class_332 guiGraphics,
                                    int i,
                                    int j,
                                    boolean bl,
                                    float f,
                                    CallbackInfo ci) {
        if (ServerEntryRenderer.shouldCancelRender(this.serverlistEntryInfo, (class_4267.class_4270) (Object) this)) {
            ci.cancel();
        }
    }

    /**
     * Passes the hovered flag to finishRender on each normal exit of renderContent.
     */
    @Inject(method = "renderContent", at = @At("RETURN"))
    public void afterRenderContent(class_332 guiGraphics,
                                   int i,
                                   int j,
                                   boolean bl,
                                   float f,
                                   CallbackInfo ci) {
        ServerEntryRenderer.finishRender(this.serverlistEntryInfo, bl);
    }

    /**
     * Text clicks are tried before icon clicks. The first handler that claims the click sets the
     * result to true, which cancels, so the original mouseClicked body does not run.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    public void onMouseClickedHead(CallbackInfoReturnable<Boolean> cir) {
        class_4267.class_4270 serverEntry = (class_4267.class_4270) (Object) this;

        // Used for scrolling texts if cursor hovers on certain parts
        if (ServerEntryClickHandler.handleTextClick(this.serverlistEntryInfo, serverEntry)) {
            cir.setReturnValue(true);
            return;
        }

        // Use for serverlist icons to click on them
        if (ServerEntryClickHandler.handleIconClick(this.serverlistEntryInfo, serverEntry, this.field_19120)) {
            cir.setReturnValue(true);
            return;
        }
    }

    /**
     * Button hits use the click's comp_4798 and comp_4799 values as the mouse coordinates, and a
     * hit short-circuits mouseClicked with true in the same way.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    public void onMouseClickedCancel(class_11909 click, boolean doubled, CallbackInfoReturnable<Boolean> cir) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();

        // Used for certain buttons to click.
        if (ServerEntryClickHandler.handleButtonClick((class_4267.class_4270) (Object) this,this.serverlistEntryInfo, mouseX, mouseY)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Resets the click handler just before join is invoked.
     */
    @Inject(method = "mouseClicked",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/multiplayer/ServerSelectionList$OnlineServerEntry;join()V"
            ))
    public void onMouseClickedJoin(CallbackInfoReturnable<Boolean> cir) {
        ServerEntryClickHandler.reset();
    }

    /**
     * Replaces the wrapped call's result with serverList.method_2984() plus getExtraEntryCount(),
     * so 5 and 2 yield 7. The original operation is not called.
     */
    @WrapOperation(
            method = "mouseClicked",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/multiplayer/ServerList;size()I"
            )
    )
    public int wrapMouseClickedServerCount(class_641 serverList, Operation<Integer> original) {
        ServerListSettings settings = ServerListSettings.getInstance();
        return serverList.method_2984() + settings.getExtraEntryCount();
    }

    /**
     * Same formula for renderContent, so drawing and clicking agree on the list length.
     */
    @WrapOperation(
            method = "renderContent",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/multiplayer/ServerList;size()I"
            )
    )
    public int wrapRenderContentServerCount(class_641 serverList, Operation<Integer> original) {
        ServerListSettings settings = ServerListSettings.getInstance();
        return serverList.method_2984() + settings.getExtraEntryCount();
    }

    /**
     * Always cancels, so the original swap never runs. Reordering is left entirely to
     * ServerEntryClickHandler.swap.
     */
    @Inject(method = "swap", at = @At("HEAD"), cancellable = true)
    public void onSwap(int sourceIndex, int offset, CallbackInfo ci) {
        class_4267.class_4270 thisEntry = (class_4267.class_4270) (Object) this;
        ServerEntryClickHandler.swap(this.serverlistEntryInfo, thisEntry, sourceIndex, offset);
        ci.cancel();
    }

    /**
     * Exposes this entry's loader through ServerlistInfoProvider.
     */
    @Override
    public ServerIconLoader feather$getServerlistEntryInfo() {
        return this.serverlistEntryInfo;
    }

}
