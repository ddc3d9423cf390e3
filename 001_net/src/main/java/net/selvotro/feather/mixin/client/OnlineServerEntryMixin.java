/*
 * Adds drag-to-reorder, folder drawing, overlays and hidden-entry counting to
 * class_4267.class_4270, with the logic held in ServerListDragHandler, ServerEntryOverlays and the
 * entry's ServerIconManager. In method_25343, a HEAD inject cancels when tryRenderFolder has drawn
 * the entry. Otherwise the wrapper records the bounds, shifts the entry by the drag offset around
 * the original call and draws overlays, and a RETURN inject adds the pinned tooltip. Presses in
 * method_25402 pass through HEAD injects that may claim them, and drag state is held in
 * ServerListDragHandler.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.ServerEntryOverlays;
import net.selvotro.feather.ServerListManager;
import net.selvotro.feather.ZLayerMatrixStack;
import net.selvotro.feather.ModuleId;
import net.selvotro.feather.ServerIconManager;
import net.selvotro.feather.ServerListDragHandler;
import net.selvotro.feather.ServerEntryInfoAccessor;
import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_4267;
import net.minecraft.class_641;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@ModuleId(id="essential==0")
@Mixin(value = class_4267.class_4270.class, priority = 999)
public abstract class OnlineServerEntryMixin extends class_4267.class_504 implements ServerEntryInfoAccessor {

    @Shadow
    @Final
    private class_642 field_19120;

    @Override
    public boolean method_25406(class_11909 mouseButtonEvent) {
        // The superclass runs first so its release handling always happens, and its result is
        // returned unchanged whether or not the drag is cleared.
        boolean bl = super.method_25406(mouseButtonEvent);

        if(!ServerListDragHandler.isDraggingEntry((class_4267.class_4270) (Object) this)) return bl;

        ServerListDragHandler.resetDrag();
        return bl;
    }

    @WrapMethod(method = "method_25343")
    public void wrapRender(
            class_332 poseStack,
            int mouseX, int mouseY,
            boolean hovered,
            float gameTimeDeltaTicks,
            Operation<Void> original)
    {
        ServerIconManager info = feather$getServerlistEntryInfo();

        ZLayerMatrixStack matrixStack = GraphicsMatrixStack.of(poseStack);

        int left = method_46426();
        int top = method_46427();
        int width = method_25368();
        int height = method_25364();

        // Bounds are stored before the drag offset is added, so ServerIconManager keeps the slot
        // the list laid out.
        info.setBounds(left, top, width, height);
        class_4267.class_4270 cast = (class_4267.class_4270) (Object) this;
        ServerEntryOverlays.renderEntry(matrixStack, cast, info, hovered);

        // With left 10, top 40 and an offset of (5.7, -3.2), the entry is drawn at x 15, y 36,
        // because the int cast truncates toward zero.
        ServerIconManager.Offset dragOffset = ServerListDragHandler.getEntryHoverState(cast, info);
        double renderX = left + dragOffset.offsetX;
        double renderY = top + dragOffset.offsetY;
        this.method_46421((int) renderX);
        this.method_46419((int) renderY);

        original.call(poseStack, mouseX, mouseY, hovered, gameTimeDeltaTicks);

        // Putting the position back keeps the stored x and y at the laid-out slot, so the next
        // frame adds the offset to the slot and not to an already shifted value.
        this.method_46421(left);
        this.method_46419(top);
        ServerEntryOverlays.renderEntryOverlays(matrixStack, cast, info, hovered);
    }

    @Inject(method = "method_25343", at = @At("HEAD"), cancellable = true)
    public void cancelRenderIfHandled(
            class_332 poseStack,
            int mouseX, int mouseY,
            boolean hovered,
            float gameTimeDeltaTicks,
            CallbackInfo ci
    ) {
        ZLayerMatrixStack matrixStack = GraphicsMatrixStack.of(poseStack);
        boolean rendered = ServerEntryOverlays.tryRenderFolder(
                matrixStack, feather$getServerlistEntryInfo(), (class_4267.class_4270) (Object) this);
        // A true result means the folder was drawn in place of the entry, so the rest of
        // method_25343 is skipped for this frame.
        if (rendered) ci.cancel();
    }

    @Inject(method = "method_25343", at = @At("RETURN"))
    public void renderPinnedTooltipTail(
            class_332 poseStack,
            int mouseX, int mouseY,
            boolean hovered,
            float gameTimeDeltaTicks,
            CallbackInfo ci
    ) {
        ServerEntryOverlays.renderPinnedTooltip(
                GraphicsMatrixStack.of(poseStack), feather$getServerlistEntryInfo(), hovered);
    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    public void handleEntryClick(CallbackInfoReturnable<Boolean> cir) {
        class_4267.class_4270 onlineServerEntry = (class_4267.class_4270) (Object) this;
        ServerIconManager info = feather$getServerlistEntryInfo();

        // A draggable entry claims the press, and the save-entry check below then does not run.
        if (ServerListDragHandler.canDragEntry(info, onlineServerEntry)) {
            cir.setReturnValue(true);
            return;
        }

        // field_19120 is passed so the save handler gets this entry's class_642. A true result
        // also ends method_25402 with true.
        if (ServerListDragHandler.handleSaveEntryClick(info, onlineServerEntry, field_19120)) {
            cir.setReturnValue(true);
            return;
        }
    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    public void handleMousePressed(class_11909 event, boolean isDoubleClick, CallbackInfoReturnable<Boolean> cir) {
        // A false result from onEntryMousePressed leaves method_25402 to run normally.
        double x = event.comp_4798();
        double y = event.comp_4799();

        if (ServerListDragHandler.onEntryMousePressed((class_4267.class_4270) (Object) this, feather$getServerlistEntryInfo(), x, y)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25402", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4267$class_4270;method_74043()V"))
    public void resetDragOnClick(CallbackInfoReturnable<Boolean> cir) {
        // Clears any drag whenever method_25402 reaches its call to method_74043.
        ServerListDragHandler.resetDrag();
    }

    @WrapOperation(method = "method_25402", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_641;method_2984()I"))
    public int countHiddenOnClick(class_641 instance, Operation<Integer> original) {
        ServerListManager stack = ServerListManager.getInstance();
        // The count seen by method_25402 includes hidden entries: 5 listed plus 2 hidden gives 7.
        return instance.method_2984() + stack.countHidden();
    }

    @WrapOperation(method = "method_25343", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_641;method_2984()I"))
    public int countHiddenOnRender(class_641 instance, Operation<Integer> original) {
        ServerListManager stack = ServerListManager.getInstance();
        // method_25343 gets the same adjustment as the click path.
        return instance.method_2984() + stack.countHidden();
    }

    @Inject(method = "method_22110", at = @At("HEAD"), cancellable = true)
    public void handleSwapEntries(int currentIndex, int newIndex, CallbackInfo ci) {
        class_4267.class_4270 onlineServerEntry = (class_4267.class_4270) (Object) this;
        ServerListDragHandler.swapEntries(feather$getServerlistEntryInfo(), onlineServerEntry, currentIndex, newIndex);
        // The cancel is unconditional, so the original method_22110 body never runs and
        // swapEntries does all the reordering.
        ci.cancel();
    }

}
