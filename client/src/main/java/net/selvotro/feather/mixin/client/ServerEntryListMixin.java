/*
 * Adds drag reordering, folder rows, overlays and a larger server count to each multiplayer server
 * list entry by hooking its render (method_25343), click (method_25402), release (method_25406)
 * and swap (method_22110) methods. Each render stores the entry's bounds in its ServerEntryWidget
 * and in the accessor's widget. It then draws overlays before and after the vanilla content,
 * drawing that content shifted by the drag offset from ServerListClickHandler. Clicks go to
 * ServerListClickHandler first, and any click it accepts returns true without vanilla handling.
 * Its static drag state is cleared when the dragged entry is released or just before method_74043
 * runs.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.ServerEntryInfoAccessor;
import net.selvotro.feather.ServerEntryInfoHolder;
import net.selvotro.feather.ServerEntryOverlays;
import net.selvotro.feather.ServerEntryWidget;
import net.selvotro.feather.ServerListClickHandler;
import net.selvotro.feather.ServerListManager;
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

/**
 * 服务器列表条目增强 Mixin。
 */
@Mixin(value = class_4267.class_4270.class, priority = 999)
public abstract class ServerEntryListMixin extends class_4267.class_504 implements ServerEntryInfoHolder {

    /**
     * 当前条目对应的服务器数据。
     */
    @Shadow
    @Final
    private class_642 field_19120;

    /**
     * 当前条目对应的自定义布局与交互状态。
     */
    @Unique
    private final ServerEntryWidget serverEntryInfo = new ServerEntryWidget();

    /**
     * The vanilla release result is always returned unchanged. The shared drag is cleared only
     * when ServerListClickHandler reports this entry as the dragged one, so a release on another
     * entry leaves it in place.
     */
    @Override
    public boolean method_25406(class_11909 mouseButtonEvent) {
        boolean bl = super.method_25406(mouseButtonEvent);

        if (!ServerListClickHandler.isDragged((class_4267.class_4270) (Object) this)) {
            return bl;
        }

        ServerListClickHandler.clearDrag();
        return bl;
    }

    /**
     * 包装条目整体渲染，在原版内容前后绘制扩展层。
     *
     * @param guiGraphics GUI 图形上下文。
     * @param i 鼠标 X 坐标。
     * @param j 鼠标 Y 坐标。
     * @param bl 是否处于悬停状态。
     * @param f 局部插值系数。
     * @param operation 原版条目渲染逻辑。
     */
    @WrapMethod(
            method = "method_25343"
    )
    public void wrapRenderContent(class_332 guiGraphics, int i, int j, boolean bl, float f, Operation<Void> operation) {
        // Read before any shift, so the restore after the vanilla draw puts the entry back at
        // exactly these values.
        int x = method_46426();
        int y = method_46427();
        int width = method_25368();
        int height = method_25364();
        // Refreshed every frame, so click handling and overlays test against the rectangle drawn
        // most recently.
        this.serverEntryInfo.setBounds(x, y, width, height);
        // The entry's ServerIconManager (ServerInfoMixin) holds the same bounds for the flag and folder
        // hit tests.
        ((ServerEntryInfoAccessor) (Object) this).feather$getServerlistEntryInfo().setBounds(x, y, width, height);
        class_4267.class_4270 entry = ((class_4267.class_4270) (Object) this);

        // beginDraw is paired with the popPose at the end of this method.
        RenderMatrices.beginDraw(guiGraphics);
        // Drawn before the vanilla content, so it sits underneath it.
        ServerEntryOverlays.renderEntryOverlay(entry, serverEntryInfo, bl);
        // Worked example: an entry at (10, 40) with a drag offset of (0, 25) has its vanilla
        // content drawn at (10, 65), while its real position stays (10, 40).
        ServerEntryWidget.Offset offset = ServerListClickHandler.resolveDragState(entry, this.serverEntryInfo);
        double dragX = x + offset.x;
        double dragY = y + offset.y;
        // The int casts drop the fraction, for example 64.7 becomes 64.
        method_46421((int) dragX);
        method_46419((int) dragY);
        operation.call(guiGraphics, i, j, bl, f);
        // Restored right after the call so that later reads of the position, including the one at
        // the top of the next frame, see the unshifted value and do not add the offset again.
        method_46421(x);
        method_46419(y);

        // Drawn after the vanilla content so these overlays appear on top of it.
        ServerEntryOverlays.renderEntryOverlays(entry, serverEntryInfo, bl);
        RenderMatrices.popPose();
    }

