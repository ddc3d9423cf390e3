/*
 * Gives each multiplayer server list entry its own layout state, plus drag and swap behaviour
 * driven by ServerDeleteHelper and ServerEntryRenderer. Rendering stores the entry bounds in
 * serverEntryInfo, lets the helpers draw before and after, and draws the entry shifted by the
 * current drag offset. Click, select, release and swap events go to ServerDeleteHelper first. Each
 * RenderMatrices.beginDraw here is paired with a popPose in the same method, and the server count
 * used in render and mouseClicked includes the module's extra entries.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ServerListModule;
import net.selvotro.feather.ServerEntryInfo;
import net.selvotro.feather.ServerEntryAccess;
import net.selvotro.feather.ServerDeleteHelper;
import net.selvotro.feather.ServerEntryRenderer;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.MouseHelper;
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
public abstract class ServerSelectionEntryMixin extends class_4267.class_504 implements ServerEntryAccess {

    @Shadow
    @Final
    private class_642 field_19120;

    /**
     * One info object per entry holds its bounds for the helpers and is exposed through
     * feather$getServerlistEntryInfo.
     */
    @Unique
    private final ServerEntryInfo serverEntryInfo = new ServerEntryInfo();

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // The normal release handling runs first, and its result is returned whether or not a drag
        // ends.
        boolean flag = super.method_25406(mouseX, mouseY, button);

        // Only the entry being dragged ends the drag; releases on other entries leave it running.
        if (!ServerDeleteHelper.isDragging((class_4267.class_4270) (Object) this)) {
            return flag;
        }

        ServerDeleteHelper.stopDragging();

        return flag;
    }

    /**
     * Bounds are stored unshifted, before the helpers run. The entry body is drawn shifted by the
     * drag offset. renderBefore and renderAfter sit inside one matched RenderMatrices push and pop.
     */
    @WrapMethod(method = "render")
    public void wrapServerRender(class_332 guiGraphics, int index, int y, int x, int entryWidth, int entryHeight,
            int mouseX, int mouseY, boolean hovered, float partialTicks, Operation<Void> original) {

        serverEntryInfo.setBounds(x, y, entryWidth, entryHeight);
        class_4267.class_4270 entry = (class_4267.class_4270) (Object) this;

        RenderMatrices.beginDraw(guiGraphics);
        ServerEntryRenderer.renderBefore(entry, serverEntryInfo, hovered);

        double mouse_x = MouseHelper.getMouseX();
        double mouse_y = MouseHelper.getMouseY();

        // Hover is refreshed from the global mouse position rather than the render arguments, with
        // the entry's own method_25405 as the hit test.
        ServerDeleteHelper.updateHover(entry, mouse_x, mouse_y, entry::method_25405);
        ServerEntryInfo.ServerEntryOffset offset = ServerDeleteHelper.getOffset(entry, serverEntryInfo);

        // The offset is added in double and truncated on the call: x 10 with offsetX 3.7 gives
        // 13.7, which is drawn at 13.
        double entryX = x + offset.offsetX;
        double entryY = y + offset.offsetY;

        // Render the entry itself at the offset position
        original.call(guiGraphics, index, (int) entryY, (int) entryX, entryWidth, entryHeight, mouseX, mouseY,
                hovered, partialTicks);

        ServerEntryRenderer.renderAfter(entry, serverEntryInfo, hovered);
        RenderMatrices.popPose();
    }

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    public void cancelRenderWhenHidden(class_332 guiGraphics, int index, int y, int x, int entryWidth, int entryHeight,
            int mouseX, int mouseY, boolean hovered, float partialTicks, CallbackInfo ci) {
        RenderMatrices.beginDraw(guiGraphics);

        if (ServerEntryRenderer.shouldSkipRender(serverEntryInfo, (class_4267.class_4270) (Object) this)) {
            ci.cancel();
        }

        // Reached even after ci.cancel(), since cancelling takes effect only when the handler
        // returns, so the push above is always matched.
        RenderMatrices.popPose();
    }

    @Inject(method = "render", at = @At("RETURN"))
    public void afterRender(class_332 guiGraphics, int index, int y, int x, int entryWidth, int entryHeight,
            int mouseX, int mouseY, boolean hovered, float partialTicks, CallbackInfo ci) {
        RenderMatrices.beginDraw(guiGraphics);

        // Drawn at RETURN, after the entry body, so the overlay sits on top; this is not reached
        // when the render was cancelled at HEAD.
        ServerEntryRenderer.renderOverlay(serverEntryInfo, hovered);

        RenderMatrices.popPose();
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    public void onMouseClickedCancel(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> info) {
        class_4267.class_4270 entry = (class_4267.class_4270) (Object) this;

        // handleClick is tried before handleServerClick. The first one to claim the click ends
        // mouseClicked with true, and the normal click code never runs.
        if (ServerDeleteHelper.handleClick(serverEntryInfo, entry)) {
            info.setReturnValue(true);
            return;
        }

        if (ServerDeleteHelper.handleServerClick(serverEntryInfo, entry, field_19120)) {
            info.setReturnValue(true);
        }
    }

    @Inject(method = "mouseClicked", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/multiplayer/JoinMultiplayerScreen;setSelected(Lnet/minecraft/client/gui/screens/multiplayer/ServerSelectionList$Entry;)V"), cancellable = true)
    public void onMouseClickedSelect(double mouseX, double mouseY, int button,
            CallbackInfoReturnable<Boolean> ci) {
        // Runs just before setSelected; a claimed select returns true, so setSelected is never
        // called.
        if (ServerDeleteHelper.handleSelect((class_4267.class_4270) (Object) this, serverEntryInfo, mouseX, mouseY)) {
            ci.setReturnValue(true);
        }
    }

    @Inject(method = "mouseClicked", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/multiplayer/JoinMultiplayerScreen;joinSelectedServer()V"))
    public void afterJoinSelectedServer(CallbackInfoReturnable<Boolean> ci) {
        // Runs just before joinSelectedServer, so no drag stays active across the join.
        ServerDeleteHelper.stopDragging();
    }

    @WrapOperation(method = "mouseClicked", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/ServerList;size()I"))
    public int adjustClickServerCount(class_641 instance, Operation<Integer> original) {
        ServerListModule module = ServerListModule.getInstance();
        // Counts from method_2984 directly rather than invoking the wrapped call, then adds the
        // module's extras: 5 saved servers and 2 extras give 7.
        return instance.method_2984() + module.getExtraServerCount();
    }

    @WrapOperation(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/ServerList;size()I"))
    public int adjustRenderServerCount(class_641 instance, Operation<Integer> original) {
        ServerListModule module = ServerListModule.getInstance();
        // Same adjustment as in mouseClicked, so the render and click counts agree.
        return instance.method_2984() + module.getExtraServerCount();
    }

    @Inject(method = "swap", at = @At("HEAD"), cancellable = true)
    public void onSwapCancel(int index, int offset, CallbackInfo ci) {
        class_4267.class_4270 entry = (class_4267.class_4270) (Object) this;
        // Reordering is delegated to the helper, and the normal swap is cancelled whatever the
        // helper does.
        ServerDeleteHelper.swap(serverEntryInfo, entry, index, offset);
        ci.cancel();
    }

    @Override
    public ServerEntryInfo feather$getServerlistEntryInfo() {
        return this.serverEntryInfo;
    }
}
