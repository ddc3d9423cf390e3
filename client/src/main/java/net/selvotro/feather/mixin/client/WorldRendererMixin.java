/*
 * Builds a WorldRenderContext for each world render of class_761 and fires RenderEvents at fixed
 * points in method_22710 and method_62214. beginWorldRender fills the context and sets rendering
 * before frameStartEvent. Later hooks add the frustum, the matrix stack and block-outline state,
 * and fire the setup, entity, outline, translucent, debug and last events. endWorldRender fires
 * renderEndEvent and clears rendering. The after-translucent event runs from a frame-graph pass
 * rather than inline. The context is handed out only while rendering is true.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import net.selvotro.feather.BufferSource;
import net.selvotro.feather.RenderEvents;
import net.selvotro.feather.WorldRenderContext;
import net.selvotro.feather.WorldRenderContext2;
import net.selvotro.feather.WorldRenderContextAccess;
import net.minecraft.class_11658;
import net.minecraft.class_12074;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4599;
import net.minecraft.class_4604;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_9779;
import net.minecraft.class_9909;
import net.minecraft.class_9916;
import net.minecraft.class_9922;
import net.minecraft.class_9960;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_761.class)
public abstract class WorldRendererMixin implements WorldRenderContextAccess {

  @Final @Shadow private class_4599 field_20951; // bufferBuilders

  @Shadow private class_638 field_4085; // world

  @Final @Shadow private class_310 field_4088; // client

  /**
   * Its field_53091 is read and replaced in setupAfterTranslucent.
   */
  @Shadow @Final private class_9960 field_53081;

  /**
   * Mutated in place each frame; the next beginWorldRender overwrites its values.
   */
  @Unique private final WorldRenderContext renderContext = new WorldRenderContext();

  /**
   * True from beginWorldRender until endWorldRender, and gates fabric$getWorldRenderContext.
   */
  @Unique private boolean rendering = false;

  @Inject(
      method = "method_22710",
      at = @At("HEAD"))
  private void beginWorldRender(
      class_9922 graphicsResourceAllocator,
      class_9779 deltaTracker,
      boolean renderBlockOutline,
      class_4184 cameraRenderState,
      Matrix4f modelViewMatrix,
      Matrix4f projection,
      Matrix4f cullingProjection,
      GpuBufferSlice fogBuffer,
      Vector4f fogColorVector,
      boolean renderSky,
      CallbackInfo ci) {
    // The state is filled before the start event so that listeners see this frame's values. A new
    // BufferSource is created for each frame.
    renderContext.setRenderState(
        (class_761) (Object) this,
        deltaTracker,
        renderBlockOutline,
        cameraRenderState,
        field_4088.field_1773,
        modelViewMatrix,
        projection,
        BufferSource.create(),
        class_310.method_29611(),
        field_4085);
    // Set before frameStartEvent so that its listeners can already call
    // fabric$getWorldRenderContext.
    rendering = true;
    RenderEvents.frameStartEvent.invoker().onStart(renderContext);
  }

  @Inject(
      method = "method_22710",
      at =
          @At(
              value = "CONSTANT",
              args = "stringValue=setupFrameGraph"))
  private void captureFrustum(CallbackInfo ci, @Local class_4604 frustum) {
    renderContext.setFrustum(frustum);
  }

  /**
   * Fires right after method_15396 is called with "terrain".
   */
  @Inject(
      method = "method_62214",
      at =
          @At(
              value = "INVOKE_STRING",
              target = "Lnet/minecraft/class_3695;method_15396(Ljava/lang/String;)V",
              args = "ldc=terrain",
              shift = At.Shift.AFTER))
  private void onAfterSetup(CallbackInfo ci) {
    RenderEvents.afterSetupEvent.invoker().afterSetup(renderContext);
  }

  @Inject(
      method = "method_62214",
      at =
          @At(
              value = "INVOKE",
              target =
                  "Lnet/minecraft/class_761;method_72916(Lnet/minecraft/class_4587;Lnet/minecraft/class_11658;Lnet/minecraft/class_11659;)V"))
  private void onBeforeEntities(CallbackInfo ci) {
    RenderEvents.beforeEntitiesEvent.invoker().beforeEntities(renderContext);
  }

  /**
   * Every class_4587 constructed in method_62214 is recorded and returned unchanged; if there are
   * several, the last one stays in the context.
   */
  @ModifyExpressionValue(
      method = "method_62214",
      at =
          @At(
              value = "NEW",
              target = "Lnet/minecraft/class_4587;"))
  private class_4587 captureMatrixStack(class_4587 original) {
    renderContext.setMatrixStack(original);
    return original;
  }

  /**
   * ordinal 0 picks the first submitBlockEntities constant.
   */
  @Inject(
      method = "method_62214",
      at =
          @At(
              value = "CONSTANT",
              args = "stringValue=submitBlockEntities",
              ordinal = 0))
  private void onAfterEntities(CallbackInfo ci) {
    RenderEvents.afterEntitiesEvent.invoker().afterEntities(renderContext);
  }

  @Inject(method = "method_62210", at = @At("HEAD"))
  private void onBeforeBlockOutline(
      class_4597.class_4598 bufferSource,
      class_4587 poseStack,
      boolean translucentPass,
      class_11658 levelRenderState,
      CallbackInfo ci) {
    // The listener result is kept in renderContext.enabled and read by filterBlockOutline later in
    // the same method_62210 call.
    renderContext.setTranslucentBlockOutline(translucentPass);
    renderContext.enabled =
        RenderEvents.beforeBlockOutlineEvent.invoker().beforeBlockOutline(renderContext, this.field_4088.field_1765);
  }

  @Inject(
      method = "method_62210",
      at =
          @At(
              value = "FIELD",
              target = "Lnet/minecraft/class_12075;field_63078:Lnet/minecraft/class_243;",
              opcode = Opcodes.GETFIELD),
      cancellable = true)
  private void filterBlockOutline(
      class_4597.class_4598 bufferSource,
      class_4587 poseStack,
      boolean translucentPass,
      class_11658 levelRenderState,
      CallbackInfo ci,
      @Local class_12074 blockOutlineRenderState) {
    // When enabled is false, the call is cancelled without calling method_37104, unlike the
    // blockOutlineEvent path below.
    if (!renderContext.enabled) {
      ci.cancel();

      return;
    }

    if (!RenderEvents.blockOutlineEvent.invoker().onBlockOutline(renderContext, blockOutlineRenderState)) {
      bufferSource.method_37104();
      ci.cancel();
    }
  }

  @Inject(
      method = "method_22710",
      at =
          @At(
              value = "INVOKE",
              target = "Lnet/minecraft/class_315;method_1632()Lnet/minecraft/class_4063;"))
  private void setupAfterTranslucent(CallbackInfo ci, @Local class_9909 frameGraphBuilder) {
    // Adds a frame-graph pass named afterTranslucent, replaces field_53091 with the handle that
    // method_61933 returns for it, and attaches fireAfterTranslucent through method_61929. The
    // injection sits just before method_1632 is called on class_315.
    class_9916 anchor = frameGraphBuilder.method_61911("afterTranslucent");
    field_53081.field_53091 = anchor.method_61933(field_53081.field_53091);
    anchor.method_61929(this::fireAfterTranslucent);
  }

  /**
   * Fires just before the game's debug renderer renders (class_863.method_23099, in the world render).
   */
  @Inject(
      method = "method_22710",
      at =
          @At(
              value = "INVOKE",
              target = "Lnet/minecraft/class_863;method_23099(Lnet/minecraft/class_4604;DDDF)V"))
  private void onBeforeDebugRender(CallbackInfo ci) {
    RenderEvents.beforeDebugRenderEvent.invoker().beforeDebugRender(renderContext);
  }

  /**
   * Fires at every return of method_62214.
   */
  @Inject(
      method = "method_62214",
      at = @At("RETURN"))
  private void onRenderLast(CallbackInfo ci) {
    RenderEvents.renderLastEvent.invoker().onLast(renderContext);
  }

  @Inject(
      method = "method_22710",
      at = @At("RETURN"))
  private void endWorldRender(CallbackInfo ci) {
    // rendering is cleared only after renderEndEvent, so its listeners can still get the context.
    RenderEvents.renderEndEvent.invoker().onEnd(renderContext);
    rendering = false;
  }

  @Override
  public WorldRenderContext2 fabric$getWorldRenderContext() {
    // Calls outside a frame throw instead of returning the previous frame's values.
    if (!rendering) {
      throw new IllegalStateException("WorldRenderer is not rendering");
    }
    return renderContext;
  }

  /**
   * Runs through the pass set up in setupAfterTranslucent rather than being called directly from a
   * render method.
   */
  private void fireAfterTranslucent() {
    RenderEvents.afterTranslucentEvent.invoker().afterTranslucent(renderContext);
  }
}