    /**
     * 在需要时跳过原版条目渲染。
     *
     * @param guiGraphics GUI 图形上下文。
     * @param i 鼠标 X 坐标。
     * @param j 鼠标 Y 坐标。
     * @param bl 是否处于悬停状态。
     * @param f 局部插值系数。
     * @param ci 回调信息。
     */
    @Inject(method = "method_25343", at = @At(value = "HEAD"), cancellable = true)
    public void cancelRenderIfHidden(class_332 guiGraphics, int i, int j, boolean bl, float f, CallbackInfo ci) {
        // renderServerFolder both draws and decides. When it returns true, the cancel makes
        // method_25343 return at once, so the vanilla body and the RETURN injection finishRender
        // are both skipped for this entry.
        RenderMatrices.beginDraw(guiGraphics);
        if (ServerEntryOverlays.renderServerFolder(this.serverEntryInfo, (class_4267.class_4270) (Object) this)) {
            ci.cancel();
        }

        // Runs whether or not the render was cancelled, closing the beginDraw above.
        RenderMatrices.popPose();
    }

    /**
     * 在原版渲染结束后补绘额外的悬停信息。
     *
     * @param guiGraphics GUI 图形上下文。
     * @param i 鼠标 X 坐标。
     * @param j 鼠标 Y 坐标。
     * @param bl 是否处于悬停状态。
     * @param f 局部插值系数。
     * @param ci 回调信息。
     */
    @Inject(method = "method_25343", at = @At("RETURN"))
    public void finishRender(class_332 guiGraphics, int i, int j, boolean bl, float f, CallbackInfo ci) {
        RenderMatrices.beginDraw(guiGraphics);
        // Injected at RETURN, so the pinned tooltip is drawn after all vanilla content.
        ServerEntryOverlays.showPinnedTooltip(this.serverEntryInfo, bl);
        RenderMatrices.popPose();
    }

    /**
     * 在点击开始时交由自定义点击处理。
     *
     * @param cir 回调信息。
     */
    @Inject(method = "method_25402", at = @At(value = "HEAD"), cancellable = true)
    public void handleClickHead(CallbackInfoReturnable<Boolean> cir) {
        // Drag takes priority: when canDrag accepts, the click is consumed before handleEntryClick
        // sees it. Otherwise handleEntryClick gets the entry's server data (field_19120) and may
        // consume the click as well. A false from both lets vanilla handling continue.
        class_4267.class_4270 entry = (class_4267.class_4270) (Object) this;
        if (ServerListClickHandler.canDrag(serverEntryInfo, entry)) {
            cir.setReturnValue(true);
            return;
        }

        if (ServerListClickHandler.handleEntryClick(this.serverEntryInfo, entry, field_19120)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    public void handlePointerClick(class_11909 mouseButtonEvent, boolean bl, CallbackInfoReturnable<Boolean> cir) {
        // The coordinates come from the click event (comp_4798, comp_4799) and are passed to
        // handleDrag; a true result consumes the click.
        double mouseX = mouseButtonEvent.comp_4798();
        double mouseY = mouseButtonEvent.comp_4799();
        if (ServerListClickHandler.handleDrag((class_4267.class_4270) (Object) this, this.serverEntryInfo, mouseX, mouseY)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25402", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4267$class_4270;method_74043()V"))
    public void onServerJoin(CallbackInfoReturnable<Boolean> cir) {
        // Runs just before the click handler invokes method_74043, so no drag state outlives that
        // call.
        ServerListClickHandler.clearDrag();
    }

    /**
     * 让服务器条目总数同时包含原版列表与置顶项。
     *
     * @param instance 原版服务器列表。
     * @param original 原方法结果。
     * @return 含置顶条目的总长度。
     */
    @WrapOperation(method = "method_25402", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_641;method_2984()I"))
    public int wrapServerListSize(class_641 instance, Operation<Integer> original) {
        // The wrapped original is not called. method_2984 is called directly and countHidden is
        // added to it, so 5 servers plus 2 hidden entries give 7.
        ServerListManager localServerInfoHandler = ServerListManager.getInstance();
        return instance.method_2984() + localServerInfoHandler.countHidden();
    }

    /**
     * 在渲染阶段同样基于组合后的条目数量绘制。
     *
     * @param instance 原版服务器列表。
     * @param original 原方法结果。
     * @return 含置顶条目的总长度。
     */
    @WrapOperation(method = "method_25343", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_641;method_2984()I"))
    public int wrapServerListSizeRender(class_641 instance, Operation<Integer> original) {
        ServerListManager localServerInfoHandler = ServerListManager.getInstance();
        // Same sum as in click handling, so rendering and clicks see the same count.
        return instance.method_2984() + localServerInfoHandler.countHidden();
    }

    @Inject(method = "method_22110", at = @At("HEAD"), cancellable = true)
    public void onSwap(int i, int j, CallbackInfo ci) {
        class_4267.class_4270 entry = (class_4267.class_4270) (Object) this;
        // The vanilla swap is always cancelled, and handleEntryDrag receives the indices i and j
        // in its place.
        ServerListClickHandler.handleEntryDrag(this.serverEntryInfo, entry, i, j);
        ci.cancel();
    }

    @Override
    public ServerEntryWidget feather$getServerlistEntryInfo() {
        return this.serverEntryInfo;
    }

}
